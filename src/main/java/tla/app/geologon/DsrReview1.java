/*
 * Shows the daily sales reports (DSRs) that the logged-in employee created on a chosen date. Each
 * onResume first checks connectivity, and only when connected does it run setUpScreen. setUpScreen
 * reads the employee id from the local "Geologon" database, takes the date from the launching
 * intent and wires the home and logout icons. It then posts both values to the server, and
 * dsrResponseHandler draws one card per returned report into mainLayout. The fields db_empid,
 * dsrDate and url1 must be set before GetDsrfromServer runs, because the request reads them.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DsrReview1 extends Activity {

	ImageView home, logout;
	String dsrDate,dsrnotes;
	Button imageView1;
	String emp_id, Device;
	LinearLayout mainLayout = null;
	ArrayList<String> Arraydata = new ArrayList<String>();
	ArrayList<String> data = new ArrayList<String>();
	/**
	 * The margins are 5-pixel padding values applied to each report card and to the spacer that
	 * follows it; i is not read by the code shown.
	 */
	int i = 1, leftMargin = 5, topMargin = 5, rightMargin = 5,
			bottomMargin = 5;

	ProgressDialog dialog = null;
	ArrayAdapter<String> adapter;
	String[] Arraydata2;
	/**
	 * Holds one map per received report, keyed "notesid" with the server's dsr_id, in the same
	 * order as the cards on screen; it is cleared at the start of each successful load.
	 */
	ArrayList<HashMap<String, String>> dsr_preview = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> dsrreport = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map;
	/**
	 * Filled by GetConfigDetails from the employee table; db_empid is the only one of these sent
	 * in the request here.
	 */
	String db_email, db_device, db_status, db_empid, db_pass, url1,
			dsr_nature, dsr_notetype;
	SQLiteDatabase database;
	String final_Nature_Visit, final_Notes_Code, GPRSstatus, deviceid, cust_name,
			final_note, final_followUp, final_dsr, follow, dsr_creationdate1,
			startdate, final_CustomerId, emailid, email;
	Time today;
	/**
	 * Reused for every report's created date; it is set to null when parsing fails, so that entry
	 * shows "--" instead of reusing the previous report's date.
	 */
	Date dateObj;
	ProgressDialog progressDialog;
	String Response;
	Date dateObj1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the listeners and the request are set up in setUpScreen,
		// which onResume calls once a connection is reported.
		setContentView(R.layout.dsrreview);

	}

	private void setUpScreen() {

		mainLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// The local database must be open before GetConfigDetails queries it, and GetConfigDetails
		// must run before GetDsrfromServer, which sends db_empid.
		if (database == null) database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetConfigDetails();
		today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// The date arrives as the "myExtra" string and is sent unchanged as created_date, so its
		// format is whatever the caller passes.
		dsrDate = getIntent().getStringExtra("myExtra");
		url1 = getText(R.string.baseurl) + "getdsrbyempanddate";
		home = (ImageView) findViewById(R.id.home);
		logout = (ImageView) findViewById(R.id.logout);
		// Navigate to Home Screen
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(DsrReview1.this.getApplicationContext(),
						MainScreen.class);
				startActivity(i);

			}
		});
		// Logout
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						DsrReview1.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));

				// Yes opens the Logout activity; No only cancels the dialog.
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										DsrReview1.this,
										Logout.class);
								startActivity(intent);
							}
						});

				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				alertDialog.show();
				// Back and outside touches are disabled, so the dialog closes only through its two
				// buttons.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);

			}
		});

		// Runs last, after db_empid, dsrDate and url1 have been set. Because onResume calls
		// setUpScreen each time, every return to this screen sends a fresh request.
		GetDsrfromServer();
	}

	// preview the created DSR

	private void GetDsrfromServer() {
		// Builds the body {"empid": db_empid, "created_date": dsrDate}. The reply is handled
		// asynchronously by dsrResponseHandler, so this method returns before any card is drawn.
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {
			jsonParams.put("empid", db_empid);
			jsonParams.put("created_date", dsrDate);

			entity = new StringEntity(jsonParams.toString());

		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}
		client.post(this, url1, entity, "application/json",
				dsrResponseHandler());

	}

	/**
	 * The library calls onStart before the request and onFinish after either onSuccess or
	 * onFailure. The shared progressDialog field is therefore shown and dismissed once per
	 * request.
	 */
	private ResponseHandlerInterface dsrResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(DsrReview1.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the previous cards stay on screen, and the user can retry only by
				// leaving and resuming the activity.
				Toast.makeText(DsrReview1.this,
						"Connection failed  try again", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				String response = new String(respon);
				// Each load replaces the cards and ids of the previous one.
				dsr_preview.clear();
				mainLayout.removeAllViews();
				try {
					// A reply of four characters or fewer is treated as "no reports". For example,
					// "[]" (2 characters) or "null" (4 characters) shows the info dialog, whose OK
					// button goes to MainScreen.
					if (response.length() <= 4) {

						AlertDialog alertDialog = new AlertDialog.Builder(
								DsrReview1.this).create();
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.setTitle(getString(R.string.info));
						alertDialog.setMessage(getText(R.string.DSR));
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent intent = new Intent(

										DsrReview1.this,
												MainScreen.class);
										startActivity(intent);

									}
								});
						alertDialog.show();
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);

					} else {
						// Every element must carry created_date, cust_name, notes, dsrvalue,
						// notes_type_desc, nature_of_visit_desc, followup_date and dsr_id. A
						// missing key makes getString throw, which ends the loop and leaves the
						// cards already built on screen.
						JSONArray jArray = new JSONArray(response);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json = jArray.getJSONObject(i);
							map = new HashMap<String, String>();
							// Serial numbers are 1-based, so element 0 shows "Sl.No.: 1".
							String Sno = String.valueOf(i + 1);
							String dsr_creationdate = json
									.getString("created_date");
							// The server date may carry a time after "T"; only the part before it
							// is kept so the yyyy-MM-dd parse matches. For example
							// "yyyy-MM-ddThh:mm:ss" keeps "yyyy-MM-dd" and is then shown as
							// dd-MM-yyyy, or as "--" when it does not parse.
							if (dsr_creationdate.contains("T")) {
								String spl[] = dsr_creationdate.split("T");
								dsr_creationdate = spl[0];
							}
							SimpleDateFormat curFormater = new SimpleDateFormat(
									"yyyy-MM-dd");

							try {
								dateObj = curFormater.parse(dsr_creationdate);
							} catch (ParseException e) {
								e.printStackTrace();
								dateObj = null;
							}
							SimpleDateFormat postFormater = new SimpleDateFormat(
									"dd-MM-yyyy");

							String newDateStr = dateObj == null ? "--" : postFormater.format(dateObj);
							String dsr_customername = json
									.getString("cust_name");

							String dsr_Notes = json.getString("notes");
							// Empty notes and empty notes types are shown as "--"; the customer
							// name, nature of visit and DSR value are shown exactly as received.
							if(dsr_Notes.equals("")){
								dsr_Notes = "--";
							}
							
							String DsrValues = json.getString("dsrvalue");
							String dsr_notetype = json.getString("notes_type_desc");
							if(dsr_notetype.equals("")){
								dsr_notetype = "--";
							}
							String dsr_nature = json
									.getString("nature_of_visit_desc");

							String dsr_followdate = json
									.getString("followup_date");
							// The follow-up date is trimmed and reformatted the same way as the
							// created date, and shows "--" when it does not parse.
							if (dsr_followdate.contains("T")) {
								String spl[] = dsr_followdate.split("T");
								dsr_followdate = spl[0];
							}
							SimpleDateFormat curFormater1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							
							try {
								dateObj1 = curFormater1.parse(dsr_followdate);
							} catch (ParseException e) {
								e.printStackTrace();
								dateObj1 = null;
							}
							SimpleDateFormat postFormater1 = new SimpleDateFormat(
									"dd-MM-yyyy");

							String newDateStr1 = dateObj1 == null ? "--" : postFormater1.format(dateObj1);
							String dsr_notesid = json.getString("dsr_id");
							map.put("notesid",dsr_notesid);
							dsr_preview.add(map);
							
							LinearLayout linerlayoutobj = new LinearLayout(
									DsrReview1.this);
							linerlayoutobj.setOrientation(LinearLayout.VERTICAL);
							
							// Each report adds two children to mainLayout: the card itself and
							// then an empty AbsoluteLayout that spaces it from the next card.
							mainLayout.addView(linerlayoutobj);
							AbsoluteLayout la = new AbsoluteLayout(
									DsrReview1.this);
							la.setPadding(leftMargin, 5, topMargin, 5);
							mainLayout.addView(la);
							linerlayoutobj
									.setBackgroundResource(R.drawable.backgroundpalegoldenrod);
							
							linerlayoutobj.setPadding(6, topMargin,
									5, bottomMargin);
							
							// Line
							ImageView imline = new ImageView(DsrReview1.this);
							Bitmap bmline = BitmapFactory.decodeResource(
									getResources(), R.drawable.line1);
							imline.setImageBitmap(bmline);
							
							
							// Sl.no
							TextView sno = new TextView(DsrReview1.this);
							sno.setText("Sl.No.: " + Sno);
							sno.setPadding(5, 0, 0, 0);
							sno.setTextSize(17);
							sno.setTextColor(Color.BLACK);
							
							// Customer name
							TextView customer_name = new TextView(
									DsrReview1.this);
							customer_name
									.setText("Customer Name: " + dsr_customername);
							customer_name.setPadding(5, 0, 0, 0);
							customer_name.setTextSize(17);
							customer_name.setTextColor(Color.BLACK);
							
							// Notes type
							TextView note_type = new TextView(DsrReview1.this);
							note_type.setText("Notes Type : " + dsr_notetype);
							note_type.setPadding(5, 0, 0, 0);
							note_type.setTextSize(17);
							note_type.setTextColor(Color.BLACK);
							
							// The order of these addView calls sets the card's display order:
							// serial number, customer, notes type, DSR date, follow-up date,
							// notes, nature of visit and DSR value.
							linerlayoutobj.addView(sno);
							linerlayoutobj.addView(customer_name);
							linerlayoutobj.addView(note_type);

							// DSR date
							TextView dsr_date = new TextView(DsrReview1.this);
							dsr_date.setText("DSR Date: " + newDateStr);
							dsr_date.setPadding(5, 0, 0, 0);
							dsr_date.setTextSize(17);
							dsr_date.setTextColor(Color.BLACK);

							// Follow up date
							TextView folloeup_date = new TextView(
									DsrReview1.this);
							folloeup_date.setText("Follow Up Date: "
									+ newDateStr1);
							folloeup_date.setPadding(5, 0, 0, 0);
							folloeup_date.setTextSize(17);
							folloeup_date.setTextColor(Color.BLACK);

							linerlayoutobj.addView(dsr_date);
							linerlayoutobj.addView(folloeup_date);

							
							
							// Notes
							TextView notes = new TextView(DsrReview1.this);
							notes.setText("Notes : " + dsr_Notes);
							notes.setPadding(5, 0, 0, 0);
							notes.setTextSize(17);
							notes.setTextColor(Color.BLACK);
							
							// Nature of visit
							TextView nature_visit = new TextView(
									DsrReview1.this);
							nature_visit.setText("Nature of visit : "
									+ dsr_nature);
							nature_visit.setPadding(5, 0, 0, 0);
							nature_visit.setTextSize(17);
							nature_visit.setTextColor(Color.BLACK);
							
							//Dsr Value
							   TextView dsrvalue = new TextView(
										DsrReview1.this);
							   dsrvalue.setText("Dsr Value : "
										+ DsrValues);
							   dsrvalue.setPadding(5, 0, 0, 0);
							   dsrvalue.setTextSize(17);
							   dsrvalue.setTextColor(Color.BLACK);
							

							linerlayoutobj.addView(notes);
							linerlayoutobj.addView(nature_visit);
							linerlayoutobj.addView(dsrvalue);
							

							
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

	}

	/**
	 * Reads every employee row, but each pass overwrites the fields, so the last row's values are
	 * the ones kept. With zero rows the fields keep their earlier values, which are null on the
	 * first run.
	 */
	private void GetConfigDetails() {
		Cursor c = database.rawQuery(
				"select emp_email,device_id,emp_id from employee", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					db_email = c.getString(c.getColumnIndex("emp_email"));
					db_device = c.getString(c.getColumnIndex("device_id"));
					db_empid = c.getString(c.getColumnIndex("emp_id"));
				} while (c.moveToNext());
			}
		}
		c.close();
	}

	/**
	 * Stores the status string in GPRSstatus for onResume to test. When it contains "Not", a
	 * dialog offers the system settings (Yes) or a return to MainScreen (No).
	 */
	public void onGPRSchecking() {
		GPRSstatus = NetworkUtil
				.getConnectivityStatusString(getApplicationContext());
		if (GPRSstatus.contains("Not")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPRS seems to be disabled, Do you want enable it")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
									startActivity(new Intent(Settings.ACTION_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									Intent i = new Intent(
											
											DsrReview1.this.getApplicationContext(),
											MainScreen.class);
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
		// To check if there is any connection
		onGPRSchecking();
		// Tests the value that onGPRSchecking just stored. Returning from the settings screen
		// triggers onResume again, so the check and the load repeat.
		if (GPRSstatus.contains("Not")) {
			System.err.println(GPRSstatus);
		} else {
			setUpScreen();
		}
	}

	@Override
	public void onBackPressed() {

		// Back opens the Dsr activity rather than simply closing this screen; finish is not called
		// here.
		Intent i = new Intent(getApplicationContext(), Dsr.class);
		startActivity(i);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is opened only in setUpScreen, so it is still null if no connection was
		// ever reported.
		if (database != null) database.close();
	}
}
