/*
 * Shows the employee's alerts, fetched from the server's getalertbyempid endpoint, as a list of
 * customer, message, type and date rows. Each resume first checks connectivity through
 * NetworkUtil. When the status text contains "Not", the screen offers the system settings and
 * loads nothing. Otherwise setUpScreen opens the local database, reads the employee record, wires
 * the home and logout icons and posts the employee id. The response handler turns the returned
 * JSON array into string maps keyed by the TAG constants, which a SimpleAdapter binds to the
 * list_item views; the database handle is kept across resumes and closed in onDestroy.
 */
package tla.app.geologon;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends ListActivity {

	SQLiteDatabase database;
	/**
	 * GetConfigDetails fills the db_ fields from the last employee row; alertType holds the
	 * readable form of the latest sendType and is shared across list items.
	 */
	String db_device,db_emp_id,db_email,GPRSstatus,alertType;	
	/**
	 * Rebuilt from the base URL resource on each setUpScreen and read by GetAlertsfromServer.
	 */
	public static String url;
	ProgressDialog progressDialog;
	/**
	 * Keys of each row map; the adapter pairs them in order with the view ids of list_item.
	 */
	private static final String TAG_NAME = "cust_name";
	private static final String TAG_NOTE = "notes";
	private static final String TAG_NOTETYPE = "notestype";
	private static final String TAG_START_DATE = "start_date";
	private static final String TAG_END_DATE = "end_date";

	ImageView home,logout;
	/**
	 * Formatted start and end dates of the item being built, reassigned for every item.
	 */
	String newDateStr,newDateStr1;

	private String url1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertmsg);	
	}
	/**
	 * Runs on every online resume, so the database is read again, listeners are rebuilt and
	 * alerts are fetched again each time.
	 */
	private void setUpScreen() {
		// The null check keeps a single handle across repeated resumes until onDestroy closes it.
		if (database == null) database = openOrCreateDatabase("Geologon", SQLiteDatabase.OPEN_READWRITE, null);	
		GetConfigDetails();		
		url = getText(R.string.baseurl)+ "getalertbyempid";
		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
		// Needs url and db_emp_id, both set just above.
		GetAlertsfromServer();
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);

			}
		});
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(AlertActivity.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						Intent intent = new Intent(AlertActivity.this,Logout.class);
						startActivity(intent);					   
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{	
						dialog.cancel();
					}
				});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);				

			}
		});	
	}
	/**
	 * Parsed date holders shared by every item; each parse replaces them, and a parse failure sets
	 * them to null so the item shows "--".
	 */
	Date dateObj1=null;
	Date dateObj;
	private void GetAlertsfromServer() {
		JSONObject jsonParams = new JSONObject();	
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();	
		client.addHeader("Content-Type","application/json"); 
		try {
			// db_emp_id must already be loaded; setUpScreen() calls GetConfigDetails before this.
			jsonParams.put("empid", db_emp_id);
			// The body holds only empid; an encoding or JSON error is just printed.
			entity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException | JSONException e1) {
			e1.printStackTrace();
		}
		client.post(this,url,entity,"application/json",alertsResponseHandler());
	}	
	private ResponseHandlerInterface alertsResponseHandler()
	{

		return new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				// Shown when the request starts and dismissed in onFinish, which runs after both
				// success and failure.
				progressDialog = ProgressDialog.show(AlertActivity.this, "In progress", "Please wait");		    	   	    	
				progressDialog.setIcon(R.drawable.tick4);
			}

			public void onFinish () 
			{
				progressDialog.dismiss();
			}
			public void onFailure(int statusCode,Header[] headers,byte[] errorResponse,Throwable e)
			{				
				Toast.makeText(AlertActivity.this, "Connection failed  try again", Toast.LENGTH_SHORT).show();
			}
			public void onSuccess(int statuscode,Header[] headers, byte[] respon)
			{
				String response= new String(respon);
				// A body of four characters or fewer, such as "[]" or "null", is treated as no
				// alerts and a dialog sends the user back to MainScreen. Parsing still runs: "[]"
				// gives an empty loop, and "null" fails as a JSONArray and is caught below.
				if(response.length()<=4){

					AlertDialog alertDialog = new AlertDialog.Builder(AlertActivity.this).create();
					alertDialog.setIcon(R.drawable.tick4);
					alertDialog.setTitle(getString(R.string.info));
					alertDialog.setMessage(getText(R.string.Alert));
					alertDialog.setButton("OK",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							Intent intent = new Intent(AlertActivity.this,MainScreen.class);
							startActivity(intent);							
						}
					});
					alertDialog.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);					
				}					
				ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
				try 
				{
					JSONArray jArray = new JSONArray(response);
					for (int i = 0; i < jArray.length(); i++) {					

						JSONObject json = jArray.getJSONObject(i);
						String cust_name = json.getString("cust_name");
						// A JSON null read with getString comes back as the text "null", which is
						// shown as "--".
						if(cust_name.trim().equals("null"))
						{
							cust_name="--";
						}

						String notes = json.getString("notes");
						if(notes.trim().equals("null"))
						{
							notes="--";
						}
						String start_date = json.getString("startDate");
						String type=json.getString("sendType");
						if(type.trim().equals("I"))
						{
							alertType="Immediate";
						}
						else if(type.trim().equals("D"))
						{
							alertType="Deferred";							
						}
						// A timestamp such as yyyy-MM-ddTHH:mm:ss is cut at the T, then the date
						// part is reparsed and written as dd-MM-yyyy; text that does not parse
						// shows as "--".
						if (start_date.contains("T")) {
							start_date = start_date.split("T")[0];
						}
						if(start_date.trim().equals("null"))
						{
							newDateStr="--";
						}
						else
						{
							SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
							try {
								dateObj = curFormater.parse(start_date);
							} catch (ParseException e) {
								e.printStackTrace();
								dateObj = null;
							}
							SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");
							newDateStr = dateObj == null ? "--" : postFormater.format(dateObj);
						}
						// The end date goes through the same cut, null check and reformatting as
						// the start date.
						String end_date = json.getString("endDate");
						if (end_date.contains("T")) {
							end_date = end_date.split("T")[0];
						}

						if(end_date.trim().equals("null"))
						{
							newDateStr1="--";
						}
						else
						{
							SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd"); 
							try {
								dateObj1 = curFormater1.parse(end_date);
							} catch (ParseException e1) {
								e1.printStackTrace();
								dateObj1 = null;
							}
							SimpleDateFormat postFormater1 = new SimpleDateFormat("dd-MM-yyyy");
							newDateStr1 = dateObj1 == null ? "--" : postFormater1.format(dateObj1);
						}

						HashMap<String, String> message = new HashMap<String, String>();					
						message.put(TAG_NAME , "Customer Name : "+cust_name);
						message.put(TAG_NOTE , "Message : "+ notes);
						message.put(TAG_NOTETYPE , "Alert Type : "+ alertType);
						message.put(TAG_START_DATE , "Start Date : "+ newDateStr);
						// The trailing newline adds extra space below each row.
						message.put(TAG_END_DATE , "End Date : "+ newDateStr1+"\n");

						arrList.add(message);
						// The adapter is rebuilt and set on every pass over the array, so after
						// the last pass the list shows all items in server order.
						ListAdapter adapter = new SimpleAdapter(
								AlertActivity.this, arrList, R.layout.list_item,
								new String[] { TAG_NAME ,TAG_NOTE,TAG_NOTETYPE,TAG_START_DATE,TAG_END_DATE}, new int[] {
										R.id.cust_name, R.id.notes,R.id.notestype,R.id.start_date,R.id.end_date });
						setListAdapter(adapter);	


					}



				} catch (JSONException e) {
					// A malformed body or item stops the loop, and the rows already added stay on
					// screen.
					e.printStackTrace();
				}

			}

		};
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void GetConfigDetails() {
		String sql="select * from employee";
		Cursor c=database.rawQuery(sql, null);
		if(c!=null){
			if(c.moveToFirst())
			{                 
				do{
					// Every row overwrites these fields, so the last employee row wins; with no
					// rows they stay null.
					db_email=c.getString(c.getColumnIndex("emp_email"));					
					db_emp_id=c.getString(c.getColumnIndex("emp_id"));
					db_device=c.getString(c.getColumnIndex("device_id"));
				}while(c.moveToNext());  

			}
		}
		c.close();	
	}	
	public void onGPRSchecking()
	{
		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
		// Only the word "Not" in NetworkUtil's status text is tested. On a match, a non-cancelable
		// dialog offers the system settings screen or returns to MainScreen.
		if(GPRSstatus.contains("Not"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					Intent i = new Intent(getApplicationContext(), MainScreen.class);
					startActivity(i);				
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		onGPRSchecking();		
		// onGPRSchecking sets GPRSstatus, so it must run first. With no connection nothing is
		// fetched, and the next resume, such as coming back from settings, tries again.
		if(GPRSstatus.contains("Not"))
		{
			System.err.println(GPRSstatus);
		}else
		{
			setUpScreen();
		}

	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle that setUpScreen reuses across resumes.
		if (database != null) database.close();
	}
}
