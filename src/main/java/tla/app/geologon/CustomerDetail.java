/*
 * Shows one customer's details fetched from a server and lets the user send the device's current
 * location for that customer. onCreate only sets the layout. onResume checks connectivity and,
 * when online, setUpScreen opens the local Geologon database, reads a customer id from it, reads a
 * location fix, wires the buttons and posts the id to the customerdetails endpoint. The JSON reply
 * fills the string fields, which feed both the on-screen labels and the extras handed to
 * EditCustomers. The location button posts the id and the fix read during setup to
 * updatecustomerlocation, and reports the result through ShowAlert, which then opens CustomerList.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.da.location.DALocation;
import com.da.location.InstantLocationData;
import com.da.location.PeriodicLocationData;
import com.example.digiagility.NetworkUtil;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetail extends Activity {
	ImageView home1, logout;
	/**
	 * Value labels that customerResponseHandler fills, each prefixed with ": ". The contact label
	 * belongs to the same set but is declared at the end of the class.
	 */
	TextView c_name, Type, code, staus, Add1, Add2, Add3, City, State, Street, Country, Pincode1,latitude,longitude;
	ProgressDialog progressDialog;
	/**
	 * url is set in setUpScreen and read by GetCustomerfromServer, and urlupdate is rebuilt on
	 * each location-button click. Both are static, so every instance of the activity shares them.
	 */
	public static   String url, urlupdate;
	private String url1;
	/**
	 * Most of these are filled from the customerdetails reply and hold null until it arrives.
	 * db_custid comes from GetConfigDetails and GPRSstatus from onGPRSchecking.
	 */
	String cust_code, cust_name, cust_type1, address1, address2, address3, town, city1,
			       state1, country1, lat, lan, name1, status, pin, street1, cemail,
			       fax, website, phonenumber, db_email, emp_email, remark, contactname1,Custid,
			       contactname2,db_custid,GPRSstatus;
	    /**
	     * Fix stored by GettingLocation during setUpScreen. The location button sends cur_lat and
	     * cur_lon as they stand at click time, and a cur_lat of 0 is taken to mean no periodic
	     * fix.
	     */
	    double cur_lat,cur_lon,daccuracy;

	Button history,edit,updateloc,addnotes;
	
	SQLiteDatabase database;
	ListView customerlist;
	String deviceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners are wired in setUpScreen, not here. They exist only after a resume
		// while online.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerdetail);
		
	}
	private void setUpScreen() {
		// The database must be open before GetConfigDetails queries it, and db_custid must be set
		// before GetCustomerfromServer and the edit and update buttons use it.
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetConfigDetails();
		url = getText(R.string.baseurl) + "customerdetails";
		home1 = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
		Button update = (Button) findViewById(R.id.update);
		c_name = (TextView) findViewById(R.id.emp_email);
		Type = (TextView) findViewById(R.id.textView5);
		code = (TextView) findViewById(R.id.textView7);
		staus = (TextView) findViewById(R.id.textView9);
		
		contact = (TextView) findViewById(R.id.textView11);
		Add1 = (TextView) findViewById(R.id.textView13);
		Add2 = (TextView) findViewById(R.id.textView15);
		Add3 = (TextView) findViewById(R.id.textView17);
		Street = (TextView) findViewById(R.id.textView19);
		City = (TextView) findViewById(R.id.textView21);
		State = (TextView) findViewById(R.id.textView23);
		Country = (TextView) findViewById(R.id.textView25);
		Pincode1 = (TextView) findViewById(R.id.textView27);
		latitude= (TextView) findViewById(R.id.textView29);
		longitude= (TextView) findViewById(R.id.textView31);
		history=(Button)findViewById(R.id.History);
		edit=(Button)findViewById(R.id.edit);
		// Passes the fields as they stand at click time, so a click before the customer reply
		// arrives sends null extras. The extra named contactname carries name1, which the reply
		// fills from the website key.
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(CustomerDetail.this, EditCustomers.class);
				intent.putExtra("cname", cust_name);
				intent.putExtra("ctype", cust_type1);
				intent.putExtra("address1", address1);
				intent.putExtra("address2", address2);
				
				intent.putExtra("street", street1);
				intent.putExtra("town",town);
				intent.putExtra("city", city1);
				intent.putExtra("country", country1);
				intent.putExtra("state", state1);
				intent.putExtra("pin", pin);
				intent.putExtra("cemail", cemail);
				intent.putExtra("phoneno", phonenumber);
				intent.putExtra("contact1", contactname1);
				intent.putExtra("contact2", contactname2);
				intent.putExtra("fax", fax);
				intent.putExtra("website", website);
				intent.putExtra("lat", lat);
				intent.putExtra("lan", lan);
				intent.putExtra("remark", remark);
				intent.putExtra("contactname", name1);
				intent.putExtra("cid", db_custid);
				
				startActivity(intent);
				
				
			}
		});
		System.out.println("cid :"+db_custid);
		
		// Runs once per setUpScreen call, before the location button exists, so every later click
		// sends this same fix until the next online resume.
		GettingLocation();
		
		updateloc = (Button) findViewById(R.id.updateloc);
		updateloc.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v){
	        	  // The body is built per click from db_custid and the stored fix, for example
	        	  // {"cust_id":"12","latitude":12.97,"longitude":77.59}.
	        	  urlupdate = getText(R.string.baseurl) + "updatecustomerlocation";
		                JSONObject user_jsonstring = new JSONObject();
		                StringEntity entity = null;
		    		AsyncHttpClient client = new AsyncHttpClient();
		    		client.addHeader("Content-Type", "application/json");
		    		try {

		    			user_jsonstring.put("cust_id", db_custid);
		    			user_jsonstring.put("latitude",cur_lat );
		    			user_jsonstring.put("longitude",cur_lon );
		    			entity = new StringEntity(user_jsonstring.toString());

		    		} catch (UnsupportedEncodingException | JSONException e) {
		    			System.err.println("error in json parser");
		    			e.printStackTrace();
		    		}

		    		client.post(CustomerDetail.this, urlupdate, entity,
		    				"application/json", updateLocationResponseHandler());
	          }

			private ResponseHandlerInterface updateLocationResponseHandler() {
				
				
				return new AsyncHttpResponseHandler() {

	    			@Override
	    			public void onStart() {
	    				// progressDialog is shared with customerResponseHandler. onFinish
	    				// dismisses whatever dialog that field holds when it runs.
	    				progressDialog = ProgressDialog
	    						.show(CustomerDetail.this, "In progress",
	    								"Please wait");
	    				progressDialog.setIcon(R.drawable.tick4);
	    			}

	    			@Override
	    			public void onFinish() {
	    				progressDialog.dismiss();
	    				
	    			}

	    			@Override
	    			public void onFailure(int statusCode, Header[] headers,
	    					byte[] responseBody, Throwable error) {
	    				Toast.makeText(getApplicationContext(),
	    						"Connection failed  try again ",
	    						Toast.LENGTH_SHORT).show();

	    			}

	    			@Override
	    			public void onSuccess(int statusCode, Header[] headers,
	    					byte[] responseBody) {

	    				String response = new String(responseBody);
	    				
	    				// Success is judged only by the reply text containing "Updated". Any other
	    				// successful reply, an empty one included, leads to the error alert.
	    				if(response.contains("Updated"))
	    				{
	    					ShowAlert("Updated successfully");	
	    				}
	    				else
	    				{
	    					ShowAlert("Error in updating location");
	    				}

	    			}
	    		};
	        		
					}
				
	          });
		
		
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent home1 = new Intent(getApplicationContext(),
						PreviousNotes.class);
				// cust_name is null until the customer reply has been handled.
				home1.putExtra("myExtra", cust_name);
				startActivity(home1);

			}
		});



		home1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(),
						MainScreen.class);

				startActivity(i);

			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back presses and outside taps don't close this confirm, so the user must pick
				// Yes (open Logout) or No (close it).
				AlertDialog alertDialog = new AlertDialog.Builder(
						CustomerDetail.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(
										CustomerDetail.this, Logout.class);
								startActivity(intent);
							}
						});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent home1 = new Intent(getApplicationContext(),
						ListViewNotes.class);
				startActivity(home1);

			}
		});

		// Comes last so that every view and listener above exists when the asynchronous reply
		// fills them.
		GetCustomerfromServer();

	}

	/**
	 * Posts {"cust_id": db_custid} as JSON to url, and customerResponseHandler handles the reply.
	 * If db_custid is null, JSONObject.put drops the key and the body is {}.
	 */
	private void GetCustomerfromServer() {

		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {

			jsonParams.put("cust_id", db_custid);
			entity = new StringEntity(jsonParams.toString());

		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}

		client.post(this, url, entity, "application/json",
				customerResponseHandler());

		}

	/**
	 * onStart and onFinish bracket the request with a progress dialog. onSuccess parses the reply,
	 * writes three values to the local table and fills the labels. Both failure paths show a
	 * toast.
	 */
	private ResponseHandlerInterface customerResponseHandler() {

		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog
						.show(CustomerDetail.this, "In progress",
								"Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(CustomerDetail.this,
						"Connection failed  try again", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// Decoded with the platform's default charset.
				String response = new String(responseBody);
				try {
					// getString throws JSONException when a key is absent, so one missing key
					// skips every label below and lands in the catch. A JSON null comes back as
					// the text "null", which the checks below turn into "--".
					JSONObject json = new JSONObject(response);
					// These seven get no "--" replacement, so a JSON null stays as the text
					// "null". They flow only into the EditCustomers extras.
					cemail = json.getString("email");
					fax = json.getString("fax");
					website = json.getString("website");
					remark = json.getString("remarks");
					town = json.getString("town");
					contactname1 = json.getString("contact1");
					contactname2 = json.getString("contact2");

					int len = json.length();
					System.out.println("length:" + len);
				
					cust_name = json.getString("cust_name");
					// For example, {"cust_name": null} gives "null", then "--", shown as ": --". "
					// null " also matches because the value is trimmed first.
					if (cust_name.trim().equals("null"))
						cust_name = "--";

					cust_code = json.getString("email");
					if (cust_code.trim().equals("null"))
						cust_code = "--";

					cust_type1 = json.getString("cust_type");
					if (cust_type1.trim().equals("null"))
						cust_type1 = "--";

					address1 = json.getString("address1");
					if (address1.trim().equals("null"))
						address1 = "--";

					address2 = json.getString("address2");
					if (address2.trim().equals("null"))
						address2 = "--";

					street1 = json.getString("street");
					if (street1.trim().equals("null"))
						street1 = "--";

					state1 = json.getString("state_desc");
					if (state1.trim().equals("null"))
						state1 = "--";

					city1 = json.getString("city");
					if (city1.trim().equals("null"))
						city1 = "--";

					country1 = json.getString("country_desc");
					if (country1.trim().equals("null"))
						country1 = "--";

					lat = json.getString("latitude");
					// Only latitude also treats an empty string as missing, and only here is the
					// location button revealed. For example, "" becomes "--" and updateloc becomes
					// visible. Nothing in this class hides it again, so its starting visibility
					// comes from the layout.
					if (lat.trim().equals("null") || lat.trim().equals(""))
					{	lat = "--";
						updateloc.setVisibility(View.VISIBLE);
					}
					lan = json.getString("longitude");
					// Longitude is checked only for "null", so an empty value is shown as ": ".
					if (lan.trim().equals("null"))
						lan = "--";

					name1 = json.getString("website");
					if (name1.trim().equals("null"))
						name1 = "--";

					status = json.getString("contact1");
					if (status.trim().equals("null"))
						status = "--";

					pin = json.getString("pincode");
					if (pin.trim().equals("null"))
						pin = "--";

					
				
					phonenumber = json.getString("phone_no");
					if (phonenumber.trim().equals("null"))
						phonenumber = "--";
				
				
				
				
				
				try {
					// With no WHERE clause, these three values go into every row of the customer
					// table. A failure is only logged, and the labels are still filled.
					database.execSQL("update customer SET cust_name=?,address1=?,cust_city=?",
							new Object[] { cust_name, address1, city1 });

				} catch (Exception exception) {
					System.err.println("Error in inserting"
							+ exception.toString());
				}
				// Add3 shows the phone number, and staus shows status, which is read from
				// contact1.
				c_name.setText(": " +cust_name);
				Type.setText(": " + cust_type1);
				code.setText(": " + cust_code);
				staus.setText(": " + status);	
				contact.setText(": " + name1);
				Add1.setText(": " + address1);
				Add2.setText(": " +address2);
				Add3.setText(": " + phonenumber);
				Street.setText(": " + street1);
				City.setText(": " + city1);
				State.setText(": " + state1);
				Country.setText(": " + country1);
				Pincode1.setText(": " + pin);
				latitude.setText(": " + lat);
				longitude.setText(": "+ lan); 
				
				
			}catch (JSONException e){
					   		   	
		   	// Reached when any expected key is missing or the reply isn't a JSON object.
		   	e.printStackTrace();
		   	// a reply without these fields shows nothing, so the user is told
		   	Toast.makeText(CustomerDetail.this, "Connection failed  try again", Toast.LENGTH_SHORT).show();
		   }
			}
		};
	}

	/**
	 * Shows cmessage in a dialog whose single button closes it and opens CustomerList.
	 */
	protected void ShowAlert(final String cmessage) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);

		builder.setCancelable(true);
		builder.setTitle(getText(R.string.app_name));
		String mButtontext;
		// For example, "Updated successfully" gets "OK", while "Error in updating location" gets
		// "Try again". Both buttons act the same.
		if (cmessage.contains("success"))
			mButtontext = "OK";
		else
			mButtontext = "Try again";
		builder.setMessage(cmessage);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton(mButtontext,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Intent home1 = new Intent(getApplicationContext(),
								CustomerList.class);
						startActivity(home1);

					}
				});

		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	// Keeps the cust_id of the last stored customer row.
	private void GetConfigDetails() {
    	
    	Cursor c;
		// The loop overwrites db_custid on each row, so the value left is the row the cursor
		// yields last. An empty table leaves db_custid as it was, which is null on the first run.
		c = database.rawQuery("select cust_id from customer", null);
		if (c != null) {

			if (c.moveToFirst()) {

				do {

					db_custid = c.getString(c.getColumnIndex("cust_id"));
					

				} while (c.moveToNext());
			}
		}
		c.close();
		
		
				
    }
	/**
	 * Reads static values from PeriodicLocationData. An exception from either source is only
	 * logged, and the fields keep whatever was assigned before it (0.0 at first).
	 */
	private void GettingLocation() {
		try {
			cur_lat = PeriodicLocationData.getPeriodicLatitude();
			cur_lon = PeriodicLocationData.getPeriodicLongitude();
			daccuracy = PeriodicLocationData.getPeriodicDataAcuracy();
				
			// No periodic fix yet: ask for an instant network location
			if (cur_lat == 0) {
				try {
					DALocation loc = new DALocation();
					// Asks for a network-provider fix, and the InstantLocationData values are read
					// straight after this call.
					loc.instantLocation(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
					cur_lat = InstantLocationData.getInstantLatitude();
					cur_lon = InstantLocationData.getInstantLongitude();
					daccuracy = InstantLocationData.getInstantDataAcuracy();
				} catch (Exception ex) {
					System.err.println("Error in getting instant location: "
							+ ex.toString());
				}
			}
		} catch (Exception ex) {
			System.err.println("Error in getting instant location: "
					+ ex.toString());
		}

	  }
	/**
	 * Stores the NetworkUtil status text in GPRSstatus. Any text containing "Not" counts as
	 * offline and shows a dialog that can't be cancelled: Yes opens system Settings, No opens
	 * MainScreen.
	 */
	public void onGPRSchecking() {

		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
		if (GPRSstatus.contains("Not")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPRS seems to be disabled, Do you want enable it")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									Intent i = new Intent(
											getApplicationContext(),
											MainScreen.class);
									startActivity(i);
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();

		}
	}
	/**
	 * Runs on every return to the screen. Each online resume re-opens the database, re-reads the
	 * location, re-wires the listeners and fetches the customer again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onGPRSchecking();
		// Offline check: GPRSstatus was just set by onGPRSchecking, so that call must stay first.
		// When offline, setUpScreen() is skipped and the screen keeps whatever the last run set.
		if (GPRSstatus.contains("Not")) {
			System.err.println(GPRSstatus);
		} else {
			
			setUpScreen();

		}
	}
	/**
	 * Assigned in setUpScreen along with the other labels. It shows name1.
	 */
	TextView contact;

}
