/*
 * Main screen of the app, and the switch that turns the employee's location logging on or off.
 * onCreate starts SocketService, asks for location permissions, opens the local "Geologon" SQLite
 * database, registers a message receiver and calls setUpScreen. setUpScreen wires the buttons and
 * restores the toggle from the stored employee row. The toggle writes "Yes" or "No" into the
 * Status field and the employee table, posts that value to the server's insertlog endpoint, and
 * starts or stops the TimeAlarm service. onResume checks connectivity and the GPS provider again,
 * then brings the toggle, the table and the service back into line with each other.
 */
package tla.app.geologon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.da.location.DALocation;
import com.da.location.InstantLocationData;
import com.example.digiagility.NetworkUtil;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends Activity {
	/**
	 * Opened in onCreate and used by GetConfigDetails and every status update; it is never closed
	 * in this class.
	 */
	SQLiteDatabase database;
	ToggleButton tgbutton;
	/**
	 * Status is shared state: each toggle path and onResume assign it before postStatus reads it,
	 * and the success handler logs it.
	 */
	String Status, URL;
	String status;
	String Gps_String;
	double longitude1, latitude1;
	String GPRSstatus, geolog, abc, url1, emp_id;
	public static String url;
	String emp_geologstatus, emailid, deviceid;
	/**
	 * Passed to requestPermissions; no permission-result callback in this class reads it back.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	private static String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	
	ProgressDialog dialog = null;
	ProgressDialog progressDialog;
	public static final String PREFS_PRIVATE = "PREFS_PRIVATE";
	protected LocationManager locationManager;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	ImageView logout;
	/**
	 * Filled by GetConfigDetails from the last row of the employee table; db_emp_id feeds
	 * postStatus and db_email feeds the profile screen.
	 */
	String db_email, db_pass, db_status, db_device, db_emp_id;
	TextView imageView1, imageView2, imageView3, imageView4, imageView5,
			imageView6, imageView7, imageView8, imageview9, imageview10,
			imagelist, audiolist, record, camera,team;
	GPSTracker gps;
	SharedPreferences prefsPrivate;
	/**
	 * Set to "1" when logging is switched on and "0" when it is off, next to the Status update.
	 */
	String ToggleChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		
		Intent socketService=new Intent(MainScreen.this,SocketService.class);
		startService(socketService);
		verifyLocationPermissions(MainScreen.this);

		// On a fresh instance no code has set either flag yet, so both are still false and this
		// branch always runs; EnableGPSIfPossible then shows the alert only when the GPS provider
		// itself is off.
		if (isGPSEnabled == false && isNetworkEnabled == false) {
			EnableGPSIfPossible();
		}
		// The database must be open before setUpScreen(), because setUpScreen() calls GetConfigDetails,
		// which queries the employee table.
		database = openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		tgbutton = (ToggleButton) findViewById(R.id.toggleButton1);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		setUpScreen();
	}

	/**
	 * Checks only the GPS provider, so a network-only location setup still brings up the
	 * enable-GPS alert; the returned flag reports whether the alert was shown.
	 */
	private boolean EnableGPSIfPossible()
	{
	    boolean run= false;
	     LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	     if(!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))){
	            buildAlertMessageNoGps();
	            run= true;
	        
	     }
	     return run;
	}
	

	private void verifyLocationPermissions(MainScreen activity) {
		// Check if we have location permissions
		int coarsePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		int finePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		// The request is asynchronous: onCreate goes on without waiting for the user's answer, so
		// later location calls may run before permission is granted.
		if (coarsePermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Wires every button, then reads the stored status last so the toggle and TimeAlarm match the
	 * employee row when the screen first appears.
	 */
	private void setUpScreen() {
		tgbutton = (ToggleButton) findViewById(R.id.toggleButton1);

		tgbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				Gps_String = Boolean.toString(isGPSEnabled);
				// isChecked already holds the new state when onClick runs, so checked means the
				// user has just switched logging on.
				if (tgbutton.isChecked()) {
					if (isGPSEnabled == false && isNetworkEnabled == false) {
						buildAlertMessageNoGps();
						 ToggleChecked ="1"; prefsPrivate =
						 getApplicationContext().getSharedPreferences(PREFS_PRIVATE,
						 MODE_PRIVATE); Status = "Yes";
						// The update has no WHERE clause, so every row of employee gets the new
						// status; GetConfigDetails later reads it back from the last row.
						database.execSQL("update employee SET status='" + Status + "'");
						Status = "Yes";
						// postStatus posts the current value of the Status field, so Status
						// must be set before this call. Here it posts "Yes" even though no
						// location provider is on; the alert above does not block the post.
						postStatus();
						Intent i=new Intent(MainScreen.this,TimeAlarm.class);
						startService(i);
					} else {

					
						 ToggleChecked ="1"; prefsPrivate =
						 getApplicationContext().getSharedPreferences(PREFS_PRIVATE,
						 MODE_PRIVATE); Status = "Yes";
						database.execSQL("update employee SET status='" + Status + "'");
						Status = "Yes";
						// Same steps as the no-provider branch, minus the alert: store "Yes", post
						// it, then start TimeAlarm.
						postStatus();
						Intent i=new Intent(MainScreen.this,TimeAlarm.class);
						startService(i);
					}
				} else {
					
					 // Switching off stores and posts "No" before TimeAlarm is stopped, so the
					 // server hears about the change even though the service ends.
					 ToggleChecked ="0"; prefsPrivate
					 = getApplicationContext().getSharedPreferences(PREFS_PRIVATE,
					 MODE_PRIVATE); Status = "No";
					database.execSQL("update employee SET status='" + Status + "'");
					Status = "No";
					postStatus();
					Intent i=new Intent(MainScreen.this,TimeAlarm.class);
					stopService(i);
				
				}
			}
		});

		logout = (ImageView) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			// Logout.class is opened only after the user confirms; choosing "No" just closes the
			// dialog.
			public void onClick(View view) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						MainScreen.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i=new Intent(MainScreen.this,Logout.class);
								startActivity(i);
		
							}
						});
				alertDialog.setButton2("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});
		record = (TextView) findViewById(R.id.record);
		record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainScreen.this.getApplication(), AudioRecording.class);
				startActivity(i);
			}
		});
		camera = (TextView) findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainScreen.this.getApplication(), Camera.class);
				startActivity(i);
			}
		});
		team = (TextView) findViewById(R.id.team);
		team.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainScreen.this.getApplication(), GCMMessaging.class);
				startActivity(i);
			}
		});

		// Customers button
		imageView1 = (TextView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent home1 = new Intent(getApplicationContext(),CustomerList.class);
				startActivity(home1);
			}
		});

		imageView2 = (TextView) findViewById(R.id.imageView2);
		imageView2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						CustomerMap.class);
				startActivity(i);
			}
		});
		imageView3 = (TextView) findViewById(R.id.imageView3);
		imageView3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// CheckinCustomerList opens only when GPSTracker reports a usable location;
				// otherwise GPSTracker shows its own settings prompt. The coordinates it returns
				// are not passed on.
				gps = new GPSTracker(MainScreen.this);
				// Check if GPS enabled
				if (gps.canGetLocation()) {
					double latitude = gps.getLatitude();
					double longitude = gps.getLongitude();
					Intent i = new Intent(getApplicationContext(), CheckinCustomerList.class);
					startActivity(i);
				} else {
					gps.showSettingsAlert();
				}
			}
		});

		imageView4 = (TextView) findViewById(R.id.imageView4);
		imageView4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), EmployeeList.class);
				startActivity(i);
			}
		});

		imageView5 = (TextView) findViewById(R.id.imageView5);
		imageView5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Dsr.class);
				startActivity(i);
			}
		});

		imageView6 = (TextView) findViewById(R.id.imageView6);
		imageView6.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent home1 = new Intent(getApplicationContext(),Notes.class);
				startActivity(home1);
			}
		});

		imageView7 = (TextView) findViewById(R.id.imageView7);
		imageView7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Leave.class);
				startActivity(i);
			}
		});

		imageView8 = (TextView) findViewById(R.id.imageView8);
		imageView8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						NearbyColleagueMap.class);
				startActivity(i);
			}
		});

		imageview9 = (TextView) findViewById(R.id.imageView9);
		imageview9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AddPO.class);
				startActivity(i);
			}
		});
		imageview10 = (TextView) findViewById(R.id.imageView10);
		imageview10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ProfieView.class);
				// db_email was loaded by GetConfigDetails at the end of setUpScreen, so it holds
				// the stored email before any click can reach this.
				i.putExtra("emailid", db_email);
				startActivity(i);
			}
		});
		imagelist = (TextView) findViewById(R.id.imagelist);
		imagelist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						ImageList.class);
				MainScreen.this.startActivity(intent);
			}
		});
		audiolist = (TextView) findViewById(R.id.audiolist);
		audiolist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						AudioList.class);
				MainScreen.this.startActivity(intent);
			}
		});
		// Restore the toggle state from the stored employee status
		GetConfigDetails();
		// Calling setChecked here does not fire the toggle's OnClickListener, so restoring the
		// state posts nothing; it only restarts TimeAlarm.
		if (db_status.equals("Yes")) {
			tgbutton.setChecked(true);
			Intent i=new Intent(MainScreen.this,TimeAlarm.class);
			startService(i);
			System.err.println("service starts.....");
		}
	}
	
	/**
	 * Sends {"emp_id": db_emp_id, "status": Status} as JSON to the baseurl string resource plus
	 * "insertlog". For example, turning the toggle off posts {"emp_id": <stored id>, "status":
	 * "No"}.
	 */
	private void postStatus() {
		URL = getText(R.string.baseurl) + "insertlog";
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {
			jsonParams.put("emp_id", db_emp_id);
			jsonParams.put("status", Status);
			entity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException | JSONException e) {
		    System.err.println("error in json parser");
			e.printStackTrace();
		}

		// The post is asynchronous: this method returns at once, and the handler below shows
		// progress and reports the outcome on the UI thread.
		client.post(MainScreen.this, URL, entity, "application/json", statusResponseHandler());

	}

	/**
	 * A new handler is made for each post, but all of them share the single progressDialog field
	 * between onStart and onFinish.
	 */
	private ResponseHandlerInterface statusResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(MainScreen.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed post only shows a toast; the local table already holds the new status
				// and nothing is retried.
				Toast.makeText(getApplicationContext(), "Connection failed  try again ", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] arg1, byte[] respon) {
				// The response body is only logged; nothing in it changes local state.
				String response = new String(respon);
				Log.i("Status :", Status);
				Log.i("Response :", response);
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// Sends the task to the background instead of finishing, so this activity and its receiver
		// stay alive when Back is pressed.
		moveTaskToBack(true);//Navigate to home
	}
	

	// Toggle button settings
	private void GetConfigDetails() {
		try {
			// Walks every row and overwrites the db_* fields each time, so the last row wins; an
			// empty table leaves the fields as they were (null on first use), and any exception is
			// printed and swallowed.
			Cursor c = database.rawQuery("select * from employee", null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						db_email = c.getString(c.getColumnIndex("emp_email"));
						db_pass = c.getString(c.getColumnIndex("password"));
						db_status = c.getString(c.getColumnIndex("status"));
						db_device = c.getString(c.getColumnIndex("device_id"));
						db_emp_id = c.getString(c.getColumnIndex("emp_id"));

					} while (c.moveToNext());
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared by onCreate and the toggle; "Yes" opens the system location-source settings, "No"
	 * closes the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										"android.settings.LOCATION_SOURCE_SETTINGS"));
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void GettingLocation() {
		LocationManager locationManagerObj;
		locationManagerObj = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria cri = new Criteria();
		// An empty Criteria with enabledOnly false lets the manager return a provider even if it
		// is turned off.
		String best_provider = locationManagerObj.getBestProvider(cri, false);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Reads the location only when at least one of the two location permissions is
			// granted; otherwise the cur_* fields keep their old values.
			Location last_loc = locationManagerObj.getLastKnownLocation(best_provider);
			try {
				// If getLastKnownLocation returned null, this line throws and control goes to the
				// outer catch, so the instant-location fallback below is not tried.
				cur_lat = last_loc.getLatitude();
				cur_lon = last_loc.getLongitude();
				daccuracy = last_loc.getAccuracy();
				// Fall back to an instant network location when no usable last location exists
				if (cur_lat == 0)
					try {
						DALocation loc = new DALocation();
						loc.instantLocation(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
						cur_lat = InstantLocationData.getInstantLatitude();
						cur_lon = InstantLocationData.getInstantLongitude();
						daccuracy = InstantLocationData.getInstantDataAcuracy();
						Toast.makeText(getApplicationContext(), "Your Location is - \nLat: " + cur_lat + "\nLong: " + cur_lon, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
					}
			} catch (Exception e) {
				System.err.println("Error in getting instant location: " + e.toString());

			}
		}

	}
	/**
	 * Last coordinates and accuracy found by GettingLocation; a latitude of exactly 0 is taken to
	 * mean that no location was found.
	 */
	double cur_lat;
	double cur_lon;
	double daccuracy;

	/**
	 * Sets GPRSstatus, which onResume reads right after this call; a status string containing
	 * "Not" counts as no data connection and shows a prompt that opens the general settings
	 * screen.
	 */
	public void onGPRSchecking() {
		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
		System.err.println("gps status" + GPRSstatus);
		if (GPRSstatus.contains("Not")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(MainScreen.this);
			builder.setMessage("Your GPRS seems to be disabled, Do you want enable it").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// Declining just closes the dialog; this is already MainScreen.
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();															
		// Must run first, since GPRSstatus is null until onGPRSchecking sets it and the next line
		// calls contains on it.
		onGPRSchecking();
		if (GPRSstatus.contains("Not")) {
			System.err.println(GPRSstatus);
		} else {
			
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Gps_String = Boolean.toString(isGPSEnabled);
			GetConfigDetails();
			// Gps_String is Boolean.toString of the GPS flag, so this compares with "true".
			// Network location alone does not count: with GPS off and network on, the else branch
			// forces "No".
			if (Gps_String.equals("true")) {
				if (db_status.equals("Yes")) {
					// With GPS on, the stored status decides; writing the same value back and
					// starting or stopping TimeAlarm keeps the service in step with the row, and
					// nothing is posted because the server value is unchanged.
					tgbutton.setChecked(true);
					
					 ToggleChecked ="1"; prefsPrivate =
					 getApplicationContext().getSharedPreferences(PREFS_PRIVATE,
					 MODE_PRIVATE); Status = "Yes";
					database.execSQL("update employee SET status='" + Status + "'");
					Status = "Yes";
					Intent i=new Intent(MainScreen.this,TimeAlarm.class);
					startService(i);
					System.err.println("service starts.....");
				} else {
					tgbutton.setChecked(false);
					Status = "No";
					database.execSQL("update employee SET status='" + Status + "'");
					Intent i=new Intent(MainScreen.this,TimeAlarm.class);
					stopService(i);
					System.err.println("service stops.....");
				}
			} else {
				// With GPS off, logging is forced off whatever was stored, and the change is
				// posted so the server sees "No".
				tgbutton.setChecked(false);
				
				 ToggleChecked ="0"; prefsPrivate =
				 getApplicationContext().getSharedPreferences(PREFS_PRIVATE,
				 MODE_PRIVATE); Status = "No";
				database.execSQL("update employee SET status='" + Status + "'");
				Status = "No";
				postStatus();
				Intent i=new Intent(MainScreen.this,TimeAlarm.class);
				stopService(i);
				System.err.println("service stops.....");
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver stays registered for the whole
		// life of the activity, including while it is in the background.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the text under CommonUtilities.EXTRA_MESSAGE and shows it in a toast, holding
			// a wake lock only while the toast is posted.
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());

			// Showing received message
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();

			// Releasing wake lock
			WakeLocker.release();
		}
	};

}
