/*
 * Collects a free-text check-in note and an optional follow-up date, then posts them as JSON to
 * the server's addcheckinnotes endpoint with the employee id from the local employee table and the
 * device's current GPS position. onCreate opens the local database, seeds the date picker with
 * today, loads the employee record and wires the buttons. The add button validates the note and
 * calls PosttoServer, whose response handler shows the server's message and then moves to the
 * customer check-in list. The date picker writes its choice into the follow-up field as
 * yyyy-MM-dd, and that text is sent unchanged.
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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Addcheckinnotes_no_customer extends Activity implements android.view.View.OnClickListener{

	EditText enotes,efdate,email;
	ImageView edate;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_PICKER_ID = 1111; 
	/**
	 * Date the picker opens on; onCreate sets it to today and each pick overwrites it.
	 */
	private int year;
	private int month;
	private int day;	
	String mnotes,mfdate,sdate;
	Button badddsr,bcancel;
	/**
	 * mcid is never reassigned in this class, so cust_id is always posted as "0"; GetConfigDetails
	 * fills db_emp_id and db_email.
	 */
	String db_emp_id,db_email,mcid="0",GPRSstatus;	
	ProgressDialog progressDialog;
	SQLiteDatabase database;
	Customer customer;
	GPSTracker gps;
	double latitude1,longitude1;
	ImageView home,logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcheckinnotesnocustomer);
		home = (ImageView) findViewById(R.id.imageView4);
		logout = (ImageView) findViewById(R.id.imageView3);
		// Must be opened before GetConfigDetails, which queries through this handle.
		database = openOrCreateDatabase("Geologon", SQLiteDatabase.OPEN_READWRITE, null);
		/*Here what we are doing is for getting to today date*/
		final Calendar c = Calendar.getInstance(); 
		year = c.get(Calendar.YEAR);  
		month = c.get(Calendar.MONTH);  
		day = c.get(Calendar.DAY_OF_MONTH);

		// Fills db_emp_id, which PosttoServer later sends as empid.
		GetConfigDetails();
		enotes=(EditText)findViewById(R.id.enotes);
		efdate=(EditText)findViewById(R.id.efdate);	
		badddsr=(Button)findViewById(R.id.badddsr);
		bcancel=(Button)findViewById(R.id.bcancel);
		edate=(ImageView)findViewById(R.id.datepickerbutton);
		badddsr.setOnClickListener(this);
		bcancel.setOnClickListener(this);
		edate.setOnClickListener(this);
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
				// Back presses and outside touches are turned off after the dialog is shown, so
				// only Yes (which starts Logout) or No closes it.
				AlertDialog alertDialog = new AlertDialog.Builder(Addcheckinnotes_no_customer.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						Intent intent = new Intent(getApplicationContext(),Logout.class);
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
	/* Here What we are doing is getting config data details which we need like Employee Id and Employee Email */
	private void GetConfigDetails() {
		String sql="select * from employee";
		Cursor c=database.rawQuery(sql, null);
		if(c!=null){
			// Every row is visited and each one overwrites the fields, so with several employee
			// rows the last one read wins; with no rows the fields stay null.
			if(c.moveToFirst())
			{                 
				do{
					db_emp_id=c.getString(c.getColumnIndex("emp_id"));	
					db_email=c.getString(c.getColumnIndex("emp_email"));

				}while(c.moveToNext());  

			}
		}
		c.close();	
	}
	@Override
	public void onClick(View view)
	{

		if(view == badddsr){		
			mnotes = enotes.getText().toString();
			mfdate = efdate.getText().toString();
			// Only the note is checked: fewer than two characters is rejected with a toast, while
			// the follow-up date may be empty and is posted as typed.
			if(mnotes.length()<2)
			{	
				Toast toast = Toast.makeText(getApplicationContext(),"Enater Valid data" ,Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{			
				PosttoServer();
			}

		}
		if(view==bcancel){		
			onBackPressed();

		} 
		if(view==edate){
			// The first call builds the dialog through onCreateDialog; later calls reuse that
			// dialog.
			showDialog(DATE_PICKER_ID);

		}

	}
	@SuppressWarnings("deprecation")
	private void PosttoServer()
	{
		try
		{
			//connection method
			gps=new GPSTracker(this);
			// Position is read at the moment of posting and sent as the numeric lat and lon
			// fields.
			latitude1= gps.getLatitude();
			longitude1= gps.getLongitude();

			JSONObject jsonParams;
			AsyncHttpClient client;
			client = new AsyncHttpClient();	
			client.addHeader("Content-Type","application/json"); 
			jsonParams = new JSONObject();		
			jsonParams.put("empid", db_emp_id); 
			jsonParams.put("cust_id", mcid); 
			jsonParams.put("notes", mnotes);
			jsonParams.put("followup_date",mfdate);
			jsonParams.put("lat", latitude1);
			jsonParams.put("lon", longitude1);
			StringEntity entity;

			entity = new StringEntity(jsonParams.toString(), "UTF-8");
			// The endpoint is the base URL string resource with addcheckinnotes appended; the
			// "Add" tag selects the success branch of the handler.
			client.post(this,getText(R.string.baseurl)+"addcheckinnotes",entity,"application/json",getResponseHandler("Add"));	

		}
		catch (Exception e) {
			// Any failure while building or sending the request is only printed to stderr, so the
			// user sees no message.
			System.err.println("Error in inserting"+e.toString());
		}
	}
	private ResponseHandlerInterface getResponseHandler(final String connectionfor)
	{
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// onStart and onFinish bracket the request, so the progress dialog is dismissed
				// after both success and failure.
				progressDialog =ProgressDialog.show(Addcheckinnotes_no_customer.this, "In progress", "Please wait");
			};
			@Override
			public void onFinish() {
				progressDialog.dismiss();	
			};
			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				if (connectionfor.contains("Add")) {
					String response = new String(respon);  	
					try {
						JSONObject json = new JSONObject(response);
						// If the body is not JSON with a Message string, response keeps the raw
						// body text and that is shown instead.
						response = json.getString("Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AlertDialog alertDialog = new AlertDialog.Builder(Addcheckinnotes_no_customer.this).create();
					alertDialog.setIcon(R.drawable.tick4);
					alertDialog.setTitle(getString(R.string.info));
					alertDialog.setMessage(response);
					alertDialog.setButton("OK",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							// OK is the only button and the dialog cannot be cancelled, so the
							// user always moves on to the customer check-in list.
							Intent intent = new Intent(getApplicationContext(),CheckinCustomerList.class);
							startActivity(intent);

						}
					});
					alertDialog.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);				

				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Non-2xx statuses and network errors both end here with a short toast; the note
				// field keeps its text for another try.
				Toast toast = Toast.makeText(getApplicationContext(),"connection faild" ,Toast.LENGTH_SHORT);
				toast.show();
			}

		};
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {  
		case DATE_PICKER_ID:  
			return new DatePickerDialog(this, pickerListener, year, month,day);   
		} 
		// Ids other than DATE_PICKER_ID get no dialog.
		return null;
	}
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() 
	{
		//when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
		{	
			year  = selectedYear;
			month = selectedMonth;  
			day   = selectedDay;

			// DatePicker months start at 0, so one is added before padding; for example, month
			// index 2 and day 5 become "03" and "05", giving year-03-05 in the field.
			month=month+1;
			NumberFormat formatter = new DecimalFormat("00"); 
			String mday = formatter.format(day);
			String mmonth=formatter.format(month);
			efdate.setText( new StringBuilder().append(year).append("-").append(mmonth).append("-").append(mday));	
		}
	};  		
}
