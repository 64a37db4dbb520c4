/*
 * Fetches current conditions and a multi-day forecast from an XML weather feed and turns the
 * response into a WeatherData object. Each of the four public getWeatherFor methods builds a query
 * URL from the base URL, a location query, format=xml, the day count and the key, sends it with an
 * HTTP GET using its own timeouts, and hands the response body to parse. Parsing walks the
 * document with an XmlPullParser: readFeed expects a root data element, passes each
 * current_condition to readCwEntry and each weather element to readFcEntry, and skips everything
 * else. Every field reader consumes exactly one element and leaves the parser on its end tag,
 * which is the position the surrounding loops rely on. Network, protocol and parse failures all
 * end as a null return rather than an exception.
 */
package com.app.weather.creator;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherService {
 /**
  * Read once when the class loads; the system property weather.feed.url replaces the default. The
  * value ends with a query separator, so every method appends its parameters straight after it,
  * starting with q= and no leading ampersand.
  */
 public  final static String baseURL = System.getProperty("weather.feed.url", "http://free.worldweatheronline.com/feed/weather.ashx?");
 /**
  * Appended as the key parameter on every feed request built below.
  */
 public static final String apiKey = "YOUR_API_KEY"; // replace with your own key
 
 
 // Gets the current weather data and forecast weather data for the specified gps coordinates.
  public static WeatherData getWeatherForGPSLocation(LocationData loc, int nrOfDays) 
  {
    // The result is null on any failure: a response with no body, a protocol or I/O error, or any
    // other exception thrown while requesting or parsing.
    StringBuffer urlSB = new StringBuffer();
    
    urlSB.append(baseURL);
    
    
    
    //Format lat/lng with two digits after the comma!
    float lat = ((int)(loc.latitude * 100)) / (float)100;
    // The int cast truncates toward zero rather than rounding: a longitude of 13.4567 becomes
    // 1345.67, then 1345, then 13.45, and -13.4567 becomes -13.45, not -13.46. The latitude above
    // is cut the same way.
    float lng = ((int)(loc.longitude * 100)) / (float)100;
    
    // Concatenating a float gives its shortest decimal form, so 52.4 is written as 52.4, not
    // 52.40; two digits after the point is an upper limit only.
    String ltStr = "" + lat;
    String lnStr = "" + lng;
    ltStr = ltStr.replace(',', '.') ;
    lnStr = lnStr.replace(',', '.');
    
    // The query takes the form latitude,longitude, for example q=52.37,13.45, with the separating
    // comma left unencoded.
    urlSB.append("q=" + ltStr + "," + lnStr);
    urlSB.append("&format=xml");
    // nrOfDays is passed through as given with no range check, so the feed decides how many
    // weather elements come back.
    urlSB.append("&num_of_days=" + nrOfDays);
    urlSB.append("&key=" + apiKey);
    
    String urlString = urlSB.toString();
    
    // Declared before the try so the finally block can see inputS and close it.
    HttpGet req = null;
    InputStream inputS = null;
    HttpEntity entity = null;
    HttpResponse httpResponse = null;
    try {
   
      
      req = new HttpGet(urlString);
      
      
      HttpParams parameters = new BasicHttpParams();
      // Allows 8 seconds to connect and 20 seconds of silence between reads, both in milliseconds;
      // the other three lookups use 10 and 25 seconds.
      HttpConnectionParams.setConnectionTimeout(parameters, 8000);
      HttpConnectionParams.setSoTimeout(parameters, 20000);
      // A new client is created on each call, so no connection or setting is shared between
      // requests.
      HttpClient httpclient = new DefaultHttpClient(parameters);
      HttpContext localContext = new BasicHttpContext();
      
      httpResponse = httpclient.execute(req,localContext);
      entity = httpResponse.getEntity();
      
      // A response without a body yields null before parsing; the status code is not examined, so
      // any response that has a body goes on to parse.
      if(entity == null)
      {
        return(null);
      }

      
      inputS = entity.getContent();
      // parse reads the whole document before it returns, so the stream is no longer needed once
      // this line completes or throws.
      return parse(inputS);

    } catch (ClientProtocolException e1) {
  	  	e1.printStackTrace();
  		return null;
    } catch (IOException e1) {
      e1.printStackTrace();
      return null;
    } catch (Exception e1) {
      e1.printStackTrace();
      return null;
    } finally {
        // Runs on every exit path, including the early null return for a missing entity, where
        // inputS is still null and nothing is closed.
        if(inputS != null)
          try {
            inputS.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
    }
  }
//Gets the current weather data and forecast weather data for the specified city and country.
 public static WeatherData getWeatherForCity(String city, String country, int nrOfDays) 
 {
 // Same request pipeline as the coordinate lookup, with the query built from place names instead
 // of numbers.
 StringBuffer urlSB = new StringBuffer();
 
 // For city "New York" and country "US" the query part becomes q=New%20York,US; with a null or
 // empty country it is just q=New%20York.
 urlSB.append(baseURL);
 // The city and country are encoded, so names with spaces reach the feed whole.
 urlSB.append("q=" + Uri.encode(city));
 //country is optional
 if(country != null && country.length() > 0)
 urlSB.append(","+ Uri.encode(country));
 //append the rest of the URL parameters
 urlSB.append("&format=xml");
 urlSB.append("&num_of_days=" +nrOfDays);
 urlSB.append("&key=" + apiKey);
 
 String urlString = urlSB.toString();
 
 HttpGet req = null;
 InputStream inputS = null;

 try {

 req = new HttpGet(urlString);

 HttpParams parameters = new BasicHttpParams();
 // Allows 10 seconds to connect and 25 seconds between reads, in milliseconds.
 HttpConnectionParams.setConnectionTimeout(parameters, 10000);
 HttpConnectionParams.setSoTimeout(parameters, 25000);
 HttpClient httpclient = new DefaultHttpClient(parameters);

 HttpContext localContext = new BasicHttpContext();

 HttpResponse httpResponse = httpclient.execute(req,localContext);
 HttpEntity entity = httpResponse.getEntity();

 // No body means nothing to parse, so the caller receives null, the same as on any exception
 // below.
 if(entity == null) {
 return(null);
 }

 inputS = entity.getContent();
 return parse(inputS);

 } catch (ClientProtocolException e) {
 e.printStackTrace();
 return null;
 } catch (IOException e) {
 e.printStackTrace();
 return null;
 } catch (Exception e) {
 e.printStackTrace();
 return null;
 } finally {
	 // The stream is closed only if getContent succeeded; failures before that point leave inputS
	 // null.
	 if(inputS != null)
		try {
			inputS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 }
 }
 
 //Gets the current weather data and forecast weather data for the IP address.
 public static WeatherData getWeatherForIP(String ip,int nrOfDays) 
 {
 StringBuffer urlSB = new StringBuffer();

 urlSB.append(baseURL);
 // The address is appended exactly as passed in, without the Uri.encode step used by the city and
 // postal code lookups.
 urlSB.append("q=" + ip);
 //append the rest of the URL parameters
 urlSB.append("&format=xml");
 urlSB.append("&num_of_days=" +nrOfDays);
 urlSB.append("&key=" + apiKey);
 
 String urlString = urlSB.toString();
 HttpGet req = null;
 InputStream inputS = null;
 
 try {
  
 
 req = new HttpGet(urlString);
 
 
 HttpParams parameters = new BasicHttpParams();
 // Same 10 second connect and 25 second read limits as the city lookup.
 HttpConnectionParams.setConnectionTimeout(parameters, 10000);
 HttpConnectionParams.setSoTimeout(parameters, 25000);
 HttpClient httpclient = new DefaultHttpClient(parameters);
 
 HttpContext localContext = new BasicHttpContext();
 
 HttpResponse httpResponse = httpclient.execute(req,localContext);
 HttpEntity entity = httpResponse.getEntity();
 
 // As in the other lookups, a missing body ends the call with null before any parsing.
 if(entity == null) {
 return(null);
 }

 
 inputS = entity.getContent();
 return parse(inputS);
 
 } catch (ClientProtocolException e) {
 e.printStackTrace();
 return null;
 } catch (IOException e) {
 e.printStackTrace();
 return null;
 } catch (Exception e) {
 e.printStackTrace();
 return null;
 } finally {
   // Closes the body stream only when it was obtained, whether parse returned or threw.
   if(inputS != null)
    try {
      inputS.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
 }
 }
 
 // Gets the current weather data and forecast weather data for the specified postal code.
 public static WeatherData getWeatherForPostalcode(String zipcode,int nrOfDays) 
 {
 StringBuffer urlSB = new StringBuffer();
 
 // A code with an inner space, such as "12 345", becomes q=12%20345.
 urlSB.append(baseURL);
 // The postal code is encoded, so one with a space reaches the feed whole.
 urlSB.append("q="+Uri.encode(zipcode));
 //append the rest of the URL parameters
 urlSB.append("&format=xml");
 urlSB.append("&num_of_days=" +nrOfDays);
 urlSB.append("&key=" + apiKey);
 
 String urlString = urlSB.toString();
 HttpGet req = null;
 InputStream inputS = null;
 
 try {
 
 req = new HttpGet(urlString);
 
 HttpParams parameters = new BasicHttpParams();
 HttpConnectionParams.setConnectionTimeout(parameters, 10000);
 // Same connection and read limits as the city and address lookups.
 HttpConnectionParams.setSoTimeout(parameters, 25000);
 HttpClient httpclient = new DefaultHttpClient(parameters);
 
 HttpContext localContext = new BasicHttpContext();
 
 HttpResponse httpResponse = httpclient.execute(req,localContext);
 HttpEntity entity = httpResponse.getEntity();
 
 if(entity == null) {
 return(null);
 }

 inputS = entity.getContent();
 // The parsed WeatherData is returned straight to the caller; parse errors fall through to the
 // catch blocks below and become null.
 return parse(inputS);
 
 } catch (ClientProtocolException e) {
 e.printStackTrace();
 return null;
 } catch (IOException e) {
 e.printStackTrace();
 return null;
 } catch (Exception e) {
 e.printStackTrace();
 return null;
 } finally {
	 // Closing happens even after a successful return, once the parsed result is already built.
	 if(inputS != null)
		try {
			inputS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 }
 }
 
 
 
 //------------------------------------------------------------------------------------------------------------
 // XML PARSING
 //------------------------------------------------------------------------------------------------------------
 
 

    
   private static WeatherData parse(InputStream in) throws XmlPullParserException, IOException {
         // The try/finally closes the input even when parsing throws; exceptions still propagate,
         // and the public callers catch them.
         try {
             XmlPullParser parser = Xml.newPullParser();
             // With namespace processing off, getName returns the tag exactly as written and the
             // null namespace given to every require call matches any element.
             parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
             // A null encoding lets the parser detect the character set from the XML declaration
             // or a byte order mark.
             parser.setInput(in, null);
             // nextTag skips leading whitespace and stops on the root start tag, which readFeed
             // then requires to be data; anything else raises an XmlPullParserException.
             parser.nextTag();
             return readFeed(parser);
         } finally {
             in.close();
         }
     }
     
   private static WeatherData readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
         // Gathers every current_condition and weather child of the root, then fills a single
         // WeatherData from them.
         WeatherData rootWD = new WeatherData();
         ArrayList<CurrentWeatherData> cwEntries = new ArrayList<CurrentWeatherData>();
         ArrayList<ForecastWeatherData> fcEntries = new ArrayList<ForecastWeatherData>();
         
         
         // Throws XmlPullParserException unless the parser sits on a data start tag.
         parser.require(XmlPullParser.START_TAG, null, "data");
         // Each child is consumed through its own end tag by whichever helper it is handed to, so
         // the first END_TAG this loop sees is the closing tag of data. Whitespace between
         // children arrives as TEXT events and is passed over by the check below.
         while (parser.next() != XmlPullParser.END_TAG) {
           
           if(parser.getEventType() == XmlPullParser.START_TAG)
           {
             String name = parser.getName();
             if (name.equals("current_condition")){
                 cwEntries.add(readCwEntry(parser));
             } else if (name.equals("weather")) {
                 fcEntries.add(readFcEntry(parser));
             } else {
                 skip(parser);
             }
           }
         }  
         
         
         // Only the first current_condition is kept; with none, currentWeather keeps whatever the
         // new WeatherData set it to.
         if(cwEntries.size() > 0)
          rootWD.currentWeather = cwEntries.get(0);
         // The forecast list is assigned even when empty, holding one entry per weather element in
         // document order.
         rootWD.forecastWeather = fcEntries;
         
         return rootWD;
     }
     
   private static CurrentWeatherData readCwEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
         // Reads one current_condition element into a CurrentWeatherData; the parser must be on
         // that start tag and ends on its end tag.
         parser.require(XmlPullParser.START_TAG, null, "current_condition");
         // Each local starts as null, or -1 for weatherCode, and keeps that value if its child is
         // missing or its text does not parse, so absent fields stay distinguishable from zero
         // readings.
         String observation_time = null;
         Float temp_C = null;
         Float temp_F = null; 
         int weatherCode = -1;
         String weatherIconURL = null;
         String weatherDescription = null;
         Float windspeedKmph = null;
         Integer winddirDegree = null;
         String winddir16Point = null;
         Float precipMM = null;
         Integer humidity = null;
         Integer visibility = null;
         Integer pressure = null;
         Integer cloudcover = null;   
         
         // The loop ends at the current_condition end tag because every child is consumed
         // completely by a reader or by skip; a child that appears twice overwrites the earlier
         // value.
         while (parser.next() != XmlPullParser.END_TAG) 
         {
             if (parser.getEventType() != XmlPullParser.START_TAG) 
             {
                 continue;
             }
             String name = parser.getName();
             
             if (name.equals("observation_time")) 
             {
            	 observation_time = readCW_observation_time(parser);
             }
             else if (name.equals("temp_C")) 
             {
                 temp_C = readCW_temp_C(parser);
             }
             else if (name.equals("temp_F")) 
             {
                 temp_F = readCW_temp_F(parser);
             }
             else if (name.equals("weatherCode")) 
             {
                 weatherCode = readCW_weather_code(parser);
             }
             else if (name.equals("weatherIconUrl")) 
             {
                 weatherIconURL = readCW_weatherIconURL(parser);
             }
             else if (name.equals("weatherDesc")) 
             {
                 weatherDescription = readCW_weatherDescription(parser);
             }
             else if (name.equals("windspeedKmph")) 
             {
                 windspeedKmph = readCW_windspeedKmph(parser);
             }
             else if (name.equals("winddirDegree")) 
             {
                 winddirDegree = readCW_winddirDegree(parser);
             }
             else if (name.equals("winddir16Point")) 
             {
                 winddir16Point = readCW_winddir16Point(parser);
             }
             else if (name.equals("precipMM")) 
             {
                 precipMM = readCW_precipMM(parser);
             }
             else if (name.equals("humidity")) 
             {
                 humidity = readCW_humidity(parser);
             }
             else if (name.equals("visibility")) 
             {
                 visibility = readCW_visibility(parser);
             }
             else if (name.equals("pressure")) 
             {
                 pressure = readCW_pressure(parser);
             }
             else if (name.equals("cloudcover")) 
             {
                 cloudcover = readCW_cloudcover(parser);
             }
             else 
             {
                 // Unknown children, including any with nested elements, are skipped whole so that
                 // the loop stays at this element's depth.
                 skip(parser);
             }
         }  
         
         // Fields are copied only after the loop finishes, so a parse exception partway through
         // propagates instead of yielding a partly filled object.
         CurrentWeatherData cwd = new CurrentWeatherData();
         cwd.observation_time = observation_time;
         cwd.temp_C = temp_C;
         cwd.temp_F = temp_F;
         cwd.weatherCode = weatherCode;
         cwd.weatherIconUrl = weatherIconURL;
         cwd.weatherDesc = weatherDescription;
         cwd.windspeedKmph = windspeedKmph;
         cwd.winddirDegree = winddirDegree;
         cwd.winddir16Point = winddir16Point;
         cwd.precipMM = precipMM;
         cwd.humidity = humidity;
         cwd.visibility = visibility;
         cwd.pressure = pressure;
         cwd.cloudcover = cloudcover;
         
         
         return cwd;
     }
     
     
   private static String readCW_observation_time(XmlPullParser parser) throws IOException, XmlPullParserException {
         parser.require(XmlPullParser.START_TAG, null, "observation_time");
         // Returns the raw text, or an empty string for an empty element, without interpreting it
         // as a time.
         String value = readText(parser);
         parser.require(XmlPullParser.END_TAG, null, "observation_time");
         return value;
     }
     
   private static Float readCW_temp_C(XmlPullParser parser) throws IOException, XmlPullParserException {
         // The require calls before and after readText check that exactly this element was
         // consumed; a nested child would leave the parser on another tag and throw.
         parser.require(XmlPullParser.START_TAG, null, "temp_C");
         String value = readText(parser);
         parser.require(XmlPullParser.END_TAG, null, "temp_C");
         Float temp_C = null;
         try
         {
        	 // Float.valueOf accepts forms like "12", "-3" or "12.5"; empty text from readText
        	 // throws NumberFormatException, which is swallowed and leaves null.
        	 temp_C = Float.valueOf(value);
         } catch(Exception e){}
         return temp_C;
     }
     
   private static Float readCW_temp_F(XmlPullParser parser) throws IOException, XmlPullParserException {
         parser.require(XmlPullParser.START_TAG, null, "temp_F");
         String value = readText(parser);
         parser.require(XmlPullParser.END_TAG, null, "temp_F");
         Float temp_F = null;
         try
         {
        	 temp_F = Float.valueOf(value);
         } catch(Exception e){}
         return temp_F;
     }
   
   private static int readCW_weather_code(XmlPullParser parser) throws IOException, XmlPullParserException {
         parser.require(XmlPullParser.START_TAG, null, "weatherCode");
         String value = readText(parser);
         parser.require(XmlPullParser.END_TAG, null, "weatherCode");
         int weather_code = -1;
         try
         {
        	 
        	 // parseInt rejects decimals, so "113" gives 113 but "113.0" or an empty element
        	 // leaves -1.
        	 weather_code = Integer.parseInt(value);
         } catch(Exception e){}
         return weather_code;
     }
   
   private static String readCW_weatherIconURL(XmlPullParser parser) throws IOException, XmlPullParserException {
         parser.require(XmlPullParser.START_TAG, null, "weatherIconUrl");
         String value = readText(parser);
         parser.require(XmlPullParser.END_TAG, null, "weatherIconUrl");
         return value;
     }
   private static String readCW_weatherDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
       parser.require(XmlPullParser.START_TAG, null, "weatherDesc");
       // readText keeps only the first TEXT event; next reports CDATA sections as TEXT, so a
       // description wrapped in CDATA is read the same as plain text.
       String value = readText(parser);
       
       parser.require(XmlPullParser.END_TAG, null, "weatherDesc");
       return value;
   }
   
   
   private static Float readCW_windspeedKmph(XmlPullParser parser) throws IOException, XmlPullParserException {
       parser.require(XmlPullParser.START_TAG, null, "windspeedKmph");
       String value = readText(parser);
       parser.require(XmlPullParser.END_TAG, null, "windspeedKmph");
       Float windspeedKmph = null;
       try
       {
      	 
      	 // Current wind speed is kept as a Float, while the forecast reader parses the same tag as
      	 // an Integer.
      	 windspeedKmph = Float.valueOf(value);
       } catch(Exception e){}
       return windspeedKmph;
   }
   
   
   private static Integer readCW_winddirDegree(XmlPullParser parser) throws IOException, XmlPullParserException {
       parser.require(XmlPullParser.START_TAG, null, "winddirDegree");
       String value = readText(parser);
       parser.require(XmlPullParser.END_TAG, null, "winddirDegree");
       Integer winddirDegree = null;
       try
       {
      	 
      	 // Integer.valueOf fails on "90.5" or on empty text, leaving null.
      	 winddirDegree = Integer.valueOf(value);
       } catch(Exception e){}
       return winddirDegree;
   }
   
 private static String readCW_winddir16Point(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "winddir16Point");
     // Returned as text, such as a compass abbreviation, with no check of its content.
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "winddir16Point");
     return value;
 }
 
 private static Float readCW_precipMM(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "precipMM");
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "precipMM");
     Float precipMM = null;
     try
     {
    	 
    	 precipMM = Float.valueOf(value);
     } catch(Exception e){}
     return precipMM;
 }
 
 private static Integer readCW_humidity(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "humidity");
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "humidity");
     Integer humidity = null;
     try
     {
    	
    	 // A value like "75" becomes 75; anything that is not a plain integer, including "75.0",
    	 // becomes null.
    	 humidity = Integer.valueOf(value);} catch(Exception e){}
     return humidity;
 }
 
 private static Integer readCW_visibility(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "visibility");
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "visibility");
     Integer visibility = null;
     try
     {
    	 
    	 // Same integer rule as humidity: non-integer or empty text gives null.
    	 visibility = Integer.valueOf(value);
     } catch(Exception e){}
     return visibility;
 }
 
 private static Integer readCW_pressure(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "pressure");
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "pressure");
     Integer pressure = null;
     try
     {
    	 
    	 // Parsed as a whole number, so a decimal reading gives null rather than a truncated
    	 // value.
    	 pressure = Integer.valueOf(value);
     } catch(Exception e){}
     return pressure;
 }
   
 private static Integer readCW_cloudcover(XmlPullParser parser) throws IOException, XmlPullParserException {
     parser.require(XmlPullParser.START_TAG, null, "cloudcover");
     String value = readText(parser);
     parser.require(XmlPullParser.END_TAG, null, "cloudcover");
     Integer cloudcover = null;
     try
     {
    	 
    	 // Same integer-or-null rule as the other readers in this group.
    	 cloudcover= Integer.valueOf(value);
     } catch(Exception e){}
     return cloudcover;
 }
 
 
 
 
 private static ForecastWeatherData readFcEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
     // Reads one weather element, a single forecast day, with the same loop structure, defaults
     // and skip handling as readCwEntry.
     parser.require(XmlPullParser.START_TAG, null, "weather");
     String date = null;
     Integer tempMaxC = null;
     Integer tempMaxF = null;
     Integer tempMinC = null;
     Integer tempMinF = null;
     Integer winddirDegree = null;
     String winddirection = null;
     String winddir16Point = null;
     // Forecast wind speed is an Integer here, so "15" parses but "15.5" yields null.
     Integer windspeedKmph = null;
     int weatherCode = -1;
     String weatherIconUrl = null;
     String weatherDesc = null;
     Float precipMM = null;
     // Stops at the weather end tag; each recognised child is consumed through its own end tag by
     // its reader, and later duplicates overwrite earlier ones.
     while (parser.next() != XmlPullParser.END_TAG) 
     {
         if (parser.getEventType() != XmlPullParser.START_TAG) 
         {
             continue;
         }
         String name = parser.getName();
         
         if (name.equals("date")) 
         {
        	 date = readFC_date(parser);
         }
         else if (name.equals("tempMaxC")) 
         {
        	 tempMaxC = readFC_tempMaxC(parser);
         }
         else if (name.equals("tempMaxF")) 
         {
        	 tempMaxF = readFC_tempMaxF(parser);
         }
         else if (name.equals("tempMinC")) 
         {
        	 tempMinC = readFC_tempMinC(parser);
         }
         else if (name.equals("tempMinF")) 
         {
        	 tempMinF = readFC_tempMinF(parser);
         }
         else if (name.equals("windspeedKmph")) 
         {
        	 windspeedKmph = readFC_windspeedKmph(parser);
         }
         else if (name.equals("winddirection")) 
         {
        	 winddirection = readFC_winddirection(parser);
         }
         else if (name.equals("winddir16Point")) 
         {
        	 winddir16Point = readFC_winddir16Point(parser);
         }
         else if (name.equals("winddirDegree")) 
         {
        	 winddirDegree = readFC_winddirDegree(parser);
         }
         else if (name.equals("weatherCode")) 
         {
        	 weatherCode = readFC_weatherCode(parser);
         }
         else if (name.equals("weatherIconUrl")) 
         {
        	 weatherIconUrl = readFC_weatherIconUrl(parser);
         }
         else if (name.equals("weatherDesc")) 
         {
        	 weatherDesc = readFC_weatherDesc(parser);
         }
         else if (name.equals("precipMM")) 
         {
        	 precipMM = readFC_precipMM(parser);
         }
         else 
         {
             // Skipping keeps nested children such as per-hour blocks from being mistaken for
             // fields of this day.
             skip(parser);
         }
     }
     
     // Built only after the whole weather element has been read, so any field never seen keeps its
     // null or -1 default.
     ForecastWeatherData fwd = new ForecastWeatherData();
     fwd.date=date;
     fwd.tempMaxC=tempMaxC;
     fwd.tempMaxF=tempMaxF;
     fwd.tempMinC=tempMinC;
     fwd.tempMinF=tempMinF;
     fwd.windspeedKmph=windspeedKmph;
     fwd.winddirection=winddirection;
     fwd.winddir16Point=winddir16Point;
     fwd.winddirDegree=winddirDegree;    
     fwd.weatherCode=weatherCode;
     fwd.weatherIconUrl=weatherIconUrl;
     fwd.weatherDesc=weatherDesc;
     fwd.precipMM=precipMM;

     return fwd;
 }  
 
  private static String readFC_date(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "date");
      // Kept as unparsed text; any date format the feed sends passes through unchanged.
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "date");
      return value;
  }
  
  private static Integer readFC_tempMaxC(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "tempMaxC");
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "tempMaxC");
      Integer tempMaxC = null;
      try
      {
    	
    	  // Integer parsing, so "-2" gives -2 while an empty element or "-2.5" gives null.
    	  tempMaxC = Integer.valueOf(value);
      } catch(Exception e){}
      return tempMaxC;
  }

  private static Integer readFC_tempMaxF(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "tempMaxF");
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "tempMaxF");
      Integer tempMaxF = null;
      try
      {
    	
    	  // Same integer-or-null rule as tempMaxC.
    	  tempMaxF = Integer.valueOf(value);
      } catch(Exception e){}
      return tempMaxF;
  }
  private static Integer readFC_tempMinC(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "tempMinC");
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "tempMinC");
      Integer tempMinC = null;
      try
      {
    	
    	  // Minimum temperatures follow the same parsing as the maxima.
    	  tempMinC = Integer.valueOf(value);
      } catch(Exception e){}
      return tempMinC;
  }
  private static Integer readFC_tempMinF(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "tempMinF");
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "tempMinF");
      Integer tempMinF = null;
      try
      {
    	
    	  tempMinF = Integer.valueOf(value);
      } catch(Exception e){}
      return tempMinF;
  }
  
  private static Integer readFC_windspeedKmph(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "windspeedKmph");
      String value = readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "windspeedKmph");
      Integer windspeedKmph = null;
      try
      {
    	
    	  // Whole numbers only; a fractional speed becomes null here even though the
    	  // current-conditions reader would accept it.
    	  windspeedKmph = Integer.valueOf(value);
      } catch(Exception e){}
      return windspeedKmph;
  }
  
private static String readFC_winddirection(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "winddirection");
    // Returned as raw text, empty if the element has no content.
    String value = readText(parser);
    parser.require(XmlPullParser.END_TAG, null, "winddirection");
    return value;
}

private static String readFC_winddir16Point(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "winddir16Point");
    String value = readText(parser);
    
    parser.require(XmlPullParser.END_TAG, null, "winddir16Point");
    return value;
}

private static Integer readFC_winddirDegree(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "winddirDegree");
    String value = readText(parser);
    parser.require(XmlPullParser.END_TAG, null, "winddirDegree");
    Integer winddirDegree = null;
    try
    {
  	
  	  // A non-integer or empty direction leaves null.
  	  winddirDegree = Integer.valueOf(value);
    } catch(Exception e){}
    return winddirDegree;
}

private static int readFC_weatherCode(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "weatherCode");
    String value = readText(parser);
    parser.require(XmlPullParser.END_TAG, null, "weatherCode");
    int weather_code = -1;
    try
    {
   	 
   	 // Same rule as the current-conditions reader: -1 unless the text is a plain integer.
   	 weather_code = Integer.parseInt(value);
    } catch(Exception e){}
    return weather_code;
}

private static String readFC_weatherIconUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "weatherIconUrl");
    // The icon address is returned as text and not fetched here.
    String value = readText(parser);
    parser.require(XmlPullParser.END_TAG, null, "weatherIconUrl");
    return value;
}
private static String readFC_weatherDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "weatherDesc");
    // Like the current description, read as the element's first text event, with CDATA handled as
    // plain text.
    String value = readText(parser);
    
    parser.require(XmlPullParser.END_TAG, null, "weatherDesc");
    return value;
}


private static Float readFC_precipMM(XmlPullParser parser) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, null, "precipMM");
    String value = readText(parser);
    parser.require(XmlPullParser.END_TAG, null, "precipMM");
    Float precipMM = null;
    try
    {
   	 
   	 // Float parsing, so "0.3" gives 0.3 and an empty element gives null.
   	 precipMM = Float.valueOf(value);
    } catch(Exception e){}
    return precipMM;
}

     
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
         // Returns the text content of the element the parser is on, or an empty string when the
         // element has none.
         String result = "";
         if (parser.next() == XmlPullParser.TEXT) 
         {
             result = parser.getText();
             // nextTag moves past the text onto the element's end tag, where the caller's require
             // expects to be; it throws if another element follows the text.
             parser.nextTag();
         }
         // For an empty element such as <temp_C/> the first next already lands on END_TAG, no text
         // is read, and the empty string is returned with the parser correctly positioned.
         return result;
     }

     private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
         // Consumes the element the parser is on, including everything nested in it, and leaves
         // the parser on its matching end tag; it must start on a start tag.
         if (parser.getEventType() != XmlPullParser.START_TAG) {
             throw new IllegalStateException();
         }
         // Example: for <a><b/><c>x</c></a> starting on <a>, depth goes 1, then 2 at <b>, 1 at its
         // end, 2 at <c>, text is ignored, 1 at </c>, and 0 at </a>, where the loop stops.
         int depth = 1;
         while (depth != 0) {
             switch (parser.next()) {
             case XmlPullParser.END_TAG:
                 depth--;
                 break;
             case XmlPullParser.START_TAG:
                 depth++;
                 break;
             }
         }
      }
 
    public static InputStream downloadUrl(String urlString) throws IOException {    
        // Opens a plain HttpURLConnection GET and returns its body stream; the caller owns that
        // stream and must close it, and connection or HTTP errors surface as IOException from
        // connect or getInputStream.
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Waits up to 10 seconds for data and up to 15 seconds to establish the connection, both
        // in milliseconds.
        conn.setReadTimeout(10000 );
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }
    
}
