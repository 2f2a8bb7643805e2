/*
 * Lets a user enter a new customer record and posts it as JSON to the server. On each resume the
 * screen checks connectivity and, if online, binds the views, fills the coordinate fields from
 * intent extras, reads the employee id from the local SQLite table, and starts a chained load of
 * customer types, then countries, then states. The shared list handler uses mconnectionfor to tell
 * these responses apart. Choosing a country filters the loaded states into the state spinner and
 * sets mCountryid and mStateid, and choosing a type sets custtype. Save checks the name and
 * country, then Addcustomer sends those ids with the field values and shows the server's verdict.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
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

public class AddCustomer extends Activity 
{
  /**
   * Set in Addcustomer to the base URL plus "addcustomer" just before each save request.
   */
  public static String url;
  SQLiteDatabase database;
  String Response;
  
  AsyncHttpClient client;
  RequestParams user_jsonstring;
  /**
   * Tells the shared list handler which response it is parsing: "customertype", "country" or
   * "state". It must be set before each post, because the handler reads it when the response
   * arrives.
   */
  String mconnectionfor;
  protected static final Context AddCustomerActivity = null;
  ProgressDialog progressDialog;
  private static String urlcustomertype;
  private static String urlcountry;
  private static String urlstate;
  String db_emp_id;
  String db_email;
  
  ImageView home;
  ImageView logout;
  
  
  Spinner Spinnercusttype1;
  
  String Spinnercusttype1String;
  String Spinnercusttype2String;
  String Spinnercustsubtype1String;
  String Spinnercustsubtype2String;
  
  String GPRSstatus;
  String resp;
  String type2;
  String country2;
  String add1;
  String city;
  String cust_street;

  String state2;
  String totadress;
  String cust_contact;
  
  double latitude1 ;
  double longitude1;
  
  /**
   * Filled by GettingLocation. A latitude of exactly 0 counts as no fix.
   */
  double cur_lon;
  double cur_lat;
  double daccuracy;

  /**
   * Country code of the selected country, or "0" while the "Select Country" placeholder is chosen.
   * Save refuses to send while this is null or "0".
   */
  String mCountryid;
  /**
   * State code sent with the customer, or "0" when the chosen country has no states or the state
   * entry has no code.
   */
  String mStateid;
  ProgressDialog dialog = null;
  
  String custname;
  String custtype;
  
  EditText cust_name, cust_address1, cust_address2, cust_address3, cust_streetname, cust_town, cust_city, cust_pincode;
  EditText cust_contactname,cust_contactemail,cust_contactphone,cust_fax,cust_website;
  EditText cust_remarks;
  EditText cust_code,cust_longitude,cust_latitude;
  Button cancel,save,update;
  Button from_map;
  
  Spinner cust_country1;
  Spinner cust_state1;
 
  EditText name1,name2;
  EditText cust_contactname2,conatctname2,cust_contactlandline,cust_contactlandline2;
  /**
   * Each entry has "id" and "name" and follows the server order. That order is one less than the
   * country spinner position, because of the placeholder.
   */
  ArrayList<HashMap<String, String>> countrylist = new ArrayList<HashMap<String, String>>();
  ArrayList<HashMap<String, String>> statelist = new ArrayList<HashMap<String, String>>();
  ArrayList<HashMap<String, String>> customerTypes = new ArrayList<HashMap<String, String>>();
  /**
   * Scratch map reused as a variable in every parse loop. A new HashMap is assigned on each pass,
   * so list entries are never shared across rows.
   */
  HashMap<String, String> map;
  
  ArrayList main_countrylist = new ArrayList<HashMap<String, String>>();
  /**
   * States of the selected country, keyed "c_code", "desc" and "s_code", in the same order as the
   * state spinner labels. It is rebuilt on every country selection.
   */
  ArrayList<HashMap<String, String>> filterstate;
  /**
   * All states from the last load, each with "code", "state" and "c_code". The same map objects
   * are also held in statelist.
   */
  ArrayList<HashMap<String, String>> main_statelist = new ArrayList<HashMap<String, String>>();
  
  /** Called when the activity is first created. */
   @Override
   @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       // Only the layout is set here. Views, listeners and data loading happen in setUpScreen,
       // which onResume calls when the device is online.
       setContentView(R.layout.addcustomer);
       
 }
  
   /**
    * Runs on every online resume, so views are rebound, listeners replaced and all three lists
    * requested again each time.
    */
   private void setUpScreen()
  {
	  urlcustomertype = getText(R.string.baseurl) + "customertypelist";
	  urlcountry = getText(R.string.baseurl) + "Country";
	  urlstate = getText(R.string.baseurl) + "State";   
      
      // Allows disk and network calls on the main thread for this thread's policy.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      home = (ImageView) findViewById(R.id.imageView1);
      logout = (ImageView) findViewById(R.id.imageView2);
      cust_latitude = (EditText)findViewById(R.id.cust_latitude);
  	  cust_longitude = (EditText)findViewById(R.id.cust_longitude);   
           
      // Coordinates come from the "lat" and "lon" extras of the intent that started this screen.
      // When "lat" is absent the fields are left as they are.
      String lat = getIntent().getStringExtra("lat");
      String lon = getIntent().getStringExtra("lon");
  
      if(lat != null){
      // Keeps at most 10 characters, for example "12.345678912" becomes "12.3456789". "lon" is
      // trimmed the same way and is expected whenever "lat" is present.
      lat = lat.substring(0,Math.min(10,lat.length()));
      lon = lon.substring(0,Math.min(10,lon.length()));
      
      System.out.println("lat :"+lat);
      
      cust_latitude.setText(lat);
      cust_longitude.setText(lon);
      }
      
      from_map = (Button) findViewById(R.id.getfrommap);
      from_map.setOnClickListener(new View.OnClickListener() 
      {
      	
      	@Override
      	public void onClick(View v)
      	{
      		Intent intent = new Intent(getApplicationContext(), DraggableMap.class);
      		startActivity(intent);
      		
      	}

      });
      
      // The database must be open before GetConfigDetails queries it on the next line.
      database = openOrCreateDatabase("Geologon", SQLiteDatabase.OPEN_READWRITE, null);
      GetConfigDetails();
      
      home.setOnClickListener(new View.OnClickListener() 
      {		
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
			    startActivity(i);
			}
		   });
      
      logout.setOnClickListener(new View.OnClickListener()
	      {
	   			@Override
	   			public void onClick(View v)
	   			{
	   			AlertDialog alertDialog = new AlertDialog.Builder(AddCustomer.this).create();
	   			alertDialog.setIcon(R.drawable.tick4);
	   			alertDialog.setTitle(getString(R.string.information));
	   			alertDialog.setMessage(getText(R.string.homeconfirmation));
	   			alertDialog.setButton("Yes", new DialogInterface.OnClickListener()
	   			{
	   			public void onClick(DialogInterface dialog, int which)
	   			{
	   				Intent intent = new Intent(AddCustomer.this, Logout.class);					
	   				startActivity(intent);
	   			}
	   			});
	   			alertDialog.setButton2("No", new DialogInterface.OnClickListener()
	   			{
	   			public void onClick(DialogInterface dialog, int which) 
	   			{ 
	   				dialog.cancel();
	   			}
	   			});
	   			alertDialog.show();
	   			// Back and outside touches do not close the dialog, so only Yes or No does.
	   			alertDialog.setCancelable(false);
	   			alertDialog.setCanceledOnTouchOutside(false);
	   			}
	   		});
      update = (Button) findViewById(R.id.updateloc);
      update.setOnClickListener(new View.OnClickListener() 
      {
       	
       	@Override
       	public void onClick(View v)
       	{
       		// GettingLocation runs synchronously before the fields are written. If both location
       		// sources fail, the fields show the last values read, which are 0.0 at first.
       		GettingLocation();
      		cust_latitude.setText(String.valueOf(cur_lat));
          	cust_longitude.setText(String.valueOf(cur_lon));
       	}
       });
      
      Spinnercusttype1=(Spinner) findViewById(R.id.cust_type1);
      cust_name = (EditText) findViewById(R.id.cust_name);
      cust_address1 = (EditText) findViewById(R.id.cust_address1);
      cust_address2 = (EditText) findViewById(R.id.cust_address2);
      cust_streetname = (EditText) findViewById(R.id.cust_streetname);
      cust_town = (EditText) findViewById(R.id.cust_town);
      cust_city = (EditText) findViewById(R.id.cust_city);
      cust_country1 = (Spinner) findViewById(R.id.cust_state);
      cust_state1 = (Spinner) findViewById(R.id.cust_country);
      cust_pincode = (EditText) findViewById(R.id.cust_pincode);
      
      
      cust_contactname = (EditText) findViewById(R.id.cust_contactname);
      cust_contactemail = (EditText) findViewById(R.id.cust_contactemail);
      cust_contactphone = (EditText) findViewById(R.id.cust_contactphone);
      cust_fax = (EditText) findViewById(R.id.cust_fax);
      cust_website = (EditText) findViewById(R.id.cust_website);
      name1 = (EditText) findViewById(R.id.cust_contactname);
      name2 = (EditText) findViewById(R.id.cust_contactname1);
     
     
      cust_remarks = (EditText) findViewById(R.id.cust_remarks);
        
      save = (Button) findViewById(R.id.save); 
      // Responses arrive after setUpScreen returns, so the spinner listeners set below are already
      // in place when the adapters are filled.
      AsyncFileLoad();
      
      save.setOnClickListener(new View.OnClickListener() 
     {
     	
      		
     	@Override
     	public void onClick(View v)
     	{
     	
     	// These values are captured at click time; Addcustomer sends them rather than re-reading
     	// the views.
     	// A spinner whose list has not arrived (or failed) has no selected item: "null".
     	type2 = String.valueOf(Spinnercusttype1.getSelectedItem());
         country2 = String.valueOf(cust_country1.getSelectedItem());
         add1 = cust_address1.getText().toString();
         city = cust_city.getText().toString();
         cust_street=cust_streetname.getText().toString();
         cust_contact = cust_contactname.getText().toString();
         custname=cust_name.getText().toString();
         
         // Only the name and the country are checked. Type, state and the other fields may be
         // empty or unset when Addcustomer runs.
         if(custname.equals(""))
        {
        	Toast.makeText(getApplicationContext(), "Please Enter Customer Name", Toast.LENGTH_LONG).show();
        }
        else if(mCountryid == null || mCountryid.equals("0"))
        {
        	Toast.makeText(getApplicationContext(), "Please Select Country", Toast.LENGTH_LONG).show();
        }
        else
        {
        	Addcustomer();
        }
          	}
     });



  
  cust_country1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
               
                // Position 0 is the placeholder, so later positions are offset by one. For
                // example, position 3 reads countrylist.get(2).
                if(cust_country1.getItemAtPosition(position).toString().equals("Select Country")){
                	mCountryid="0";
            	}else{
            		mCountryid = countrylist.get(position-1).get("id");
            	}
                
                filterstate = new ArrayList();
                
                for (int i = 0; i <= main_statelist.size() - 1; i++) {
                	
                	map = new HashMap<String, String>();

					String country_code1 = main_statelist.get(i).get("c_code");
					String state_desc1 = main_statelist.get(i).get("state");
					String state_code = main_statelist.get(i).get("code");
					
					// With mCountryid "0", only states whose country code is "0" would match, so
					// the placeholder normally leaves the state list empty.
					if(country_code1.equals(mCountryid))
					{
						map.put("c_code", country_code1);
						map.put("desc", state_desc1);
						map.put("s_code", state_code);
						
						filterstate.add(map);
					}	
				}
                
                ArrayList finalstatelist = new ArrayList();

                
				for (int i = 0; i <= filterstate.size() - 1; i++) {
					
						String statedesc = filterstate.get(i).get("desc");
						
						finalstatelist.add(statedesc);
					
				}
				
				if(filterstate.size() == 0){
					// no state event follows, so the last country's state is not kept
					mStateid = "0";
					finalstatelist.clear();
					finalstatelist = new ArrayList<>();
					
				}
				 
				 

				// For a non-empty list, the spinner selects position 0, and its listener sets
				// mStateid to the first filtered state's code.
				ArrayAdapter<String> adapter = new ArrayAdapter(getApplicationContext(),R.layout.spinner_row, finalstatelist);	
				cust_state1.setAdapter(adapter);
				
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    
  cust_state1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      	
      	// The position indexes filterstate because the labels in finalstatelist were built from it
      	// in the same order.
      	mStateid =	filterstate.get(position).get("s_code");
    		if(mStateid == null || mStateid.isEmpty()){
    			mStateid = "0";
    		}
      	
      	
      	
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) 
      {
      }
  });
  
  
  Spinnercusttype1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      	
      	// customerTypes and the type spinner's labels are filled in the same order, so the position
      	// indexes both.
      	custtype=customerTypes.get(position).get("id");
      	
      	
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
  });
  
  }
    
   
   /**
    * Starts the list chain with the customer-type request. The country and state requests are
    * posted from the success handler in turn.
    */
   private void AsyncFileLoad()
   {
    	   
    		   
    		   mconnectionfor ="customertype";
    	// Any exception while starting the request is ignored, so the spinners stay empty and no
    	// later list is requested.
    	try {
    		client = new AsyncHttpClient();
    		client.addHeader("Content-Type", "application/json");
    		RequestParams user_jsonstring = new RequestParams();
    		client.post(urlcustomertype, user_jsonstring,listsResponseHandler());
    		
    	} catch (Exception e) 
    	{
    	}
   }
   
   
   /**
    * Returns a new handler for each request, and every handler branches on mconnectionfor. All of
    * them share the progressDialog field for the wait indicator.
    */
   private ResponseHandlerInterface listsResponseHandler()
   {
   	return new AsyncHttpResponseHandler()
   	{
   		@Override
   		public void onStart()
   		{
   			progressDialog = ProgressDialog.show(AddCustomer.this, "In progress", "Please wait");
   			progressDialog.setIcon(R.drawable.tick4);
   		}
   		@Override
   		public void onFinish() 
   		{
   		// Completed the request (either success or failure)
   			progressDialog.dismiss();
   		}
   		@Override
   		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
   		{
   		// Because the next list is requested only from onSuccess, a failure at any step stops the
   		// chain. For example, a failed country request means states are never loaded.
   		Toast.makeText(getApplicationContext(), "Connection failed  try again",Toast.LENGTH_SHORT).show();
   		}
   		@Override
   		public void onSuccess(int statuscode, Header[] headers, byte[] respon)
   		{
   		// Decodes the body with the platform default charset.
   		String response = new String(respon);
   		
   		if(mconnectionfor.equals("customertype"))
   		{
   			// Type names go to the spinner, and id/name pairs go to customerTypes in the same
   			// order.
   			ArrayList<String> cust_typelist = new ArrayList<String>();
   			// Each resume loads the lists again, so they are emptied first.
   			customerTypes.clear();
   			try 
   			{
   				// Expects a JSON array of objects with "name" and "id". A parse error skips
   				// setAdapter, but items read before it stay in customerTypes, and the country
   				// request still goes out.
   				JSONArray jArray = new JSONArray(response);
   				for (int i = 0; i < jArray.length(); i++)
   				{
   					JSONObject json = jArray.getJSONObject(i);
   					
   					
   					map = new HashMap<String, String>();
   					
   				  String custdesc = json.getString("name");
   					
   					cust_typelist.add(custdesc);
   					
   				  String custcode = json.getString("id");
   					
   					map.put("id", custcode);
   					map.put("name", custdesc);
   					
   					customerTypes.add(map);
   					
   					
   					
   									}  
   			
   				ArrayAdapter<String> adapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_row, cust_typelist);
   				Spinnercusttype1.setAdapter(adapter);
   				
   				} 
   			catch (JSONException e) 
   			{
   				e.printStackTrace();
   			}
   			
   			// Switched before posting, so the next response is parsed as countries.
   			mconnectionfor ="country";		
   			   client.post(urlcountry, user_jsonstring,listsResponseHandler());
   		}
   		else if(mconnectionfor.equals("country"))
   		{
   			ArrayList countrynames=new ArrayList<String>();
   			// The placeholder takes position 0, ahead of the server countries.
   			countrynames.add("Select Country");
   			countrylist.clear();
   			try 
   			{
   				JSONArray jArray = new JSONArray(response);
   				for (int i = 0; i < jArray.length(); i++)
   				{
   					JSONObject json = jArray.getJSONObject(i);
   					
   					
   					map = new HashMap<String, String>();
   					
   				// Country objects carry "countryDesc" and "countryCode". The code becomes the "id"
   				// that mCountryid is later set from.
   				String countrydesc = json.getString("countryDesc");
   					
   				countrynames.add(countrydesc);
   					
   				String countrycode = json.getString("countryCode");
   					
	    			map.put("id", countrycode);
   					map.put("name", countrydesc);
   					
   					countrylist.add(map);
   					
   					
   					
   									}  
   				ArrayAdapter<String> adapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_row, countrynames);
   				cust_country1.setAdapter(adapter);
   				
   				} catch (JSONException e) 
   			{
   				e.printStackTrace();
   			}
   			// The state request is the last in the chain. Its branch posts nothing further.
   			mconnectionfor = "state";
			
   			client.post(urlstate, user_jsonstring,listsResponseHandler());
   				
   		}
   		else if(mconnectionfor.equals("state"))
   		{
   			// States are only stored here. The state spinner is filled from main_statelist when a
   			// country is selected.
   			ArrayList stateNames = new ArrayList();
   			statelist.clear();
   			main_statelist.clear();
	   			try 
	   			{
	   				JSONArray jArray = new JSONArray(response);
	   				for (int i = 0; i < jArray.length(); i++)
	   				{
	   					JSONObject json = jArray.getJSONObject(i);
	   					
	   					
	   					map = new HashMap<String, String>();
	   					
	   				String statedesc = json.getString("stateDesc");
	   					
	   				stateNames.add(statedesc);
	   					
	   				// Each state's "countryCode" is what the country listener compares with
	   				// mCountryid.
	   				String countrycode = json.getString("countryCode");
	   				
	   				String statecode = json.getString("stateCode");
	   					
	    			map.put("code", statecode);
	   				map.put("state", statedesc);
	   				map.put("c_code", countrycode);
	   					
	   				statelist.add(map);
	   				
	   				main_statelist.add(map);
	   					
	   					
	   									}  
	   				
	   				} catch (JSONException e) 
	   			{
	   				e.printStackTrace();

	   		}
   			
   		}

   		
   		
   		}
   	};
   }
   /**
    * Builds the request body from the values captured on the save click, the selected ids and the
    * current field text. JSONObject.put with a null value leaves the key out, so custtype or
    * created_by is omitted while still unset.
    */
   protected void Addcustomer() 
   { 
   	 JSONObject user_jsonstring = new JSONObject();
     
     StringEntity entity = null;
     AsyncHttpClient client = new AsyncHttpClient();
     client.addHeader("Content-Type", "application/json");
     url = getText(R.string.baseurl) + "addcustomer";
     
     
  
    		 
    		 try{
    			 user_jsonstring.put("cust_name", custname);
    			 user_jsonstring.put("custtype", custtype);
    			 // Every new customer is sent with status "No".
    			 user_jsonstring.put("status","No");
    			 // Employee id read by GetConfigDetails from the local employee table.
    			 user_jsonstring.put("created_by", db_emp_id);
    			 user_jsonstring.put("contact1", name1.getText().toString());
    			 user_jsonstring.put("contact2", name2.getText().toString());
    			 user_jsonstring.put("remarks", cust_remarks.getText().toString());
    			 user_jsonstring.put("fax", cust_fax.getText().toString());
    			 user_jsonstring.put("address1", add1);
    			 user_jsonstring.put("address2", cust_address2.getText().toString());
    			 user_jsonstring.put("phone_no", cust_contactphone.getText().toString());
    			 user_jsonstring.put("street", cust_street);
    			 user_jsonstring.put("town",cust_town.getText().toString());
    			 user_jsonstring.put("city", city);
    			 user_jsonstring.put("state",mStateid);
    			 user_jsonstring.put("country", mCountryid);
    			 user_jsonstring.put("pincode", cust_pincode.getText().toString());
    			 user_jsonstring.put("latitude", cust_latitude.getText().toString());
    			 user_jsonstring.put("longitude", cust_longitude.getText().toString());
    			 user_jsonstring.put("website",cust_website.getText().toString());
    			 user_jsonstring.put("email",cust_contactemail.getText().toString());
    			
    			 // The body is sent as a UTF-8 JSON string with an application/json content type.
    			 entity = new StringEntity(user_jsonstring.toString(), "UTF-8");
    		     System.out.println("data :"+user_jsonstring.toString());
    		 
        }
       catch (JSONException e)

   		{
 			System.err.println("error in json parser");
 			e.printStackTrace();
 		}
       client.post(this, url,entity,"application/json",saveResponseHandler());
   }
   /**
    * Handles the save response and shows a wait dialog for the request's duration.
    */
   private ResponseHandlerInterface saveResponseHandler()
   {
   	return new AsyncHttpResponseHandler() 
   	{
   		@Override
   		public void onStart()
   		{
   			progressDialog = ProgressDialog.show(AddCustomer.this, "In progress", "Please wait");
   			progressDialog.setIcon(R.drawable.tick4);
   		}

   		@Override
   		public void onFinish() 
   		{
   			// Completed the request (either success or failure)
   			progressDialog.dismiss();
   		}
   		@Override
   		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
   		{
   		Toast.makeText(AddCustomer.this, "Connection failed  try again",Toast.LENGTH_SHORT).show();
   		}
   		@Override
   		public void onSuccess(int statuscode, Header[] headers, byte[] respon)
   		{
   			
   			String response = new String(respon);  
   			if (response != null) 
   			{
   				JSONObject json;
   				
   				try 
   				{
   					json = new JSONObject(response);
   					// The server's verdict is taken from the "Message" field. If parsing fails,
   					// resp keeps its value from an earlier save.
   					resp = json.getString("Message");	
   				} catch (Exception e) 
   				{
   				}
   				// Success means the message contains "Successfully". Anything else, including a
   				// missing message, shows the failure toast.
   				if (resp != null && resp.contains("Successfully")) 
                { 
   					AlertDialog alertDialog = new AlertDialog.Builder(AddCustomer.this).create();
   	   			    alertDialog.setTitle(getText(R.string.app_name));
   	   			    alertDialog.setMessage("Added Sucessfully");
   	   			    alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
   	   			    {
   	   			                public void onClick(DialogInterface dialog, int which) 
   	   			                {
   	   			                    dialog.cancel();
   	   			                    // Opens a fresh copy of this screen with no extras and
   	   			                    // finishes the current one, so the next entry starts with
   	   			                    // empty fields.
   	   			                    Intent home = new Intent(getApplicationContext(),AddCustomer.class);
   	   			                    startActivity(home);
   	   			                    finish();
   	   			                }
   	   			    });
   	   			    alertDialog.setIcon(R.drawable.tick4);
   	   		    	alertDialog.show();
   	    		
   				}  
   				else 
   				{
   				Toast.makeText(AddCustomer.this, "Failed to Update Record",Toast.LENGTH_SHORT).show();
   			    }
   			}
               
           }
   		};
   	}
   /**
    * Reads the periodic fix first. Only when its latitude is exactly 0 does it ask for an instant
    * fix from the network provider and read that instead. Only the latitude is tested: a fix at
    * latitude 0 with any longitude is replaced.
    */
   private void GettingLocation()
	{
		try
		{
			cur_lat  = PeriodicLocationData.getPeriodicLatitude();
			cur_lon = PeriodicLocationData.getPeriodicLongitude();
			daccuracy = PeriodicLocationData.getPeriodicDataAcuracy();
			
			if (cur_lat == 0)
			{
				try
				{
					DALocation loc = new DALocation();
				    // The instant values are read straight after this call returns. Any exception
				    // leaves cur_lat, cur_lon and daccuracy as they were.
				    loc.instantLocation(getApplicationContext(),LocationManager.NETWORK_PROVIDER);
				    cur_lat  = InstantLocationData.getInstantLatitude();
				    cur_lon = InstantLocationData.getInstantLongitude();
				    daccuracy = InstantLocationData.getInstantDataAcuracy();
				    
				} catch (Exception e) {
					
					System.err.println("Error in getting instant location: "+e.toString()); 
				}
			}

		} catch (Exception e) 
		{
			System.err.println("Error in getting instant location: "+e.toString()); 
		}	
	}
   /**
    * Treats any connectivity status text containing "Not" as offline and asks the user to act. Yes
    * opens system settings, and No goes to the main screen. Back cannot close the prompt.
    */
   public void onGPRSchecking()
   {
        GPRSstatus=NetworkUtil.getConnectivityStatusString(getApplicationContext());

        if(GPRSstatus.contains("Not"))
        {
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
              .setCancelable(false)
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, final int id) {
                              dialog.cancel();
                             startActivity(new Intent(Settings.ACTION_SETTINGS));
                          }
              })
              .setNegativeButton("No", new DialogInterface.OnClickListener()
              {
                          public void onClick(final DialogInterface dialog, final int id)
                          {
                              Intent i = new Intent(getApplicationContext(), MainScreen.class);
                      	      startActivity(i);
                          }
              });
              final AlertDialog alert = builder.create();
              alert.show();
        }
   }
   
   protected void onResume() 
   {
       super.onResume();
    
       // Must run first, because it sets GPRSstatus, which is read on the next line.
       onGPRSchecking();

       // While offline, setUpScreen is skipped, so the screen has only its layout, with no
       // listeners and no lists.
       if(GPRSstatus.contains("Not")){
           System.err.println(GPRSstatus);
       }else{
       
       setUpScreen();
       }
   }
   /**
    * Reads every employee row and keeps the values from the last one. With no rows, db_emp_id and
    * db_email stay null, and created_by is left out of the save body.
    */
   private void GetConfigDetails() 
   {
   	
   	Cursor c = database.rawQuery("select * from employee", null);
   	
		   if (c != null)
		   {
		          if (c.moveToFirst()) 
		          {
		          	do 
		          	{
		          		db_emp_id = c.getString(c.getColumnIndex("emp_id"));
		          		db_email = c.getString(c.getColumnIndex("emp_email"));
		          		
		          	}
		          	
		          	while (c.moveToNext()); 
		          } 
		   }
		   
	// Closes the cursor once all rows have been read.
	c.close();
   }
}
