/*
 * Feeds saved weather maps into a list view. Each row shows the map's name on top and, below it,
 * the save date followed by the description. Recycled row views are reused when the list supplies
 * them.
 */
package com.app.weather.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WeatherMapAdapter extends ArrayAdapter<WeatherMapData> {

	 private ArrayList<WeatherMapData> items;

	    public WeatherMapAdapter(Context context, int textViewResourceId, ArrayList<WeatherMapData> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	            View v = convertView;
	            
	            // Inflates only when no recycled row is passed in; a recycled row is refilled
	            // below.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.weather_map_row, null);
	            }
	           
	            WeatherMapData weatherMap = items.get(position);
	            // A null entry returns the row untouched, so a recycled row keeps its previous
	            // texts.
	            if (weatherMap != null) 
	            {
	                    TextView tv_MapName = (TextView) v.findViewById(R.id.toptext);
	                    TextView tv_MapInfo = (TextView) v.findViewById(R.id.bottomtext2);
	                    
	                    if (tv_MapName != null) 
	                    {
	                    	  tv_MapName.setText(weatherMap.weatherMapName);                            
	                    }
	                    
	                    if(tv_MapInfo != null)
	                    {
	                    	// The date is year-month-day; a dateTime of zero or less gives an
	                    	// empty date, so the line starts with the three spaces.
	                    	tv_MapInfo.setText(Utils.getDateString(weatherMap.dateTime) + "   " + weatherMap.info);
	                    }
	            }
	            return v;
	    }
}
