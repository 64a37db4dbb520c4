/*
 * Lists saved weather maps from a local SQLite database on a fullscreen screen and returns the
 * chosen map to the calling activity. onCreate opens one writable database, which setScreen,
 * showSelectedMap and the context menu all share, and onDestroy closes it. setScreen reloads the
 * map list and rebuilds the adapter, so it runs again after a deletion. Tapping a row or picking
 * the show menu item loads that map's locations into it, then sends it back as the "WeatherMap"
 * extra with RESULT_OK and finishes.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class WeatherMapList extends Activity 
{
    /**
     * Context menu item ids, matched against the chosen item in onContextItemSelected.
     */
    private static final int SHOW_ID = Menu.FIRST;
    private static final int DELETE_ID = Menu.FIRST + 1;
	
    private ListView listViewMaps;
	private WeatherMapAdapter map_adapter;
    /**
     * Row data for the list; ListView positions index straight into this list, so it is replaced
     * along with the adapter on each setScreen call.
     */
    private ArrayList<WeatherMapData> maps = new ArrayList<WeatherMapData>();
    
    private DataBaseInterface databaseInterface;
	private SQLiteDatabase dataBase;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs later in setScreen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				
		Intent startIntent = getIntent();
		if(startIntent != null)
		{
			startIntent.getExtras();
		}
		 
		databaseInterface = new DataBaseInterface (this);
		// Opened once and kept for the activity's lifetime; closed in onDestroy.
		dataBase = databaseInterface.getWritableDatabase();
		setScreen();
	}
	
	private void setScreen()
	{
		setContentView(R.layout.weather_maps);  
		
		maps = DataBaseInterface.getWeatherMaps(dataBase);		
		listViewMaps = (ListView) findViewById(R.id.ListView01);
	    
	    // If the query gives no list or the view is missing, the list gets no adapter, click
	    // listener or context menu.
	    if(maps != null && listViewMaps != null)
		{
	    	listViewMaps.setFocusable(true);	   
	    	registerForContextMenu(listViewMaps);
	    	
	    	map_adapter = new WeatherMapAdapter(this, R.layout.weather_map_row, maps);
			listViewMaps.setAdapter(map_adapter);
	    	
			listViewMaps.setOnItemClickListener(new OnItemClickListener() 
	        {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					//Selected item data
					WeatherMapData selectedMap = maps.get(position);
					showSelectedMap(selectedMap);
	            }
	       });
		}
	}
	
	private void showSelectedMap(WeatherMapData selectedMap)
	{
		// Locations are appended to the map's own list. A map with no stored locations is not
		// returned; only a toast is shown.
		ArrayList<LocationData> locs = DataBaseInterface.getMapLocations(dataBase, selectedMap.id);
		if(locs != null && locs.size() > 0)
		{
			//Set locations
			for (int i=0; i<locs.size(); i++)
			{
				selectedMap.getLocations().add(locs.get(i));
			}
			
			//Return to parent activity			
			Intent ret_intent = new Intent();
			ret_intent.putExtra("WeatherMap", selectedMap);
			// When this activity is hosted inside a parent, the result is set on the parent so it
			// reaches the caller.
			if (getParent() == null) 
			{
			    setResult(Activity.RESULT_OK, ret_intent);
			} 
			else 
			{
			    getParent().setResult(Activity.RESULT_OK, ret_intent);
			}		        
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Weather map cannot load..", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.add(0, SHOW_ID, 0, "Show in google map");     
	    menu.add(0, DELETE_ID, 0, "Delete");
	}
	
	public boolean onContextItemSelected(MenuItem item) 
	{
	    // info.position is the long-pressed row and is used as the index into maps.
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    boolean rv = false;
	    
	    switch (item.getItemId()) 
	    {
	    	case SHOW_ID:
	    	{
	    		 WeatherMapData selectedMap = maps.get(info.position);
	       		 showSelectedMap(selectedMap);
				 rv = true;
	    		 break;
	    	}
	        case DELETE_ID:
	        {
	        	WeatherMapData selectedMap = maps.get(info.position);
	        	
	        	boolean deleted = DataBaseInterface.deleteWeatherMap(dataBase, selectedMap.id);
				if (deleted)
				{
					// Reloads from the database so maps and the list stay in step after the row is
					// removed. If the delete fails, the screen is left unchanged.
					setScreen();
				}
	            rv = true;
	            break;
	        }
	        default:
	        {
	        	// Ids not added here are passed to the superclass.
	        	rv = super.onContextItemSelected(item);
	        	break;
	        }
	    }
	    return rv;
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(dataBase != null)
		{
			dataBase.close();
		}
	}
}
