/*
 * Shows the notes for the employee stored in the local database as a list. On each resume that
 * passes a connectivity check, it reads the employee id from the employee table and posts it as
 * JSON to the server's getnotesbyempid endpoint. The returned JSON array becomes labelled list
 * rows. onResume decides whether setUpScreen runs; setUpScreen wires the buttons and starts the
 * request; the response handler parses the reply on success. The database handle is opened on the
 * first passing resume and closed in onDestroy.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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

/**
 * The layout is set in onCreate, but all setup and the fetch run in onResume through setUpScreen(),
 * only while connectivity is available.
 */
@SuppressLint("NewApi")
public class Notes extends ListActivity {
	private Button addnotes;
	/**
	 * Opened lazily in setUpScreen and reused on later resumes; closed in onDestroy.
	 */
	SQLiteDatabase database;
	ImageView home,logout;
	private String url1;
    /**
     * Static, so the endpoint last built by any instance is visible to all; setUpScreen rebuilds
     * it on every passing resume.
     */
    public static String url;
    /**
     * Scratch values for each note's date parse, overwritten for every row; null after a failed
     * parse selects the "--" placeholder.
     */
    Date dateObj1=null;
    Date dateObj;

	/**
	 * Shown in the handler's onStart and dismissed in onFinish; being a single field, it tracks
	 * only the latest request's dialog.
	 */
	ProgressDialog progressDialog;

	// List item keys
	private static final String TAG_CUSTNAME = "customername";
	/**
	 * SimpleAdapter pairs these keys by position with the view ids listed where it is built, so
	 * both arrays must keep the same order.
	 */
	private static final String TAG_NOTE = "notes";
	private static final String TAG_CREATED_DATE = "creation_date";
	private static final String TAG_FOLLOW_DATE = "followup_date";
	private static final String TAG_NOTE_DSC = "notes_type_description";

	/**
	 * Filled by GetConfigDetails from the last row of the employee table.
	 */
	String db_emp_id;
	String db_email;
	String db_device;

	/**
	 * Set by onGPRSchecking; both onGPRSchecking and onResume treat a value containing "Not" as no
	 * connectivity.
	 */
	String GPRSstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
	}

	/**
	 * Runs on every resume that passes the connectivity check, so listeners are reattached and the
	 * notes are fetched again each time the screen returns to the front.
	 */
	@SuppressLint("NewApi")
	private void setUpScreen() {
		// The employee table is expected to exist here already.
		if (database == null) database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		
		// This must run before GetNotesfromServer, because db_emp_id is the only request parameter.
		GetConfigDetails();

		addnotes = (Button) findViewById(R.id.addnotes);
		// Opens AddNotes; because setUpScreen runs in onResume, the list is fetched again when the
		// user comes back.
		addnotes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent intent = new Intent(getApplicationContext(), AddNotes.class);
				startActivity(intent);
			}
		});
		home=(ImageView) findViewById(R.id.imageView1);//id is assigned 
		logout=(ImageView) findViewById(R.id.imageView2);//id is assigned
		// The URL is built before GetNotesfromServer below reads it.
		url=getText(R.string.baseurl)+"getnotesbyempid";
		home.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
			}
		});
		
		logout.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Logout goes through a confirmation dialog: only Yes starts Logout, and No just
				// closes the dialog. Cancelling by back or by an outside touch is turned off after
				// show.
				AlertDialog alertDialog = new AlertDialog.Builder(Notes.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				// Setting Dialog Title
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(Notes.this,Logout.class);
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
		
		GetNotesfromServer();
	}

	/**
	 * Builds the body {"empid": db_emp_id} and posts it asynchronously; the reply is handled in
	 * the callbacks from notesResponseHandler, not here.
	 */
	private void GetNotesfromServer(){
		
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {
			jsonParams.put("empid", db_emp_id);
			entity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}

		client.post(this, url, entity, "application/json", notesResponseHandler());
	}

	/**
	 * onStart and onFinish bracket the request with a progress dialog; onFinish runs after either
	 * onSuccess or onFailure, so the dialog is dismissed in both cases.
	 */
	private ResponseHandlerInterface notesResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog=ProgressDialog.show(Notes.this,"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}
			
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				Toast.makeText(Notes.this,"Connection failed  try again", Toast.LENGTH_SHORT).show();
			}

			@Override 
			public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {

				String response = new String(responseBody);
				// A body of five characters or fewer counts as empty, for example "[]" with length
				// 2. The toast is shown and parsing still continues, which for "[]" adds no rows
				// and sets no adapter.
				if(response.length()<=5)
				{
					Toast toast = Toast.makeText(Notes.this,"No Notes Available", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,0);
							toast.show(); 

				}

				ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
				try {
					JSONArray jArray = new JSONArray(response);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);

						// getString throws JSONException on a missing key, which ends the whole
						// loop in the catch below; a JSON null comes back as the text "null".
						String customername = json.getString("cust_name");
						String notes = json.getString("notes");
						String creation_date=json.getString("created_date");
						// Keeps only the part before T, so a timestamp with a time of day is cut
						// to its year-month-day date before parsing.
						if(creation_date.contains("T"))
							creation_date=creation_date.split("T")[0];
						SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");  
						try {
							// A value that does not parse, such as the text "null", lands in the
							// catch, which sets dateObj to null.
							dateObj = curFormater.parse(creation_date);
						} catch (ParseException e) {
							e.printStackTrace();  
							dateObj = null;
						}
						// Shows the date day-first, as "dd-MM-yyyy", or "--" when it does not parse.
						SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");  
						String newDateStr = dateObj == null ? "--" : postFormater.format(dateObj);
						if(creation_date.trim().equals("null"))
						{

						}
						String followup_date                 = json.getString("followup_date");
						if(followup_date.contains("T"))
							followup_date=followup_date.split("T")[0];
						SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd"); 
						try {
							dateObj1 = curFormater1.parse(followup_date);
						} catch (ParseException e) {
							e.printStackTrace(); 
							dateObj1 = null;
						}
						SimpleDateFormat postFormater1 = new SimpleDateFormat("dd-MM-yyyy"); 
						String newDateStr1 = dateObj1 == null ? "--" : postFormater1.format(dateObj1);
						if(followup_date.trim().equals("null"))
						{

						}
						String notes_type_description        = json.getString("notes_type_desc");
						// A JSON null description is shown as "--".
						if(notes_type_description.trim().equals("null"))
						{
							notes_type_description="--";
						}


						HashMap<String, String> message1 = new HashMap<String, String>();

						// Each row stores fully labelled text; tabs and spaces pad the labels, and
						// the follow-up line ends with a line separator.
						message1.put(TAG_CUSTNAME, "Customer Name :"+customername);

						message1.put(TAG_NOTE, "Notes        \t\t         : "+notes);

						message1.put(TAG_CREATED_DATE, "Creation Date\t\t\t: "+newDateStr);

						message1.put(TAG_FOLLOW_DATE, "Followup Date\t\t\t: "+newDateStr1+System.getProperty("line.separator")); 

						message1.put(TAG_NOTE_DSC, "Note Type    \t\t\t   : "+notes_type_description);

						arrList.add(message1); 
						// The adapter is rebuilt and set inside the loop, so the list always holds
						// every row parsed so far; a JSONException on a later row leaves the
						// earlier rows on screen.
						ListAdapter adapter = new SimpleAdapter(Notes.this,                   
								arrList, R.layout.notes_list_item, new String[] { 
								TAG_CUSTNAME, TAG_NOTE, TAG_CREATED_DATE, TAG_FOLLOW_DATE,
								TAG_NOTE_DSC},

								new int[] { R.id.customername, 
										R.id.notes, R.id.creation_date, R.id.followup_date,
										R.id.notes_type_description}
								);

						setListAdapter(adapter);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

		@SuppressLint("NewApi")
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

		/**
		 * Reads every row of the employee table and keeps the values of the last one; an empty
		 * table leaves the three fields unchanged, which is null on the first run.
		 */
		private void GetConfigDetails() {
			Cursor c = database.rawQuery("select * from employee", null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {

						db_email			 =	c.getString(c.getColumnIndex("emp_email"));
						db_emp_id            =  c.getString(c.getColumnIndex("emp_id"));
						db_device			 =	c.getString(c.getColumnIndex("device_id"));
					}while(c.moveToNext());
				}
			}
			c.close(); 
		}
		
		/**
		 * When the connectivity text contains "Not", asks whether to open the system Settings
		 * screen; No starts MainScreen instead. The dialog cannot be dismissed with back.
		 */
		public void onGPRSchecking()
		{
			GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
			if(GPRSstatus.contains("Not"))//OFF
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Your GPRS seems to be disabled, Do you want enable it").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));

					}});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent i=new Intent(getApplicationContext(),MainScreen.class);
						startActivity(i);

					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		}
		
		/**
		 * onGPRSchecking must run first because it sets GPRSstatus, which this method reads right
		 * after.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			onGPRSchecking();
			if(GPRSstatus.contains("Not"))
			{
				System.err.println(GPRSstatus);
			}
			else
			{
				setUpScreen();
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where no resume ever passed the connectivity check, so
		// the database was never opened.
		if (database != null) database.close();
	}
}
