/*
 * Shows the signed-in employee's profile details. On each resume, onGPRSchecking reads the
 * connectivity status from NetworkUtil. When a connection is present, setUpScreen binds the views
 * and reads the stored employee row from the local "Geologon" SQLite database. It then requests
 * the profile as a JSON array for the email passed in the intent extras. The response handler
 * copies each field into the mE* strings and the text views. The update button forwards those same
 * strings to Profileupdate, and the header icons lead to MainScreen or, after confirmation, to
 * Logout.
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
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfieView extends Activity
{
	/**
	 * db_email and db_device are filled by GetConfigDetails, while deviceid comes from the intent.
	 * GPRSstatus is written by onGPRSchecking and then read by onResume.
	 */
	String db_email,GPRSstatus,db_device,deviceid, ToggleChecked;
	/**
	 * The mE* strings hold the values parsed from the last successful response, with "--" in place
	 * of null. They stay null until such a response arrives, and the update button sends them as
	 * they are at that moment.
	 */
	String mEpass,mEcode,mEEmail,mResponse,mElname,mEmname,mEmobile,mEfname,mEadd1,mEadd2,mEstreet,mEcity,mEstate,mEcountry,mEtown,mEhome,mEoffice,mEpincode,emailid;
	TextView fname,mname,lname,mobile,home,add1,add2,street,city,state,country,town,office,pincode,pass,code,email;
	Button  cancel,update;
	ProgressDialog progressDialog;
	ImageView logout,homepage;
	ToggleButton tgbutton;
	SQLiteDatabase database;
	 private String profileurl;
	/**
	 * url is rebuilt on every setUpScreen from the baseurl string resource plus the query prefix.
	 * profileurl appends emailid, so an emailid of X gives baseurl + "vempaddress?emailid=X".
	 */
	public static String url;
	public static final String PREFS_PRIVATE = "PREFS_PRIVATE";
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Only the layout is inflated here. The views are bound later in setUpScreen, which runs
		// from onResume after onCreate, so findViewById can find the inflated views.
		setContentView(R.layout.profileview);
	}
	ProgressDialog dialog=null;
	private void setUpScreen()
	{
		// permitAll lifts every StrictMode thread check for this thread. The profile request
		// itself is still made asynchronously by AsyncHttpClient.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The database stays open only while GetConfigDetails runs, because that method queries
		// this field without opening it itself.
		database=openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		GetConfigDetails();
		database.close();
		// When there are no extras, emailid keeps its earlier value. On a first start that value
		// is null, and string concatenation then puts the text "null" into the url.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			deviceid = b.getString("deviceid");
			emailid = b.getString("emailid");
		}
		url=getText(R.string.baseurl)+"vempaddress?emailid=";
		homepage=(ImageView)findViewById(R.id.imageView1);
		logout=(ImageView)findViewById(R.id.imageView2);
		update=(Button)findViewById(R.id.update);
		email=(TextView)findViewById(R.id.emp_email);
		fname=(TextView)findViewById(R.id.textView5);
		mname=(TextView)findViewById(R.id.textView7);
		lname=(TextView)findViewById(R.id.textView9);
		mobile=(TextView)findViewById(R.id.textView11);
		home=(TextView)findViewById(R.id.textView13);
		add1=(TextView)findViewById(R.id.textView15);
		add2=(TextView)findViewById(R.id.textView17);
		street=(TextView)findViewById(R.id.textView21);
		city=(TextView)findViewById(R.id.textView23);
		state=(TextView)findViewById(R.id.textView27);
		country=(TextView)findViewById(R.id.textView29);
		town=(TextView)findViewById(R.id.textView25);
		pincode=(TextView)findViewById(R.id.textView31);

		
		// Starts MainScreen on top of this activity without finishing it.
		homepage.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View arg0) 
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
				// Shows a confirmation that cannot be dismissed by back or an outside touch. "Yes"
				// starts Logout and "No" only closes the dialog. The cancel settings apply even
				// though they are set after show().
				AlertDialog alertDialog = new AlertDialog.Builder(ProfieView.this)
				.create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(ProfieView.this, Logout.class);
						startActivity(intent);
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});
		update.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				// Forwards the currently displayed values to the edit screen. It then finishes
				// this activity, so going back from Profileupdate does not return here.
				Intent intent = new Intent(ProfieView.this, Profileupdate.class); 
				intent.putExtra("efname", mEfname);
				intent.putExtra("eemail", mEEmail);
				intent.putExtra("emname", mEmname);
				intent.putExtra("elname", mElname);
				intent.putExtra("emobile", mEmobile);
				intent.putExtra("eoffice", mEoffice);
				intent.putExtra("ehome", mEhome);
				intent.putExtra("eadd1", mEadd1);
				intent.putExtra("eadd2", mEadd2);
				intent.putExtra("estreet", mEstreet);
				intent.putExtra("ecity", mEcity);
				intent.putExtra("estate", mEstate);
				intent.putExtra("etown", mEtown);
				intent.putExtra("ecountry", mEcountry);
				intent.putExtra("epincode", mEpincode);
				startActivity(intent);
				ProfieView.this.finish();
			}
		});
		

		   // This dialog covers the screen while the request runs. It is dismissed in the
		   // handler's onFinish, which follows both success and failure.
		   dialog = new ProgressDialog(this);
			dialog.setTitle("Geologon");
			dialog.setIcon(R.drawable.tick4);
			dialog.setMessage("Please wait while loading...");
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			profileurl=url+emailid;
      	    GetProfile();
		
	}	
	/**
	 * Sends a GET with no parameters to profileurl. Only exceptions thrown while starting the
	 * request land in the catch block; network and HTTP errors arrive later in onFailure.
	 */
	private void GetProfile() 
	{
  	  try
    	{
	  	 AsyncHttpClient client=new AsyncHttpClient();
			RequestParams emptyparams=new RequestParams();
			client.get(profileurl,emptyparams,profileResponseHandler());
    	}
    	catch(Exception ex)
    	{
    		System.err.println("Error in adding  values:"+ex.toString());	
    	}
    }
    private ResponseHandlerInterface profileResponseHandler() 
    {
		return new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart() 
			{
				// Shows a second progress dialog for the request itself. onFinish dismisses it
				// together with the screen-level dialog.
				progressDialog = ProgressDialog.show(ProfieView.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}
			@Override
			public void onFinish() 
			{
				progressDialog.dismiss();
				if(dialog!=null)
				{
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) 
			{
				// On failure only a toast appears, so the fields and views keep whatever they
				// showed before.
				Toast.makeText(ProfieView.this,"Connection failed  try again",Toast.LENGTH_SHORT).show(); 
			}
			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody)
			{
				// The body is decoded with the platform default charset and must be a JSON array.
				// Each element overwrites every field and view, so with several elements the last
				// one stays on screen, and an empty array changes nothing. A body that is not an
				// array, or an element missing one of the keys, raises JSONException because
				// getString throws on a missing key. Parsing then stops, leaving earlier elements'
				// values in place.
				String response = new String(responseBody);
				ArrayList<String> list = new ArrayList<String>();
				list.add("Select Notes Type");
				try
				{
					JSONArray jArray = new JSONArray(response);
					for(int i=0; i < jArray.length(); i++){
					JSONObject json = jArray.getJSONObject(i);
					int len=json.length();
					System.out.println("length:"+len);
					
					// JSON nulls arrive as the text "null"; show "--" instead
					mEEmail= json.getString("emp_email");
					// The value is trimmed before the comparison, so " null " becomes "--", but
					// "Null" is shown unchanged because equals is case-sensitive.
					if(mEEmail.trim().equals("null"))
					{
						mEEmail="--";
					}
					mEpass= json.getString("password");
					if(mEpass.trim().equals("null"))
					{
						mEpass="--";
					}
					mEmname= json.getString("middle_name");
					if(mEmname.trim().equals("null"))
					{
						mEmname="--";
					}
					mEfname= json.getString("first_name");
					if(mEfname.trim().equals("null"))
					{
						mEfname="--";
					}
					mElname= json.getString("last_name");
					if(mElname.trim().equals("null"))
					{
						mElname="--";
					}
					mEmobile= json.getString("mobile_phone_no");
					if(mEmobile.trim().equals("null"))
					{
						mEmobile="--";
					}
					mEhome= json.getString("home_phone_no");
					if(mEhome.trim().equals("null"))
					{
						mEhome="--";
					}
					mEoffice= json.getString("office_phone_no");
					if(mEoffice.trim().equals("null"))
					{
						mEoffice="--";
					}
					mEadd1= json.getString("address1");
					if(mEadd1.trim().equals("null"))
					{
						mEadd1="--";
					}
					mEadd2= json.getString("address2");
					if(mEadd2.trim().equals("null"))
					{
						mEadd2="--";
					}
					mEstreet= json.getString("street");
					if(mEstreet.trim().equals("null"))
					{
						mEstreet="--";
					}
					mEcity= json.getString("city");
					if(mEcity.trim().equals("null"))
					{
						mEcity="--";
					}
					mEtown= json.getString("town");
					if(mEtown.trim().equals("null"))
					{
						mEtown="--";
					}
					mEstate= json.getString("state_desc");
					if(mEstate.trim().equals("null"))
					{
						mEstate="--";
					
					}
					mEcountry = json.getString("country_desc");
					if(mEcountry.trim().equals("null"))
					{
						mEcountry="--";
					}
					mEpincode = json.getString("pincode");
					if(mEpincode.trim().equals("null"))
					{
						mEpincode="--";
					}
				// The views are updated inside the loop, once per array element, after all of that
				// element's fields are read.
				fname.setText(mEfname);
				email.setText(mEEmail);
				mname.setText(mEmname);
				lname.setText(mElname);
				mobile.setText(mEmobile);
				home.setText(mEhome);
				add1.setText(mEadd1);
				add2.setText(mEadd2);
				street.setText(mEstreet);
				city.setText(mEcity);
				state.setText(mEstate);
				town.setText(mEtown);
				country.setText(mEcountry);
				pincode.setText(mEpincode);
				}
				}
				catch(JSONException e){e.printStackTrace();}
			}
		};
	}  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void GetConfigDetails()
	{
	 
	  // Reads every row of the employee table. Each row overwrites db_email and db_device, so the
	  // last row's values remain, and an empty table leaves both fields unchanged.
	  Cursor c = database.rawQuery("select emp_email, device_id from employee", null);
	  if (c != null )
	  {
	  if  (c.moveToFirst())
	  {
		  do
		  {
			   db_email = c.getString(c.getColumnIndex("emp_email"));
			   db_device = c.getString(c.getColumnIndex("device_id"));
		   System.err.println(db_email);
		  }
		  while (c.moveToNext());
		   
		 }
		} 
	  c.close();
	 }
	public void onGPRSchecking()
	{
		// Any status string containing "Not" is treated as no connection, and onResume applies the
		// same test.
		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
    	System.err.println("gps status"+ GPRSstatus);
    	if(GPRSstatus.contains("Not"))
    	{
		    // The prompt cannot be dismissed by back. "Yes" opens the system settings screen, and
		    // "No" goes to MainScreen without loading the profile.
		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Your GPRS seems to be diasabled, Do you want enable it")
		           .setCancelable(false)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		            {
		               public void onClick(final DialogInterface dialog, final int id)
		               {
		            	   dialog.cancel();
		                   startActivity(new Intent("android.settings.SETTINGS"));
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
	@Override
	protected void onResume()
	{
		// onResume runs on every return to this activity, so the connectivity check, the view
		// binding and the profile request repeat each time.
		super.onResume();
		onGPRSchecking();
		// the profile is only loaded when a connection is available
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
