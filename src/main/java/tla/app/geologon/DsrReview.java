/*
 * Shows the report entries a server holds for one employee on one date, and lets the user delete
 * each entry. On every resume the activity checks connectivity. If a connection is reported,
 * setUpScreen reads the employee id from the local Geologon database, wires the home and logout
 * icons, and posts the id and the date from the launching intent to getdsrbyempanddate. The
 * response handler builds one card per returned JSON object inside mainLayout and records each
 * entry's dsr_id in dsr_preview at the card's index. A card's Delete button posts that id to
 * deletedsrbyid and, on success, restarts this activity with the same date so the list reloads.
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
import android.os.StrictMode;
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

public class DsrReview extends Activity{
	
	/**
	 * Opened on the first setUpScreen of this instance, reused on later resumes, and closed in
	 * onDestroy.
	 */
	SQLiteDatabase database;
	/**
	 * db_email, db_device and db_empid hold the values GetConfigDetails reads from the employee
	 * table; only db_empid is sent to the server.
	 */
	String url1,db_email,db_pass,db_status,db_device,db_empid,dsrnotes,Response;
	LinearLayout mainLayout=null;
 	ArrayList<String> Arraydata=new ArrayList<String>();
	ProgressDialog progressDialog;
	String Arraydata2[],email,Device,cust_name,dsr_notetype,dsr_nature,dsr_creationdate1,final_Notes_Code,final_CustomerId,final_note,final_dsr,final_followUp,deviceid,emailid,emp_id,GPRSstatus;
	/**
	 * Reassigned for each JSON row in the success handler; each instance ends up in dsr_preview
	 * holding just the notesid key.
	 */
	HashMap<String, String> map;
	String follow,url2,dsrDate;
 	ArrayAdapter<String> adapter;
	ArrayList<String> data=new ArrayList<String>();
	String startdate;
	int i=1,leftMargin=5,topMargin=5,
		rightMargin=5,bottomMargin=5;
	ProgressDialog dialog = null;
	/**
	 * One map per displayed card, in card order, so a Delete button's tag (its loop index) selects
	 * its own entry's dsr_id.
	 */
	ArrayList<HashMap<String, String>>  dsr_preview = new ArrayList<HashMap<String, String>>();
	/**
	 * Passed as the Report extra when the screen reloads after a delete.
	 */
	ArrayList<HashMap<String, String>>  dsrreport = new ArrayList<HashMap<String, String>>();
	ImageView home,logout;
	/**
	 * Set on each Delete click to the dsr_id being sent, overwriting the previous click's value.
	 */
	String Notes_id;
	Time today;
	Date dateObj,dateObj1=null;
	Button imageView1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is not loaded here; onResume drives setup so the data is fetched again every
		// time the screen returns to the foreground.
		setContentView(R.layout.dsrreview);	
	}
	
	
	private void setUpScreen() {
		
		// Lifts StrictMode thread checks on the calling thread, so the database query that follows
		// runs on the main thread without policy penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);  
		mainLayout = (LinearLayout)findViewById(R.id.linearLayout);
		// setUpScreen runs on every resume, so the null check keeps one open database per activity
		// instance instead of reopening it each time.
		if (database == null) database = openOrCreateDatabase("Geologon",SQLiteDatabase.OPEN_READWRITE,null);
		// This must run before GetDsrfromServer, because db_empid read here goes into the request
		// body.
		GetConfigDetails();
		today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        // The date for the request comes from the myExtra string extra; a delete reload passes the
        // same value back under that key.
        dsrDate=getIntent().getStringExtra("myExtra");
        
		// The endpoint URL is the baseurl string resource with the endpoint name appended
		// directly, so baseurl must end with whatever separator the server expects.
		url1 = getText(R.string.baseurl)+"getdsrbyempanddate";
		
		home = (ImageView)findViewById(R.id.home);
		logout = (ImageView)findViewById(R.id.logout);
		
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),MainScreen.class);
                startActivity(i);
			}
		});
				
		// Logout asks for confirmation first: Yes opens the Logout activity and No only closes the
		// dialog.
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog;
    	  		alertDialog = new AlertDialog.Builder(DsrReview.this).create();
    	  		alertDialog.setIcon(R.drawable.tick4);
     			alertDialog.setTitle(getString(R.string.information));
     			alertDialog.setMessage(getText(R.string.homeconfirmation));
     			alertDialog.setButton("Yes",new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int which) 
     				{
     					Intent intent = new Intent(DsrReview.this, Logout.class);
	      		    	startActivity(intent);
     				}
     			});
     
     			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int which) 
     				{
     					dialog.cancel();
     				}
     			});
     			alertDialog.show();
    			// Cancelability is set after show; it still applies, so only the two buttons can
    			// close the dialog.
    			alertDialog.setCancelable(false);
    		    alertDialog.setCanceledOnTouchOutside(false);
			 }
        });
		
		// Called last, after the listeners are wired, so the icons work even while the request is
		// pending.
		GetDsrfromServer();
	}
	
//	----------------------------Json Async Post Parameters----------------------------------------
	private void GetDsrfromServer()
	{
 		// Request body is {"empid": db_empid, "created_date": dsrDate}, sent as JSON to
 		// getdsrbyempanddate.
 		JSONObject jsonParams =null;
 		StringEntity entity = null;
		// A new client is built for each load; post returns at once, and the handler's callbacks
		// run later on the thread that created the handler.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		jsonParams = new JSONObject();
		try {
			jsonParams.put("empid",db_empid);
			jsonParams.put("created_date",dsrDate);
			
			entity = new StringEntity(jsonParams.toString());
		} 
		catch (UnsupportedEncodingException e1) {
			System.err.println("error in json parser");
			e1.printStackTrace();
		}
 		catch (JSONException e) {
 			System.err.println("error in json parser");
			e.printStackTrace();
		}
		// The response handler is created here, on the main thread, which lets its callbacks touch
		// views directly.
		client.post(this, url1, entity, "application/json", dsrResponseHandler());
	}
//------------------------------------------- Json Async Response---------------------------------------------------------	
	private ResponseHandlerInterface dsrResponseHandler() {
		// Both this handler and the delete handler store their progress dialog in the same
		// progressDialog field; onFinish dismisses whichever dialog is stored at that moment.
		return new AsyncHttpResponseHandler() {

			public void onStart() {
				progressDialog = ProgressDialog.show(DsrReview.this, "In progress",
						"Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				Toast.makeText(DsrReview.this,"Connection failed  try again",Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				// Decoded with the platform default charset.
				String response = new String(respon);
				// Each load replaces the rows and ids of the previous one.
				dsr_preview.clear();
				mainLayout.removeAllViews();
				try {
					// A body this short is treated as no entries for the date; for example "[]"
					// has length 2, so the user sees an info dialog whose OK button goes to
					// MainScreen.
					if(response.length() <= 4)
 					{
						AlertDialog alertDialog;
		    	  		alertDialog = new AlertDialog.Builder(DsrReview.this).create();
		    	  		alertDialog.setIcon(R.drawable.tick4);
		     			alertDialog.setTitle(getString(R.string.info));
		     			alertDialog.setMessage(getText(R.string.DSR));
		     			alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
		     				public void onClick(DialogInterface dialog, int which) 
		     				{
		     					Intent intent = new Intent(DsrReview.this, MainScreen.class);
			      		    	startActivity(intent);
		     				}
		     			});
		     			alertDialog.show();
		    			alertDialog.setCancelable(false);
		    		    alertDialog.setCanceledOnTouchOutside(false);
		 			}
					else
					{
					JSONArray jArray = new JSONArray(response);
					// This loop's i hides the field of the same name; it is the card index used
					// for the serial number and the Delete tag.
					for (int i = 0; i < jArray.length(); i++) 
					{    
						// getString throws JSONException when a key is absent, which ends the loop
						// in the catch below; cards already added stay on screen.
						JSONObject json = jArray.getJSONObject(i);
						map = new HashMap<String, String>();
						
						// Serial numbers are one-based, so index 0 is shown as Sl.No.: 1.
						String Sno = String.valueOf(i+1);
						String dsr_creationdate=json.getString("created_date");
 						// Keeps only the text before the first T, dropping any time part so the
 						// yyyy-MM-dd parse below sees just the date.
 						if(dsr_creationdate.contains("T")){
 							String[] Datestring=dsr_creationdate.split("T");
 							dsr_creationdate=Datestring[0];
 						}
 						SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
						
						try {
							dateObj = curFormater.parse(dsr_creationdate);
						} catch (ParseException e) {
							e.printStackTrace();
							dateObj = null;
						}
	 					// This reformats the parsed date for display, for example 2024-03-07
	 					// becomes 07-03-2024; a date that does not parse shows "--".
	 					SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");
						String newDateStr = dateObj == null ? "--" : postFormater.format(dateObj);	
						
						String dsr_customername  = json.getString("cust_name"); 
						String dsr_Notes = json.getString("notes"); 
						// Empty notes and empty note types display as "--", matching the
						// placeholder used for unparsable dates.
						if(dsr_Notes.equals("")){
							dsr_Notes="--";
						}
						String DsrValues = json.getString("dsrvalue"); 
						String dsr_notetype = json.getString("notes_type_desc"); 
						if(dsr_notetype.equals("")){
							dsr_notetype="--";
						}
						
						String dsr_nature = json.getString("nature_of_visit_desc"); 
						
						// Trimmed, parsed and reformatted the same way as the creation date; a
						// value that fails to parse shows "--".
						String dsr_followdate=json.getString("followup_date");
 						if(dsr_followdate.contains("T")){
 							String[] Datestring=dsr_followdate.split("T");
 							dsr_followdate=Datestring[0];
 						}
 						SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd");
						
						try {
							dateObj1 = curFormater1.parse(dsr_followdate);
						} catch (ParseException e) {
							e.printStackTrace();
							dateObj1 = null;
						}
	 					SimpleDateFormat postFormater1 = new SimpleDateFormat("dd-MM-yyyy");
						String newDateStr1 = dateObj1 == null ? "--" : postFormater1.format(dateObj1);
						
						String dsr_notesid=json.getString("dsr_id");
					    map.put("notesid",dsr_notesid);
					    
						// Added once per row, right after clear() and in loop order, which keeps
						// the list index equal to the card index i.
						dsr_preview.add(map);
						
						LinearLayout linerlayoutobj=new LinearLayout(DsrReview.this);
						linerlayoutobj.setOrientation(LinearLayout.VERTICAL);
						mainLayout.addView(linerlayoutobj);
	                    
	                    // This empty layout carries only padding and is added after each card to
	                    // space the cards apart.
	                    AbsoluteLayout la = new AbsoluteLayout(DsrReview.this);
	                    la.setPadding(leftMargin, 5, topMargin, 5);
	                    mainLayout.addView(la);
	                   		                   
	                    linerlayoutobj.setBackgroundResource(R.drawable.backgroundpalegoldenrod);
	                    linerlayoutobj.setPadding(6, topMargin, 5, bottomMargin);
	                   
	        
	                    //Line Image    
	                    ImageView imline = new ImageView(DsrReview.this);
	                    Bitmap bmline = BitmapFactory.decodeResource( getResources(),R.drawable.line1);
	                    imline.setImageBitmap(bmline);
	                    	                
	                    TextView  sno = new TextView (DsrReview.this);
	                    sno.setText("Sl.No.: "+Sno);
	                    sno.setPadding(5, 0 , 0, 0);
	                    sno.setTextSize(17);
	    				sno.setTextColor(Color.BLACK);
	                    
	                    TextView  customer_name = new TextView (DsrReview.this);
	                    customer_name.setText("Customer Name: "+dsr_customername);
	                    customer_name.setPadding(5,0 , 0, 0 );
	                    customer_name.setTextSize(17);
	    				customer_name.setTextColor(Color.BLACK);
	                    
	                    TextView  note_type = new TextView (DsrReview.this);
	                    note_type.setText("Notes Type : "+dsr_notetype);
	                    note_type.setPadding(5,0 , 0, 0 );
	                    note_type.setTextSize(17);
	    				note_type.setTextColor(Color.BLACK);
	    				               
	     				linerlayoutobj.addView(sno);
	                    linerlayoutobj.addView(customer_name);
	                    linerlayoutobj.addView(note_type);
	                  
	                    TextView  dsr_date = new TextView (DsrReview.this);
	                    dsr_date.setText("DSR Date: "+newDateStr);
	                    dsr_date.setPadding(5,0 , 0, 0 );
	                    dsr_date.setTextSize(17);
	    				dsr_date.setTextColor(Color.BLACK);
	                   
	                    TextView  folloeup_date = new TextView (DsrReview.this);
	                    folloeup_date.setText("Follow Up Date: "+newDateStr1);
	                    folloeup_date.setPadding(5,0 , 0, 0 );
	                    folloeup_date.setTextSize(17);
	    				folloeup_date.setTextColor(Color.BLACK);
	    				
	     					                    
					    linerlayoutobj.addView(dsr_date);
	                    linerlayoutobj.addView(folloeup_date);
	                    
	                    TextView  notes = new TextView (DsrReview.this);
	                    notes.setText("Notes : "+dsr_Notes);
	                    notes.setPadding(5,0 , 0, 0 );
	                    notes.setTextSize(17);
	    				notes.setTextColor(Color.BLACK);
	                    
	                    TextView  nature_visit = new TextView (DsrReview.this);
	                    nature_visit.setText("Nature of visit : "+dsr_nature);
	                    nature_visit.setPadding(5,0 , 0, 0 );
	                    nature_visit.setTextSize(17);
	    				nature_visit.setTextColor(Color.BLACK);
	    				
	                    TextView  dsrvalue = new TextView (DsrReview.this);
	                    dsrvalue.setText("Dsr Value : "+DsrValues);
	                    dsrvalue.setPadding(5,0 , 0, 0 );
	                    dsrvalue.setTextSize(17);
	    				dsrvalue.setTextColor(Color.BLACK);
	    				

	                    
	     					                    
					    linerlayoutobj.addView(notes);
	                    linerlayoutobj.addView(nature_visit);
	                    linerlayoutobj.addView(dsrvalue);
	                    	                                    
	                    Button   delete = new Button (DsrReview.this);
	                    delete.setText("Delete");
	                    delete.setPadding(5,0 , 0, 0 );
	                    delete.setTextSize(17);
	                    delete.setTextColor(Color.BLACK);
	                    
	                        // The tag holds the loop index, not the id; the id is looked up in
	                        // dsr_preview when the button is clicked.
	                        delete.setTag(i);
	                        linerlayoutobj.addView(delete);
	                        
	     					                      
	                    delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads dsr_preview at click time, so it relies on the list still
								// matching the cards on screen.
								int location = (Integer) v.getTag();
								Notes_id=dsr_preview.get(location).get("notesid");
								
								//--------------DELETE DSR-------------------
								
								url2 = getText(R.string.baseurl)+"deletedsrbyid";
								
								JSONObject jsonParams =null;
						 		StringEntity entity = null;
								AsyncHttpClient client = new AsyncHttpClient();
								client.addHeader("Content-Type", "application/json");
								jsonParams = new JSONObject();
								try {
									jsonParams.put("dsr_id",Notes_id);
									
									entity = new StringEntity(jsonParams.toString());
								} 
								catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
						 		catch (JSONException e) {
									e.printStackTrace();
								}
								client.post(DsrReview.this, url2, entity, "application/json", deleteResponseHandler());
							}
							
						//	----------------------------Json Async Post Response----------------------------------------------------	
							private ResponseHandlerInterface deleteResponseHandler() 
							{

								return new AsyncHttpResponseHandler() 
								{
									public void onStart() 
									{
										progressDialog = ProgressDialog.show(DsrReview.this, "In progress","Please wait");
										progressDialog.setIcon(R.drawable.tick4);
									}

									@Override
									public void onFinish() {
										progressDialog.dismiss();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

										Toast.makeText(DsrReview.this,"Connection failed  try again",Toast.LENGTH_SHORT).show();

									}
									@SuppressWarnings("unused")
									@Override
									
									public void onSuccess(int statuscode, Header[] headers, byte[] respon) {

										// The response body is not inspected; any call that
										// reaches onSuccess triggers a reload.
										String response = new String(respon);
										// Restarting DsrReview with the same myExtra date fetches
										// the list again, so the deleted entry disappears.
										Intent intent = new Intent(getApplicationContext(),DsrReview.class);
										intent.putExtra("Report", dsrreport);
										intent.putExtra("myExtra", dsrDate);
										startActivity(intent);
									}
								};
							}
	                    });
	                 }
				   }
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
	}
	
		
	private void GetConfigDetails() {
		
		// Every row of employee is read, and each one overwrites the fields, so with several rows
		// the last row read wins; with none, the fields keep their earlier values.
		Cursor c=database.rawQuery("select emp_email,device_id,emp_id from employee", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                 db_email =c.getString(c.getColumnIndex("emp_email"));
                 db_device=c.getString(c.getColumnIndex("device_id"));
                 db_empid=c.getString(c.getColumnIndex("emp_id"));
                
                } while (c.moveToNext());
            }
        }
        c.close();
	}
			
	public void onGPRSchecking(){
		// Any status string containing Not is treated as having no connection; onResume tests the
		// same substring afterwards.
		GPRSstatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
 		if(GPRSstatus.contains("Not"))
		{
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be dismissed by back or by an outside tap; Yes opens the system
			// Settings screen and No goes to MainScreen.
			builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
 	     	       .setCancelable(false)
 	     	       
 	     	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) 
				   {
 				     dialog.cancel();
				     startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
 				   }
 	     	       })
 	     	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) 
				   {
 				       Intent i = new Intent(getApplicationContext(),MainScreen.class);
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
	// Must run before the check below, because it is what assigns GPRSstatus.
	onGPRSchecking();	
	if(GPRSstatus.contains("Not")){
		System.err.println(GPRSstatus);
	}
	else{
	// Reached only when connected, so the list loads again on every return to this screen.
	setUpScreen();
	}
}

@Override
public void onBackPressed() {
	
	// Back opens the Dsr screen instead of finishing, so this activity stays on the back stack.
	Intent i = new Intent(getApplicationContext(),Dsr.class);
	startActivity(i);
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in setUpScreen; it stays null if setup never ran because
		// there was no connection.
		if (database != null) database.close();
	}
}
