/*
 * Runs the login screen. On start it reads a cached location fix, opens the local SQLite store and
 * pre-fills the form from saved preferences. The forgot-password link validates the typed email,
 * posts it to the server, and opens the reset screen if the reply contains a match marker. The
 * login button validates the form, shows a progress dialog, saves the remember-me state and posts
 * the credentials as JSON. The login reply is first checked for marker substrings that pick an
 * alert; otherwise it is parsed as JSON, copied into local tables, and the app moves on to the
 * main screen. Fields carry state between the click listeners and the asynchronous callbacks, so a
 * value set on a click is read later when the response arrives.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.da.location.DALocation;
import com.da.location.InstantLocationData;
import com.da.location.PeriodicLocationData;
import com.example.digiagility.NetworkUtil;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every field is instance state shared between onCreate, the click listeners and the HTTP
 * callbacks, all of which run on the activity's thread.
 */
public class NewLogin extends Activity {
	
	String status;
	EditText et_email;
	EditText et_password;
	Button btnlogin;
	ProgressBar pb = null;
	String deviceid = null;
	String Url;
	int status_code;
	TextView imgforgotpass;
	
	Handler updateBarHandler;
	ProgressDialog progressDialog;
	CheckBox chkremember;
	ProgressBar loadingimage,prgs;
	String emailid,version;
	String pass;
	LocationManager locationManager;
	String geoStatus;
	boolean yes;
	String emailCheckUrl,storedEmail,storedPass,forgotEmail;
	Button btnStartProgress;
	
	
	/**
	 * The d_ fields and support_phone_no are filled from the login response JSON and then written
	 * into the employee table. postStatus reads d_empid.
	 */
	String d_email,d_pass,d_empid,d_level,d_role_id,d_fname,d_lname,geo_status,d_device_id,support_phone_no,regId;
	/**
	 * dspeed and dspeed_divider come from the login response. cur_lat, cur_lon and daccuracy are
	 * filled only by GettingLocation.
	 */
	double dspeed,dspeed_divider,cur_lat,cur_lon,daccuracy;
	
	/**
	 * Opened in onCreate and used by the login success callback. It expects the settings,
	 * employee, employee_status and local_data tables to exist; if they are missing, the resulting
	 * exception is caught and logged, and navigation still goes ahead.
	 */
	SQLiteDatabase database;

	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newlogin);
		
		// Allows the network calls below to run on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		regId = GCMRegistrar.getRegistrationId(this);
		System.out.println("GCM Code Alex: "+regId);
		
		// Only fills the location fields, so it can run before any view is looked up.
		GettingLocation();
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		
		chkremember = (CheckBox) findViewById(R.id.login_checkbox);

		pb = (ProgressBar) findViewById(R.id.loginprogressBar1);
		pb.setVisibility(View.GONE);
		
		btnlogin = (Button) findViewById(R.id.btnlogin);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		
		// Must come after chkremember, et_email and et_password are assigned, because it writes
		// into those views; calling it earlier would dereference null fields.
		loadSavedPreferences();
		getSharedPreferences("AUTHENTICATION_FILE_NAME",MODE_PRIVATE); 
		
		imgforgotpass = (TextView)findViewById(R.id.imgforgotpass);
		
		imgforgotpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Kept in a field because emailCheckResponseHandler reads it later to pass the
				// address on to the reset screen.
				forgotEmail = et_email.getText().toString();
				if (et_email.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),"Please Enter Your MailID",6000).show();
				}
				else if (!isValidEmail(forgotEmail)) {
					Toast.makeText(getApplicationContext(),"Please Enter Valid MailID",6000).show();
				}
				else
				{
					// Reached only with a non-empty address that isValidEmail accepts.
					checkEmail();
				}
				
			}
		});
		
		try {

			btnlogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String email = et_email.getText().toString();
					if (et_email.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter Your MailID", 6000).show();
					}
					else if (!isValidEmail(email)) {
						Toast.makeText(getApplicationContext(), "Please Enter Valid MailID", 6000).show();
					}
					else if (et_password.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter Password", 6000)
							.show();
					} else {
						// The dialog is created only after validation passes, so the login
						// handler's onFinish always has a dialog to dismiss.
						progressDialog = ProgressDialog.show(NewLogin.this,"In progress", "Please wait");
						progressDialog.setIcon(R.drawable.tick4);
						// Remember-me state: the checkbox value and, if checked, the email are
						// saved; storedpass is always reset to an empty string, so
						// loadSavedPreferences never restores a password.
						savePreferences("CheckBox_Value", chkremember.isChecked());
						if (chkremember.isChecked()) 
						{
							savePreferences("storedemail", et_email.getText().toString());
						}
						else
						{
							savePreferences("storedemail", "");
						}
						savePreferences("storedpass", "");

						postLogin();
					}
				}

				// Reads the form into fields, records some of them in the com.app.geologon
				// preferences, builds the JSON body and posts it. The result arrives later in
				// loginResponseHandler.
				private void postLogin() {
					
					emailid = et_email.getText().toString();
					pass = et_password.getText().toString();

					// Writes the email, status and deviceid fields exactly as they stand at this
					// moment.
					SharedPreferences prefs = getSharedPreferences("com.app.geologon", MODE_PRIVATE);

				      SharedPreferences.Editor editor1 = prefs.edit();
				      editor1.putString("Email_ID", emailid);
				      editor1.putString("Geolog", status);
				      editor1.putString("Device_ID", deviceid);
				      editor1.commit();
					

					// The device identifier is sent with the request, saved on success and passed
					// on to MainScreen.
					deviceid = android.provider.Settings.Secure.getString(getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
					// The endpoint is the baseurl string resource followed by "devicelogin"; the
					// base string must end in a separator for the path to join correctly.
					Url = getText(R.string.baseurl) + "devicelogin";
					 version = getString(R.string.appversioncode);
					
					// The body carries four keys: email, password, device_id and app_version. If
					// building it throws, the error is printed and entity is still null when
					// handed to post.
					JSONObject jsonParams = new JSONObject();
					StringEntity entity = null;
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Content-Type", "application/json");
					try {
						jsonParams.put("email", emailid);
						jsonParams.put("password", pass);
						jsonParams.put("device_id", deviceid);
						jsonParams.put("app_version", version);
						
						
						entity = new StringEntity(jsonParams.toString());
					} catch (UnsupportedEncodingException | JSONException e) {
						System.err.println("error in json parser");
						e.printStackTrace();
					}
					
					// The post is asynchronous: this method returns at once, and exactly one of
					// onSuccess or onFailure runs later, followed by onFinish.
					client.post(NewLogin.this, Url, entity,"application/json",loginResponseHandler());
				}

				private ResponseHandlerInterface loginResponseHandler() {
					return new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, so the progress dialog from the
							// click is always closed.
							progressDialog.dismiss();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
							// Every failure, whatever the status code or error, produces the same
							// connectivity toast, and the user stays on this screen.
							CommonUtilities.ShowToast(NewLogin.this,
									"Please check your internet connection");
						}

						@Override
						public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
							// The body is decoded with the platform default charset. Every branch
							// below examines this text.
							geoStatus = new String(respon);
							status_code = statuscode;
							
							// deviceid is stored before the reply is examined, so it is saved even
							// when the login turns out to be rejected.
							final SharedPreferences Geologon_Preferences = getSharedPreferences("AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
						SharedPreferences.Editor editor = Geologon_Preferences.edit();
						editor.putString("deviceid", deviceid);
						editor.commit();
						
						String emp_status = "Yes";
						
						// The substring checks run before any JSON parsing, and the first match
						// wins. For example, a body of "Email not Register" shows the
						// not-registered alert and nothing is written or opened.
						if(geoStatus.contains("Email not Register")){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewLogin.this);
							builder.setCancelable(true);
							builder.setTitle("PharmaLogon");
							builder.setMessage(getText(R.string.notregister));
							builder.setInverseBackgroundForced(true);
							builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// close
									// dialog
									dialog.dismiss();
									
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else if(geoStatus.contains("Device")){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewLogin.this);
							builder.setCancelable(true);
							builder.setTitle(getText(R.string.app_name));
							builder.setMessage(getText(R.string.devicemsg));
							builder.setInverseBackgroundForced(true);
							builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// close
									// dialog
									dialog.dismiss();
									
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else if(geoStatus.contains("Failed")){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewLogin.this);
							builder.setCancelable(true);
							builder.setTitle(getText(R.string.app_name));
							builder.setMessage(getText(R.string.invalidmsg));
							builder.setInverseBackgroundForced(true);
							builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else if (geoStatus !=null)
						{
							try
							{
							// Every key is required. getString or getDouble throws on a missing or
							// mistyped key, and the catch below shows a toast and returns before
							// any database write or navigation.
							JSONObject json = new JSONObject(geoStatus);
							
							d_fname = json.getString("fname");
							d_lname = json.getString("lname");
							d_email = json.getString("email");
							d_level = json.getString("level");
							d_pass = json.getString("password");
							d_empid = json.getString("empid");
							d_device_id = json.getString("device_id");
							d_role_id = json.getString("role_id");
							geo_status = json.getString("geo_status");
							support_phone_no =json.getString("support_phone_no");
							dspeed = json.getDouble("speed");
							dspeed_divider = json.getDouble("speed_divider");
							
							
							
							}
							catch(Exception e){
								CommonUtilities.ShowToast(NewLogin.this, "Something went wrong, Please try again later");
								return;
							}
							try{
								
								// Each table is emptied before its insert, so settings and
								// employee each hold a single row for the user who logged in last.
								database.execSQL("delete from settings");
								database.execSQL("insert into settings (speed,speed_divider)values('"+dspeed+"','"+dspeed_divider+"')");
								
								database.execSQL("delete from employee");
								// The bound values follow the column list in order, so geo_status
								// lands in the status column and d_level in level.
								database.execSQL("insert into employee (emp_email,password,emp_id,role_id,fname,lname,status,level,device_id,support_phone_no)values (?,?,?,?,?,?,?,?,?,?)",
										new Object[] {
										d_email,
										d_pass,
										d_empid,
										d_role_id,
										d_fname,
										d_lname,
										geo_status,
										d_level,
										d_device_id,
										support_phone_no });

								
								
								// Updates every row of employee_status, and adds one more 'yes'
								// row to local_data on each successful login.
								database.execSQL("update employee_status SET emp_status='"+emp_status+"'");
								database.execSQL("insert into local_data(status) values('yes')");
								
							}
							catch(Exception e)
							{
								// Database errors are only logged; the service start and
								// navigation below run either way.
								System.err.println("Error in inserting"+e.toString());
							}
							
							
								// Starts SocketService, then opens MainScreen with the device id,
								// the typed credentials and the raw response body as extras.
								// finish() removes the login screen from the back stack.
								Intent intent = new Intent(NewLogin.this, SocketService.class);
				            	startService(intent);
								
								Intent home1 = new Intent(getApplicationContext(),
										MainScreen.class);
								
								home1.putExtra("deviceid", deviceid.toString());
								home1.putExtra("emailid",et_email.getText().toString());
								home1.putExtra("password",et_password.getText().toString());
								home1.putExtra("geolog", geoStatus);
								
								startActivity(home1);
								finish();
							
						}}
						// Posts the stored employee id with status "Yes" to the insertlog
						// endpoint; statusResponseHandler handles the reply.
						private void postStatus() {
							
							String Status = "Yes";
							
							 String URL = getText(R.string.baseurl) + "insertlog";
							
							JSONObject jsonParams = new JSONObject();
							StringEntity entity = null;
							AsyncHttpClient client = new AsyncHttpClient();
							client.addHeader("Content-Type", "application/json");
							try {
								jsonParams.put("emp_id", d_empid);
								jsonParams.put("status", Status);
								entity = new StringEntity(jsonParams.toString());
								
							} catch (UnsupportedEncodingException | JSONException e) {
								System.err.println("error in json parser");
								e.printStackTrace();
							}
							
							client.post(NewLogin.this, URL, entity,"application/json",statusResponseHandler());
							
						}
						private ResponseHandlerInterface statusResponseHandler() {
							return new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
									
								}

								@Override
								public void onFinish() {
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {

									// The failure toast is the only visible outcome of this
									// request.
									Toast.makeText(getApplicationContext() , "Connection failed  try again ",Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
									String response = new String(respon);
									
									
									
								}};}

						
					};
				}
			});
		} catch (Exception e) {
		}

		
	}
	/**
	 * Posts the typed address to the emailcheck endpoint; the reply is handled in
	 * emailCheckResponseHandler. No progress dialog is shown for this request.
	 */
	private void checkEmail() {
		
		
		emailid = et_email.getText().toString();
		 emailCheckUrl = getText(R.string.baseurl) + "emailcheck";
		 version = getString(R.string.appversioncode);
		System.err.println("Version"+version);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {
			// Only the email is sent. version is read above but is not part of this body.
			jsonParams.put("email", emailid);			
			System.out.println("Json data: " +jsonParams);
			entity = new StringEntity(jsonParams.toString());			
		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}
		client.post(NewLogin.this, emailCheckUrl, entity,"application/json",emailCheckResponseHandler());
		
	}

	private ResponseHandlerInterface emailCheckResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				System.err.println(statusCode);
				Toast.makeText(getApplicationContext() , "Connection failed  try again ",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon1) {
				// The reply text decides the outcome. "Email Find" opens Forgotpassword with the
				// address captured at click time, "Error" shows the not-registered alert, and any
				// other text is only logged.
				String emailcheck = new String(respon1);
				System.out.println("emailcheck :"+emailcheck);
				if(emailcheck.contains("Email Find"))
				{
					Intent forgot = new Intent(getApplicationContext(),
							Forgotpassword.class);
					
					forgot.putExtra("email", forgotEmail);
					
					startActivity(forgot);
					
				}
				else if(emailcheck.contains("Error")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewLogin.this);
					builder.setCancelable(true);
					builder.setTitle("PharmaLogon");
					builder.setMessage(getText(R.string.notregister));
					builder.setInverseBackgroundForced(true);
					builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// close
							// dialog
							dialog.dismiss();
							
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				Log.i("Response :", emailcheck);
			}};}
	
	
	/**
	 * Logs the reply on success and toasts on failure; it has no other effect.
	 */
	private ResponseHandlerInterface updateResponseHandler1() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				System.err.println(statusCode);
				Toast.makeText(getApplicationContext() , "Connection failed  try again ",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				String response = new String(respon);
				Log.i("Response :", response);
				
				
				
			}};}

	protected boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
				+ "(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	/**
	 * Missing keys fall back to false and an empty string, so on first run the box is unchecked
	 * and both fields are empty.
	 */
	private void loadSavedPreferences() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
		boolean checkBoxValue = sharedPreferences.getBoolean(
				"CheckBox_Value", false);
		storedEmail = sharedPreferences.getString("storedemail", "");
		storedPass = sharedPreferences.getString("storedpass", "");

		// Sets the box either way, so a stale checked state from the layout is overwritten by the
		// stored value.
		if (checkBoxValue) {
			chkremember.setChecked(true);
		} else {
			chkremember.setChecked(false);
		}
		et_email.setText(storedEmail);
		et_password.setText(storedPass);
	}

	/**
	 * Opens the AUTHENTICATION_FILE_NAME preferences, writes the boolean under key and commits
	 * synchronously, so loadSavedPreferences sees it on the next start.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.putLong(storedEmail, new Date().getTime());
		editor.putLong(storedPass, new Date().getTime());
		editor.commit();
	}

	/**
	 * The string overload follows the same commit-per-call pattern; every call is a separate
	 * synchronous write.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(storedEmail, new Date().getTime());
		editor.putLong(storedPass, new Date().getTime());
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Go to the home screen instead of closing the login screen
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		// The login activity is not finished here; it stays in its task underneath the home
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}


	/**
	 * Shows the dialog only when NetworkUtil's status string contains "Not". "Yes" opens the
	 * general Settings screen; "No" just closes the dialog.
	 */
	public void ongpschecking() {

		if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).contains("Not")) {
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            // setCancelable(false) makes the user pick one of the two buttons to close the
		            // dialog.
		            builder.setMessage("Your GPRS seems to be disabled, Do you want enable it?")
		                   .setCancelable(false)
		                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                       public void onClick(final DialogInterface dialog, final int id) {
		                            dialog.cancel();
		    	            	startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		                       }
		                   })
		                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                       public void onClick(final DialogInterface dialog, final int id) {
		                            dialog.cancel();
		                           
		                       }
		                   });
		            final AlertDialog alert = builder.create();
		            alert.show();

	
	}}


	/**
	 * Checks only the GPS provider. If it is off, the enable-GPS dialog is shown; otherwise
	 * nothing happens.
	 */
	public void onlocationchecking() {
					locationManager = (LocationManager) NewLogin.this
							.getSystemService(LOCATION_SERVICE);
					if (!locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						buildAlertMessageNoGps();
					}

				}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * "Yes" opens the location source settings screen; "No" closes the dialog. Both buttons cancel
	 * the dialog first.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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
	/**
	 * Reads the last periodic fix into cur_lat, cur_lon and daccuracy. A latitude of exactly 0
	 * counts as no fix, so an instant network-provider lookup is tried instead. Errors are logged,
	 * and the fields keep whatever was assigned before the failure.
	 */
	private void GettingLocation() {
		
		try {
			cur_lat = PeriodicLocationData.getPeriodicLatitude();
			cur_lon = PeriodicLocationData.getPeriodicLongitude();
			daccuracy = PeriodicLocationData.getPeriodicDataAcuracy();
			
			// No periodic fix yet, fall back to an instant network location
			if (cur_lat == 0) {
				try {
					
					// Instant values are read back right after instantLocation returns; if they
					// are still unset, the fields hold whatever the getters return at that moment.
					DALocation loc = new DALocation();
							loc.instantLocation(getApplicationContext(),LocationManager.NETWORK_PROVIDER);
							cur_lat = InstantLocationData.getInstantLatitude();
							cur_lon = InstantLocationData.getInstantLongitude();
							daccuracy = InstantLocationData.getInstantDataAcuracy();
					
				} catch (Exception e) {
					System.err.println("Error in getting instant location: " + e.toString());
				}
			}
		} catch (Exception e) {
			System.err.println("Error in getting instant location: " + e.toString());
		}
		
	}


	
}
