/*
 * Shows current conditions and a three-day forecast for one location. It downloads the data on a
 * background thread and draws it on the UI thread. A location comes from the cached GPS fix, a
 * live GPS update or a point picked on the map screen. When none is known, the worker looks up the
 * public IP address and geolocates it, and it opens the map picker if no usable IP is found. The
 * worker stores results in volatile fields and reports to the handler with integer codes: 0
 * dismisses the dialog, 1 draws weather, 2 shows coordinates, 3 shows the address, 4 clears the
 * address, 5 clears the weather, 6 clears the coordinates and -1 shows an error toast. Unit
 * preferences are copied into static ApplicationSettings fields and applied each time weather is
 * drawn.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Registered as its own GPS location and GPS status listener; only onLocationChanged does any
 * work, and the other callbacks are empty.
 */
public class MainActivity extends Activity implements LocationListener, GpsStatus.Listener {

	/**
	 * Request codes that let onActivityResult tell which started screen is returning; only results
	 * for this code are acted on there.
	 */
	private static final int SELECT_LOCATION_CODE = 1;
	/**
	 * Results for this code are not read in onActivityResult; new settings are picked up when
	 * onStart runs again after the settings screen closes.
	 */
	private static final int RUN_PREFERENCES_CODE = 2;
	/**
	 * Replaced each time a download starts and closed by handler message 0. It is created as
	 * cancelable, so the user may close it before the download ends.
	 */
	private ProgressDialog progressDialog;
	private volatile boolean wasWeatherDownloaded = false; // prevents a second
															// download session
															// from repeated
															// onLocationChanged
															// events

	//
	// Location variables
	//
	private LocationManager locationManager = null;
	/**
	 * Coordinate and address labels; messages 2 and 3 fill them and messages 6 and 4 blank them.
	 */
	private TextView tv_gpsloc = null;
	private TextView tv_address = null;

	//
	// Current conditions views
	//
	private ImageView imageViewWeather = null;
	/**
	 * Current-conditions widgets are looked up once in onCreate. Every use in the handler checks
	 * for null, so a layout that lacks one of them only skips that widget.
	 */
	private TextView tv_weatherInfo = null;
	private TextView tv_Temp = null;
	private TextView tv_Time = null;
	/**
	 * The detail-row containers are made visible by message 1; message 5 blanks their labels but
	 * does not hide the rows again.
	 */
	private LinearLayout linLayWindData = null;
	private TextView tv_WindSpeed = null;
	private ImageView imageView_WindDir = null;
	private TextView textView_WindDir = null;
	private LinearLayout linLayHumidity = null;
	private TextView tv_Humidity = null;
	private LinearLayout linLayPressure = null;
	private TextView tv_Pressure = null;
	private LinearLayout linLayVisibility = null;
	private TextView tv_Visibility = null;
	private LinearLayout linLayCloudCover = null;
	private TextView tv_Cloudcover = null;

	//
	// Forecast views
	//
	private LinearLayout linearLayout_Forecast = null;
	/**
	 * Widgets for the first three forecast entries; entry n of forecastWeather fills the nth set
	 * of icon, day label and min/max labels.
	 */
	private ImageView imageView_DayWeather1 = null;
	private ImageView imageView_DayWeather2 = null;
	private ImageView imageView_DayWeather3 = null;
	private TextView tv_DayWeather1 = null;
	private TextView tv_DayWeather2 = null;
	private TextView tv_DayWeather3 = null;
	private TextView textView_Day1TempMin = null;
	private TextView textView_Day1TempMax = null;
	private TextView textView_Day2TempMin = null;
	private TextView textView_Day2TempMax = null;
	private TextView textView_Day3TempMin = null;
	private TextView textView_Day3TempMax = null;

	//
	// Buttons
	//
	private ImageButton imgButton_SelectLocationOnMap;

	//
	// Weather data
	//
	private volatile LocationData weather_locationData = null;
	/**
	 * Joined address text shared with the worker. Location-driven starts reset it to empty before
	 * the worker runs, and it is passed to the five-day screen.
	 */
	private volatile String address = "";
	/**
	 * Last downloaded result. onStart redraws it, and show5DaysForecast needs it to be non-null.
	 * Location-driven starts set it to null while the worker runs, so the five-day screen reports
	 * the data as unavailable until the download finishes.
	 */
	private volatile WeatherData weatherData = null;

	//
	// Downloading flag, so that no two downloads are started at the same time
	//
	private volatile boolean isDownloadingWeather = false;

	/**
	 * Body of the download worker. With known coordinates it publishes them, reverse-geocodes an
	 * address and fetches weather for that point. Without coordinates it falls back to the public
	 * IP. Every path, including exceptions and the map-picker branch, ends in the finally block.
	 */
	Runnable runnDownloadWeather = new Runnable() {

		public void run() {

			try {

				// Coordinates are set before the worker starts: by onCreate from the cached fix,
				// by onLocationChanged, or by a map selection in onActivityResult.
				if (weather_locationData != null) {

					// Update the GPS location text in the upper view
					Message msg = new Message();
					// Views may only be changed on the UI thread, so results are posted to the
					// handler. It processes these messages in the order they are sent.
					msg.what = 2;
					msg.obj = weather_locationData;
					handler.sendMessage(msg);

					// Get address
					try {
						// Any failure here, including an exception from the lookup itself, ends in
						// message 4, which blanks the address label; the weather download below
						// still runs.
						List<Address> addresses = Utils.getDataForLocation(
								weather_locationData, MainActivity.this);
						if (addresses != null) {
							// The lines of one result are joined with ", ", so lines "Line A" and
							// "Line B" give "Line A, Line B". The lines of a later result are
							// appended directly after the last line of the previous one.
							address = "";
							for (Address addr : addresses) {
								int maxAddrIndex = addr.getMaxAddressLineIndex();
								for (int i = 0; i <= maxAddrIndex; i++) {
									System.out.println("Address: "
											+ addr.getAddressLine(i));
									address += addr.getAddressLine(i);
									if (i < maxAddrIndex) {
										address += ", ";
									}
								}
							}

							// Stored on the location object so it stays with the pool entry and is
							// sent along when the map screen is opened.
							weather_locationData.address = address;

							// Update the address text in the upper view
							Message addressMsg = new Message();
							addressMsg.what = 3;
							addressMsg.obj = address;
							handler.sendMessage(addressMsg);

						} else {
							// Empty address
							handler.sendEmptyMessage(4);
						}

					} catch (Exception e) {

						// Empty address
						handler.sendEmptyMessage(4);
					}

					// Download weather data for the selected GPS location
					weatherData = WeatherService.getWeatherForGPSLocation(
							weather_locationData, 5);
					// A non-null result sets wasWeatherDownloaded, which makes onLocationChanged
					// ignore later fixes. Only this coordinate path sets the flag.
					if (weatherData != null) {

						wasWeatherDownloaded = true;

						// Update weather views
						Message weatherMsg = new Message();
						weatherMsg.what = 1;
						weatherMsg.obj = weatherData;
						handler.sendMessage(weatherMsg);

						// Links the result to its coordinates, because the duplicate test below
						// reads locationData from the pooled entries.
						weatherData.locationData = weather_locationData;

						// Add to the weather location pool unless this
						// location is already in it
						boolean isLocationExist = false;
						// Entries match only when both doubles are exactly equal, so a point that
						// differs in any digit is added as a new entry.
						for (WeatherData wd : WeatherLocationPool.weatherDataList) {
							if (wd.locationData != null) {
								if (wd.locationData.latitude == weather_locationData.latitude
										&& wd.locationData.longitude == weather_locationData.longitude) {
									isLocationExist = true;
								}
							}
						}
						if (!isLocationExist) {
							WeatherLocationPool.weatherDataList
									.add(weatherData);
						}

					} else {

						// Clear weather views
						handler.sendEmptyMessage(5);

						// Error downloading weather
						handler.sendEmptyMessage(-1);
					}

				} else {

					// GPS location not available or not in use - let's obtain
					// the user's public IP address
					handler.sendEmptyMessage(6);
					// A blocking network call, which is allowed because this code runs on the
					// worker thread rather than the UI thread.
					String publicIP = NetworkUtils.getPublicIPAddress();
					Log.d("Public IP", "=" + publicIP);

					// The IP string must be 1 to 50 characters long and pass the IPv4 check before
					// it is used; anything else goes to the final else branch, which opens the map
					// picker.
					if (publicIP != null && publicIP.length() > 0
							&& publicIP.length() <= 50
							&& Utils.check_IPv4_Validity_Type2(publicIP)) {

						// Obtain LocationData from IP address
						weather_locationData = IPGeolocator
								.geLocationDataForIP(publicIP);
						// When geolocation returns nothing, the coordinate label stays blank
						// (message 6 was sent earlier) and the raw IP is shown in the address
						// label instead.
						if (weather_locationData != null) {

							// Copies the geolocated address into the shared field so that
							// show5DaysForecast passes it to the five-day screen.
							address = weather_locationData.address;

							// Send location data to the handler
							Message msg = new Message();
							msg.what = 2;
							msg.obj = weather_locationData;
							handler.sendMessage(msg);

							// Send address to the handler
							Message addressMsg = new Message();
							addressMsg.what = 3;
							addressMsg.obj = weather_locationData.address;
							handler.sendMessage(addressMsg);

						} else {

							// Show the public IP in the address view
							Message msg = new Message();
							msg.what = 3;
							msg.obj = publicIP;
							handler.sendMessage(msg);
						}

						// Download weather data
						weatherData = WeatherService.getWeatherForIP(publicIP,
								5);
						// Weather is fetched by IP even when geolocation returned nothing. Unlike
						// the coordinate path, success here leaves wasWeatherDownloaded false, so
						// a later GPS fix can still start a download for exact coordinates.
						if (weatherData != null) {

							// Update weather views
							Message msg = new Message();
							msg.what = 1;
							msg.obj = weatherData;
							handler.sendMessage(msg);

							// Stores null when geolocation returned nothing.
							weatherData.locationData = weather_locationData;

							// Add to the weather location pool unless this
							// location is already in it
							boolean isLocationExist = false;
							for (WeatherData wd : WeatherLocationPool.weatherDataList) {
								// Without a geolocated location this test never matches, so each
								// such result is appended to the pool.
								if (wd.locationData != null && weather_locationData != null) {
									if (wd.locationData.latitude == weather_locationData.latitude
											&& wd.locationData.longitude == weather_locationData.longitude) {
										isLocationExist = true;
									}
								}
							}
							if (!isLocationExist) {
								WeatherLocationPool.weatherDataList
										.add(weatherData);
							}

						} else {

							// Clear weather views
							handler.sendEmptyMessage(5);

							// Error downloading weather
							handler.sendEmptyMessage(-1);
						}

						// IF NO PUBLIC IP ADDRESS HAS BEEN DETECTED => force
						// user to
						// select the location on the map
					} else {

						// Clear location and weather views
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessage(5);

						// Labels and weather views are cleared before the picker opens, so no old
						// data stays behind it. The picked point comes back through
						// onActivityResult, which starts a new download for it; by then the
						// finally block below has already cleared the busy flag.
						Intent intent = new Intent(MainActivity.this,
								MapLocationSelectorActivity.class);
						startActivityForResult(intent, SELECT_LOCATION_CODE);
					}
				}

			} catch (Exception ex) {

				// Error downloading weather
				handler.sendEmptyMessage(-1);

			} finally {

				// The flag is cleared before message 0 is sent, so a new download can start by the
				// time the dialog closes. This runs after success, after failure and after the map
				// picker is launched.
				isDownloadingWeather = false;
				handler.sendEmptyMessage(0); // dismiss progress bar
			}
		}
	};

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and all view updates below run there. Codes that are not listed are ignored. An exception
	 * while drawing stops handling of that message at the failing step, and the views not yet
	 * reached keep their previous content.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {

				// Dismiss progress bar dialog
				if (msg.what == 0) {

					// Null until the first download has started.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

				// Update weather current and forecast info
				else if (msg.what == 1) {

					WeatherData wd = null;
					// Only a WeatherData payload is drawn; any other object leaves the views
					// unchanged.
					if (msg.obj != null && msg.obj instanceof WeatherData) {

						wd = (WeatherData) msg.obj;
					}

					if (wd != null) {

						if (wd.currentWeather != null) {

							// Current conditions
							if (wd.currentWeather.weatherCode >= 0) {
								// Icons are asset files named after the numeric code; code 5, for
								// example, loads "5.png". A missing asset yields no bitmap, and
								// the old icon stays.
								String imgName = wd.currentWeather.weatherCode
										+ ".png";
								Bitmap bmp = Utils.loadImageFromAsset(imgName,
										MainActivity.this);
								if (bmp != null) {
									if (imageViewWeather != null) {
										imageViewWeather.setImageBitmap(bmp);
									}
								}

								if (tv_weatherInfo != null) {
									tv_weatherInfo
											.setText(wd.currentWeather.weatherDesc);
								}

								if (tv_Temp != null) {
									// Code 1 selects Celsius and any other value selects
									// Fahrenheit. intValue truncates toward zero, so 21.7 shows as
									// "21 °C" and -3.8 as "-3 °C".
									if (ApplicationSettings.temp_metrics_Code == 1) {
										tv_Temp.setText(wd.currentWeather.temp_C.intValue()
												+ " °C");
									} else {
										tv_Temp.setText(wd.currentWeather.temp_F.intValue()
												+ " °F");
									}
								}

								if (tv_Time != null) {
									tv_Time.setText(wd.currentWeather.observation_time);
								}

								// Wind data
								if (linLayWindData != null) {

									linLayWindData.setVisibility(View.VISIBLE);
								}

								// Humidity data
								if (linLayHumidity != null) {

									linLayHumidity.setVisibility(View.VISIBLE);
								}

								// Pressure data
								if (linLayPressure != null) {

									linLayPressure.setVisibility(View.VISIBLE);
								}

								// Visibility data
								if (linLayVisibility != null) {

									linLayVisibility
											.setVisibility(View.VISIBLE);
								}

								// Cloud cover data
								if (linLayCloudCover != null) {

									linLayCloudCover
											.setVisibility(View.VISIBLE);
								}

								if (tv_WindSpeed != null) {

									// Code 1 shows the downloaded km/h value unchanged; any other
									// code converts it to mph.
									if (ApplicationSettings.dist_speed_metrics_Code == 1) {

										tv_WindSpeed
												.setText(wd.currentWeather.windspeedKmph
														+ " km/h");

									} else {

										// Multiplying by 6.2, truncating and then dividing by 10
										// gives km times 0.62 cut to one decimal: 15 km/h gives
										// 93.0, then 93, then 9.3 mph.
										float windspeed = (int) (wd.currentWeather.windspeedKmph.floatValue() * 6.2) / 10.0f;

										tv_WindSpeed.setText(windspeed
												+ " mph");
									}
								}

								// Message 5 hides the arrow, so it is shown again here before it
								// is rotated.
								if (imageView_WindDir != null) {

									// visible arrow
									imageView_WindDir
											.setVisibility(View.VISIBLE);

									// rotate arrow against the correct
									// direction
									Matrix matrix = new Matrix();

									// ImageView applies setImageMatrix only with the MATRIX scale
									// type; with any other scale type the view computes its own
									// matrix and the rotation would not show.
									imageView_WindDir
											.setScaleType(ScaleType.MATRIX);

									// Rotates the up-pointing arrow by the wind degree around the
									// image centre, which holds before the view is laid out too.
									matrix.postRotate(
											wd.currentWeather.winddirDegree.intValue(),
											imageView_WindDir.getDrawable().getIntrinsicWidth() / 2,
											imageView_WindDir.getDrawable().getIntrinsicHeight() / 2);

									imageView_WindDir.setImageMatrix(matrix);
								}

								if (textView_WindDir != null) {

									textView_WindDir.setText("("
											+ wd.currentWeather.winddir16Point
											+ ")");
								}

								if (tv_Humidity != null) {

									tv_Humidity.setText(wd.currentWeather.humidity
											+ "%");
								}

								if (tv_Pressure != null) {

									tv_Pressure.setText(wd.currentWeather.pressure
											+ " mb");
								}

								if (tv_Visibility != null) {

									// Same conversion as wind speed, except the value is first cut
									// to an integer: 10 km gives 62.0, then 62, then 6.2 miles.
									if (ApplicationSettings.dist_speed_metrics_Code == 1) {

										tv_Visibility.setText(wd.currentWeather.visibility
												+ " km");

									} else {

										float visibility = (int) (wd.currentWeather.visibility.intValue() * 6.2) / 10.0f;

										tv_Visibility.setText(visibility
												+ " miles");
									}

								}

								if (tv_Cloudcover != null) {

									tv_Cloudcover.setText(wd.currentWeather.cloudcover
											+ "%");
								}
							}
						}

						// Forecast weather data
						if (wd.forecastWeather != null) {

							// The forecast block becomes visible whenever a list exists, even an
							// empty one. Each day below is filled only if the list has that many
							// entries, so with two entries the third set keeps its old content.
							if (linearLayout_Forecast != null) {
								linearLayout_Forecast
										.setVisibility(View.VISIBLE);
							}

							// Day 1
							if (wd.forecastWeather.size() > 0) {

								String imgName = wd.forecastWeather.get(0).weatherCode
										+ ".png";
								Bitmap bmp = Utils.loadImageFromAsset(
										imgName, MainActivity.this);
								if (imageView_DayWeather1 != null
										&& bmp != null) {
									imageView_DayWeather1
											.setImageBitmap(bmp);
								}

								if (tv_DayWeather1 != null) {

									try {

										// The date is split on '-' and its three parts are parsed
										// as integers and passed in order to Utils.getDayOfWeek.
										// With fewer than three parts, or if parsing or the lookup
										// throws, the raw date string is shown instead.
										String dateParts[] = wd.forecastWeather
												.get(0).date.split("-");
										if (dateParts.length >= 3) {

											String day = Utils.getDayOfWeek(
													Integer.parseInt(dateParts[0]),
													Integer.parseInt(dateParts[1]),
													Integer.parseInt(dateParts[2]));
											tv_DayWeather1.setText(day);

										} else {

											tv_DayWeather1
													.setText(wd.forecastWeather
															.get(0).date);
										}

									} catch (Exception e) {

										tv_DayWeather1
												.setText(wd.forecastWeather
														.get(0).date);
									}
								}

								if (textView_Day1TempMin != null) {
									// Uses the same unit code as the current temperature; forecast
									// values are printed as stored, followed by a bare degree
									// sign.
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day1TempMin
												.setText(wd.forecastWeather
														.get(0).tempMinC
														+ "°");
									} else {
										textView_Day1TempMin
												.setText(wd.forecastWeather
														.get(0).tempMinF
														+ "°");
									}
								}

								if (textView_Day1TempMax != null) {
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day1TempMax
												.setText(wd.forecastWeather
														.get(0).tempMaxC
														+ "°");
									} else {
										textView_Day1TempMax
												.setText(wd.forecastWeather
														.get(0).tempMaxF
														+ "°");
									}
								}
							}

							// Day 2
							if (wd.forecastWeather.size() > 1) {

								// Same steps as for the first day, applied to entry 1 and the
								// second widget set.
								String imgName = wd.forecastWeather.get(1).weatherCode
										+ ".png";
								Bitmap bmp = Utils.loadImageFromAsset(
										imgName, MainActivity.this);
								if (imageView_DayWeather2 != null
										&& bmp != null) {
									imageView_DayWeather2
											.setImageBitmap(bmp);
								}

								if (tv_DayWeather2 != null) {

									try {

										String dateParts[] = wd.forecastWeather
												.get(1).date.split("-");
										if (dateParts.length >= 3) {

											String day = Utils.getDayOfWeek(
													Integer.parseInt(dateParts[0]),
													Integer.parseInt(dateParts[1]),
													Integer.parseInt(dateParts[2]));
											tv_DayWeather2.setText(day);

										} else {

											tv_DayWeather2
													.setText(wd.forecastWeather
															.get(1).date);
										}

									} catch (Exception e) {

										tv_DayWeather2
												.setText(wd.forecastWeather
														.get(1).date);
									}
								}

								if (textView_Day2TempMin != null) {
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day2TempMin
												.setText(wd.forecastWeather
														.get(1).tempMinC
														+ "°");
									} else {
										textView_Day2TempMin
												.setText(wd.forecastWeather
														.get(1).tempMinF
														+ "°");
									}
								}

								if (textView_Day2TempMax != null) {
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day2TempMax
												.setText(wd.forecastWeather
														.get(1).tempMaxC
														+ "°");
									} else {
										textView_Day2TempMax
												.setText(wd.forecastWeather
														.get(1).tempMaxF
														+ "°");
									}
								}
							}

							// Day 3
							if (wd.forecastWeather.size() > 2) {

								// Same steps again, for entry 2 and the third widget set.
								String imgName = wd.forecastWeather.get(2).weatherCode
										+ ".png";
								Bitmap bmp = Utils.loadImageFromAsset(
										imgName, MainActivity.this);
								if (imageView_DayWeather3 != null
										&& bmp != null) {
									imageView_DayWeather3
											.setImageBitmap(bmp);
								}

								if (tv_DayWeather3 != null) {

									try {

										String dateParts[] = wd.forecastWeather
												.get(2).date.split("-");
										if (dateParts.length >= 3) {

											String day = Utils.getDayOfWeek(
													Integer.parseInt(dateParts[0]),
													Integer.parseInt(dateParts[1]),
													Integer.parseInt(dateParts[2]));
											tv_DayWeather3.setText(day);

										} else {

											tv_DayWeather3
													.setText(wd.forecastWeather
															.get(2).date);
										}

									} catch (Exception e) {

										tv_DayWeather3
												.setText(wd.forecastWeather
														.get(2).date);
									}
								}

								if (textView_Day3TempMin != null) {
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day3TempMin
												.setText(wd.forecastWeather
														.get(2).tempMinC
														+ "°");
									} else {
										textView_Day3TempMin
												.setText(wd.forecastWeather
														.get(2).tempMinF
														+ "°");
									}
								}

								if (textView_Day3TempMax != null) {
									if (ApplicationSettings.temp_metrics_Code == 1) {
										textView_Day3TempMax
												.setText(wd.forecastWeather
														.get(2).tempMaxC
														+ "°");
									} else {
										textView_Day3TempMax
												.setText(wd.forecastWeather
														.get(2).tempMaxF
														+ "°");
									}
								}
							}
						}
					}

				}

				// Update GPS location text view
				else if (msg.what == 2) {

					LocationData ld = null;

					if (msg.obj != null && msg.obj instanceof LocationData) {
						ld = (LocationData) msg.obj;
					}

					if (ld != null) {

						if (tv_gpsloc != null) {
							// Cuts the values to two decimals toward zero instead of rounding:
							// 45.678 gives 45.67 and -12.345 gives -12.34.
							float lat = (int) (ld.latitude * 100.0) / 100.0f;
							float lon = (int) (ld.longitude * 100.0) / 100.0f;

							tv_gpsloc.setText("Lat: " + lat + ", Lon: " + lon);
						}
					}

				}

				// Update address textview
				else if (msg.what == 3) {

					String adr = null;

					// Accepts only String payloads, so the raw IP sent by the worker takes the
					// same path as a real address.
					if (msg.obj != null && msg.obj instanceof String) {
						adr = (String) msg.obj;
					}

					if (adr != null) {

						if (tv_address != null) {
							tv_address.setText(adr);
						}
					}

				}

				// Empty address
				else if (msg.what == 4) {

					if (tv_address != null) {
						tv_address.setText("");
					}
				}

				// Empty current and forecast weather views
				else if (msg.what == 5) {

					// Blanks every current and forecast value and hides the wind arrow, but leaves
					// the forecast container and detail rows visible.
					if (imageViewWeather != null) {
						imageViewWeather.setImageBitmap(null);
					}
					if (tv_weatherInfo != null) {
						tv_weatherInfo.setText("");
					}
					if (tv_Temp != null) {
						tv_Temp.setText("");
					}
					if (tv_Time != null) {
						tv_Time.setText("");
					}
					if (tv_WindSpeed != null) {
						tv_WindSpeed.setText("");
					}
					if (imageView_WindDir != null) {
						imageView_WindDir.setVisibility(View.INVISIBLE);
					}
					if (textView_WindDir != null) {
						textView_WindDir.setText("");
					}
					if (tv_Humidity != null) {
						tv_Humidity.setText("");
					}
					if (tv_Pressure != null) {
						tv_Pressure.setText("");
					}
					if (tv_Visibility != null) {
						tv_Visibility.setText("");
					}
					if (tv_Cloudcover != null) {
						tv_Cloudcover.setText("");
					}

					if (imageView_DayWeather1 != null) {
						imageView_DayWeather1.setImageBitmap(null);
					}
					if (tv_DayWeather1 != null) {
						tv_DayWeather1.setText("");
					}
					if (textView_Day1TempMin != null) {
						textView_Day1TempMin.setText("");
					}
					if (textView_Day1TempMax != null) {
						textView_Day1TempMax.setText("");
					}

					if (imageView_DayWeather2 != null) {
						imageView_DayWeather2.setImageBitmap(null);
					}
					if (tv_DayWeather2 != null) {
						tv_DayWeather2.setText("");
					}
					if (textView_Day2TempMin != null) {
						textView_Day2TempMin.setText("");
					}
					if (textView_Day2TempMax != null) {
						textView_Day2TempMax.setText("");
					}

					if (imageView_DayWeather3 != null) {
						imageView_DayWeather3.setImageBitmap(null);
					}
					if (tv_DayWeather3 != null) {
						tv_DayWeather3.setText("");
					}
					if (textView_Day3TempMin != null) {
						textView_Day3TempMin.setText("");
					}
					if (textView_Day3TempMax != null) {
						textView_Day3TempMax.setText("");
					}
				}

				// Clear GPS location text view
				else if (msg.what == 6) {

					if (tv_gpsloc != null) {
						tv_gpsloc.setText("");
					}
				}

				// Error downloading weather
				else if (msg.what == -1) {

					// Shown for each failed download, whether the service returned nothing or the
					// worker threw.
					Toast.makeText(getApplicationContext(),
							"Error", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Builds the screen, wires the buttons and starts the first download. Preferences are read
	 * before useGPS is tested, so the GPS listener follows the saved setting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings must come before setContentView; requestWindowFeature throws if it
		// is called after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// Set preferences that are saved in app settings
		setPrefs();

		// Location management
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Start detecting the user's location if allowed in application
		// settings.
		if (ApplicationSettings.useGPS) {
			// Registering here lets the first live fix start a download through onLocationChanged.
			startLocationService();
		}

		// Date view
		TextView tvDate = (TextView) findViewById(R.id.textView_Date);
		tvDate.setText(Utils.getCurrentDateString());

		// Layout for current conditions
		tv_gpsloc = (TextView) findViewById(R.id.textView_GPSLoc);
		tv_address = (TextView) findViewById(R.id.textView_Address);
		imageViewWeather = (ImageView) findViewById(R.id.imageView_Weather);
		tv_weatherInfo = (TextView) findViewById(R.id.textView_WeatherInfo);
		tv_Temp = (TextView) findViewById(R.id.textView_Temp);
		tv_Time = (TextView) findViewById(R.id.textView_Time);
		linLayWindData = (LinearLayout) findViewById(R.id.linLayWindData);
		tv_WindSpeed = (TextView) findViewById(R.id.textView_WindSpeed);
		imageView_WindDir = (ImageView) findViewById(R.id.imageView_WindDirection);
		textView_WindDir = (TextView) findViewById(R.id.textView_WindDir);
		linLayHumidity = (LinearLayout) findViewById(R.id.linearLayout_Humidity);
		tv_Humidity = (TextView) findViewById(R.id.textView_Humidity);
		linLayPressure = (LinearLayout) findViewById(R.id.linearLayout_Pressure);
		tv_Pressure = (TextView) findViewById(R.id.textView_Pressure);
		linLayVisibility = (LinearLayout) findViewById(R.id.linearLayout_Visibility);
		tv_Visibility = (TextView) findViewById(R.id.textView_Visibility);
		linLayCloudCover = (LinearLayout) findViewById(R.id.linearLayout_Cloudcover);
		tv_Cloudcover = (TextView) findViewById(R.id.textView_Cloudcover);

		// Layout for forecast
		linearLayout_Forecast = (LinearLayout) findViewById(R.id.linearLayout_Forecast);
		imageView_DayWeather1 = (ImageView) findViewById(R.id.imageView_WeatherDay1);
		imageView_DayWeather2 = (ImageView) findViewById(R.id.imageView_WeatherDay2);
		imageView_DayWeather3 = (ImageView) findViewById(R.id.imageView_WeatherDay3);
		tv_DayWeather1 = (TextView) findViewById(R.id.textView_WeatherDay1);
		tv_DayWeather2 = (TextView) findViewById(R.id.textView_WeatherDay2);
		tv_DayWeather3 = (TextView) findViewById(R.id.textView_WeatherDay3);
		textView_Day1TempMin = (TextView) findViewById(R.id.textView_Day1TempMin);
		textView_Day1TempMax = (TextView) findViewById(R.id.textView_Day1TempMax);
		textView_Day2TempMin = (TextView) findViewById(R.id.textView_Day2TempMin);
		textView_Day2TempMax = (TextView) findViewById(R.id.textView_Day2TempMax);
		textView_Day3TempMin = (TextView) findViewById(R.id.textView_Day3TempMin);
		textView_Day3TempMax = (TextView) findViewById(R.id.textView_Day3TempMax);

		// Load wind direction dynamic arrow
		if (imageView_WindDir != null) {
			// The arrow bitmap is set only here. Message 1 changes only its matrix, so the
			// rotation pivot comes from this image's intrinsic size.
			Bitmap img = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow_up);
			imageView_WindDir.setImageBitmap(img);
		}

		// Button for selecting the location on the map
		imgButton_SelectLocationOnMap = (ImageButton) findViewById(R.id.imageButton_SelectLocationOnMap);
		if (imgButton_SelectLocationOnMap != null) {
			imgButton_SelectLocationOnMap
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showMapActivity();
						}
					});
		}

		// Button for forecast expansed view
		ImageButton imgButton_5Days = (ImageButton) findViewById(R.id.imageButton_5Days);
		if (imgButton_5Days != null) {
			imgButton_5Days.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					show5DaysForecast();
				}
			});
		}

		// Button for application preferences
		ImageButton imgButton_Preferences = (ImageButton) findViewById(R.id.imageButton_Preferences);
		if (imgButton_Preferences != null) {
			imgButton_Preferences.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							SettingsActivity.class);
					startActivityForResult(intent, RUN_PREFERENCES_CODE);
				}
			});
		}

		// Get the GPS location, if possible, and show weather data. Otherwise
		// use the public IP address method.
		Location lastKnownLocation = getLastKnownLocation();
		// Without a cached fix the coordinates stay null and the worker uses the IP lookup; a
		// later GPS fix can still start a download through onLocationChanged.
		if (lastKnownLocation != null) {

			weather_locationData = new LocationData();
			weather_locationData.latitude = lastKnownLocation.getLatitude();
			weather_locationData.longitude = lastKnownLocation.getLongitude();
		}

		startDownloadWeather();
	}

	// Start thread for downloading weather
	private void startDownloadWeather() {

		// The flag is checked and set on the UI thread and cleared by the worker, so refresh taps
		// during a running download do nothing. Without a network only a toast is shown and the
		// flag stays clear.
		if (!isDownloadingWeather) {

			if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

				// The dialog is created before the worker starts, so message 0 from the worker
				// finds this dialog in progressDialog.
				progressDialog = ProgressDialog.show(MainActivity.this,
						"Downloading weather", "Please wait..", true, true);

				isDownloadingWeather = true;

				// Unlike the location-driven starts, this keeps the old address and weatherData
				// until the worker overwrites them, so the five-day screen still opens during a
				// refresh.
				Thread thread = new Thread(runnDownloadWeather);
				thread.start();

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Cannot download forecast. No network connection.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// Show the Map activity in which you select the location manually
	private void showMapActivity() {

		Intent intent = new Intent(MainActivity.this,
				MapLocationSelectorActivity.class);

		// The current point, if any, is sent under the key "LocationData", the same key that
		// onActivityResult reads back.
		if (weather_locationData != null) {
			intent.putExtra("LocationData", weather_locationData);
		}

		startActivityForResult(intent, SELECT_LOCATION_CODE);
	}

	// Show the forecast activity which displays the 5-days forecast
	private void show5DaysForecast() {

		// Needs a finished download. The location, address and forecast list are sent as extras;
		// the location extra is null after an IP-only lookup that could not be geolocated.
		if (weatherData == null) {

			Toast.makeText(getApplicationContext(), "Weather data unavailable",
					Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent(MainActivity.this,
					FiveDaysWeatherActivity.class);

			intent.putExtra("Location", weather_locationData);
			intent.putExtra("Address", address);
			intent.putExtra("Forecast", weatherData.forecastWeather);

			startActivity(intent);
		}
	}

	/**
	 * Runs on first start and each time the activity returns to the foreground, including after
	 * the settings screen. Preferences are reloaded and the cached weather redrawn, so unit
	 * changes appear without a new download; with no cached data the weather views are cleared.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		setPrefs();

		if (weatherData != null) {

			Message msg = new Message();
			msg.what = 1;
			msg.obj = weatherData;
			handler.sendMessage(msg);

		} else {
			handler.sendEmptyMessage(5);
		}
	}

	// Set preferences that are saved in app settings
	private void setPrefs() {

		// Both unit codes are stored as strings and parsed to integers. The defaults are true for
		// useGPS and code 1 for both units.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (prefs != null) {

			ApplicationSettings.useGPS = prefs.getBoolean("GPS_app", true);
			ApplicationSettings.dist_speed_metrics_Code = Integer
					.parseInt(prefs.getString("sd_metrics", "1"));
			ApplicationSettings.temp_metrics_Code = Integer.parseInt(prefs
					.getString("temp_metrics", "1"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only map-picker results are handled; a cancelled picker changes nothing.
		if (requestCode == SELECT_LOCATION_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				LocationData lpd = data.getParcelableExtra("LocationData");

				// Download forecast for selected location by the user if you
				// are not downloading weather information at re-start time.
				if (lpd != null) {

					// A picked point is dropped if a download is already running;
					// weather_locationData is replaced only when the point is accepted.
					if (!isDownloadingWeather) {

						weather_locationData = lpd;

						if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

							progressDialog = ProgressDialog.show(
									MainActivity.this, "Downloading weather",
									"Please wait..", true, true);

							// Address and weatherData are reset before the worker starts, so
							// values for the previous point are neither shown nor passed to the
							// five-day screen.
							isDownloadingWeather = true;
							this.address = "";
							weatherData = null;

							Thread thread = new Thread(runnDownloadWeather);
							thread.start();

						} else {

							// Offline, the address, weather and coordinate views are all blanked,
							// but the picked point stays stored for the next refresh.
							handler.sendEmptyMessage(4); // remove address
							handler.sendEmptyMessage(5); // remove current
															// weather and
															// forecast
							handler.sendEmptyMessage(6); // Clear GPS location
															// text view

							Toast.makeText(
									getApplicationContext(),
									"Cannot download forecast. No network connection.",
									Toast.LENGTH_LONG).show();
						}
					}
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		// Same action as the map button.
		case R.id.menu_maps:

			showMapActivity();
			break;

		case R.id.menu_forecast:

			show5DaysForecast();
			break;

		case R.id.menu_settings:

			// Same action as the settings button; onStart applies the changes when this screen is
			// shown again.
			Intent intent = new Intent(MainActivity.this,
					SettingsActivity.class);
			startActivityForResult(intent, RUN_PREFERENCES_CODE);
			break;

		case R.id.menu_refresh:

			// Goes through the same busy and network checks as the first download.
			startDownloadWeather();
			break;

		case R.id.menu_about:

			Intent intentAbout = new Intent(MainActivity.this,
					HelpAboutActivity.class);
			startActivity(intentAbout);
			break;

		// Items not handled here go to the superclass; each handled item falls through to return
		// true, which marks the event as consumed.
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Location listener methods
	// //////////////////////////////////////////////////////////////////////////

	public boolean startLocationService() {

		// Asks the GPS provider for updates at most every 1000 ms and after at least 5 m of
		// movement, and registers for GPS status events. Returns true only if both calls succeed;
		// any exception, such as a SecurityException without location permission, is caught and
		// reported as false.
		boolean ret = false;

		if (locationManager != null) {

			try {

				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 5, this);

				locationManager.addGpsStatusListener(MainActivity.this);
				ret = true;

			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * Removes both listeners. It is called after a fix is handled and from onDestroy.
	 */
	public void stopLocationService() {

		if (locationManager != null) {

			locationManager.removeUpdates(MainActivity.this);
			locationManager.removeGpsStatusListener(MainActivity.this);
		}
	}

	/**
	 * A fix starts a download only while wasWeatherDownloaded is false, and the new coordinates
	 * replace any stored point. Listening then stops, so normally only one fix is used. When a
	 * download is already running, the early return skips the stop, and a later fix is checked
	 * again. Without a network the fix is dropped, and listening still stops.
	 */
	public void onLocationChanged(Location newLocation) {

		// prevents a second download session when onLocationChanged is
		// called again
		if (!wasWeatherDownloaded) {

			if (isDownloadingWeather) {
				return;
			}

			if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

				progressDialog = ProgressDialog.show(MainActivity.this,
						"Downloading weather", "Please wait..", true, true);

				// A new LocationData is built rather than changing the old one, which a pooled
				// WeatherData entry may still reference.
				weather_locationData = new LocationData();
				weather_locationData.latitude = newLocation.getLatitude();
				weather_locationData.longitude = newLocation.getLongitude();

				isDownloadingWeather = true;
				address = "";
				weatherData = null;

				Thread thread = new Thread(runnDownloadWeather);
				thread.start();
			}
		}

		this.stopLocationService();
	}

	/**
	 * Required by the listener interfaces; provider, status and GPS status changes are not acted
	 * on.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onGpsStatusChanged(int event) {
	}

	/**
	 * Looks up its own LocationManager instead of using the field. It returns the cached GPS fix,
	 * or null when the service or a cached fix is unavailable.
	 */
	public Location getLastKnownLocation() {

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		return (locationManager != null ? locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the listeners so the location service no longer calls this activity. This
		// also runs when the listeners were already removed after the first fix.
		this.stopLocationService();
	}
}
