/*
 * Activity screen that edits an existing customer: it copies the customer's values from the
 * launching intent into text fields, loads customer types, countries and states from the server
 * through a chain of three posts that share one handler, and narrows the state spinner to the
 * chosen country. The signed-in employee id is read from the local SQLite employee table and sent
 * as modified_by. Save checks the name and country, builds a JSON body from the widgets and the
 * selected ids, posts it, and on a success message opens the customer detail screen. Coordinates
 * come from device location or from a map picker activity.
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
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.da.location.DALocation;
import com.da.location.InstantLocationData;
import com.da.location.PeriodicLocationData;
import com.example.digiagility.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomers extends Activity {
	/**
	 * Customer values taken from the intent extras in onCreate; the save click overwrites some of
	 * them, but Editcustomer reads the widgets and selected ids, not these strings.
	 */
	String remark,cstname,GPRSstatus,ctype,address1,address2,street,town,city,contactname,state,pin,cemail,phoneno,lat,lan,type2;
	String db_emp_id,db_email;
	String db_custid,fax,website,contactname1,contactname2;
	AsyncHttpClient client;
	private static String urlstate;
	/**
	 * Built from R.string.baseurl in onCreate, before AsyncFileLoad posts to them.
	 */
	private static String urlcountry,urlcustomertype;
     public static String url;
	EditText cust_name,cust_address1,cust_address2,cust_streetname,cust_town,cust_city,cust_pincode,cust_contactname,cust_contactemail,cust_contactphone,cust_latitude,cust_longitude,cust_remarks,conatctname2,cust_contactlandline,cust_fax,cust_website,cust_contactlandline2,cust_address3,cust_code,name1,name2,cust_contactname2;
	String country2, state2, country, resp, Response;
	public String contactname21,address11,address21,city1,cstname1,country1,ctype1,stree1,town1,state1,pin1,cemail1,phoneno1,fax1,website1,contactname11,lat1,lan1,remark1,contactname3;
	/**
	 * Filled by GettingLocation; a latitude of exactly zero counts as having no fix.
	 */
	double cur_lat,cur_lon,daccuracy;
	ProgressDialog progressDialog;
	RequestParams user_jsonstring;
	Spinner cust_state1, Spinnercusttype1;
	/**
	 * Countries in server order; the country spinner shows a "Select Country" placeholder first,
	 * so spinner position p maps to index p-1 here.
	 */
	ArrayList<HashMap<String, String>> countrylist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> statelist = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to the type spinner's items, so a spinner position indexes this list directly.
	 */
	ArrayList<HashMap<String, String>> customerTypes = new ArrayList<HashMap<String, String>>();
	ImageView home1, logout;
	Button update, cancel, save,from_map;
	/**
	 * Rebuilt on every country selection; its order matches the state spinner's items, so a state
	 * position indexes it.
	 */
	ArrayList<HashMap<String, String>> filterstate;
	ArrayList main_countrylist = new ArrayList();
	/**
	 * Every state from the server, each map holding the keys code, state and c_code.
	 */
	ArrayList<HashMap<String, String>> main_statelist = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch map shared by the list parsers and the country filter; each use assigns a fresh
	 * instance before filling it.
	 */
	HashMap<String, String> map;
	Spinner cust_country1;
	/**
	 * "0" in mStateid or mCountryid means nothing chosen; mconnectionfor tells the shared list
	 * handler which response is arriving.
	 */
	String mStateid,mCountryid,mconnectionfor;
	SQLiteDatabase database;
	String custtype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_customers);
		// The database must be open before GetConfigDetails, which queries it.
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null); 
		GetConfigDetails();
		urlcustomertype =getText(R.string.baseurl)+"customertypelist";
		urlcountry =getText(R.string.baseurl)+"Country";
		urlstate =getText(R.string.baseurl)+"State";
		home1 = (ImageView) findViewById(R.id.imageView1);
		home1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MainScreen.class);
				startActivity(i);
			}
		});
		logout = (ImageView) findViewById(R.id.imageView2);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(EditCustomers.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				// Yes opens the Logout screen; this activity is not finished.
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(EditCustomers.this, Logout.class);
								startActivity(intent);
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
			}

		});

		from_map = (Button) findViewById(R.id.getfrommap);
		update = (Button) findViewById(R.id.updateloc);
		cust_name = (EditText) findViewById(R.id.cust_name);
		cust_address1 = (EditText) findViewById(R.id.cust_address1);
		cust_address2 = (EditText) findViewById(R.id.cust_address2);
		cust_streetname = (EditText) findViewById(R.id.cust_streetname);
		cust_town = (EditText) findViewById(R.id.cust_town);
		cust_city = (EditText) findViewById(R.id.cust_city);
		// The country spinner is the view with id cust_state and the state spinner the one with id
		// cust_country; every listener and adapter below uses these bindings.
		cust_country1 = (Spinner) findViewById(R.id.cust_state);
		cust_state1 = (Spinner) findViewById(R.id.cust_country);
		cust_pincode = (EditText) findViewById(R.id.cust_pincode);
		cust_contactname = (EditText) findViewById(R.id.cust_contactname);
		cust_contactemail = (EditText) findViewById(R.id.cust_contactemail);
		cust_contactphone = (EditText) findViewById(R.id.cust_contactphone);
		cust_fax = (EditText) findViewById(R.id.cust_fax);
		cust_website = (EditText) findViewById(R.id.cust_website);
		// name1 is the same view as cust_contactname, so the later name1.setText(contactname1)
		// replaces the contactname value shown in that field.
		name1 = (EditText) findViewById(R.id.cust_contactname);
		name2= (EditText) findViewById(R.id.cust_contactname1);
		cust_remarks = (EditText) findViewById(R.id.cust_remarks);
		cust_latitude = (EditText) findViewById(R.id.cust_latitude);
		cust_longitude = (EditText) findViewById(R.id.cust_longitude);
		update = (Button) findViewById(R.id.updateloc);
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// GettingLocation runs synchronously, so the fields show whatever it found; with
				// no fix they show "0.0".
				GettingLocation();
				cust_latitude.setText(String.valueOf(cur_lat));
				cust_longitude.setText(String.valueOf(cur_lon));
			}
		});
		
		from_map= (Button) findViewById(R.id.getfrommap);
		from_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getApplicationContext(),DraggableMap.class);
				// Request code 1; onActivityResult does not check the code, only the result.
				startActivityForResult(intent, 1);
			}
		});
		Spinnercusttype1 = (Spinner) findViewById(R.id.cust_type1);
		Spinnercusttype1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The type adapter is built from cust_typelist in the same order as customerTypes
				// and has no placeholder, so the position indexes customerTypes directly.
				custtype = customerTypes.get(position).get("id");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		cust_country1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				// Placeholder at position 0 shifts the rest by one: position 3 reads countrylist
				// index 2.
				if (cust_country1.getItemAtPosition(position).toString().equals("Select Country")) {
					mCountryid = "0";		
				} else {	
					mCountryid = countrylist.get(position-1).get("id");          
				}
				// Filters main_statelist as it stands when the selection fires, so states appear
				// only for a country chosen after the state list has arrived.
				filterstate = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i <= main_statelist.size() - 1; i++) {
					map = new HashMap<String, String>();
					String country_code1 = main_statelist.get(i).get("c_code");
					String state_desc1 = main_statelist.get(i).get("state");
					String state_code = main_statelist.get(i).get("code");
					// String match of each state's c_code against the country code; the
					// placeholder's "0" matches only states whose c_code is "0".
					if (country_code1.equals(mCountryid)) {						
						map.put("c_code", country_code1);
						map.put("desc", state_desc1);
						map.put("s_code", state_code);
						filterstate.add(map);
					}
				} 
                // Built in the same order as filterstate so the state listener's position lines up
                // with it.
                ArrayList finalstatelist = new ArrayList();
				for (int i = 0; i <= filterstate.size() - 1; i++) {
					String statedesc = filterstate.get(i).get("desc");
					finalstatelist.add(statedesc);
				}
				if (filterstate.size() == 0) {					
					// no state event follows, so the last country's state is not kept
					mStateid = "0";
					finalstatelist.clear();
					finalstatelist = new ArrayList();

				}
					
				ArrayAdapter<String> adapter;
				adapter = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.spinner_row, finalstatelist);

				cust_state1.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		cust_state1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						// The position indexes filterstate, whose order matches the adapter; a
						// null or empty code falls back to "0".
						mStateid = filterstate.get(position).get("s_code");
						
						if ((mStateid == null) || (mStateid.isEmpty())){
							mStateid = "0";
							
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// Starts the asynchronous list chain; the spinners stay empty until the responses arrive.
		AsyncFileLoad();

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
					public void onClick(View v) {
				// getSelectedItem is null while a spinner has no items (its list has not arrived
				// or failed to load), which gives "null" here.
				type2 = String.valueOf(Spinnercusttype1.getSelectedItem());
				country2 = String.valueOf(cust_country1.getSelectedItem());
		        address1 = cust_address1.getText().toString();
		        city = cust_city.getText().toString();
		        street = cust_streetname.getText().toString();
		        contactname=cust_contactname.getText().toString();
		        cstname = cust_name.getText().toString();
		        // Name is checked first, then country; mCountryid is still null if the country
		        // list has not loaded or nothing was selected.
		        if(cstname.equals("")){
		        	Toast.makeText(getApplicationContext(),"Please Enter Customer Name", Toast.LENGTH_LONG).show(); 
		        }	
		      else if(mCountryid == null || mCountryid.equals("0")){
		        	Toast.makeText(getApplicationContext(),"Please Select Country", Toast.LENGTH_LONG).show(); 
		        }	
		      else {
			Editcustomer(); 
              
            }
				}
		});
		
		
		// Extras are read after the listeners are attached; getStringExtra returns null for any
		// key the caller did not put.
		db_custid = getIntent().getStringExtra("cid");
		cstname = getIntent().getStringExtra("cname");
		ctype = getIntent().getStringExtra("ctype");
	    address1 = getIntent().getStringExtra("address1");
		address2 = getIntent().getStringExtra("address2");
		street        = getIntent().getStringExtra("street");
		town   = getIntent().getStringExtra("town");
		city = getIntent().getStringExtra("city");
		country = getIntent().getStringExtra("country");
		state     = getIntent().getStringExtra("state");
		pin  = getIntent().getStringExtra("pin");
		cemail        = getIntent().getStringExtra("cemail");
		phoneno   = getIntent().getStringExtra("phoneno");
		contactname1 = getIntent().getStringExtra("contact1");
		contactname2= getIntent().getStringExtra("contact2");
		fax= getIntent().getStringExtra("fax");
		website  = getIntent().getStringExtra("website");
		lat= getIntent().getStringExtra("lat");
		lan  = getIntent().getStringExtra("lan");
		remark = getIntent().getStringExtra("remark");
		contactname = getIntent().getStringExtra("contactname");

		System.out.println("cid :" + db_custid
				+cstname +lat + lan + pin + fax + cemail + town +remark + contactname1 +contactname1);
		// The form is filled only when the cname extra is not the text "null".
		if (!cstname.equals("null")) {
			cust_name.setText(cstname);
			cust_address1.setText(address1);
			cust_address2.setText(address2);
			cust_streetname.setText(street);
			cust_town.setText(town);
			cust_city.setText(city);
			cust_country1 = (Spinner) findViewById(R.id.cust_state);
			cust_state1 = (Spinner) findViewById(R.id.cust_country);
			cust_pincode.setText(pin);
			cust_contactname.setText(contactname);
			cust_contactemail.setText(cemail);
			cust_contactphone.setText(phoneno);
			cust_fax.setText(fax);
			cust_website.setText(website);
			name1.setText(contactname1);
			name2.setText(contactname2);
			cust_latitude.setText(lat);
			cust_longitude.setText(lan);
			cust_remarks.setText(remark);
		}

	}
	// DraggableMap hands back the picked position as the string extras "lat" and "lon".
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is required; any other result leaves the coordinates as they were.
		if (resultCode == RESULT_OK) {
			cust_latitude.setText(data.getStringExtra("lat"));
			cust_longitude.setText(data.getStringExtra("lon"));
		}
	}
	private void GetConfigDetails() {
		// Visits every employee row, so the last row's emp_id and email are the ones kept.
		Cursor c = database.rawQuery("select * from employee", null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					
					db_emp_id = c.getString(c
							.getColumnIndex("emp_id"));
					db_email= c.getString(c
							.getColumnIndex("emp_email"));
				} while (c.moveToNext());
			}
		}
		c.close();

	}
	private void Editcustomer() {

		// A new JSON body and a new client are made for each save; this local shadows the
		// RequestParams field of the same name.
		JSONObject user_jsonstring = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		url=getText(R.string.baseurl)+"updatecustomerdetails";

		try {
			user_jsonstring.put("cust_id", db_custid);	
			user_jsonstring.put("cust_name", cust_name.getText().toString());
			// custtype and mStateid stay null until their spinners report a selection, and
			// JSONObject.put with a null value leaves that key out of the body.
			user_jsonstring.put("custtype", custtype);
			user_jsonstring.put("latitude", cust_latitude.getText().toString());
			user_jsonstring.put("longitude", cust_longitude.getText());
			user_jsonstring.put("remarks", cust_remarks.getText().toString());
			user_jsonstring.put("modified_by", db_emp_id);	
			user_jsonstring.put("address1", cust_address1.getText().toString());
			user_jsonstring.put("address2", cust_address2.getText().toString());
			user_jsonstring.put("street", cust_streetname.getText().toString());
			user_jsonstring.put("town", cust_town.getText().toString());
			user_jsonstring.put("city", cust_city.getText().toString());	
			user_jsonstring.put("pincode", cust_pincode.getText().toString());
			// State and country are sent as the codes held in mStateid and mCountryid, not as the
			// spinner text.
			user_jsonstring.put("state", mStateid);
			user_jsonstring.put("country", mCountryid);
			user_jsonstring.put("phone_no", cust_contactphone.getText().toString());			
			user_jsonstring.put("email", cust_contactemail.getText()
					.toString());
			user_jsonstring.put("contact1", name1.getText().toString());
			user_jsonstring.put("contact2", name2.getText().toString());
			user_jsonstring.put("fax", cust_fax.getText()
					.toString());
			user_jsonstring.put("website", cust_website.getText()
					.toString());

			entity = new StringEntity(user_jsonstring.toString(), "UTF-8");
			System.out.println("data :" + user_jsonstring.toString());
		} catch (JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}
		// The entity carries the JSON as UTF-8 with content type application/json; the handler
		// below shows progress and reports the outcome.
		client.post(EditCustomers.this, url, entity, "application/json",saveResponseHandler());

	}

	private ResponseHandlerInterface saveResponseHandler() {

		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shown when the request starts and dismissed in onFinish after either success or
				// failure.
				progressDialog = ProgressDialog.show(EditCustomers.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {
				// Network or HTTP-status failure; the form is left as it was so the user can save
				// again.
				Toast toast = Toast.makeText(EditCustomers.this,
						"Connection failed  try again", Toast.LENGTH_SHORT);
				toast.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				if (response != null) {
					JSONObject json;
					try {
						json= new JSONObject(response);
						// resp is a field, so if the body cannot be parsed or has no Message key,
						// the value from an earlier response is kept.
						resp = json.getString("Message");
					} catch (Exception e) {
					}
					
					// Success is any Message containing "Successfully", for example "Updated
					// Successfully"; any other text shows the failure toast.
					if (resp != null && resp.contains("Successfully")) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								EditCustomers.this).create();
						alertDialog.setTitle(getText(R.string.app_name));
						alertDialog.setMessage("Saved Sucessfully");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// OK opens the customer detail screen and finishes this
										// one, so back does not return to the edit form.
										Intent home1 = new Intent(
												getApplicationContext(),
												CustomerDetail.class);
										startActivity(home1);
										finish();
									}
								});
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.show();

					} else {
						Toast toast = Toast.makeText(EditCustomers.this,
								"Failed to Update Record",
								Toast.LENGTH_SHORT);
						toast.show();

					}
				}
			}
			};
		}

    private void AsyncFileLoad() {   
            // Set before the post so the first response is handled by the customer type branch.
            mconnectionfor = "customertype" ;
		     try {
		   	  
			   	  client = new AsyncHttpClient();
			   	  client.addHeader("Content-Type", "application/json");
		   		  // The list requests send empty parameters.
		   		  RequestParams user_jsonstring = new RequestParams();
		   	   	  // Any exception while starting the request is swallowed, leaving the spinners
		   	   	  // empty.
		   	   	  client.post(urlcustomertype, user_jsonstring,listsResponseHandler());
			   	  	
		   	}catch(Exception e){
	            
		     }
        }
	
	// Loads customer types, then countries, then states, one request after another
	private ResponseHandlerInterface listsResponseHandler() {
		// Each request in the chain gets a new handler, and each replaces the progressDialog field
		// with its own dialog.
		return  new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							 progressDialog = ProgressDialog.show(EditCustomers.this,"In progress", "Please wait");
						     progressDialog.setIcon(R.drawable.tick4);
						}
						@Override
						public void onFinish() {
							progressDialog.dismiss();
						}
			
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							 Toast.makeText(getApplicationContext(), "Connection failed  try again", Toast.LENGTH_SHORT).show();  
			
						}
			
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							
							// mconnectionfor picks the branch; each branch sets the next stage
							// before posting again, and the state branch ends the chain.
							if(mconnectionfor.equals("customertype")){
								ArrayList cust_typelist = new ArrayList();
								try {
									// A parse error keeps the items read so far and still moves on
									// to the country request.
									JSONArray jArray = new JSONArray(response);
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json = jArray.getJSONObject(i);
			
										map = new HashMap<String, String>();
										String custdesc = json.getString("name");
										 cust_typelist.add(custdesc);
										String custcode = json.getString("id");
										
										 map.put("id", custcode);
										 map.put("name", custdesc);
										
										customerTypes.add(map);
									} 
									// Items are in customerTypes order, so the type listener can
									// index that list by position.
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row,cust_typelist);
									Spinnercusttype1.setAdapter(adapter);
									// opens on the customer's own type, so a save keeps it
									Spinnercusttype1.setSelection(Math.max(0, cust_typelist.indexOf(ctype)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The next stage is set before posting so the country response is
								// routed to the country branch.
								mconnectionfor="country";
								client.post(urlcountry, user_jsonstring,listsResponseHandler());	
							}
							
							else if(mconnectionfor.equals("country")){
								ArrayList countrynames = new ArrayList();
								// Placeholder at index 0 pushes every country one place later than
								// its index in countrylist.
								countrynames.add("Select Country");
								try {
									JSONArray jArray = new JSONArray(response);
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json = jArray.getJSONObject(i);
			
										map = new HashMap<String, String>();
										String countrydesc = json.getString("countryDesc");
										 countrynames.add(countrydesc);
										String countrycode = json.getString("countryCode");
										
										 map.put("id", countrycode);
										 map.put("name", countrydesc);
										
										countrylist.add(map);
									} 
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row,countrynames);
									cust_country1.setAdapter(adapter);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Set before posting so the state response is routed to the state
								// branch, which posts nothing further.
								mconnectionfor="state";
								client.post(urlstate, user_jsonstring,listsResponseHandler());	
							}
							else if(mconnectionfor.equals("state")){
								
								ArrayList stateNames = new ArrayList();
							
								try {
									JSONArray jArray = new JSONArray(response);
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json = jArray.getJSONObject(i);
			
										map = new HashMap<String, String>();
										String statedesc = json.getString("stateDesc");
										 stateNames.add(statedesc);
										String countrycode = json.getString("countryCode");
									String	statecode = json.getString("stateCode");
			     						map.put("code", statecode);
										 map.put("state", statedesc);
										 map.put("c_code",countrycode);
										statelist.add(map);
										// main_statelist is the list the country listener filters;
										// it only grows, so each country pick filters every state
										// loaded so far.
										main_statelist.add(map);
									} 
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
		
							}
						}
			
					};
		}
	private void GettingLocation() {

		try {
			// Reads the latest values kept by the periodic location tracker.
			cur_lat = PeriodicLocationData.getPeriodicLatitude();
			cur_lon = PeriodicLocationData.getPeriodicLongitude();
			daccuracy = PeriodicLocationData.getPeriodicDataAcuracy();

			// Fall back to an instant network fix when no periodic location is available
			if (cur_lat == 0.00) {
				try {
					DALocation loc = new DALocation();
					// Requests a network-provider fix and then reads the values kept by the
					// instant location tracker; any exception is logged and the earlier values
					// remain.
					loc.instantLocation(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
					cur_lat = InstantLocationData.getInstantLatitude();
					cur_lon = InstantLocationData.getInstantLongitude();
					daccuracy = InstantLocationData.getInstantDataAcuracy();
				} catch (Exception e) {
					System.err.println("Error in getting instant location: "
							+ e.toString());
				}
			}
		} catch (Exception e) {
			System.err.println("Error in getting instant location: "
					+ e.toString());
		}
	}
	public void onGPRSchecking() {
		GPRSstatus = NetworkUtil
				.getConnectivityStatusString(getApplicationContext());

		// The connectivity text is treated as offline when it contains "Not".
		if (GPRSstatus.contains("Not")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPRS seems to be disabled, Do you want enable it")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								// Yes opens the system settings screen so the user can turn on
								// data.
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {

									// No opens the main screen; this activity is not finished.
									Intent i = new Intent(
											getApplicationContext(),
											MainScreen.class);
									startActivity(i);

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

}
