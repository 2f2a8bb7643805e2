/*
 * Launch screen that sets up the local SQLite tables, reads the saved login status, credentials
 * and local_data row count, and after a three-second delay decides which screen to open. If
 * local_data has rows and the saved status is "Yes", it posts the saved credentials as JSON to the
 * devicelogin endpoint and opens MainScreen or NewLogin based on the reply. Otherwise it resets
 * the status to "No" and opens NewLogin, also starting SocketService when local_data is empty.
 * setUpScreen fills the shared fields before the timer fires, and openNextScreen reads them later.
 */
package tla.app.geologon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	/**
	 * Splash delay in milliseconds, passed to Timer.schedule.
	 */
	int splashtime=3000;
	SQLiteDatabase database;
	String geoStatus,Url,version,db_empstatus,deviceid,db_email,db_pass,regId;
	double dspeed, dspeed_divider;
	/**
	 * Row count of local_data, set by GetConfigDetails; zero sends openNextScreen to its
	 * fresh-start branch.
	 */
	int count;
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		setUpScreen();
	}

	private void setUpScreen() {
		
		// The tables are created only if absent, so the reads below find them even on first
		// launch; any SQL exception is swallowed silently.
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		try{
			database.execSQL("Create table if not exists employee_status (emp_status varchar(30))");
			database.execSQL("Create table if not exists employee (emp_id int, emp_email varchar(30), password varchar(30), device_id varchar(30), level varchar(30),role_id varchar(30),status varchar(20),fname varchar(30),lname varchar(30),support_phone_no varchar(20))");
			database.execSQL("create table if not exists settings(speed float,speed_divider float)");			
			database.execSQL("create table if not exists local_data(sl_no INTEGER PRIMARY KEY,status varchar(10))");
			database.execSQL("create table if not exists latlon (lat varchar(30),lon varchar(30)," +
					"clat varchar(30),clon varchar(30), time varchar(30),seconds varchar(30),distance varchar(30),by varchar(30),accuracy varchar(30),provider varchar(30),speed varchar(30))");
			database.execSQL("create table if not exists gcm(code varchar(100))");
		System.err.println("Tables Created Sucessfully..");
		}
		catch(Exception e)
		{}
		
		deviceid = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);	
		
		// The endpoint is the baseurl string resource with "devicelogin" appended.
		Url=getText(R.string.baseurl)+"devicelogin";
		
		// Both reads must run after table creation and before the timer fires, since
		// openNextScreen depends on count, db_empstatus, db_email and db_pass.
		GetConfigDetails();	
		GetLoginDetails();
		
		// Show the splash screen, then decide where to go
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so the navigation is posted to the
				// main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						openNextScreen();
					}
				});
			}
		}, splashtime);
		
	
	}
	
	
	protected void openNextScreen() {
			
			// Three outcomes: no local_data rows, a missing or empty status, or a status present,
			// where only "Yes" triggers the device login request.
			if(count != 0){
				if(db_empstatus!=null&&(!db_empstatus.isEmpty()))
				{						
					if(db_empstatus.equals("Yes")){			
							JSONObject jsonParams = new JSONObject();
							StringEntity entity = null;
							AsyncHttpClient client = new AsyncHttpClient();
							client.addHeader("Content-Type", "application/json");

							try {
								jsonParams.put("email", db_email);
								jsonParams.put("password", db_pass);
								jsonParams.put("device_id", deviceid);	
								jsonParams.put("app_version", getText(R.string.appversioncode));
								jsonParams.put("gcm_code", regId);
						       
								System.out.println("Json data: email=" + db_email + ", device_id=" + deviceid);
								
								entity = new StringEntity(jsonParams.toString());

							} catch (UnsupportedEncodingException | JSONException e) {
								System.err.println("error in json parser");
								e.printStackTrace();
							}
							// The reply is handled asynchronously by deviceLoginResponseHandler,
							// which picks the next activity.
							client.post(MainActivity.this, Url, entity, "application/json", deviceLoginResponseHandler());						
					}	
					else{
					    Intent i = new Intent(MainActivity.this, NewLogin.class);
						   startActivity(i);
					}
				}
				else{						
					// A missing or empty status is replaced with a single 'No' row, so the next
					// launch reads "No" and goes straight to NewLogin.
					database.execSQL("delete from employee_status");
					database.execSQL("insert into employee_status(emp_status)values('No')");
					System.out.println(" Status Insertd Sucessfully");
					startActivity(new Intent(getApplicationContext(),NewLogin.class));
				}
			}
			else{
				database.execSQL("delete from employee_status");
				database.execSQL("insert into employee_status(emp_status)values('No')");
				// SocketService is started only on this branch, when local_data has no rows.
				Intent intent = new Intent(this, SocketService.class);
			    startService(intent);
			    Intent i = new Intent(MainActivity.this, NewLogin.class);
				   startActivity(i);
			}
	}

	
	/**
	 * Any failure status or network error shows a toast and opens NewLogin.
	 */
	private ResponseHandlerInterface deviceLoginResponseHandler() {
		return new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart() {					
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {	
				CommonUtilities.ShowToast(MainActivity.this, "Something went wrong, Please login..");				
				startActivity(new Intent(MainActivity.this,NewLogin.class));
			}

			
			@Override
			public void onSuccess(int statuscode, Header[] arg1, byte[] respon) {
				// The body is decoded with the platform default charset.
				geoStatus = new String(respon);
				try {
					// Only proceed if the response is valid JSON
					new JSONObject(geoStatus);
					
					// Every reply that parses as JSON replaces settings with fixed values (speed
					// 1.5, divider 100). Deleting first keeps the table at one row.
					dspeed=1.5;
					dspeed_divider=100d;
					database.execSQL("delete from settings");
					database.execSQL("insert into settings (speed,speed_divider)values('"+dspeed+"','"+dspeed_divider+"')");
					
					// This is a plain substring test on the raw body. A reply like
					// {"result":"Failed"} or any text containing "Device" opens NewLogin; every
					// other valid JSON opens MainScreen.
					if(geoStatus.contains("Device") || geoStatus.contains("Failed"))
					{
						startActivity(new Intent(getApplicationContext(),NewLogin.class));
					}
					else{ 
						
						startActivity(new Intent(getApplicationContext(),MainScreen.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
					startActivity(new Intent(MainActivity.this,NewLogin.class));
				}
			}
		};
	}
	
	/**
	 * When several employee rows exist, the last one read wins. An empty table leaves db_email and
	 * db_pass at their previous values, null on a fresh start.
	 */
	private void GetLoginDetails() {
		Cursor c = database.rawQuery("select * from employee",null);
		 if (c!=null && c.moveToFirst()) {
	            do {						
					db_email=c.getString(c.getColumnIndex("emp_email"));
					db_pass=c.getString(c.getColumnIndex("password"));			
	            }while (c.moveToNext());
	        }
		 c.close();
	}
	/**
	 * Like GetLoginDetails, the last employee_status row wins. The local_data query only counts
	 * rows and reads none of their values.
	 */
	private void GetConfigDetails() {
		Cursor c = database.rawQuery("select * from employee_status",null);
		 if (c!=null && c.moveToFirst()) {
	            do {						
					db_empstatus=c.getString(c.getColumnIndex("emp_status"));			
	            }while (c.moveToNext());
	        }
		 c.close();
		 
		 Cursor c1=database.rawQuery("SELECT * FROM local_data", null);
		 System.out.println("c count:"+c1.getCount());
		 count=c1.getCount();
		 c1.close();
	}

	
}
