/*
 * Collects a leave request from two date pickers and a reason field and posts it with the employee
 * id read from the local Geologon database. The dates use the showDialog/onCreateDialog mechanism,
 * where each dialog id is tied to a listener that writes a formatted date into its field. Save
 * checks the three fields in order and calls PosttoServer only when none is empty. The response
 * handler shows a progress dialog from start to finish and treats any reply containing
 * "Successfully" as success.
 */
package tla.app.geologon;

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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

/**
 * Leave request: from date, to date and reason, posted to addleave.
 */
public class Leave extends Activity {
	EditText fromdate, todate, reason;
	Button save;
	ImageView home, logout;
	/**
	 * These hold today's date, set once in onCreate, and are the starting date of both pickers;
	 * month is zero-based as Calendar gives it.
	 */
	private int year, month, day;
	/**
	 * Opened in onCreate and read only by GetConfigDetails.
	 */
	SQLiteDatabase database;
	/**
	 * db_emp_id stays null when the employee table has no rows.
	 */
	String db_emp_id, mfromdate, mtodate, mreason;
	ProgressDialog progressDialog;
	/**
	 * These ids go to showDialog and are switched on in onCreateDialog. The activity creates each
	 * dialog once per id and then reuses it.
	 */
	static final int FROM_DATE_DIALOG_ID = 1;
	static final int TO_DATE_DIALOG_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);
		// The database must be open before GetConfigDetails queries it.
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetConfigDetails();
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		fromdate = (EditText) findViewById(R.id.fromdate);
		todate = (EditText) findViewById(R.id.todate);
		reason = (EditText) findViewById(R.id.reason);
		save = (Button) findViewById(R.id.save);
		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);

		// This starts MainScreen without finishing this screen.
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(Leave.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Leave.this, Logout.class);
						startActivity(intent);
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
				// With cancel turned off, only Yes or No closes the confirmation.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});

		ImageView fromDateButton = (ImageView) findViewById(R.id.datepickerbutton);
		fromDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(FROM_DATE_DIALOG_ID);
			}
		});
		ImageView toDateButton = (ImageView) findViewById(R.id.datepickerbutton1);
		toDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TO_DATE_DIALOG_ID);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input is trimmed, so a field of spaces counts as empty. The first empty field in
				// the order from, to, reason is the one reported.
				mfromdate = fromdate.getText().toString().trim();
				mtodate = todate.getText().toString().trim();
				mreason = reason.getText().toString().trim();
				if (mfromdate.length() == 0) {
					Toast.makeText(getApplicationContext(), "Select From Date", Toast.LENGTH_LONG).show();
				} else if (mtodate.length() == 0) {
					Toast.makeText(getApplicationContext(), "Select To Date", Toast.LENGTH_LONG).show();
				} else if (mreason.length() == 0) {
					Toast.makeText(getApplicationContext(), "Enter Reason", Toast.LENGTH_LONG).show();
				} else {
					PosttoServer();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id returns null.
		DatePickerDialog dialog = null;
		switch (id) {
		case FROM_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, fromDateListener, year, month, day);
			break;
		case TO_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, toDateListener, year, month, day);
			break;
		}
		return dialog;
	}

	// Dates are shown and sent as yyyy-MM-dd; the picker's month is zero-based.
	private String FormatDate(int selectedYear, int selectedMonth, int selectedDay) {
		// "00" pads to two digits: month index 0 with day 9 gives "01" and "09".
		NumberFormat formatter = new DecimalFormat("00");
		return selectedYear + "-" + formatter.format(selectedMonth + 1) + "-" + formatter.format(selectedDay);
	}

	/**
	 * Field initialisers run before onCreate, so both listeners exist before any picker can open.
	 */
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			fromdate.setText(FormatDate(selectedYear, selectedMonth, selectedDay));
		}
	};

	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			todate.setText(FormatDate(selectedYear, selectedMonth, selectedDay));
		}
	};

	private void PosttoServer() {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("empid", db_emp_id);
			jsonParams.put("from_date", mfromdate);
			jsonParams.put("to_date", mtodate);
			jsonParams.put("reason", mreason);
			// The body is encoded as UTF-8 so that reasons with non-ASCII text survive.
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			client.post(Leave.this, getText(R.string.baseurl) + "addleave", entity,
					"application/json", getResponseHandler());
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	private ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// onStart runs before the request, and onFinish runs after either success or
				// failure, so the dialog is always dismissed.
				progressDialog = ProgressDialog.show(Leave.this, "In progress", "Please wait");
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				// Success is judged by this substring in the body, not by the status code.
				if (response.contains("Successfully")) {
					AlertDialog alertDialog = new AlertDialog.Builder(Leave.this).create();
					alertDialog.setIcon(R.drawable.tick4);
					alertDialog.setTitle(getString(R.string.information));
					alertDialog.setMessage("Leave added Successfully");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK opens MainScreen and leaves this screen in place.
							Intent intent = new Intent(getApplicationContext(), MainScreen.class);
							startActivity(intent);
						}
					});
					alertDialog.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
				} else {
					Toast.makeText(getApplicationContext(), "Failed to add Leave", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// This also covers replies whose status is not 2xx.
				Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_LONG).show();
			}
		};
	}

	private void GetConfigDetails() {
		Cursor c = database.rawQuery("select emp_id from employee", null);
		if (c != null) {
			// The loop keeps the emp_id of the last row.
			if (c.moveToFirst()) {
				do {
					db_emp_id = c.getString(c.getColumnIndex("emp_id"));
				} while (c.moveToNext());
			}
			c.close();
		}
	}
}
