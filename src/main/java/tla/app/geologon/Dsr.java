/*
 * An Android screen for recording a customer visit report and sending it to a server. Each time it
 * resumes with a connection, it reads the employee from the local database. It then fills the
 * customer, visit-type and note-type spinners through a chain of three POST requests that share
 * one response handler, steered by mconnectionfor. On submit, the form fields are checked,
 * normalised to yyyy-MM-dd dates, appended to the in-memory dsrreport list and posted as JSON. A
 * success reply can open the calendar's event editor for the follow-up date. Preview passes the
 * accumulated list to one of two review screens, depending on whether the report date is today.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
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
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound and lists fetched in setUpScreen, not onCreate, so most fields stay null until
 * the first onResume that finds a connection.
 */
public class Dsr extends Activity 
{	
	
	 /**
	  * Both are yyyy-MM-dd forms of the entered dates: newDateStr for the report date, newDateStr1
	  * for the follow-up date.
	  */
	 String newDateStr,newDateStr1;
	
	 /**
	  * dateObj1 is reused by the submit handler for both the report date and the follow-up date
	  * parse; dateObj serves the preview handler.
	  */
	 Date dateObj1 = null,dateObj;
	 
	 int cur=0 ;
	int leftMargin=5;
	int topMargin=5;
     int rightMargin=5;
	int bottomMargin=5;
	
	ImageView home,logout;
	ArrayList<String> Arraydata=new ArrayList<String>();
	/**
	 * Filled by the submit handler, then read by SaveDSR and by the save response handler, so they
	 * hold the values of the most recent submit.
	 */
	String Crdate,follwdate,note,customer_name,notesValue,natureofvisitData,mOrdervalue,final_CustomerId,final_note,final_followUp,final_Notes_Code,final_Nature_Visit,final_dsr;
	ArrayList<String>  data=new ArrayList<String>(); 
	 int i=1;
	ProgressDialog dialog=null;
	ProgressDialog progressDialog;
	LinearLayout  mainLayout=null;
	Spinner customer,notetype1,natureofvisit;
	Hashtable ht_notesType=new Hashtable();
	Hashtable ht_nature=new Hashtable();
	private int year,month,day,year1,month1,day1;
	EditText dsr_date,followup_date,eordervalue,et_notes,Email_ids;
	ArrayList customer_Array=new ArrayList();
	ArrayList notes_Array=new ArrayList();
	ArrayList natureofVisit_Array=new ArrayList();
	ArrayList noteType_Array=new ArrayList();
	ArrayList dsrDate_Array=new ArrayList();
	ArrayList followUp_Array=new ArrayList();
	/**
	 * One map per customer row, in server order; spinner position p maps to index p-1 because row
	 * 0 is a placeholder.
	 */
	ArrayList<HashMap<String, String>> ht_customer=new ArrayList<HashMap<String, String>>();
	/**
	 * Only rows whose status is "Yes" are kept, in the same order as the note-type spinner rows
	 * after its placeholder.
	 */
	ArrayList<HashMap<String, String>> notetypelist=new ArrayList<HashMap<String, String>>();	
	/**
	 * Same layout as notetypelist, for the nature-of-visit spinner.
	 */
	ArrayList<HashMap<String, String>> naturelist=new ArrayList<HashMap<String, String>>();
	ArrayList<String>  dsrdate=new ArrayList<String>();
	ArrayList<String>  followdate=new ArrayList<String>();
	ArrayList<String> customername = new ArrayList<String>();
	ArrayList<String> notes = new ArrayList<String>();
	ArrayList<String> NotesValue = new ArrayList<String>();
	
	ArrayList<String>  NotesCode=new ArrayList<String>();
	 ArrayList<String>  Natureofvisit=new ArrayList<String>();
	/**
	 * Grows by one map per accepted submit, appended while the request is being built, before any
	 * reply. It is handed whole to the review screens.
	 */
	ArrayList<HashMap<String, String>> dsrreport=new ArrayList<HashMap<String, String>>();
	ArrayAdapter<String> adapter;
	Time today;
	
	Button addrecord,imageView1,preview;
	JSONObject jsonParams  = new JSONObject();
	  String resp,db_device,db_email,customerid,email_id,mconnectionfor,emp_id,deviceid,emailid,notesCodedata,dbemp_id,GPRSstatus,Response,
	  Notecode,Naturecode;
	  /**
	   * Shared by the three list requests; SaveDSR uses its own client.
	   */
	  AsyncHttpClient client = new AsyncHttpClient();
	RequestParams user_jsonstring;
	public static String url;
	/**
	 * Built from the baseurl string resource each time setUpScreen runs.
	 */
	private static String urlcustomer,urlnotetype,urlnatureofvisit;
	/**
	 * Reassigned per customer row while lists load, and again per submit, so each report entry
	 * gets its own map.
	 */
	HashMap<String, String> map;
	SQLiteDatabase database;
/**
 * Only inflates the layout; all wiring happens in setUpScreen, which onResume calls.
 */
@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
		setContentView(R.layout.dsr);
		
	}
/**
 * Runs on every onResume that finds a connection, so listeners are re-registered and all three
 * lists are fetched again each time the screen comes back.
 */
private void setUpScreen() 
{
	
	// Opened on the first pass through this method, which onResume runs each time the screen
	// returns with a connection; the employee id read next is needed by the customer request.
	if (database == null) database = openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
	GetConfigDetails();
	// Endpoint names are appended directly to the baseurl resource, so it must end in a separator.
	urlcustomer=getText(R.string.baseurl)+"customerbyempid";
	urlnotetype=getText(R.string.baseurl)+"notestypelist";
	urlnatureofvisit=getText(R.string.baseurl)+"natureofvisitlist";
	// Seeded with today. Month is 0-based here. These same fields are the starting date of both
	// pickers and the base the follow-up date is compared against.
	final Calendar c = Calendar.getInstance();
	year = c.get(Calendar.YEAR);
	month = c.get(Calendar.MONTH);
	day = c.get(Calendar.DAY_OF_MONTH);
			today = new Time(Time.getCurrentTimezone());
			today.setToNow();
		 // Unpadded day-month-year: day 5 with month index 2 gives "5-3-" followed by the year.
		 // The dd-MM-yyyy parser used on submit accepts single-digit fields.
		 String mCurrentdate=String.valueOf(day)+"-"+String.valueOf(month+1)+"-"+String.valueOf(year);
			dsr_date=(EditText)findViewById(R.id.etdt);
		dsr_date.setText(mCurrentdate);
			followup_date=(EditText)findViewById(R.id.etdt1);
		addrecord=(Button)findViewById(R.id.Addrecord);
			customer=(Spinner)findViewById(R.id.spinner1);
		notetype1=(Spinner)findViewById(R.id.spinner2);
		natureofvisit=(Spinner)findViewById(R.id.spinner3);
		eordervalue=(EditText)findViewById(R.id.etdt2);
		et_notes=(EditText)findViewById(R.id.et2);
		home=(ImageView)findViewById(R.id.imageView2);
		logout=(ImageView)findViewById(R.id.imageView4);
		Email_ids=(EditText)findViewById(R.id.email);
		customer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
			// Row 0 is the "Select Customer" placeholder added by listsResponseHandler, recorded
			// as "0" so the submit check can reject it.
			if(position==0){
			customerid = "0";
			}
			else{
			customerid=ht_customer.get(position-1).get("Cust_id");
			}
			
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		notetype1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
			// Row 0 is the "Select Notes type" placeholder, sent as code "3". Other rows map to
			// notetypelist entry position-1, which holds only status "Yes" rows, matching the
			// adapter.
			if(position==0)
			{
			Notecode = "3";
			}
			else
			{
			Notecode=notetypelist.get(position-1).get("Note_code");
			}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		natureofvisit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
		{
				// The placeholder is found by its text, so this literal must stay identical to the
				// one added in the natureofvisit branch of listsResponseHandler. The placeholder
				// is sent as "1", and other rows map to naturelist entry position-1.
				Naturecode=natureofvisit.getItemAtPosition(position).toString();
				if(Naturecode.equals("Select Visit type"))
				{
					Naturecode= "1";
				}
				else
				{
					Naturecode=naturelist.get(position-1).get("Nature_id");
				}
		}
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
		});
		// Starts the main screen without finishing this one, so it stays on the back stack.
		home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);	
				
			}
		});
		
		// Asks for confirmation first; only Yes opens the Logout screen.
		logout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
            AlertDialog alertDialog = new AlertDialog.Builder(Dsr.this).create();
		    alertDialog.setIcon(R.drawable.tick4);
			// Setting Dialog Title
			alertDialog.setTitle(getString(R.string.information));
			// Setting Dialog Message
			alertDialog.setMessage(getText(R.string.homeconfirmation));
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	Intent intent=new Intent(Dsr.this,Logout.class);
					startActivity(intent);
			   }
			});       
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) 
			    {
		            dialog.cancel();
		       }		
			});
			     // Made non-cancelable after showing, so the dialog closes only through its two
			     // buttons.
			     alertDialog.show();
			     alertDialog.setCancelable(false);
			     alertDialog.setCanceledOnTouchOutside(false);

			}
		});
		// Uses the Activity-managed dialog API. onCreateDialog runs only on the first showDialog
		// for an id, and later calls reuse that same picker.
		ImageView dsrDateButton = (ImageView) findViewById(R.id.datepickerbutton);
		dsrDateButton.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				   showDialog(DSR_DATE_DIALOG_ID);
				
			}
		});
		ImageView followupDateButton= (ImageView) findViewById(R.id.datepickerbutton1);
		followupDateButton.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				showDialog(FOLLOWUP_DATE_DIALOG_ID);
				
			}
		});
		
		addrecord.setOnClickListener(new View.OnClickListener() 
		{
		public void onClick(View v) 
		{
		// Gathers every form value into fields first, so SaveDSR and the success dialog can read
		// them later.
		email_id=Email_ids.getText().toString();
		//===================DSR Date===========================================
		Crdate=dsr_date.getText().toString();
		SimpleDateFormat curFormater=new SimpleDateFormat("dd-MM-yyyy");
		try 
		{
			dateObj1 =curFormater.parse(Crdate);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The DSR date is re-emitted as yyyy-MM-dd in newDateStr, which SaveDSR sends as
		// created_date. Crdate itself keeps the entered form, and that is what goes into the report
		// map. An empty date parses to nothing, which the Dsrdate check below reports.
		SimpleDateFormat postFormater=new SimpleDateFormat("yyyy-MM-dd");
				if(dateObj1!=null) newDateStr=postFormater.format(dateObj1);
		//==================Followup date==========================================
		follwdate=followup_date.getText().toString();
		//==========data-format============================
		SimpleDateFormat curFormater1=new SimpleDateFormat("dd-MM-yyyy");
		// An empty follow-up date becomes today's date in yyyy-MM-dd. An entry such as day 12,
		// month 6 typed as 12-6-YYYY is parsed and re-emitted as YYYY-06-12. Either way follwdate
		// ends in yyyy-MM-dd form.
		if( follwdate.equals(""))
		{
			follwdate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		else
		{
		try 
		{
			dateObj1 =curFormater1.parse(follwdate);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		SimpleDateFormat postFormater1=new SimpleDateFormat("yyyy-MM-dd");
		newDateStr1=postFormater1.format(dateObj1);
		follwdate =newDateStr1;
		}
		//==============================Order value================================================
		mOrdervalue=eordervalue.getText().toString();
		// Empty input is sent as "0.00"; any other text is sent exactly as typed, with no numeric
		// check.
		if(mOrdervalue.length()<1)
		{
			mOrdervalue="0.00";
		}
		//================================notes=====================================================
		note=et_notes.getText().toString();
		//===================================Customer======================================================
		customer_name=(String) customer.getSelectedItem();
	//=====================Notes========================================================================
   notesValue=(String) notetype1.getSelectedItem();
   notesCodedata=(String) ht_notesType.get(notesValue);
   natureofvisitData=(String) natureofvisit.getSelectedItem();
   // A fresh map per submit, so entries already in dsrreport are not overwritten when SaveDSR
   // fills it.
   map = new HashMap<String, String>();
   
   // Checks run in order: customer first, then report date. Only the first failing check shows a
   // message, and SaveDSR runs only when both pass.
   if(customerid=="0"){
		  Toast.makeText(getApplicationContext(), "Select Customer",Toast.LENGTH_LONG).show();
			 
	   }
	   else  
	   if(Crdate.equals(""))
		 {
		    Toast.makeText(getApplicationContext(), "Plese Select Dsrdate",Toast.LENGTH_LONG).show();
		 }
	   else
		{
		SaveDSR();
		}
		}
		});
		//=========================================preview=======================================================
	   Button preview=(Button)findViewById(R.id.preview1);
		preview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
			
				String meddate=dsr_date.getText().toString();
				// Two characters or fewer count as no date; the picker output is longer because it
				// always ends with a space.
				if(meddate.length()<=2)
				{
					Toast toast2 = Toast.makeText(getApplicationContext(), "Please select DSR Date",
							Toast.LENGTH_LONG);
					toast2.show();	
				}
				else
				{
				//=========================Day=======================================
				Calendar c = Calendar.getInstance(); 
				// Today is built as unpadded yyyy-M-d. The yyyy-MM-dd parser accepts single
				// digits, so both sides become midnight Dates that compare equal only on the same
				// day.
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				mMonth+=1;
					String mcurdate =String.valueOf(mYear)+"-"+String.valueOf(mMonth)+"-"+String.valueOf(mDay);
				SimpleDateFormat curFormater=new SimpleDateFormat("dd-MM-yyyy");
				try 
				{
				dateObj =curFormater.parse(meddate);
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				SimpleDateFormat postFormater=new SimpleDateFormat("yyyy-MM-dd");
				String newDateStr=postFormater.format(dateObj);

				try
				{
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				 Date date1 = sdf.parse(mcurdate);
				 Date date2 = sdf.parse(newDateStr);
				
					 // A report date of today opens DsrReview, any other opens DsrReview1. Both
					 // get the report list and the yyyy-MM-dd date, and this screen finishes.
					 if(date1.compareTo(date2)==0)
					 {
						 Intent intent = new Intent(getApplicationContext(),DsrReview.class);
						 intent.putExtra("Report",dsrreport);
						 intent.putExtra("myExtra", newDateStr);
						 startActivity(intent);
						 finish();
					 }
					 else
					 {
					  
					  Intent intent = new Intent(getApplicationContext(),DsrReview1.class);
					  intent.putExtra("Report",dsrreport);
					  intent.putExtra("myExtra", newDateStr);
					  startActivity(intent);
					  finish();
					 }
				} 
				catch (ParseException ex)
				{
				   ex.printStackTrace();
				}
				

				}
			}
		});
		// Called last, after every listener is registered, so the spinners can already react when
		// their adapters arrive.
		GetListsfromServer();
	}
	
		/**
		 * Starts a fixed chain: customer, then nature of visit, then note type. Each success
		 * branch sets mconnectionfor and posts the next request. onFailure posts nothing, so a
		 * failed step leaves the later spinners unfilled.
		 */
		private void GetListsfromServer() 
	    {
			
			JSONObject jsonParams = new JSONObject();	
			StringEntity entity = null;
			
	         client.addHeader("Content-Type", "application/json");	
	        
	         try 
	         {
	        	
	        	 mconnectionfor="customer";
	        	// dbemp_id comes from GetConfigDetails, which setUpScreen runs before this.
	        	jsonParams.put("empid",dbemp_id);
	     	   
	     	    entity = new StringEntity(jsonParams.toString());
	         }
	   		   catch (UnsupportedEncodingException | JSONException e) 
			   {
			
				System.err.println("error in json parser");
				e.printStackTrace();
			}
	        
		 			     // Passing the activity as context ties the request to this screen in the
		 			     // async client.
		 			     client.post(this,urlcustomer, entity,"application/json",listsResponseHandler());
			
	    }

		/**
		 * A new handler per request. Each onStart shows a fresh progress dialog into the shared
		 * progressDialog field, and onFinish dismisses whichever one that field holds.
		 */
		private ResponseHandlerInterface listsResponseHandler() 
	    {

	      return new AsyncHttpResponseHandler() 
	      {

	              @Override
	              public void onStart() 
	              {
	            	  progressDialog = ProgressDialog.show(Dsr.this, "In progress", "Please wait");
	                  progressDialog.setIcon(R.drawable.tick4); 
	                
	              }
	        
	              @Override
	              public void onFinish() 
	              {
	            	  progressDialog.dismiss();
	              }
	              	
	              @Override
	              public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable error) 
	              {
	            	  
	            	  Toast.makeText(getApplicationContext(), "Connection failed  try again ", Toast.LENGTH_SHORT).show();
	            	
	              }
	              
	              @Override
	              public  void onSuccess(int statuscode, Header[] headers, byte[] respon)
	              {
	            	  
	            	  // Decoded with the platform default charset.
	            	  String response = new String(respon);
	            	  if(mconnectionfor.equals("customer"))
		            	{
		            	
			            	ArrayList<String> names = new ArrayList<String>();
			            	// Placeholder at row 0 keeps every spinner position one ahead of its
			            	// ht_customer index.
			            	names.add("Select Customer");
				       try
			            {
			            	JSONArray jArray = new JSONArray(response);
			            	// Cleared before refilling, so repeated setUpScreen calls do not
			            	// duplicate rows.
			            	ht_customer.clear();
			            	for(int i=0; i < jArray.length();i++)
			            	{
			            		// A missing key throws, and the spinner keeps its old adapter. The
			            		// next request in the chain is still posted, because that post
			            		// comes after the catch.
			            		JSONObject json = jArray.getJSONObject(i);
			            		map = new HashMap<String, String>();
			            		String cust_name = json.getString("cust_name");
			            		String cust_id = json.getString("cust_id");
			            		
			            		map.put("Cust_id", cust_id);
			            		map.put("Cust_name", cust_name);
			            		names.add(cust_name);
			            		ht_customer.add(map);
			            	}
			            	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, names);
				            customer.setAdapter(adapter);
					       }
		            	catch(JSONException e)
		            	{
		            	   e.printStackTrace(); 
		            	}
				       // Advances the chain; this value tells the next onSuccess which branch to
				       // take.
				       mconnectionfor="natureofvisit";
				   	client.post(urlnatureofvisit, user_jsonstring,listsResponseHandler());
		            	}
				       else if(mconnectionfor.equals("natureofvisit"))
				 		{
				 		ArrayList<String> names = new ArrayList<String>();
				 		names.add("Select Visit type");
				 			try
				            {
				            	JSONArray jArray = new JSONArray(response);
				            	naturelist.clear();
				            	for(int i=0; i < jArray.length();i++)
				            	{
				            		JSONObject json = jArray.getJSONObject(i);
				            		map = new HashMap<String, String>();
				            
				            		String notetypedesc = json.getString("desc");
				            		String nat_visit_id = json.getString("id");
				            		String datastatus=json.getString("status");
				            		// Rows with any other status are dropped from both the names
				            		// and naturelist, keeping spinner position p-1 aligned with
				            		// list index.
				            		if(datastatus.equals("Yes"))
				            		{
				            			names.add(notetypedesc);
				            			map.put("Nature_id", nat_visit_id);
					            		map.put("Nature_desc", notetypedesc);
					            		
					            		naturelist.add(map);
				            		}
				            		
				            		
				            	}
				            	ArrayAdapter<String> natureAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, names);
					            natureofvisit.setAdapter(natureAdapter);
						       }
				 		
				 		
				 		catch(JSONException e)
		            	{
		            	   e.printStackTrace(); 
		            	}
				 		
				 		// The note-type branch posts nothing further, so this is the last request
				 		// of the chain.
				 		mconnectionfor="notetype";
					   	client.post(urlnotetype, user_jsonstring,listsResponseHandler());
					   	
				 		
				 		
				 		}
				     
				       else if(mconnectionfor.equals("notetype"))
			            {
			            	ArrayList<String> names = new ArrayList<String>();
							names.add("Select Notes type");
			            	
				            try
				            {
				            	JSONArray jArray = new JSONArray(response);
				            	notetypelist.clear();
				            	for(int i=0; i < jArray.length();i++)
				            	{
				            		JSONObject json = jArray.getJSONObject(i);
				            		map = new HashMap<String, String>();
				            
				            		String notetypedesc = json.getString("desc");
				            		String Code = json.getString("id");
				            		String datastatus=json.getString("status");
				            		// Same filter as nature of visit: only status "Yes" rows are
				            		// listed, so notetypelist stays aligned with the spinner.
				            		if(datastatus.equals("Yes"))
				            		{
				            			names.add(notetypedesc);
				            			map.put("Note_code", Code);
					            		map.put("Note_desc", notetypedesc);
					            		
					            		notetypelist.add(map);
				            		}
				            		
				            		
				            	}
				            	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, names);
					            notetype1.setAdapter(adapter2);
						       }
				            
				            catch(JSONException e)
			            	{
			            	   e.printStackTrace(); 
			            	}
				       
			            }
	            	
				 	}
	         
	      };
	    }	
		/**
		 * Fills the map created by the submit handler and appends it to dsrreport. It then builds
		 * the JSON body from the same fields and posts it to the adddsr endpoint.
		 */
		protected void SaveDSR() 
	    {
			
			
			map.put("dsrdate", Crdate); 
			map.put("followdate", follwdate); 
			map.put("notes", note);
			map.put("name", customer_name);
			map.put("notesvalue",notesValue);
			map.put("notescode", notesCodedata);
			map.put("nature",natureofvisitData);
			map.put("customercode", customerid);
			
			// Codes come from the spinner listeners; an untouched spinner leaves its placeholder
			// code, "3" for notes type and "1" for visit type.
			map.put("Note_code", Notecode);
			map.put("Nature_code", Naturecode);
			map.put("email", email_id);
			
			dsrreport.add(map);
			
			url=getText(R.string.baseurl)+"adddsr";
			
			JSONObject user_jsonstring = new JSONObject();	
			
		    StringEntity entity = null;
			
             // A separate client from the list requests, so the header below applies only to this
             // save.
             AsyncHttpClient client = new AsyncHttpClient();
			
	         client.addHeader("Content-Type", "application/json");	
			
	         try 
	         {
				
				user_jsonstring.put("notes", note);
				user_jsonstring.put("notes_type", Notecode);
				user_jsonstring.put("nature_of_visit",Naturecode);
				user_jsonstring.put("followup_date",follwdate); 
				user_jsonstring.put("empid", dbemp_id);
				user_jsonstring.put("cust_id",customerid);
				user_jsonstring.put("dsrvalue", mOrdervalue);
				user_jsonstring.put("email", email_id);
				// newDateStr is the yyyy-MM-dd form set by the submit handler, while the map keeps
				// the typed form in Crdate.
				user_jsonstring.put("created_date", newDateStr);
		         // Encoded as UTF-8 so non-ASCII notes survive.
		         entity = new StringEntity(user_jsonstring.toString(), "UTF-8");
				
			
			
		    }
	   		   catch (JSONException e) 
			   {
					
				System.err.println("error in json parser");
				e.printStackTrace();
			}
	        
			 client.post(this,url, entity,"application/json",saveResponseHandler());
			
		}

		/**
		 * Same progress-dialog pattern as listsResponseHandler; only onSuccess differs.
		 */
		private ResponseHandlerInterface saveResponseHandler() 
		{

			return new AsyncHttpResponseHandler() {

				@Override
	              public void onStart() 
	              {
					progressDialog = ProgressDialog.show(Dsr.this, "In progress", "Please wait");
	                progressDialog.setIcon(R.drawable.tick4); 
	              }
	        
	              @Override
	              public void onFinish() 
	              {
	            	  progressDialog.dismiss();
	              }
	              	

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable error) 
				{ 
					
					Toast.makeText( Dsr.this, "Connection failed  try again",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statuscode, Header[] headers, byte[] respon) 
				{ 
					String response = new String(respon);
					
					
					if (response != null) {
						try 
						{
							// A reply that does not parse or has no Message clears resp, so it
							// counts as a failure.
							JSONObject json = new JSONObject(response);
							resp=json.getString("Message");
							
						} 
						catch (Exception e) 
						{
							resp=null;
						}
						// Success needs the case-sensitive word "Successfully" somewhere in
						// Message; anything else takes the failure branch.
						if (resp != null && resp.contains("Successfully")) 
						{
							 AlertDialog dialog = new AlertDialog.Builder(Dsr.this).create();
				               dialog.setIcon(R.drawable.tick4);
				               dialog.setTitle(getString(R.string.information));
				               dialog.setMessage("DSR added Successfully");
				               dialog.setButton("OK", new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialogInterface, int i) 
				                   {
				                	   // When a follow-up date is set, OK opens the calendar's
				                	   // event editor. Its start is midnight of the follow-up
				                	   // date that was saved. Both title and description are the
				                	   // customer name.
				                	   if(follwdate!=null)
				                       {
				                		   if(!follwdate.equals(""))
				                		   {
				                		   
				                		   
				                			   Calendar beginTime = Calendar.getInstance();
			                       try {
			                    	   beginTime.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(follwdate));
			                       } catch (ParseException e) {
			                    	   e.printStackTrace();
			                       }
			                       Calendar startTime = Calendar.getInstance();
		                Intent intent = new Intent(Intent.ACTION_EDIT);
		                intent.setType("vnd.android.cursor.item/event");
		                intent.putExtra("beginTime", beginTime.getTimeInMillis());
		    		
		                intent.putExtra("description",customer_name);
		                intent.putExtra("allDay", false);
		                intent.putExtra("title",customer_name);
		              
		                startActivity(intent);
				                		   }   
				                       }	   
				                   }
				               });     
				               // Non-cancelable, so the calendar prompt is reached only through
				               // OK.
				               dialog.setCancelable(false);
				               dialog.setCanceledOnTouchOutside(false);
				               dialog.show();
							
						} 
						else 
						{
							// The form is not cleared and the entry already added to dsrreport
							// stays there.
							Toast.makeText(Dsr.this,"Failed to Update Record", Toast.LENGTH_SHORT).show();
							System.out.println("Connection Error");
							
							
						}
					} 
				
				
				}
			};
		}
		
	 /**
	  * Ids passed to showDialog and switched on in onCreateDialog.
	  */
	 static final int DSR_DATE_DIALOG_ID = 1;
	static final int FOLLOWUP_DATE_DIALOG_ID = 2;
	

	    /**
	     * getDatePicker and setMaxDate exist only from API level 11, hence the lint suppression.
	     */
	    @SuppressLint("NewApi")
		@Override
	    protected Dialog onCreateDialog(int id) 
	    {
	    	
	    	DatePickerDialog dialog = null;
	        switch (id) 
	        {
	        case DSR_DATE_DIALOG_ID:
	        	// The report-date picker is capped at the current moment, so future dates cannot
	        	// be chosen; the follow-up picker has no cap.
	        	cur=1;
	            // set date picker as current date
	            dialog= new DatePickerDialog(this, dsrDateListener, year, month,day);
	           dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
	            break;
			case FOLLOWUP_DATE_DIALOG_ID:
	            // set date picker as current date
				cur=2;
	            dialog= new DatePickerDialog(this, followupDateListener, year, month,day);
	            break;
	        }
	        return dialog;
	    }
	    // the call back received when the user "sets" the date in the dialog
	    private DatePickerDialog.OnDateSetListener dsrDateListener
	            = new DatePickerDialog.OnDateSetListener() 
	    {

	                public void onDateSet(DatePicker view, int selectedYear,
	                        int selectedMonth, int selectedDay) 
	                {
	                	
	                	   // Writes back into year/month/day, so a later follow-up pick is
	                	   // compared against this chosen report date. The text uses month+1
	                	   // because picker months are 0-based, and it ends with a space that the
	                	   // date parsers ignore.
	                	   year = selectedYear;
	                	   month = selectedMonth;
	                	   day = selectedDay;
						
	                	          	   // month1 holds a 1-based month here. The follow-up listener
	                	          	   // overwrites all three with its own 0-based values.
	                	          	   year1=year;
	                	   month1=month+1;
	                	   day1=day;
	                	   
	                	   dsr_date.setText(new StringBuilder().append(day).append("-")
	                				.append(month+1 ).append("-").append(year).append(" "));
	                }

	    };
	    private DatePickerDialog.OnDateSetListener followupDateListener 
	    = new DatePickerDialog.OnDateSetListener() 
	     {
		
	     // when dialog box is closed, below method will be called.
	
	      public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
	      {
	    	  String mselectdate=dsr_date.getText().toString();
	    	  
	    		// A follow-up date is accepted only after a report date is present, using the same
	    		// length-over-two test as preview.
	    		if(mselectdate.length()<=2)
				{
					Toast.makeText(getApplicationContext(), "Select Creation Date", Toast.LENGTH_LONG).show();	
				}
				else
				{
	    	  year1 = selectedYear;
	    	 month1 = selectedMonth;
	           day1 = selectedDay;     
		         
	           // Calendar.set leaves the time-of-day from getInstance on both, so the result rests
	           // on the dates. Strictly later is required: a follow-up on the same day as the
	           // report date is rejected and the field cleared.
	           Calendar cl = Calendar.getInstance();
	           cl.set(year1, month1, day1);
	           Calendar c2 = Calendar.getInstance();
	           c2.set(year, month, day);
	           if (cl.after(c2)) 
	           {
	        	   // month1 is 0-based here, so one is added for display; day 3, month index 4
	        	   // shows "3-5-" and the year.
	        	   followup_date.setText(new StringBuilder().append(day1).append("-")
							.append(month1 +1).append("-").append(year1).append(" "));
				} 
	           else 
	           {
	        	  
	        		   Toast.makeText(getApplicationContext(), "Followup Date Should be Greater than Selected Date ", Toast.LENGTH_LONG).show();
			           followup_date.setText("");
	           } 
	      }
	      }
	    };
	    /**
	     * Reads every employee row, so if several exist the last row's values win. The database
	     * must already be open, which setUpScreen ensures before calling this.
	     */
	    private void GetConfigDetails()
		  {	
	    	  	
			  Cursor c;
			  c = database.rawQuery("select emp_email,emp_id,device_id from employee", null);
			  if (c != null) 
			  {
				if (c.moveToFirst()) 
				{
					 do{ 
				    	db_email=c.getString(c.getColumnIndex("emp_email"));
				    	dbemp_id=c.getString(c.getColumnIndex("emp_id")); 
				        
				        db_device=c.getString(c.getColumnIndex("device_id"));
				        
				        
				    }while(c.moveToNext());
				}
			}
			 c.close();
			 
			  }
	    
			  /**
			   * Any status string containing "Not" is treated as offline. Yes opens the system
			   * settings and No goes to the main screen; the dialog cannot be dismissed otherwise.
			   */
			  public  void onGPRSchecking()
				{
					GPRSstatus=NetworkUtil.getConnectivityStatusString(getApplicationContext());
					 if(GPRSstatus.contains("Not"))
						{
						   final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						   builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
						   .setCancelable(false)
						   .setPositiveButton("Yes",
						   new DialogInterface.OnClickListener() {
						   public void onClick(final DialogInterface dialog, final int id) {
						   dialog.cancel();
						   startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						   }
						   })
						   .setNegativeButton("No", new DialogInterface.OnClickListener() {
						   public void onClick(final DialogInterface dialog, final int id) {
						        
							   Intent i = new Intent(getApplicationContext(), MainScreen.class);
								startActivity(i);
						    }
						   });
						   final AlertDialog alert = builder.create();
						   alert.show();
							
						}
				}
	 /**
	  * Does not call super, so this screen is not finished; the main screen is started on top of
	  * it instead.
	  */
	 @Override
		public void onBackPressed()
	    {
	    	Intent i = new Intent(getApplicationContext(), MainScreen.class);
			startActivity(i);
	    }
	@Override
    protected void onResume()
	{
        super.onResume();

        // Must run first, because it sets GPRSstatus, which the check below reads.
        onGPRSchecking();
    	   

	if(GPRSstatus.contains("Not"))
	{
		System.err.println(GPRSstatus);
	}
    else
	{
		// Reached only with a connection, so each resume while online reloads the employee data
		// and all three lists.
		setUpScreen();
	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no resume ever found a connection, since setUpScreen is where the database is
		// opened.
		if (database != null) database.close();
	}
}
