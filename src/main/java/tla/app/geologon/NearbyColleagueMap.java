/*
 * Shows a map with the device's own position and markers for nearby colleagues fetched from a
 * server. onCreate builds today's date string, opens the local "Geologon" database and loads the
 * employee row into the db_* fields through GetConfigDetails. It then wires the home and logout
 * buttons and calls initilizeMap, which posts level and empid to the "nearbyemp" endpoint, reads
 * the GPS position into the m* fields and drops the user's own marker. The asynchronous response
 * handler parses a JSON array, fills colleaguelist and adds one marker per usable entry; tapping a
 * marker's info window starts navigation to it. GetConfigDetails has to run before initilizeMap,
 * because the request parameters and the user's marker title come from the db_* fields.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyColleagueMap extends Activity {
	// Google Map
	private GoogleMap googleMap;
	private int year;
	private int month;
	private int monthNumber;
	private int day;
	String date;
	private String monthText;
	private String dayText;

	String mseconds;

	String mdistance;

	String mdbtime;

	SQLiteDatabase database;

	String db_emp_id;

	String db_device;

	String db_email;

	String db_empid;
	String db_fname;
	String db_lname;
	String db_level;

	ImageView logout, home;

	String url,daccuracy,mcurrenttime,mprovider,mspeed,maccuracy,mlon, mlat,mclat, mclon,mby;

	GPSTracker gps;

	ProgressDialog progressDialog;
	
	
	ArrayList<HashMap<String, String>> colleaguelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_colleague_map);

		// Getting Date
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		// Calendar.MONTH counts from zero, so one is added; for example, a value of 2 becomes 3
		// and is padded to "03".
		monthNumber = month + 1;
		if (monthNumber <= 9) {
			monthText = "0" + monthNumber;
		} else {
			monthText = String.valueOf(monthNumber);
		}

		day = c.get(Calendar.DAY_OF_MONTH);
		if (day <= 9) {
			dayText = "0" + day;
		} else {
			dayText = String.valueOf(day);
		}

		// The zero padding of month and day gives a fixed year-MM-DD layout.
		date = String.valueOf(year) + "-" + monthText + "-" + dayText;
		System.out.println("date :" + date);

		// database must be assigned here, before GetConfigDetails queries its employee table.
		database = openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);

		logout = (ImageView) findViewById(R.id.logout);
		// Fills db_empid, db_level, db_fname and db_lname, which the nearby request and the
		// own-position marker read later.
		GetConfigDetails();

		home = (ImageView) findViewById(R.id.home);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MainScreen.class);
				startActivity(intent);
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						NearbyColleagueMap.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog
						.setTitle(NearbyColleagueMap.this.getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));

				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										NearbyColleagueMap.this, Logout.class);
								startActivity(intent);
								return;
							}
						});
				alertDialog.setButton2("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				return;
			}
		});
		// GettingLocation replaces this tracker with a new one, so the coordinates used on the map
		// come from that later instance.
		gps = new GPSTracker(getApplicationContext());
		try {
			// Loading map
			initilizeMap();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		// The null guard makes the map setup, the server request and the markers happen once, even
		// though onCreate and onResume both call this. If getMap returns null, the field stays
		// null and the next onResume tries again.
		if (googleMap == null) {
			
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The success handler adds markers to googleMap, so the request is sent once the map
			// is there.
			GetNearbyColleagues();
			googleMap.setMyLocationEnabled(true);

			googleMap.getUiSettings().setZoomControlsEnabled(true);
			// If GPS is unavailable, mlat and mlon keep their previous values, which are null on
			// the first run, and the check below then skips the user's marker.
			GettingLocation();
			if (mlat != null && mlat.length() > 2) {
				// create marker
				LatLng myLocation = new LatLng(Double.parseDouble(mlat),
						Double.parseDouble(mlon));

				// Zoom level 15 centres the camera on the user's own coordinates.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
						myLocation, 15);

				// Zoom in, animating the camera.
				googleMap.animateCamera(center);

				// The anchor (0.5, 1) pins the bottom centre of the icon to the position, so the
				// pin's tip marks the spot.
				Marker myMarker = googleMap.addMarker(new MarkerOptions()
						.position(myLocation)
						.title(db_fname + " " + db_lname)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_account))
						.anchor(0.5f, 1));
				myMarker.showInfoWindow();

			}
		}
	}

	private void GettingLocation() {
		// A fresh tracker is built on each call, and its values are read once here; later movement
		// does not update these fields.
		gps = new GPSTracker(getApplication());
		
		// Check if GPS enabled
		if (gps.canGetLocation()) {
			
			mlat = String.valueOf(gps.getLatitude());
			mlon = String.valueOf(gps.getLongitude());
			maccuracy = String.valueOf(gps.getAccuracy());
			mspeed = String.valueOf(gps.getSpeed());
			mprovider = gps.getProvider();

			// daccuracy holds the same accuracy string as maccuracy.
			daccuracy = String.valueOf(gps.getAccuracy());

		} else {
			System.err.println("No GPS");
		}

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}

	private void GetNearbyColleagues() {

		url = getText(R.string.baseurl) + "nearbyemp";

		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Content-Type", "application/json");
		try {

			jsonParams.put("level", db_level);
			jsonParams.put("empid", db_empid);

			System.out.println("parameters :" + jsonParams.toString());

			// If building the JSON or the entity fails, entity stays null and the post below is
			// still sent with it.
			entity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}

		// The post returns at once; markers appear only when onSuccess later runs on the response.
		client.post(NearbyColleagueMap.this, url, entity, "application/json",
				colleaguesResponseHandler());

	}

	@SuppressWarnings("deprecation")
	private void GetConfigDetails() {
		Cursor c = database
				.rawQuery(
						"select emp_email,emp_id,device_id,fname,lname,level from employee",
						null);
		// Every row of employee is visited, so when there are several rows the db_* fields hold
		// the values of the last one.
		if ((c != null) && (c.moveToFirst())) {
			do {

				db_email = c.getString(c.getColumnIndex("emp_email"));
				db_empid = c.getString(c.getColumnIndex("emp_id"));
				db_device = c.getString(c.getColumnIndex("device_id"));
				db_fname = c.getString(c.getColumnIndex("fname"));
				db_lname = c.getString(c.getColumnIndex("lname"));
				db_level = c.getString(c.getColumnIndex("level"));
				System.out.println("level :" + db_level);
			} while (c.moveToNext());
		}
		c.close();

	}

	private ResponseHandlerInterface colleaguesResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog kept in this field is the one onFinish dismisses after either success
				// or failure.
				progressDialog = ProgressDialog.show(
						NearbyColleagueMap.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);

			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable error) {
				Toast.makeText(NearbyColleagueMap.this,
						"Connection failed  try again", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {

					// The body must be a JSON array; anything else throws JSONException, which is
					// printed, and no colleague markers are added.
					JSONArray jArray = new JSONArray(response);
					System.out.println("test :" + jArray);
					// A new list is made for each response, replacing whatever an earlier response
					// stored.
					colleaguelist = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject json = jArray.getJSONObject(i);
						// getString throws when a key is missing, which ends the loop and leaves
						// out that entry and every later one.
						String empid = json.getString("empid");
						String empname = json.getString("fname");
						String lat = json.getString("latitude");
						String lon = json.getString("longitude");
						// Entries whose latitude string has three characters or fewer, or whose
						// position is no number, get no marker and are left out of colleaguelist.
						if (lat.length() > 3 && !Double.isNaN(json.optDouble("latitude"))
								&& !Double.isNaN(json.optDouble("longitude"))) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("empid", empid);
							map.put("fname", empname);
							map.put("latitude", lat);
							map.put("longitude", lon);
							colleaguelist.add(map);
							LatLng colleaguePosition = new LatLng(Double
									.parseDouble(lat), Double
									.parseDouble(lon));
							 googleMap.addMarker(new MarkerOptions()
									.position(colleaguePosition)
									.title(empname)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.cus)).anchor(0.5f,1))
									.showInfoWindow();
							 // The listener belongs to the whole map, so it is replaced on each
							 // accepted entry. Every copy behaves the same and handles taps on all
							 // markers, the user's own included.
							 googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								
								@Override
								public void onInfoWindowClick(Marker marker) {
									// Navigate to the marker that was clicked
									LatLng position = marker.getPosition();
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("google.navigation:q="+position.latitude+","+position.longitude));
									startActivity(intent);

									
								}
							});

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

	}

}
