/*
 * Shows the signed-in employee's position and nearby customers, and posts check-ins for them.
 * onCreate first reads the employee's identity from the local employee table, then initilizeMap
 * sends the GPS position and employee id to the server and centres the map on the device. Both
 * server calls share one response handler built by getResponseHandler; its "List" branch adds
 * customer markers and list rows, and its "Add" branch reports the check-in result. The
 * info-window tap and Addcheckin communicate through selectedCid, which is looked up in
 * markercids.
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
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map and list of the employee's nearby customers. Tapping a customer's info window posts a
 * check-in for that customer, and a list row opens a check-in note for it. The addnotes button is
 * made visible only when the server returns no customers.
 */
@SuppressWarnings("deprecation")
public class CheckinCustomerList extends Activity implements OnClickListener{
	
	/**
	 * Hidden until a customer-list response is an empty array; its click calls Addcheckin with
	 * whatever selectedCid holds at that moment.
	 */
	Button addnotes;
	private ImageView logout,home;
	/**
	 * Filled by GetConfigDetails from the employee table; they stay null if that table has no
	 * rows.
	 */
	String db_email,db_empid,db_device,db_fname,db_lname,db_emp_id;
	private ProgressDialog progressDialog;
	GPSTracker gps;
	/**
	 * GPS position sent in both requests; they keep their earlier values, 0.0 at first, when
	 * GetCustomerlistfromServer finds no location.
	 */
	double latitude1,longitude1;
	/**
	 * mlat and mlon hold the device position as text; they are null until GettingLocation gets a
	 * fix.
	 */
	String mlat,mlon,maccuracy,mprovider,mclat,mclon,mspeed,mdistance,mseconds,mby,mcurrenttime,mdbtime,daccuracy;
	SQLiteDatabase database;
	ArrayList<Customer> customerslist;
	ListView listview;
	/**
	 * Only customer markers are stored, so a lookup for the own-position marker returns null.
	 */
	HashMap<Marker,String> markercids = new HashMap<Marker,String>();
	private GoogleMap googleMap;
	/**
	 * selectedCid is set by an info-window tap and read by Addcheckin.
	 */
	String GPRSstatus,selectedCid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_customer);
		// GetConfigDetails queries this database, so it must be opened first; onDestroy closes it.
		database = openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		home = (ImageView) findViewById(R.id.home);
		logout = (ImageView) findViewById(R.id.logout);
		// Must run before initilizeMap, because the list request sends db_empid and the
		// own-position marker uses the names.
		GetConfigDetails();
		addnotes = (Button) findViewById(R.id.addnotes);
		listview = (ListView) findViewById(R.id.list);
        addnotes.setOnClickListener(this);
        
        home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckinCustomerList.this, MainScreen.class);
				startActivity(intent);
			}
		});
        
        logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(CheckinCustomerList.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Intent intent = new Intent(CheckinCustomerList.this,Logout.class);
						startActivity(intent);
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
				// These calls come after show() but still apply, so the dialog can be closed only
				// through its buttons.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});
		
        // Any exception during map setup is printed, and the activity stays open without a map.
        try {
        	initilizeMap();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
	}
	
	/**
	 * onResume calls this again, but the null check means the list is fetched only until googleMap
	 * has been assigned.
	 */
	private void initilizeMap(){
		// only set up the map once
		if (googleMap == null){
			// The request is sent before googleMap is assigned; the "List" handler adds markers to
			// googleMap, so the map must be set by the time the response is handled.
			GetCustomerlistfromServer();
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			GettingLocation();
			
			// String.valueOf on a latitude such as 12.97 gives "12.97", five characters, which
			// passes; a null mlat skips the marker.
			if(mlat != null && mlat.length()>2){
				// create marker
				LatLng myLocation = new LatLng(Double.parseDouble(mlat), Double.parseDouble(mlon));
				// Zoom level 15 centres the camera closely on the device's own position.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myLocation,15);
				googleMap.animateCamera(center);
				// Anchor (0.5, 1.0) puts the bottom centre of the icon on the point; this marker
				// is not added to markercids.
				googleMap.addMarker(new MarkerOptions().position(myLocation).title(db_fname+" "+db_lname).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_account)).anchor(0.5f,1.0f)).showInfoWindow();
				
			} if (googleMap == null){
				Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * If no location is available, mlat and mlon keep their previous values.
	 */
	private void GettingLocation() {
		gps = new GPSTracker(getApplication());
		if (gps.canGetLocation()) {
				mlat = String.valueOf(gps.getLatitude());  
				mlon = String.valueOf(gps.getLongitude());
				
			} else {
				System.err.println("No GPS");
			}
	}

	@Override
	protected void onResume(){
		super.onResume();
		initilizeMap();
	}
	
	 private void GetConfigDetails() {
	    	// Every row is read in turn, so the last row's values win.
	    	Cursor c = database.rawQuery("select emp_email,emp_id,device_id,fname,lname from employee", null);
			if (c != null && c.moveToFirst()) {
				do {
					db_email = c.getString(c.getColumnIndex("emp_email"));
					db_empid = c.getString(c.getColumnIndex("emp_id"));
					db_device = c.getString(c.getColumnIndex("device_id"));
					db_fname=c.getString(c.getColumnIndex("fname"));
					db_lname=c.getString(c.getColumnIndex("lname"));
					} while (c.moveToNext());
				}
			c.close();
		}
	 
	private void GetCustomerlistfromServer() {
		try {
			// This runs a second GPS lookup, separate from the one in GettingLocation, for the
			// request body.
			gps = new GPSTracker(CheckinCustomerList.this);
		    	 if (gps.canGetLocation()) {
		    		 latitude1 = gps.getLatitude();
		    		 longitude1 = gps.getLongitude();
		    		 System.out.println("lat "+ latitude1);
		    		 System.out.println("lat "+ longitude1);
		    	}
			    	JSONObject jsonParams = new JSONObject();
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Content-Type", "application/json");
					jsonParams.put("empid",db_empid);
					jsonParams.put("lat",latitude1);
					jsonParams.put("lon",longitude1);
					// The body is JSON such as {"empid":"7","lat":12.9,"lon":77.6}.
					StringEntity entity = new StringEntity(jsonParams.toString());
					System.out.println("Dist:" + jsonParams);
					// The endpoint name is appended to the baseurl string resource; the "List" tag
					// selects the parsing branch in the handler.
					client.post(this,getText(R.string.baseurl)+ "nsmcustempcheckinmapping", entity,"application/json", getResponseHandler("List"));
	    	 } 
	    	 catch (Exception e) { 
	    		 System.err.println("Error in inserting" + e.toString()); 
	    	 }
	}
	
	/**
	 * One handler type serves both requests, and connectionfor picks the branch; onStart and
	 * onFinish show and dismiss the shared progressDialog field around each request.
	 */
	private ResponseHandlerInterface getResponseHandler(
			final String connectionfor) {
		return new AsyncHttpResponseHandler() {
			public void onStart() {
				progressDialog = ProgressDialog.show(CheckinCustomerList.this,"In progress", "Please wait");
			}

			public void onFinish() {
				progressDialog.dismiss();
			}

			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header headers[],
					byte[] resp) {

				if (connectionfor.equals("List")) {
					// The bytes are decoded with the platform default charset.
					String response = new String(resp);
					System.out.println("Response from Server Customer: "+ response);
					
					try {
						JSONArray jsonArray = new JSONArray(response);
						
						// A non-empty array rebuilds customerslist from scratch.
						if (jsonArray.length() == 0) {
							addnotes.setVisibility(View.VISIBLE);

						} else {
						customerslist = new ArrayList<Customer>();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element is parsed again from its string form.
								JSONObject jobj = new JSONObject(jsonArray.getString(i));
								
								final Customer cust = new Customer();
								cust.setCid(jobj.getString("cust_id"));
								cust.setCust_name(jobj.getString("cust_name"));
								cust.setAddress(jobj.getString("address"));
								cust.setPhone_no(jobj.getString("phoneNo"));
								cust.setLat(jobj.getString("lat"));
								cust.setLon(jobj.getString("lon"));
								customerslist.add(cust);
								
								System.out.println("clist :"+ cust.getPhone_no());
									// A non-numeric lat or lon throws here. The catch below then
									// ends the loop, so earlier markers remain but no adapter is
									// set.
									LatLng custLocation = new LatLng(Double.parseDouble(cust.getLat()), Double.parseDouble(cust.getLon()));
									String title = cust.getCust_name();
											Marker custmarker = googleMap.addMarker(new MarkerOptions().position(custLocation).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.cus)).anchor(0.5f,1.0f));
											// The map shows only one info window at a time, so the
											// last customer's window stays open.
											custmarker.showInfoWindow();
											markercids.put(custmarker, cust.getCid());
						
									// The map has a single info-window listener, which each
									// iteration sets again; it checks in the customer of the
									// tapped marker (none for the own-position marker).
									googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
									
						             public void onInfoWindowClick(Marker marker) {
						            	 // Addcheckin reads the selected customer id from selectedCid.
						            	 selectedCid = markercids.get(marker);
						            	 System.out.println("cid :"+selectedCid);
						            	 
											 Addcheckin();
										}
									});
									
								} 
							// Each row opens AddCheckinNotes for its customer.
							listview.setAdapter(new CheckinAdapter(CheckinCustomerList.this, customerslist));
							}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else if (connectionfor.equals("Add")) {
							String response = new String(resp);
							System.out.println("Response from Server Customer: "+ response);
							
							try {
								// Success is judged only by the substring "Successfully" in the
								// reply text.
								if (response.contains("Successfully")) {
									CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.checkinadd).toString());									
							} else {
									CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.something_went_wrong).toString());
							}
							}
							catch (Exception e)
							{
							e.printStackTrace();
							}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
				// Both request types share this failure toast.
				Toast toast = Toast.makeText(getApplication(),"connection failed try again",Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	}
	
	/**
	 * Starts MainScreen without calling super, so Back does not finish this activity.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),MainScreen.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Compares view identity; no other view registers this activity as its listener.
		if(v==addnotes)
		{
			Addcheckin();
			
		}
	}
	
	/**
	 * Reads the GPS position without checking canGetLocation. If selectedCid is null,
	 * JSONObject.put removes the cust_id key, so the body has no customer id.
	 */
	private void Addcheckin(){
		try{
			gps = new GPSTracker(this);
			latitude1 = gps.getLatitude();
			longitude1 = gps.getLongitude();
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			// Only the check-in request sets a 10-second timeout; the list request uses the
			// client's default.
			client.setTimeout(10000);// 10 seconds
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("lat",latitude1);
            jsonParams.put("lon",longitude1);
            jsonParams.put("empid",db_empid);
            jsonParams.put("cust_id",selectedCid);
			StringEntity entity = new StringEntity(jsonParams.toString());
			System.out.println("parameters :" + entity);
			client.post(this,getText(R.string.baseurl)+ "addcheckinnotes", entity,"application/json", getResponseHandler("Add"));
		}
		catch(Exception ex){
			System.err.println("Error in inserting"+ ex.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}
}
