/*
 * Lists the notes stored on the server for a customer, as a ListActivity. Each onResume first
 * checks connectivity through NetworkUtil. If the status text contains Not, it offers the system
 * settings or the main screen. Otherwise setUpScreen reads the customer id and employee details
 * from the local Geologon database, fills the header from the intent extra myExtra, wires the home
 * and logout icons, and posts the customer id to getnoteslist. The response handler turns each
 * note and its dates into map rows for a SimpleAdapter, and onDestroy closes the database that
 * setUpScreen opened.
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
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class PreviousNotes extends ListActivity {
	// url to the post data
	private String url1;
 String Custid;
 String cust_name;

	/**
	 * Hold the date being parsed in onSuccess; each is set to null when its parse fails, which
	 * makes the shown value --.
	 */
	Date dateObj,dateObj1 = null;
	String db_device, db_email, db_custid,emailid,deviceid,GPRSstatus,newDateStr,newDateStr1;
	SQLiteDatabase database;

	ImageView home, logout;

	/**
	 * These are map keys for the SimpleAdapter rows. Only notes and followup_date also serve as
	 * JSON keys; the creation date and note type are read from created_date and notes_type_desc.
	 */
	private static final String TAG_NOTE = "notes";
	private static final String TAG_CREATED_DATE = "creation_date";
	private static final String TAG_FOLLOW_DATE = "followup_date";
	private static final String TAG_NOTE_DSC = "notes_type_description";
	private static final String TAG_NATURE_VISIT_DSC = "nat_visit_desc";
ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing else is set up here. onResume calls setUpScreen after the connectivity check, so
		// the screen is rebuilt and the notes fetched again on every resume.
		setContentView(R.layout.previousnotes);
		

	}

	private void setUpScreen() {
		// The null check keeps one open database across repeated resumes; onDestroy closes it.
		if (database == null) database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		// Must run before GetNotesfromServer, which sends db_custid as cust_id.
		GetCustomerDetails();
		GetConfigDetails();
		cust_name = getIntent().getStringExtra("myExtra");
		TextView tv = (TextView) findViewById(R.id.cust_name);
		tv.setText("Customer Name: " + cust_name);

		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						PreviousNotes.this).create();

				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));

				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(PreviousNotes.this,
										Logout.class);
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

		// REST service url
		url1 = getText(R.string.baseurl) + "getnoteslist";
		GetNotesfromServer();

	}

	private void GetNotesfromServer() {
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");

		try {
			// db_custid is the last cust_id read from the customer table, or null if that table is
			// empty.
			jsonParams.put("cust_id", db_custid);
			entity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}
		client.post(PreviousNotes.this, url1, entity, "application/json",
				notesResponseHandler());
	}

	private ResponseHandlerInterface notesResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Kept in a field so onFinish can dismiss it after either outcome.
				progressDialog = ProgressDialog.show(PreviousNotes.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);

			}

			@Override
			public void onFinish() {

				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Toast.makeText(PreviousNotes.this,
						"Connection failed  try again", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] resp) {

				String response = new String(resp);
				// A body of four characters or fewer, such as [], counts as no notes, and the
				// dialog's OK button closes the activity. Parsing still runs afterwards, and []
				// yields zero rows.
				if (response.length() <= 4) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							PreviousNotes.this).create();

					alertDialog.setIcon(R.drawable.tick4);
					alertDialog.setTitle(getString(R.string.info));
					alertDialog.setMessage(getText(R.string.PrevNotes));
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
									finish();
								}
							});
					alertDialog.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);

				}
				// One map per note, keyed by the TAG constants that the SimpleAdapter maps onto
				// the row's TextViews.
				ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
				try {
					JSONArray jArray = new JSONArray(response);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						String notes = json.getString(TAG_NOTE);

						// Blank notes are shown as --.
						if (notes.trim().equals("")) {
							notes = "--";

						}
						// creation_date
						String creation_date = json
								.getString("created_date");

						// Keeps only the date part of an ISO timestamp, so "yyyy-MM-ddTHH:mm:ss"
						// becomes "yyyy-MM-dd" before parsing. The output then reorders it to
						// dd-MM-yyyy, or shows "--" when it does not parse.
						if (creation_date.contains("T")) {
							String[] splitstr = creation_date.split("T");
							creation_date = splitstr[0];

						}

						SimpleDateFormat curFormater = new SimpleDateFormat(
								"yyyy-MM-dd");

						try {
							dateObj = curFormater.parse(creation_date);
						} catch (ParseException e) {

							e.printStackTrace();
							dateObj = null;
						}
						SimpleDateFormat postFormater = new SimpleDateFormat(
								"dd-MM-yyyy");

						String newDateStr = dateObj == null ? "--" : postFormater.format(dateObj);
						if (creation_date.trim().equals("")) {
						}
						// followup_date
						String followup_date = json
								.getString(TAG_FOLLOW_DATE);

						if (followup_date.contains("T")) {
							String[] splitstr = followup_date.split("T");
							followup_date = splitstr[0];

						}

						SimpleDateFormat curFormater1 = new SimpleDateFormat(
								"yyyy-MM-dd");

						try {
							dateObj1 = curFormater1.parse(followup_date);
						} catch (ParseException e) {

							e.printStackTrace();
							dateObj1 = null;
						}
						SimpleDateFormat postFormater1 = new SimpleDateFormat(
								"dd-MM-yyyy");

						String newDateStr1 = dateObj1 == null ? "--" : postFormater1.format(dateObj1);
						if (followup_date.trim().equals("")) {
						}
						// notes_type_description

						String notes_type_description = json
								.getString("notes_type_desc");

						if (notes_type_description.trim().equals("")) {
							notes_type_description = "--";

						}
						HashMap<String, String> message1 = new HashMap<String, String>();

						// The labels are padded with spaces and tabs to line up the values; the
						// follow-up line ends with a newline.
						message1.put(TAG_NOTE, "Notes               \t\t: "
								+ notes);
						message1.put(TAG_CREATED_DATE,
								"Creation Date        : " + newDateStr);
						message1.put(TAG_FOLLOW_DATE,
								"Followup Date       : " + newDateStr1 + "\n");
						message1.put(
								TAG_NOTE_DSC,
								"Note Type               : "
										+ notes_type_description);

						arrList.add(message1);
						// A new adapter is built and set on every pass. Because arrList is shared,
						// the last one holds all rows, and rows already set stay on screen if a
						// later note throws JSONException.
						ListAdapter adapter = new SimpleAdapter(
								PreviousNotes.this, arrList,
								R.layout.pre_list_item, new String[] {
										TAG_NOTE, TAG_CREATED_DATE,
										TAG_FOLLOW_DATE, TAG_NOTE_DSC },
								new int[] { R.id.notes, R.id.creation_date,
										R.id.followup_date,
										R.id.notes_type_description });

						// updating listview

						setListAdapter(adapter);
					}

				} catch (JSONException e) {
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

	private void GetCustomerDetails() {
		Cursor c = database.rawQuery("select cust_id from customer", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// Each row overwrites db_custid, so the last cust_id in the table is the one
					// sent.
					db_custid = c.getString(c.getColumnIndex("cust_id"));
				} while (c.moveToNext());
			}
		}
		c.close();
	}

	private void GetConfigDetails() {
		Cursor c = database.rawQuery(
				"select emp_email,emp_id,device_id from employee", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// emp_id is selected but not read; the last employee row supplies db_email and
					// db_device.
					db_email = c.getString(c.getColumnIndex("emp_email"));
					db_device = c.getString(c.getColumnIndex("device_id"));
				} while (c.moveToNext());
			}
		}
		c.close();
	}

	public void onGPRSchecking(){
	GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
	// Only the text of the status is checked: any status string containing Not counts as
	// disconnected.
	if (GPRSstatus.contains("Not")) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled. Yes opens the system settings screen and No goes to
		// MainScreen.
		builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Intent i = new Intent(getApplicationContext(), MainScreen.class);
		    			startActivity(i);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	} 
	}	
	
	
	protected void onResume() {
		
	super.onResume();
	onGPRSchecking();
	// onGPRSchecking has just set GPRSstatus, so this repeats its test. When disconnected, the
	// screen is not set up and the settings dialog stays showing.
	if (GPRSstatus.contains("Not")) {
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
		// setUpScreen is the only place the database is opened, so it is still null if the
		// activity never got past the connectivity check.
		if (database != null) database.close();
	}
}
