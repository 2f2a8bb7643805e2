/*
 * Lets a user add a note for the customer stored in the local Geologon database and send it to the
 * server. Each resume first checks connectivity through NetworkUtil. Only when online does
 * setUpScreen run: it reads the customer and employee rows, wires the buttons and date pickers,
 * and requests the note types, whose active entries fill the spinner. Listeners share state
 * through fields: the spinner sets nat_visit_id, the creation-date picker sets year, month and
 * day, which the follow-up picker compares against, and dateObj1 carries the last parsed date into
 * the save. A save posts a JSON note and, if the reply reports success, restarts this screen with
 * an empty form.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.os.StrictMode;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ListViewNotes extends Activity {
	EditText et_notes, et_dt1, et_dt2;
	Button savebutton, prvnote;
	Spinner notetype1, natureofvisit;
	String emailid,note, Crdate, notetype1String, Followdate,natureofvisitString, newDateStr, newDateStr1,resp,db_custid,
			db_empid,db_email,db_device,Custid,CustAdd,CustCity,db_custname,db_address,db_custcity,deviceid,GPRSstatus,Response;
	/**
	 * Starts as the text "null", not "0", so the save check accepts it until the spinner listener
	 * stores "0" for the placeholder or a real type id.
	 */
	public String nat_visit_id = "null";
	SQLiteDatabase database;
	/**
	 * year, month and day start as today and later hold the last picked creation date. The month
	 * is zero-based, as Calendar and DatePicker give it.
	 */
	private int year;
	private int month;
	/**
	 * The follow-up picker overwrites day1, month1 and year1 with the picked values and a
	 * zero-based month. The creation picker stores a one-based month in month1.
	 */
	private int day, day1, month1, year1;
	private static String url,url1;
	/**
	 * dateObj1 first holds today, parsed in setUpScreen, then the last follow-up date that parsed.
	 * The save click formats whatever it holds.
	 */
	Date dateObj, dateObj1 = null;
	String[] Arraydata1, Arraydata2, Arraydata3;
	ArrayList<String> Arraydata = new ArrayList<String>();
	ProgressDialog dialog = null;
	ArrayList<HashMap<String, String>> catagoryList;
	/**
	 * Set to 1 or 2 by onCreateDialog, matching the dialog id it last built.
	 */
	int cur = 0;
	int i,j,k,l,m,n,o,p,q,r,s,t,u;
	String str,result=null;
	/**
	 * Holds only the active note types, each with "id" and "name", in the same order as the
	 * spinner entries after the placeholder.
	 */
	ArrayList<HashMap<String, String>> notesTypeList = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Shared by both response handlers. Each onStart replaces it, and each onFinish dismisses
	 * whichever dialog it then holds.
	 */
	ProgressDialog progressDialog;
	String[] items;
	ListView listView;
	ImageView home, logout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. Views are wired in onResume, and only when the device is
		// online.
		setContentView(R.layout.listviewnotes);
		
	}

	/**
	 * Every call reloads the local rows, re-registers every listener and sends a new note-type
	 * request. The views it finds must exist in the listviewnotes layout.
	 */
	private void setUpScreen() {

		// Opened on the first online resume. The two reads below need it open and fill the db_
		// fields that the list row and the save payload use.
		if (database == null) database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetCustomerDetails();
		GetConfigDetails();

		// Allows disk and network work on the calling main thread without StrictMode flagging it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		final Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Must be set before GetNotesTypelist runs below, because the request reads this static
		// field.
		url = getText(R.string.baseurl) + "notestypelist";

		// The date is built without zero padding: day 5 of month index 2 gives "5-3-" and then the
		// year. The dd-MM-yyyy parser below still reads the short fields.
		String mCurrentdate = String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
		et_notes = (EditText) findViewById(R.id.et_notes);
		et_dt1 = (EditText) findViewById(R.id.et_dt1);
		et_dt2 = (EditText) findViewById(R.id.et_dt2);
		home = (ImageView)findViewById(R.id.imageView4);
		logout = (ImageView)findViewById(R.id.imageView5);
		

		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
		try {
			dateObj1 = curFormater.parse(mCurrentdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");

		

		// newDateStr holds today in yyyy-MM-dd form, and the creation field shows today in the
		// d-M-yyyy form that the pickers also use.
		newDateStr = postFormater.format(dateObj1);
		et_dt1.setText(mCurrentdate);
		
		// Opens MainScreen on top, without finishing this screen.
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
			}
		});
		
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						ListViewNotes.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(ListViewNotes.this,Logout.class);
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
				// Back-key and outside-touch cancelling are turned off after showing, so only Yes
				// or No closes the prompt.
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				
			}
		});

		savebutton = (Button) findViewById(R.id.imageView1);

		savebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Time today = new Time(Time.getCurrentTimezone());

				today.setToNow();
				
				// All three fields are read at click time. A later picker change only counts if it
				// happens before the next click.
				note = et_notes.getText().toString();
				Crdate = et_dt1.getText().toString();
				Followdate = et_dt2.getText().toString();
				SimpleDateFormat curFormater1 = new SimpleDateFormat("dd-MM-yyyy");
				try {
					// An empty or unparsable follow-up date throws here, and dateObj1 keeps its
					// earlier value. That value is today, parsed in setUpScreen(). The trailing space
					// the picker appends is ignored because parse reads only the leading date.
					dateObj1 = curFormater1.parse(Followdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				SimpleDateFormat postFormater1 = new SimpleDateFormat("yyyy-MM-dd");

				
				
				// A follow-up of "9-3-" plus a year and the picker's trailing space becomes that
				// year followed by "-03-09", which SaveNotes sends as followup_date.
				newDateStr1 = postFormater1.format(dateObj1);
			
				// The checks run in order: placeholder type first, then an empty creation date.
				// Any other type value, including the initial "null", reaches SaveNotes.
				if (nat_visit_id.equals("0")) {
					Toast.makeText(getApplicationContext(),
							"Select Notes Type",
							Toast.LENGTH_LONG).show();

				} else if (Crdate.equals("")) {

					Toast.makeText(getApplicationContext(),
							"Plese Creation Date", 6000).show();

				}

				else {
					

					SaveNotes();

					
				}

			}
		});

		// The spinner must be found before the request is sent, because the response handler sets
		// its adapter.
		natureofvisit = (Spinner) this.findViewById(R.id.natureofvisit);
		catagoryList = new ArrayList<HashMap<String, String>>();
		GetNotesTypelist();
		final ImageView datePickerButton = (ImageView) findViewById(R.id.datepickerbutton);
		datePickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog caches each dialog by id, so onCreateDialog builds each picker only
				// once. Later changes to year, month and day do not reset the date a cached picker
				// shows.
				showDialog(1);
			}
		});

		final ImageView datepickerbutton1 = (ImageView) findViewById(R.id.imageView3);
		datepickerbutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
		natureofvisit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The placeholder is recognised by its text, so a note type whose name contains
				// "Select Notes Type" would also map to "0".
				if (natureofvisit.getItemAtPosition(position).toString()
						.contains("Select Notes Type")) {

					nat_visit_id = "0";
				} else {

					// Spinner index 0 is the placeholder, so spinner entry k+1 maps to notesTypeList
					// entry k.
					nat_visit_id = notesTypeList.get(position - 1).get("id");

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		listView = (ListView) findViewById(R.id.list);
		// The single list row shows the fields read by GetCustomerDetails. A field that was never
		// filled shows as "null".
		items = new String[] { "Customer Name" +" "+":"+" "+ db_custname + "\n" +"Address" +"     "+":"+" "+ db_address + "\n"+"City" + "             "+":"+" "+ db_custcity + "\n"};
				
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_1,
				android.R.id.text1, items);


		// Assign adapter to ListView
		listView.setAdapter(adapter);

	}

	/**
	 * Posts with empty params to the notes type list URL. The result only reaches the spinner
	 * through notesTypeResponseHandler.
	 */
	private void GetNotesTypelist() {
		try {
			// A new client replaces the field each time, so each resume sends its request on a
			// fresh client.
			client = new AsyncHttpClient();
			
			client.addHeader("Content-Type", "application/json");

			RequestParams user_jsonstring = new RequestParams();

			client.post(url, user_jsonstring, notesTypeResponseHandler());
			
		} catch (Exception ex) {
			System.err.println("Error in adding  values:" + ex.toString());
		}
	}

	/**
	 * onSuccess parses a JSON array of objects with "desc", "id" and "status" keys and rebuilds
	 * both the spinner entries and notesTypeList from it.
	 */
	private ResponseHandlerInterface notesTypeResponseHandler() {

		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(ListViewNotes.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				Toast.makeText(ListViewNotes.this, "Connection failed  try again", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				String response= new String (respon);
				ArrayList<String> notesTypeNames = new ArrayList<String>();
				
				
				// The placeholder takes spinner index 0, which gives the one-position offset that
				// the selection listener relies on.
				notesTypeNames.add("Select Notes Type");
				String notecode, notedesc, natvisit;
				try {
					JSONArray jArray = new JSONArray(response);
					// Clearing first keeps repeated resumes from duplicating types. The spinner's
					// own list is always new.
					notesTypeList.clear();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						map = new HashMap<String, String>();
						// A missing key throws JSONException and ends the loop. Types already
						// added stay in notesTypeList, and the spinner keeps its old adapter.
						notedesc = json.getString("desc");
						notecode = json.getString("id");
						natvisit = json.getString("status");
						
						// only active note types are offered
						if (natvisit.equals("Yes")){
							notesTypeNames.add(notedesc);
							map.put("id",notecode);
							map.put("name", notedesc);
							// notesTypeNames and notesTypeList grow together, which keeps the one-position
							// offset between them.
							notesTypeList.add(map);
						}
						
					}
					ArrayAdapter<String> natureAdapter = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.spinner_row, notesTypeNames);
					natureofvisit.setAdapter(natureAdapter);
                    
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * The body carries notes, notes_type, followup_date, empid and cust_id. The ids come from the
	 * db_ fields that setUpScreen loaded. followup_date is newDateStr1 from the save click, so the
	 * branch below changes only the Followdate field.
	 */
	protected void SaveNotes() {
		if (Followdate.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Followdate = df.format(new Date());

		}
		url1 = getText(R.string.baseurl) + "addnotes";
		JSONObject user_jsonstring = new JSONObject();
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {

			user_jsonstring.put("notes", note);
			user_jsonstring.put("notes_type", nat_visit_id);
			user_jsonstring.put("followup_date",newDateStr1);
			user_jsonstring.put("empid",db_empid);
			user_jsonstring.put("cust_id",db_custid);

			// The JSON text is sent encoded as UTF-8, which matches the application/json content
			// type given to post.
			entity = new StringEntity(user_jsonstring.toString(), "UTF-8");

		} catch (JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}

		// Uses the local client, not the field that GetNotesTypelist replaces.
		client.post(this, url1, entity, "application/json",
				saveResponseHandler());
	}

	/**
	 * Success needs a reply whose "Message" string contains "Successfully". Any other reply,
	 * including one that does not parse, shows the failure toast.
	 */
	private ResponseHandlerInterface saveResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(ListViewNotes.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				Toast.makeText(ListViewNotes.this, "Connection failed  try again ",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				String response= new String (respon);

				if (response != null) {

					JSONObject json;

					try {

						json = new JSONObject(response);

						// resp is a field. If parsing fails, it is cleared, so the save counts as
						// failed.
						resp = json.getString("Message");

					} catch (Exception e) {
						resp = null;
					}

					// The check is case-sensitive and matches anywhere in the message.
					if (resp != null && resp.contains("Successfully")) {

						AlertDialog alertDialog = new AlertDialog.Builder(
								ListViewNotes.this).create();
						alertDialog.setTitle(getText(R.string.app_name));
						alertDialog.setMessage("Notes Added Sucessfully");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.cancel();

										 // A new instance of this screen starts before this one
										 // finishes, so the form comes back empty and the
										 // connectivity check and setup run again on its resume.
										 Intent intent = new Intent(
										 getApplicationContext(),
										 ListViewNotes.class);
										 startActivity(intent);
										 finish();

									}
								});
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.show();

					} else {
						Toast.makeText(ListViewNotes.this,
								"Failed to Update Record", Toast.LENGTH_SHORT)
								.show();
						System.out.println("Connection Error");

					}

				}

			}

		};

	}

	/**
	 * Id 1 builds the creation-date picker, id 2 the follow-up picker, and any other id gets null.
	 * Both start at the current year, month and day.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog;
		switch (id) {
		case 1:
			cur = 1;
			// open datepicker dialog.

			// set date picker for current date

			// add pickerListener listener to date picker

			dialog = new DatePickerDialog(this, datePickerListener, year, month,
					day);
			// The creation date cannot be later than the current moment.
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			return dialog;
		case 2:
			cur = 2;
			// open datepicker dialog.

			// set date picker for current date

			// add pickerListener listener to date picker

			dialog = new DatePickerDialog(this, datePickerListener2, year,
					month, day);
			return dialog;
		default:
			break;
		}
		return null;

	}

	/**
	 * Stores the picked creation date in year, month and day. It writes the field as day,
	 * one-based month and year with a trailing space: day 9 of month index 2 shows "9-3-" and then
	 * the year with the space.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;

			month = selectedMonth;

			day = selectedDay;

			year1 = year;
			month1 = month + 1;
			day1 = day;

			et_dt1.setText(new StringBuilder().append(day).append("-")
					.append(month + 1).append("-").append(year).append(" "));

		}
	};
	
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			String mselectdate = et_dt1.getText().toString();

			// Text of two characters or fewer, including an empty field, counts as no creation
			// date, and the picked follow-up date is discarded.
			if (mselectdate.length() <= 2) {
				Toast.makeText(getApplicationContext(),
						"Select Creation Date", Toast.LENGTH_LONG).show();
			} else {
				year1 = selectedYear;

				month1 = selectedMonth;

				day1 = selectedDay;

				// Both calendars keep the current time of day and cl is made first, so picking the
				// same day as the creation date gives cl at or before c2. Only a later day passes.
				Calendar cl = Calendar.getInstance();
				cl.set(year1, month1, day1);
				Calendar c2 = Calendar.getInstance();
				c2.set(year, month, day);

				boolean isAfter = cl.after(c2);
				if (isAfter == true) {
					et_dt2.setText(new StringBuilder().append(day1).append("-")
							.append(month1 + 1).append("-").append(year1)
							.append(" "));
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Followup Date Should be Greater than Selected Date ",
							6000).show();
					// A rejected pick clears the field. The save then fails to parse it, and
					// dateObj1 keeps its earlier value.
					et_dt2.setText("");
				}

			}
		}
	};

	
/**
 * Each row overwrites the same fields, so with several customer rows the last one wins. An empty
 * table leaves the fields as they were.
 */
private void GetCustomerDetails(){
		
		
		String q=" select * from customer";

		Cursor c = database.rawQuery(q, null);
		if (c != null && c.moveToFirst()) {
			do {
				
				db_custid = c.getString(c.getColumnIndex("cust_id"));
				db_custname = c.getString(c.getColumnIndex("cust_name"));
				db_custcity = c.getString(c.getColumnIndex("cust_city"));
				db_address = c.getString(c.getColumnIndex("address1"));
				
				
			}

			while (c.moveToNext());
		}
		c.close();
	}
	
	/**
	 * As with customers, the last employee row wins. db_empid from here becomes the empid in the
	 * saved note.
	 */
	private void GetConfigDetails(){
		
		
		String q=" select emp_email,device_id,emp_id from employee";

		Cursor c = database.rawQuery(q, null);
		if (c != null && c.moveToFirst()) {
			do {
				
				db_email = c.getString(c.getColumnIndex("emp_email"));
				db_device = c.getString(c.getColumnIndex("device_id"));
				db_empid = c.getString(c.getColumnIndex("emp_id"));
				
				
			}

			while (c.moveToNext());
		}
		c.close();
	}

	
	/**
	 * The status string comes from NetworkUtil, and any text containing "Not" counts as offline.
	 * Yes opens the system settings. No opens MainScreen. The prompt cannot be cancelled.
	 */
	public void onGPRSchecking() {

				GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
		
		if (GPRSstatus.contains("Not")) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPRS seems to be disabled, Do you want enable it")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									Intent i = new Intent(getApplicationContext(),MainScreen.class);
									startActivity(i);
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
			
		}
		
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call sets GPRSstatus, which the check below reads.
		onGPRSchecking();
		// Setup runs only when online. Offline, the views get no listeners and the fields stay
		// unset. setUpScreen() runs on every resume, so listeners and the type request are set up
		// again each time.
		if(GPRSstatus.contains("Not")){
			System.err.println(GPRSstatus);
		}else{
			setUpScreen();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is opened only by setUpScreen, so a screen that never went online has
		// nothing to close.
		if (database != null) database.close();
	}
}
