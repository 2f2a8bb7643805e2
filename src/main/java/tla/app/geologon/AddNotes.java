/*
 * Lets the signed-in employee write a note for a customer and send it to the server. onCreate
 * reads the employee id from the local employee table. It then requests the notes-type list and
 * the customer list, and one handler factory, keyed by a tag string, fills both spinners from the
 * JSON replies. Picking spinner entries stores the customer id and notes-type code in fields. The
 * add button checks the form before PosttoServer sends those ids with the note text, email and a
 * follow-up date set through a date picker. A reply reporting success clears the form and offers a
 * way to the notes screen.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNotes extends Activity implements View.OnClickListener{

	

	/**
	 * Date the picker opens on. onCreate starts these at today, and onDateSet overwrites them with
	 * the chosen date.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Opened in onCreate, queried only by GetConfigDetails and closed in onDestroy.
	 */
	SQLiteDatabase database;
	/**
	 * mcid is "0" while the customer spinner shows its placeholder, and onClick treats "0" as no
	 * customer chosen. nid is sent as "0" if no notes type was ever picked.
	 */
	String muid, memail,mcid="0",nid="0",mcname;
	Spinner scustomer,snotestype;
	String mname;
	String mnotes,Notecode;
	EditText enotes,efdate,email;
	String mfdate,mphoneno,mfname,mlname,mpassword,mstatus;
	ImageView home,logout;
	ProgressDialog progressDialog;
	/**
	 * Each name list has a placeholder at index 0, so spinner position p matches index p-1 of the
	 * matching object list. For example, position 3 maps to notestypelist.get(2). Both pairs are
	 * rebuilt on every list reply.
	 */
	ArrayList<String> custnamelist,notestypenamelist;
	Button badddsr,bcancel;
	ArrayList<Customer> notestypelist;
	ArrayList<Customer> customerslist;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnotes);
		
		home = (ImageView)findViewById(R.id.imageView1);
		logout = (ImageView)findViewById(R.id.imageView2);
		// Must be open before GetConfigDetails, which reads muid from it; GetCustomerfromServer
		// then sends muid as empid.
		database=openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		
		GetConfigDetails();
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		
		
		scustomer = (Spinner) findViewById(R.id.scustomer);
		enotes = (EditText) findViewById(R.id.enotes);
		efdate = (EditText) findViewById(R.id.efdate);
		badddsr = (Button) findViewById(R.id.badddsr);
		bcancel = (Button) findViewById(R.id.bcancel);
		email = (EditText) findViewById(R.id.eemail);
		
		
		badddsr.setOnClickListener(this);
		
		bcancel.setOnClickListener(this);
		efdate.setOnClickListener(this);
		

			//Back to Home/Mainscreen
			
			home.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i=new Intent(getApplicationContext(),MainScreen.class);
							startActivity(i);
						}
					});
			
			//Logout
			
	logout.setOnClickListener(new View.OnClickListener()
	 	  {
	 			public void onClick(View v) 
	 			{
	 				final AlertDialog alertDialog;
	 				alertDialog = new AlertDialog.Builder(AddNotes.this).create();
	 				alertDialog.setIcon(R.drawable.tick4);
	 				alertDialog.setTitle(getString(R.string.information));
	 				alertDialog.setMessage(getText(R.string.homeconfirmation));
	 				// Yes opens the Logout screen; No only closes the dialog.
	 				alertDialog.setButton("Yes",new DialogInterface.OnClickListener() { 			
	 					public void onClick(DialogInterface dialog, int which) { 
	 						Intent intent=new Intent(AddNotes.this,Logout.class);
	 						startActivity(intent);						
	 					}
	 				});
	 				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {				
	 					public void onClick(DialogInterface dialog, int which) {
	 						dialog.cancel();
	 					} 
	 				});		
	 				alertDialog.show();
	 				// Set after show, so only the two buttons can dismiss the dialog.
	 				alertDialog.setCancelable(false); 
	 				alertDialog.setCanceledOnTouchOutside(false);
	 			} 
	 	  });
		
		snotestype=(Spinner) findViewById(R.id.notestype);
		snotestype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the "Select Notes type" placeholder
				if(position > 0)
				{
					nid = notestypelist.get(position-1).getNotes_type_code();
					mname=notestypenamelist.get(position);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Both list requests start from onCreate and their replies may arrive in either order.
		// Until a reply sets an adapter, that spinner has no entries to select.
		GetNotesTypelist();
		
		scustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position > 0 )
				{
					// Position 0 falls to the else branch, so reselecting the placeholder clears a
					// previously chosen customer.
					mcid=customerslist.get(position-1).getCid();
					mcname=custnamelist.get(position);
				}
				else mcid="0";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		GetCustomerfromServer();
	}
	
	/**
	 * Posts an empty JSON object; the reply is handled under the "Nlist" tag.
	 */
	private void GetNotesTypelist()
	{
	

		try
		{
			
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type","application/json");		
			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(this,getText(R.string.baseurl)+"notestypelist",entity, "application/json",getResponseHandler("Nlist"));		
		}
		catch(Exception e)
		{
			System.err.println("Error in inserting" + e.toString());
		}
	}
	
	
	private void GetCustomerfromServer()
	{
		try
		{
			
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type","application/json");
			
			// If the employee table had no rows, muid is null, and JSONObject.put with a null
			// value leaves empid out of the body.
			jsonParams.put("empid", muid);
			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(this, getText(R.string.baseurl)+"customerlist", entity, "application/json",getResponseHandler("List"));
		}
		catch(Exception e)
		{
			System.err.println("Error in inserting" + e.toString());
		}
	}
	
	/**
	 * Builds a fresh handler for each request, and connectionfor picks the branch in onSuccess.
	 * "Nlist" fills the notes-type spinner, "List" fills the customer spinner, and any tag
	 * containing "Add" handles the save reply. Any other tag shows a generic toast. onFailure
	 * shows the same connection toast for every tag.
	 */
	private ResponseHandlerInterface getResponseHandler(final String connectionfor)
	{
		
		return new AsyncHttpResponseHandler() {
    		   
           @Override
           public void onStart() { 
        	   
        	   
        	   } 
           
           @Override
           public void onFinish() { 
        
           } 

           @Override
           public void onSuccess(int statusCode, Header[] headers, byte[] resp) {
        	   
        	   if (connectionfor.equals("Nlist")) {
       			// The body bytes are decoded with the platform default charset.
       			String response = new String(resp);
       			
       			try {
       				JSONArray jsonArray = new JSONArray(response);
       				
       				try {
       					notestypenamelist= new ArrayList<String>();
       					notestypelist = new ArrayList<Customer>();
       					// The placeholder keeps notestypenamelist one entry longer than
       					// notestypelist, which the p-1 lookup in the spinner listener relies on.
       					notestypenamelist.add("Select Notes type");
       					
       					for (int i = 0; i < jsonArray.length(); i++) {
       						
       						// Each element is read back as a string and parsed again, so every
       						// element must be a JSON object.
       						JSONObject jobj = new JSONObject(jsonArray.getString(i));
       						
       						
       						Customer cust = new Customer();
       						cust.setNotes_type_code(jobj
       								.getString("id"));
       						cust.setNotes_type_description(jobj
       								.getString("desc"));
       						
       						notestypenamelist.add(jobj
       								.getString("desc"));
       						notestypelist.add(cust);
       					}
       					
       					ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddNotes.this,
       							android.R.layout.simple_dropdown_item_1line, notestypenamelist);
       					
       					snotestype.setAdapter(adapter);
       				} catch (JSONException e) {
       					e.printStackTrace();
       				
       				}
       				
       			
       			} catch (JSONException e) {
       				e.printStackTrace();
       				
       			}
       		}
        	   
        	   else if (connectionfor.equals("List")) {
        		   
        			String response = new String(resp);
        			System.out.println("Response from Server Customer1: "+response);
        			try {
        				JSONArray jsonArray = new JSONArray(response);
        				try {
        					customerslist = new ArrayList<Customer>();
        					custnamelist= new ArrayList<String>();
        					
        					custnamelist.add(getText(R.string.select_customer).toString());
        					for (int i = 0; i < jsonArray.length(); i++) {
        						
        						JSONObject jobj = new JSONObject(jsonArray.getString(i));
        						Customer cust = new Customer();
        						// getString throws on any missing key. The catch below then skips
        						// setting the adapter, leaving the spinner as it was.
        						cust.setCid(jobj.getString("cust_id"));
        						cust.setCust_name(jobj.getString("cust_name"));
        						cust.setAddress(jobj.getString("address"));
        						cust.setPhone_no(jobj.getString("phoneNo"));
        					
        						custnamelist.add(jobj.getString("cust_name"));
        						customerslist.add(cust);
        					}
        		//array adapter
        					ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddNotes.this,
        							android.R.layout.simple_dropdown_item_1line, custnamelist);
        					
        					scustomer.setAdapter(adapter);
        				}

        				catch(Exception e){
        					e.printStackTrace();
        				}
        			}

        		
        			catch(Exception e){
        				e.printStackTrace();
        			}

        			
        		}
        	   
        	   
        	   else if(connectionfor.contains("Add")){
        		   String response = new String(resp);
        		   // Success is judged only by the text "Successfully" appearing anywhere in the
        		   // reply body.
        		   if(response.contains("Successfully")){
        			   AlertDialog dialog = new AlertDialog.Builder(AddNotes.this).create();
								dialog.setIcon(R.drawable.tick4);
								dialog.setTitle(getString(R.string.information));
								dialog.setMessage("Notes added Successfully");
			                	dialog.setButton("OK", new DialogInterface.OnClickListener() { 			
			                		public void onClick(DialogInterface dialogInterface, int i) { 
			                			Intent intent = new Intent(getApplicationContext(),Notes.class);
						                startActivity(intent);
									}
								});
			                	// The dialog can be left only through OK, which opens the Notes
			                	// screen.
			                	dialog.setCancelable(false); 
			                	dialog.setCanceledOnTouchOutside(false);
			                dialog.show();
			                // The fields are cleared, but mnotes, mfdate and memail keep the sent
			                // values until the next click on the add button reads the fields
			                // again.
			                enotes.setText("");
			        		efdate.setText("");
			        		email.setText("");
			        		
			        		// Setting a new adapter puts the customer spinner back on the
			        		// placeholder at position 0, whose selection sets mcid back to "0".
			        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddNotes.this,
        							android.R.layout.simple_list_item_1, custnamelist);
        					
        					scustomer.setAdapter(adapter);
						        	
        		   }
				}
        	   else{
        		   Toast toast = Toast.makeText(AddNotes.this, "Something went wrong", Toast.LENGTH_LONG);
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   toast.show();
        	   }
        	        	              } 

           @Override
           public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
           { 
        	   Toast toast = Toast.makeText(AddNotes.this, "Connection failed", Toast.LENGTH_LONG);
        	    toast.setGravity(Gravity.CENTER, 0, 0);
        	    toast.show();
           } 
           
           
		 };
		
	}
	
	
	/**
	 * Walks every employee row, so muid and memail end up holding the last row returned. Both stay
	 * null when the table is empty.
	 */
	private void GetConfigDetails(){
String selectTable;

	
	   selectTable="select * from employee";		
	   Cursor c=database.rawQuery(selectTable, null);
	   
			if(c!=null&&c.moveToFirst()){
				do{
					muid=c.getString(c.getColumnIndex("emp_id"));				
					memail=c.getString(c.getColumnIndex("emp_email"));
					
				}while(c.moveToNext());
			}	
		c.close();
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order: a customer must be chosen, the note needs at least 2 characters,
		// and the email is validated only when longer than 3 characters. A shorter email, empty
		// included, is posted as typed. For example, "a@b" has 3 characters and is sent without
		// the check.
		if (v==badddsr) {
			mnotes = enotes.getText().toString();
			mfdate = efdate.getText().toString();
			// Replaces the email read from the employee table, so the form's value is what
			// PosttoServer sends.
			memail = email.getText().toString();
			if (mcid.equals("0")) {
				CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.select_customer).toString());
			} else if (mnotes.length() < 2) {
				CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.enter_valid_data).toString());
				enotes.setError(getText(R.string.enter_valid_data));
			} else if (memail.length() > 3) {
				if (!(CommonUtilities.isValidEmailAddress(memail))) {
					CommonUtilities.ShowToast(getApplicationContext(),
							getText(R.string.enter_valid_email).toString());
					email.setError(getText(R.string.enter_valid_email));
				} else {
					PosttoServer();
				}
			} else {
				PosttoServer();
			}
		}
		if(v==efdate){
			// showDialog builds the picker through onCreateDialog on first use and reuses that
			// dialog afterwards.
			showDialog(DATE_PICKER_ID);			   
		  }
		
		if(v==bcancel)
		{
			// Cancel behaves like the back key, closing this screen without sending anything.
			onBackPressed();
		}
			
		
	
		}
		
		
		/**
		 * Sends the chosen customer, notes type, note text, email and follow-up date. The reply goes to
		 * the "Add" branch of the handler.
		 */
		private void PosttoServer()
		{
			try
			{
				
				JSONObject jsonParams = new JSONObject();
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("Content-Type","application/json");
				
				jsonParams.put("empid", muid);
				jsonParams.put("cust_id", mcid);
				jsonParams.put("notes", mnotes);
				jsonParams.put("notes_type", nid);
				// The date field's text, which onDateSet fills as year-MM-dd, or empty if no date
				// was set.
				jsonParams.put("followup_date", mfdate);
				jsonParams.put("email", memail);
				// The body is encoded as UTF-8, while the two list requests pass no charset to
				// StringEntity.
				StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
				client.post(this, getText(R.string.baseurl)+"addnotes", entity, "application/json",getResponseHandler("Add"));
			}
			catch(Exception e)
			{
				System.err.println("Error in inserting" + e.toString());
			}
		}

@Override
protected Dialog onCreateDialog(int id) {
/*
 * This method gets called when showDialog(DATE_PICKER_ID) is called. It shows the
 * picker dialog depending on the dialog id.
*/ 
 switch (id) {
 case DATE_PICKER_ID:
         // open datepicker dialog.
         // The picker opens on year, month and day, which hold today's date from onCreate until a
         // date is set.
         return new DatePickerDialog(this, pickerListener, 
                         year, month,day);
 }
 return null;
}


private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

 // called when a date is set in the dialog
 public void onDateSet(DatePicker view, int selectedYear,
                 int selectedMonth, int selectedDay) {
                 // The picker's choice is stored in the fields the dialog was first opened with.
                 year = selectedYear;
                 month = selectedMonth;
                 day = selectedDay;
                 String mmmonth,mmday;
 	
                 // Calendar and the picker count months from zero, so month is raised by one for
                 // display and keeps that one-based value in the field.
                 month=month+1;
 	
                 // Pads to two digits. For example, selectedMonth 2 and selectedDay 5 become "03"
                 // and "05", so the field shows year-03-05.
                 NumberFormat formatter = new DecimalFormat("00");
                 mmday = formatter.format(day);
                 mmmonth = formatter.format(month);
 	 
                efdate.setText(new StringBuilder().append(year)
                .append("-").append(mmmonth).append("-")
                .append(mmday));

 }


};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		database.close();
	}

	
	}
