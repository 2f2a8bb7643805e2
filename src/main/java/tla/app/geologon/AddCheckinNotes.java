/*
 * Collects a short note and a follow-up date for one customer, then sends them as JSON to the
 * server together with a latitude and longitude read from GPSTracker. onCreate opens the local
 * "Geologon" database, reads the employee id from it and takes the customer id from the launching
 * intent, keeping both in fields that PosttoServer later puts in the request body. The add button
 * checks the note and posts it. The response handler shows a progress dialog during the call, then
 * shows the server's message and goes to the customer list. The date icon opens a date picker
 * whose listener writes the chosen date into the follow-up field.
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
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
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

/**
 * Screen for entering a check-in note and optional follow-up date for the customer handed in under
 * Customer_KEY. It posts them,
 * along with the current GPS position, to the server.
 */
public class AddCheckinNotes extends Activity implements View.OnClickListener{


    EditText notesField, followUpDateField;
    Button addButton, cancelButton;
    String notes, followUpDate,cid;
    public static String Customer_KEY = "com.geomitsumi.Customer";
    String mcid = "0";
    ImageView dateButton,home,logout;
    /**
     * Date the picker opens on: set to today in onCreate and overwritten each time a date is
     * picked.
     */
    private int year;
    private int month;
    private int day;
    String GPRSstatus;
    String sdate;
    private ActionBar actionBar;
    Customer customer;
    String db_email, db_emp_id;
    SQLiteDatabase database;
    double longitude1,latitude1;
    GPSTracker gps;
    EditText email;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);

        home = (ImageView) findViewById(R.id.imageView4);
        logout = (ImageView) findViewById(R.id.imageView3);

        // Must be open before GetConfigDetails runs below, since that query reads from this
        // handle; it stays open until onDestroy closes it.
        database = openOrCreateDatabase("Geologon",
                SQLiteDatabase.OPEN_READWRITE, null);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        Intent i = getIntent();
        // CheckinAdapter hands in the tapped customer, whose id is posted with the note.
        customer = (Customer) i.getSerializableExtra(Customer_KEY);
        // The intent must carry a Customer under Customer_KEY; without it customer is null and
        // this call throws, so the screen never appears.
        cid = customer.getCid();
        System.out.println("id :" + cid);




        // Fills db_emp_id from the employee table; if the table has no rows it stays null.
        GetConfigDetails();

        notesField = (EditText) findViewById(R.id.enotes);
        followUpDateField = (EditText) findViewById(R.id.efdate);

        addButton = (Button) findViewById(R.id.badddsr);
        cancelButton = (Button) findViewById(R.id.bcancel);
        dateButton = (ImageView) findViewById(R.id.datepickerbutton);
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),MainScreen.class);
                startActivity(i);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog alertDialog = new AlertDialog.Builder(AddCheckinNotes.this).create();
                alertDialog.setIcon(R.drawable.tick4);
                alertDialog.setTitle(getString(R.string.information));
                alertDialog.setMessage(getText(R.string.homeconfirmation));
                // Only Yes leaves for the Logout screen; No just closes the dialog and keeps the
                // entered note.
                alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AddCheckinNotes.this, Logout.class);
                        startActivity(intent);
                    }
                });
                alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
                // Back presses and outside taps cannot dismiss the dialog, so the user must choose
                // Yes or No.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);

            }
        });
    }
        private ResponseHandlerInterface getResponseHandler(final String connectionfor) {
        return new AsyncHttpResponseHandler() {
            ProgressDialog progressDialog;

            @Override
            public void onStart() {
                // Each request's handler keeps its own dialog, and its onFinish dismisses that
                // one.
                progressDialog = ProgressDialog.show(AddCheckinNotes.this, "In progress", "Please wait");
            }

            @Override
            public void onFinish() {
                // Runs after both onSuccess and onFailure, so the progress dialog closes whichever
                // way the request ends.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The label comes from PosttoServer, which passes "Add"; a handler made with any
                // other label shows nothing on success.
                if(connectionfor.contains("Add")) {
                    String response = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(response);
                        // If the body is not JSON or has no "Message" key, the catch leaves
                        // response as the raw body text, and that text is shown instead.
                        response = json.getString("Message");


                    }catch (JSONException e)
                    {
                    e.printStackTrace();
                    }
                    final AlertDialog alertDialog = new AlertDialog.Builder(AddCheckinNotes.this).create();
                    alertDialog.setIcon(R.drawable.tick4);
                    alertDialog.setTitle(getString(R.string.info));
                    alertDialog.setMessage(response);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button is the only way out of this dialog, and it moves on to
                            // the check-in customer list.
                            Intent intent = new Intent(getApplicationContext(), CheckinCustomerList.class);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only shows a toast, and the entered note stays in the field so
                // it can be sent again.
                Toast toast = Toast.makeText(getApplicationContext(), "connection faild", Toast.LENGTH_SHORT);
                toast.show();
            }
        };
    }
    @Override
    public void onClick(View v) {

        if (v == addButton) {
            notes = notesField.getText().toString();
            followUpDate = followUpDateField.getText().toString();

            // A note under two characters, such as "a", is rejected with a toast and nothing is
            // posted. The follow-up date is not checked, so an empty field is sent as an empty
            // string.
            if(notes.length()<2){
                Toast toast = Toast.makeText(getApplicationContext(), "Enater Valid data", Toast.LENGTH_SHORT);
                toast.show();

            }
            else {
                PosttoServer();
            }

        }
        if (v == cancelButton) {
            onBackPressed();
        }

        if (v == dateButton) {
            showDialog(DATE_PICKER_ID);
        }
    }

    private void PosttoServer() {

        try {
            // A new tracker is made for each post, so the coordinates sent are the ones it reports
            // at the moment of sending.
            gps = new GPSTracker(AddCheckinNotes.this);
            latitude1 = gps.getLatitude();
            longitude1 = gps.getLongitude();

            JSONObject jsonParams = new JSONObject();


            AsyncHttpClient client = new AsyncHttpClient();
            // The content type is also given in the post call below, where it labels the JSON
            // entity.
            client.addHeader("Content-Type", "application/json");

            jsonParams.put("empid", db_emp_id);
            jsonParams.put("cust_id", cid);
            jsonParams.put("notes", notes);
            jsonParams.put("followup_date", followUpDate);
            jsonParams.put("lat", latitude1);
            jsonParams.put("lon", longitude1);


            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
            // The endpoint is the baseurl string resource with "addcheckinnotes" appended, and the
            // "Add" label lets onSuccess recognise this request.
            client.post(this, getText(R.string.baseurl) + "addcheckinnotes", entity, "application/json", getResponseHandler("Add"));

        } catch (Exception e) {
            // Any exception, such as a JSONException from put, is only printed to the error
            // stream. No request is sent and the user sees no message.
            System.err.println("Error in inserting" + e.toString());

        }
    }

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // DatePicker months run from 0 to 11, so one is added to show the calendar month.
            // Picking 5 March gives selectedMonth 2, month 3, and the field reads "2024-03-05" for
            // that year.
            month = month + 1;

            // The "00" pattern pads month and day to two digits, so 3 becomes "03" while 12 stays
            // "12".
            NumberFormat formatter = new DecimalFormat("00");
            String mday = formatter.format(day);
            String mmonth = formatter.format(month);

            // set selected date into textview
            followUpDateField.setText(year
                    + "-" + mmonth + "-" + mday);
        }
    };
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Any id other than DATE_PICKER_ID returns null, so no dialog is shown for it.
        Dialog dialog = null;
        switch (id) {

            case DATE_PICKER_ID:
                // showDialog builds this dialog on its first call and reuses it afterwards, so it
                // opens on the date held in the fields at that first call.
                dialog = new DatePickerDialog(this, pickerListener, year, month, day);
                break;
        }
        return dialog;
    }
    static final int DATE_PICKER_ID = 1111;

    private void GetConfigDetails() {


      // Every row is read in order and each overwrites the fields. With two employee rows, the
      // second row's emp_id and emp_email are the ones kept.
      Cursor  c = database.rawQuery("select * from employee", null);

        if (c != null)
            if (c.moveToFirst()) {
                do {
                    db_emp_id = c.getString(c.getColumnIndex("emp_id"));
                    db_email = c.getString(c.getColumnIndex("emp_email"));

                } while (c.moveToNext());
            }
        c.close();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate.
        database.close();
    }
}
