/*
 * Stores weather maps, and the locations that belong to them, in a local SQLite file, using
 * SQLiteOpenHelper to create both tables on first open. Each WeatherMapLocations row points to its
 * map through class_id, which holds the map's _id. The static helpers work on a database the
 * caller has already opened. Each write runs inside one transaction, so a helper that returns
 * false before marking it successful leaves no partial change. The two list readers return null on
 * any exception and close their cursor in every case.
 */
package com.app.weather.creator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DataBaseInterface extends SQLiteOpenHelper 
{
   /**
    * Passed to the helper constructor; raising it makes the framework call onUpgrade for files
    * created at a lower version.
    */
   public static final int DATABASE_VERSION = 1; // max db version for this APP

   public static final String DATABASE_NAME = "weatherCreatorDB1.db";
   
   public static final int    DATABASE_VERSION_V1 = 1; // first version of DB
   
   // available tables
   public static final String TABLE_NAME__WEATHER_MAP  		= "WeatherMap";
   
   public static final String TABLE_NAME__LOCATIONS    		= "WeatherMapLocations";
   
   // SQL to create tables
   private static final String WEATHER_MAP__TABLE_CREATE     = "CREATE TABLE " + TABLE_NAME__WEATHER_MAP + " (" + 
		                                                       "_id"          + " INTEGER PRIMARY KEY AUTOINCREMENT, "  + 
		                                                       "map_name"     + " TEXT, " + 
		                                                       "description"  + " TEXT, "     + 
		                                                       "date_time_added" + " INTEGER)";
   
   /**
    * class_id has no foreign-key constraint, so the link to WeatherMap is kept only by these
    * helpers, for example by deleteWeatherMap removing child rows itself.
    */
   private static final String LOCATIONS__TABLE_CREATE   	 = "CREATE TABLE " + TABLE_NAME__LOCATIONS + " (" + 
		                                                       "_id"          + " INTEGER PRIMARY KEY AUTOINCREMENT, "  + 
		                                                       "class_id"     + " INTEGER, " + 
		                                                       "lat"          + " REAL, "     + 
                                                               "lon"          + " REAL, "     + 
		                                                       "height"       + " REAL, "     + 
		                                                       "location_name"+ " TEXT, "     + 
		                                                       "info"         + " TEXT, " + 
		                                                       "address"      + " TEXT, "     + 
		                                                       "date_time_added" + " INTEGER)";

   public DataBaseInterface(Context context) 
   {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }
    
   /**
    * Runs only when the database file does not exist yet, so the schema is defined only by the two
    * CREATE strings above.
    */
   @Override
   public void onCreate(SQLiteDatabase db) 
   {
       db.execSQL(WEATHER_MAP__TABLE_CREATE);
	   db.execSQL(LOCATIONS__TABLE_CREATE);
   }
   
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldDB_Version, int newDB_Version) 
   {
   }
   
   
   /**
    * Inserts the map row, then one location row per entry of the map's location list, each with
    * class_id set to the new map id. Any failed insert or exception returns false, and the
    * endTransaction in finally then rolls everything back, so a map row is never kept without its
    * locations.
    */
   public static boolean insertWeatherMap(SQLiteDatabase dataBase, WeatherMapData weatherMapData) 
   {
		ContentValues cv = new ContentValues();
		cv.put("map_name",      weatherMapData.weatherMapName);
		cv.put("description",   weatherMapData.info);
		cv.put("date_time_added", weatherMapData.dateTime);

		
		dataBase.beginTransaction();
		try 
		{
			long map_id = dataBase.insert(TABLE_NAME__WEATHER_MAP, null, cv);
			if(map_id == -1)
			{
				return false; // an error occurred
			}
			else
			{
				// The new row id is copied into the caller's object so it can later be used to
				// load or delete this map.
				weatherMapData.id = map_id;
				// save locations
				int maxLocations = weatherMapData.getLocations().size();
				for(int i = 0; i < maxLocations; i++)
				{
					LocationData locationData = weatherMapData.getLocations().get(i);
					ContentValues cv1 = new ContentValues();
					cv1.put("class_id",   (int)map_id);
					cv1.put("lat", 		  locationData.latitude);
					cv1.put("lon", 		  locationData.longitude);
					cv1.put("height", 	  locationData.height);
					cv1.put("location_name", locationData.locationName);
					cv1.put("info", 	  locationData.info);
					cv1.put("address",    locationData.address);
					// The stored added time is the moment of insertion, not any time value the
					// LocationData carries.
					cv1.put("date_time_added", System.currentTimeMillis());
			        long location_id = dataBase.insert(TABLE_NAME__LOCATIONS, null, cv1);
			        
					if(location_id == -1)
					{
						return false; // an error occurred
					}
				}	
				
				// if we are here we are good
				dataBase.setTransactionSuccessful();
			}
		} 
		catch (Exception ex) 
		{
			Log.d("DB error", "" + ex.getMessage());
			return false;
		}
		finally 
		{
		    dataBase.endTransaction();
		}
		
		return true;
	}  
   
   /**
    * Appends locations to the given map id without checking that the map exists; either all
    * inserts are kept or none are.
    */
   public static boolean insertLocations(SQLiteDatabase dataBase, ArrayList<LocationData> locationPoints, long map_id)
   {
	  // begin transaction
		dataBase.beginTransaction();
		try 
		{
			// save locations
			int maxLocations = locationPoints.size();
			for(int i = 0; i < maxLocations; i++)
			{
				LocationData locationData = locationPoints.get(i);
				ContentValues cv1 = new ContentValues();
				cv1.put("class_id",   (int)map_id);
				cv1.put("lat", 		  locationData.latitude);
				cv1.put("lon", 		  locationData.longitude);
				cv1.put("height", 	  locationData.height);
				cv1.put("location_name", locationData.locationName);
				cv1.put("info", 	  locationData.info);
				cv1.put("address",    locationData.address);
				cv1.put("date_time_added", System.currentTimeMillis());
			    long location_id = dataBase.insert(TABLE_NAME__LOCATIONS, null, cv1);
					        
				if(location_id == -1)
				{
					return false; // an error occurred
				}
			}	
					
			// if we are here we are good
			dataBase.setTransactionSuccessful();
		} 
		catch (Exception ex) 
		{
			Log.d("DB error", "" + ex.getMessage());
			return false;
		}
		finally 
		{
		    dataBase.endTransaction();
		}
		
		return true;   
   }
   
   
   /**
    * Returns every map without its locations: an empty list when the table has no rows, or null on
    * an exception, so callers must test for null.
    */
   public static ArrayList<WeatherMapData> getWeatherMaps(SQLiteDatabase dataBase)
   {
		Cursor cursor = null;
		ArrayList<WeatherMapData> maps = new ArrayList<WeatherMapData>();
		
		try 
		{
			String[] columns = { "_id", "map_name", "description", "date_time_added"};
			cursor = dataBase.query(TABLE_NAME__WEATHER_MAP, columns, null, null, null, null, null) ;
	        
			// moveToFirst guards the do-while, so an empty cursor skips the body; the getLong and
			// getString indexes follow the order of the columns array.
			if (cursor.moveToFirst()) do
			{
				WeatherMapData wmd = new WeatherMapData();	
			    long   id = cursor.getLong(0);
			    String name = cursor.getString(1);
			    String desc = cursor.getString(2);
			    long   dateTime = cursor.getLong(3);
			    wmd.id = id;
			    wmd.weatherMapName = name;
			    wmd.info = desc;
			    wmd.dateTime = dateTime;
			    maps.add(wmd);
			}
			while (cursor.moveToNext());
			
			return maps;
		} 
		catch (Exception ex) 
		{
			Log.d("DB error", "" + ex.getMessage());
			return null;
		}
		finally 
		{
		     if(cursor != null)
		     {
		        cursor.close();
		     }
		}
   }
   
   
   /**
    * Loads the locations of one map; an unknown map id gives an empty list rather than null.
    */
   public static ArrayList<LocationData> getMapLocations(SQLiteDatabase dataBase, long map_id)
   {
		Cursor cursor = null;
	
		try 
		{
			String[] columns = { "_id", "lat", "lon", "height", "location_name", "info", "address", "date_time_added" };
			cursor = dataBase.query(TABLE_NAME__LOCATIONS, columns, "class_id = " + map_id, null, null, null, null) ;
	        
			ArrayList<LocationData> locations = new ArrayList<LocationData>();
			
			if (cursor.moveToFirst()) do
			{
				LocationData ld = new LocationData();
				ld.id = cursor.getLong(0);
				// classID comes from the argument because class_id is not among the selected
				// columns.
				ld.classID = map_id;
				ld.latitude = cursor.getDouble(1);
				ld.longitude = cursor.getDouble(2);
				ld.height = cursor.getDouble(3);
				ld.locationName = cursor.getString(4);
				ld.info = cursor.getString(5);
				ld.address = cursor.getString(6);
				// time holds date_time_added, which is the insert time written by the insert
				// helpers.
				ld.time = cursor.getLong(7);
	
			    locations.add(ld);
			}
			while (cursor.moveToNext());
			
			return locations;
			
		} 
		catch (Exception ex) 
		{
			Log.d("DB error", "" + ex.getMessage());
			return null;
		}
		finally 
		{
		     if(cursor != null)
		     {
		        cursor.close();
		     }
		}
   }
   
   //-----------------------------------------------------------------------------------
   
   public static boolean deleteWeatherMap(SQLiteDatabase dataBase, long map_id)
   {
	   // Removes the map row and then all of its locations inside one transaction.
	   dataBase.beginTransaction();
	   
	   try 
	   {
		  int retVal = dataBase.delete(TABLE_NAME__WEATHER_MAP, "_id = " + map_id, null);
		  // When no map row matches, the method returns false and endTransaction rolls back,
		  // although nothing had changed.
		  if(retVal <= 0)
		  {
			  return false;
		  }
		  else
		  {
			 // The number of deleted locations is not checked, so a map with no locations is still
			 // deleted successfully.
			 dataBase.delete(TABLE_NAME__LOCATIONS, "class_id = " + map_id, null);
			 dataBase.setTransactionSuccessful();  
		  }
	   }
	   catch(Exception ex)
	   {
		  Log.d("DB error", "" + ex.getMessage());
		  return false;
	   }
	   finally
	   {
		   dataBase.endTransaction();
	   }
	   
	   return true;
   }
   
   
   /**
    * Removes a single location by its own _id; it returns false when no row has that id.
    */
   public static boolean deleteLocation(SQLiteDatabase dataBase, long locationID)
   {
	   dataBase.beginTransaction();
	   
	   try 
	   {
		  int retVal = dataBase.delete(TABLE_NAME__LOCATIONS, "_id = " + locationID, null);
		  if(retVal <= 0)
		  {
			  return false;
		  }
		  else
		  {
			 dataBase.setTransactionSuccessful();  
		  }
	   }
	   catch(Exception ex)
	   {
		  Log.d("DB error", "" + ex.getMessage());
		  return false;
	   }
	   finally
	   {
		   dataBase.endTransaction();
	   }
	   
	   return true;
   }
   
   
   public static boolean deleteAllMapLocations(SQLiteDatabase dataBase, long map_id)
   {
	   dataBase.beginTransaction();
	   
	   try 
	   {
		  // Unlike deleteWeatherMap, this returns false when the map has no locations, even though
		  // the table ends in the same state.
		  int retVal = dataBase.delete(TABLE_NAME__LOCATIONS, "class_id = " + map_id, null);
		  if(retVal <= 0)
		  {
			  return false;
		  }
		  else
		  {
			 dataBase.setTransactionSuccessful();  
		  }
	   }
	   catch(Exception ex)
	   {
		  Log.d("DB error", "" + ex.getMessage());
		  return false;
	   }
	   finally
	   {
		   dataBase.endTransaction();
	   }
	   
	   return true;
   }
   
   
   public static boolean deleteAllMaps(SQLiteDatabase dataBase)
   {
	   dataBase.beginTransaction();
	   
	   try 
	   {
		  // The clause "1" is true for every row, so all maps are removed and retVal is the number
		  // deleted.
		  int retVal = dataBase.delete(TABLE_NAME__WEATHER_MAP, "1", null);
		  if(retVal <= 0)
		  {
			  // An empty map table returns false and leaves the locations table as it is, even if
			  // that table still has rows.
			  return false;
		  }
		  else
		  {
			 retVal = dataBase.delete(TABLE_NAME__LOCATIONS, "1", null);
			 if(retVal > 0)
			 {
				// Only logs when rows were removed; the transaction is committed whether or not
				// any locations existed.
				Log.d("Successfully deleted", System.currentTimeMillis() + "");
			 }
			 dataBase.setTransactionSuccessful();  
		  }
	   }
	   catch(Exception ex)
	   {
		  Log.d("DB error", "" + ex.getMessage());
		  return false;
	   }
	   finally
	   {
		   dataBase.endTransaction();
	   }
	   
	   return true;
   }
   
   
   
   
   /**
    * Counts only map rows; locations are not included.
    */
   public static long getMapsCount(SQLiteDatabase dataBase)
   {
	   return DatabaseUtils.queryNumEntries(dataBase, DataBaseInterface.TABLE_NAME__WEATHER_MAP);
   }
   
}
