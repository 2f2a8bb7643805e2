/*
 * Shows and edits the signed-in employee's profile. It reads the stored email from the local
 * "Geologon" database, fetches that employee's record from the server and fills the form. It then
 * loads the country list and, after that, the state list into the spinners, each time placing the
 * employee's own entry first. Save posts the edited fields with the chosen state and country
 * codes. The screen is built again on each resume, but only when the connectivity check passes;
 * onCreate only sets the layout.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and spinners are bound in setUpScreen, not in onCreate, so they stay null until a resume
 * finds a connection.
 */
public class Profileupdate extends Activity {
	EditText emp_code,emp_mail,emp_pass,f_name,m_name,l_name,Mobile,Home,Landline,address1,address2,address3,Street,City,Pincode;
	Spinner State,Country;

	ImageView homepage,logout;
	TextView empcode,empemail,fname,mname,mobile,lname,add1,add2,add3,street,city,state,country,pincode,pass,Town ,home;
	public static String url;
	private static String urlcountry;
	private static String urlstate;
	/**
	 * Selects which branch of the shared countryStateResponseHandler handles a reply: "country"
	 * first, then "state"; set just before each request.
	 */
	String  mconnectionfor, mStateid,mCountryid,GPRSstatus;
	RequestParams emptyparams;
	ProgressDialog progressDialog;
	ArrayList countrynames,statenames;
	String  Response,resultMessage,emailid,deviceid,profileurl,mEmp_id,mEEmail,mEpass,mEmname,mEfname,mElname,mEmobile,mEhome,mEoffice,mEadd1,mEadd2,mEadd3;
	String  mEstreet,mEcity,mEtown,mEcode,mEstate,mEcountry,mEpincode,db_email,db_device;
 	 SQLiteDatabase  database;
	Button save,cancel;
	ProgressDialog dialog = null;
	/**
	 * Kept parallel to countrynames, so a spinner position indexes both; each entry holds "id" and
	 * "name".
	 */
	ArrayList<HashMap<String, String>> countrylist= new ArrayList<HashMap<String, String>>();
	/**
	 * Kept parallel to statenames; each entry holds "code" and "state", and is looked up by
	 * spinner position.
	 */
	ArrayList<HashMap<String, String>> statelist= new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch map reused by both response handlers; a new instance is made before each add, so
	 * list entries never share a map.
	 */
	HashMap<String, String> map;
	String country1;




	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
	}


	/**
	 * Runs on every resume with a connection: it builds the endpoint URLs, reads the stored email,
	 * binds views, starts the profile request and attaches listeners. Nothing in the form is
	 * usable until the profile and both list requests come back.
	 */
	private void setUpScreen() {
		urlcountry=getText(R.string.baseurl)+"Country";
		urlstate=getText(R.string.baseurl)+"State";
		url=getText(R.string.baseurl)+"vempaddress?emailid=";
		// Lets network and disk work run on the main thread without a StrictMode violation for the
		// rest of this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 

		// The database is open only while GetConfigDetails reads it, and closed right after.
		database=openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		GetConfigDetails();
		database.close();

		
		homepage = (ImageView) findViewById(R.id.imageView2);

		logout = (ImageView) findViewById(R.id.imageView1);
		
		
		save = (Button) findViewById(R.id.save);

		emp_mail = (EditText) findViewById(R.id.emapemail);
		f_name = (EditText) findViewById(R.id.firstname);
		m_name = (EditText) findViewById(R.id.middlename);
		l_name = (EditText) findViewById(R.id.lastname);
		Mobile = (EditText) findViewById(R.id.emp_mobile);
		Town = (EditText) findViewById(R.id.emp_town);
		Home = (EditText) findViewById(R.id.emp_home);
		Landline = (EditText) findViewById(R.id.emp_landline);
		address1 = (EditText) findViewById(R.id.emp_address1);
		address2 = (EditText) findViewById(R.id.emp_address2);
		Street = (EditText) findViewById(R.id.emp_street);
		City = (EditText) findViewById(R.id.emp_city);
		State = (Spinner) findViewById(R.id.emp_state);
		Country = (Spinner) findViewById(R.id.emp_country);
		Pincode = (EditText) findViewById(R.id.emp_pincode);
		// Clearing all four lists here keeps repeated resumes from stacking duplicate spinner
		// entries on top of the earlier ones.
		countrynames = new ArrayList();
		statenames = new ArrayList();
		countrylist.clear();
		statelist.clear();

		// If the employee table had no rows, db_email is still null, so the URL ends in the text
		// "null".
		profileurl=url+db_email;
		GetProfile();

		homepage.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View arg0) {
			  	Intent i=new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(Profileupdate.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle( getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation)); 
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								Intent intent = new Intent(Profileupdate.this, Logout.class);			
								startActivity(intent);
							}
						});

				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);

			}
		});

		// Checks that a state and a country code are set, state first, then posts every edited
		// field to the Employee endpoint. The office phone and the second address line held in
		// memory are not sent.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String E_fname=f_name.getText().toString();
				String E_Email=emp_mail.getText().toString();
				String E_mname=m_name.getText().toString();
				String E_lname=l_name.getText().toString();
				String E_mobile=Mobile.getText().toString();
				String E_home=Home.getText().toString();
				String E_Add1=address1.getText().toString();
				String E_Add2=address2.getText().toString();
				String E_city=City.getText().toString();
				String E_street=Street.getText().toString();
				String E_town=Town.getText().toString();
				String E_pincode=Pincode.getText().toString();

				// A code of "0" is treated the same as no choice. Only the first missing value is
				// reported per tap.
				if(mStateid==null || mStateid.equals("0"))
				{  
					Toast.makeText(getApplicationContext(), "Plese  Select State", 6000).show();
				}
				else  if(mCountryid==null || mCountryid.equals("0"))
				{  
					Toast.makeText(getApplicationContext(), "Plese  Select Country", 6000).show();
				}
				else
				{

					// Updating Data after changing the values....
					try
					{
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						// The code is sent empty; the email field, which the user can edit, goes
						// with the request instead.
						params.add("emp_code","");
						params.add("emp_email", E_Email);
						
						params.add("first_name", E_fname);
						params.add("middle_name", E_mname);
						params.add("last_name", E_lname);
						params.add("mobile_phone_no", E_mobile);
						params.add("home_phone_no", E_home);
						params.add("address1", E_Add1);
						params.add("address2", E_Add2);
						params.add("street", E_street);
						params.add("city", E_city);
						params.add("town", E_town);
						params.add("state", mStateid);
						params.add("country", mCountryid);
						params.add("pincode", E_pincode);
						// The request runs asynchronously, so the try block only catches errors in
						// building it, not server or network failures.
						client.post(getText(R.string.baseurl)+"Employee", params, getResponseHandler());
					}
					catch(Exception e)
					{
						System.err.println("Error in inserting"+e.toString());
					}
				}
			}
			private ResponseHandlerInterface  getResponseHandler() {

				return  new  AsyncHttpResponseHandler()  {

					@Override
					public void onStart() {

						progressDialog = ProgressDialog.show(Profileupdate.this, "In progress",  "Please wait");
						progressDialog.setIcon(R.drawable.tick4);
					}

					@Override
					public void onFinish() {

						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(int  statusCode, Header[] headers, byte[]  response) {
						
						System.err.println(statusCode);
						Response=new String(response);
						// Success depends on the exact body text. Any other 2xx body, such as one
						// with a trailing newline, shows the retry message.
						if(Response.equals("Yes Found"))
						{
							resultMessage ="Profile Updated Successfully " ;
						}
						else
						{
							resultMessage = "Please try again later ...!!";
						}
						
						AlertDialog alertDialog = new AlertDialog.Builder(Profileupdate.this).create();
						alertDialog.setTitle("Geologon...");
						alertDialog.setMessage(resultMessage);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {


										// Both buttons close this screen and open MainScreen,
										// whatever the result.
										Profileupdate.this.finish();
										Intent intent = new Intent(Profileupdate.this, MainScreen.class);			
										startActivity(intent);
									}
								});


						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.show();  
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

						System.err.println(statusCode);
						Toast.makeText(getApplicationContext(), "Connection failed  try again", Toast.LENGTH_SHORT).show();
					}
				};
			}
		});
		Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// keeps the code of the selected country


			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

					// Position 0 is the employee's own country, added first in GetProfile. The map
					// key here is "id", while states use "code".
					mCountryid=countrylist.get(position).get("id");
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// keeps the code of the selected state

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

				
				// Reads "code" from the parallel statelist. Setting the adapter fires the initial
				// selection, so mStateid then takes position 0's code.
				mStateid=statelist.get(position).get("code");
					
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Starts the chain: the profile reply triggers the country request, and that triggers the
	 * state request.
	 */
	private void GetProfile() {

		try
		{
			AsyncHttpClient client = new AsyncHttpClient();
			emptyparams = new RequestParams();
			client.get(profileurl, emptyparams, profileResponseHandler());
		}
		catch(Exception ex)
		{
			System.err.println("Error in adding  values:"+ex.toString());
		}
	}

	/**
	 * The progress dialog shown here uses the same progressDialog field as the save handler, so
	 * two requests running at once would overwrite its reference.
	 */
	private ResponseHandlerInterface profileResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

				progressDialog = ProgressDialog.show(Profileupdate.this, "In progress",  "Please wait");
				progressDialog.setIcon(R.drawable.tick4);

			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}


			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

				Toast.makeText(Profileupdate.this, "Connection failed  try again", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {

				String response=new String(responseBody);
				JSONArray jArray;
				try 
				{
					// The reply is expected to be a JSON array. Each element overwrites the text
					// fields and adds one country and one state entry, so with several elements
					// the form shows the last one and the spinners list all of them first.
					jArray = new JSONArray(response);

					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject json = jArray.getJSONObject(i);
						int len=json.length();
						System.out.println("length:"+len);

						mEmp_id = json.getString("emp_id");
						mEEmail = json.getString("emp_email");
						// org.json's getString turns a JSON null into the text "null". For example
						// {"city":null} gives "null", and that is blanked to "". Any key that is
						// missing throws, which skips the rest of the array.
						if(mEEmail.trim().equals("null"))mEEmail="";
						mEpass = json.getString("password");
						if(mEpass.trim().equals("null"))mEpass="";
						mEmname = json.getString("middle_name");
						if(mEmname.trim().equals("null"))mEmname="";
						mEfname = json.getString("first_name");
						if(mEfname.trim().equals("null"))mEfname="";
						mElname = json.getString("last_name");
						if(mElname.trim().equals("null"))mElname="";
						mEmobile = json.getString("mobile_phone_no");
						if(mEmobile.trim().equals("null"))mEmobile="";
						mEhome = json.getString("home_phone_no");
						if(mEhome.trim().equals("null"))mEhome="";
						mEoffice = json.getString("office_phone_no");
						if(mEoffice.trim().equals("null"))mEoffice="";
						mEadd1 = json.getString("address1");
						if(mEadd1.trim().equals("null"))mEadd1="";
						mEadd2 = json.getString("address2");
						if(mEadd2.trim().equals("null"))mEadd2="";
						mEstreet = json.getString("street");
						if(mEstreet.trim().equals("null"))mEstreet="";
						mEcity = json.getString("city");
						if(mEcity.trim().equals("null"))mEcity="";
						mEtown = json.getString("town");
						if(mEtown.trim().equals("null"))mEtown="";
						mEstate = json.getString("state_desc");
						if(mEstate.trim().equals("null"))mEstate="";
						// The ids are not blanked, unlike the text fields. A null state gives
						// mStateid "null", which passes the save check against "0".
						mStateid = json.getString("state");
						mCountryid = json.getString("country");
						mEcountry = json.getString("country_desc");
						if(mEcountry.trim().equals("null"))mEcountry="";
						mEpincode = json.getString("pincode");
						if(mEpincode.trim().equals("null"))mEpincode="";



						f_name.setText(mEfname);
						
						emp_mail.setText(mEEmail);
						m_name.setText(mEmname);
						l_name.setText(mElname);
						Mobile.setText(mEmobile);
						Home.setText(mEhome);
						address1.setText(mEadd1);
						address2.setText(mEadd2);

						City.setText(mEcity);
						Street.setText(mEstreet);
						Town.setText(mEtown);
						Pincode.setText(mEpincode);

						// The employee's own country and state go in before any server list, so
						// they take position 0 and become the default spinner choice.
						countrynames.add(mEcountry);
						map = new HashMap<String, String>();
						map.put("id",mCountryid); 
						map.put("name",mEcountry);
						countrylist.add(map);
						
						statenames.add(mEstate);
						map = new HashMap<String, String>();
						map.put("code",mStateid); 
						map.put("state",mEstate);
						statelist.add(map);
						

					} 
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// the countries and states are asked for once the employee's own entries are in
				GetCountriesAndStates();
			}
		};
	}
	
	
	
	/**
	 * Reached even when the profile JSON failed to parse, because the call comes after the catch.
	 * In that case mEcountry may still be null and no list entry is skipped.
	 */
	private void GetCountriesAndStates() {

		mconnectionfor = "country";

		try
		{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams emptyparams = new RequestParams();
			client.get(urlcountry, emptyparams, countryStateResponseHandler());
		}
		catch(Exception ex)
		{
			System.err.println("Error in adding  values:"+ex.toString());
		}
	}

	/**
	 * Handles the country reply and then the state reply. No progress dialog is shown, so the
	 * profile dialog is already gone while the lists load.
	 */
	private ResponseHandlerInterface countryStateResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}


			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

				System.err.println(arg0);
				Toast.makeText(getApplicationContext(), "Connection failed  try again ", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {


				String response=new String(responseBody);
				ArrayAdapter<String> adapter;
				// Because mconnectionfor becomes "state" inside the country branch, a state reply
				// that comes back before this method returns can't run the country branch again.
				if(mconnectionfor.equals("country"))
				{
					JSONArray jArray;
					try 
					{
						jArray = new JSONArray(response);

						for (int i = 0; i < jArray.length(); i++) 
						{
							JSONObject json = jArray.getJSONObject(i);
							int len=json.length();
							System.out.println("length:"+len);

							String countrydesc = json.getString("country_desc");

							// the employee's own country is already the first entry
							if(!countrydesc.equals(mEcountry))
							{
								// Matching is by description, not code. If the profile said
								// "India", the server's "India" row is skipped, so it appears
								// once, at position 0 with the profile's id.
								countrynames.add(countrydesc);

								String countrycode = json.getString("country_code");

								map = new HashMap<String, String>();
								map.put("id",countrycode); 
								map.put("name",countrydesc);
								countrylist.add(map);

							}

						}
						adapter= new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, countrynames);
						Country.setAdapter(adapter);

					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

					// The state request goes out even if the country JSON failed. It reuses the
					// emptyparams field set in GetProfile, not the local variable above.
					mconnectionfor = "state";
					AsyncHttpClient  client = new AsyncHttpClient();			
					client.get(urlstate, emptyparams,countryStateResponseHandler());
				}
				else if(mconnectionfor.equals("state"))
				{
					JSONArray jArray;
					try
					{
						jArray = new JSONArray(response);

						for (int i = 0; i < jArray.length(); i++)
						{
							JSONObject json = jArray.getJSONObject(i);
							int len=json.length();
							System.out.println("length:"+len);

							String statedesc = json.getString("state_desc");
							// Works like the country filter: the employee's own state description,
							// already at position 0, is left out.
							if(!statedesc.equals(mEstate))
							{
								System.out.println("Exists");
								statenames.add(statedesc);
								String statecode = json.getString("state_code");
								map = new HashMap<String, String>();
								map.put("code",statecode); 
								map.put("state",statedesc);
								statelist.add(map);

							}


						}
						System.err.println(statenames);
						// Setting the adapter resets the selection to position 0, which sets
						// mStateid to the employee's own state code.
						adapter= new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, statenames);
						State.setAdapter(adapter);

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
		};
	}

	/**
	 * The caller must open database before this and close it afterwards. The cursor is closed
	 * here.
	 */
	private void GetConfigDetails() {

		Cursor c = database.rawQuery("select emp_email,password,status,device_id from employee",null);
		if(c!=null && c.moveToFirst())
		{
			// Goes through every row, so if the table has more than one, the last row's email and
			// device id win.
			do
			{
				db_email=c.getString(c.getColumnIndex("emp_email"));
				db_device=c.getString(c.getColumnIndex("device_id"));
				System.err.println(db_email);

			}while(c.moveToNext());
		}

		c.close();	
	}
	/**
	 * Uses the status text from NetworkUtil: any text containing "Not" counts as offline, and an
	 * alert then offers the system settings or a return to MainScreen.
	 */
	public void onGPRSchecking()
	{
		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
		System.err.println("gps status"+GPRSstatus);
		// The dialog is shown without finishing this activity, so the form stays unbound behind
		// it.
		if (GPRSstatus.contains("Not"))
		{    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your GPRS seems to be diasabled, Do you want enable it")
			.setCancelable(false)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					dialog.cancel();
					startActivity(new Intent(Settings.ACTION_SETTINGS));

				}				 

			})
			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {

					Intent i=new Intent(getApplicationContext(),MainScreen.class);
					startActivity(i);

				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	} 

	/**
	 * Checking connectivity on every resume means coming back from the settings screen checks
	 * again and, if connected, builds the screen.
	 */
	@Override
	protected void onResume() {
		
	     super.onResume();
		 onGPRSchecking();
		
		  // When offline, setUpScreen is skipped, so views, URLs and listeners stay unset until a
		  // later resume passes the check.
		  if(GPRSstatus.contains("Not"))
		  {
			 
			System.err.println(GPRSstatus);
		  }
		  else
		  {
			  setUpScreen();
		  }
	
	}
	
}
