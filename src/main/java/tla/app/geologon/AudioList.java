/*
 * Shows the signed-in employee's voice notes in a list, with a home button and a logout
 * confirmation. onCreate reads the employee row stored in the local Geologon database and then
 * posts that employee's id to the server. The response handler turns the returned JSON array into
 * Image objects and hands them to AudioListAdapter, which builds the rows. While a request runs, a
 * progress dialog shows from the handler's start until its finish.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioList extends Activity{
	ListView audiolist;
	/**
	 * Only the first four are set, by GetConfigDetails; muid is the emp_id sent with the list
	 * request.
	 */
	String muid,memail,mfname,mlname,mstatus,mpassword,mphoneno;
	SQLiteDatabase database;
	/**
	 * Rebuilt from scratch on each successful list response, and shared with the adapter as its
	 * row data.
	 */
	ArrayList<Image> alist;
	ArrayList<String> anamelist;
	ProgressDialog progressDialog;
	ImageView home,logout;
	TextView tempty;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_audio_list);
	        database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
	        audiolist=(ListView)findViewById(R.id.audiolist);
	       
			home =(ImageView)findViewById(R.id.imageView1);
			logout=(ImageView)findViewById(R.id.imageView2);
	        
	    	home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(getApplicationContext(), MainScreen.class);
					startActivity(i);
				}
			});
		        
			 logout.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						AlertDialog alertDialog = new AlertDialog.Builder(AudioList.this).create();
						alertDialog.setIcon(R.drawable.tick4);
					    alertDialog.setTitle(getString(R.string.information));
						alertDialog.setMessage(getText(R.string.homeconfirmation));
						// Yes opens the Logout screen; No only closes the dialog, so the user
						// stays on the list.
						alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 
								 Intent intent = new Intent(AudioList.this,Logout.class);
								 startActivity(intent);
								 

							 }
						});

						alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 dialog.cancel();
							 }
						});
						alertDialog.show();
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
					}
				});
	        // Must run before the request, because muid is only filled in here and is sent as
	        // empid.
	        GetConfigDetails();
	    	GetAudioListFromServer();
	    	
	    	 
	    }
	     
		private void GetAudioListFromServer() {
			 try {
	  	    	JSONObject jsonParams = new JSONObject(); 
	  	    	
	  	    	AsyncHttpClient client = new AsyncHttpClient();
	            client.addHeader("Content-Type", "application/json");
	            // The body is {"empid": muid}, posted as JSON to the baseurl string resource
	            // followed by getvoicenoteslist.
	            jsonParams.put("empid", muid);
	  	    	StringEntity entity = new StringEntity(jsonParams.toString());
	  	        client.post(this, getText(R.string.baseurl)+"getvoicenoteslist", entity, "application/json", getResponseHandler("List"));   
	  	    	}  catch(Exception e)
	  	    	{
	  	    		// A failure while building the body is only printed, so no request goes out
	  	    		// and the list stays empty.
	  	    		System.err.println("Error in inserting" + e.toString());
	  	    	}
		}
	
	/**
	 * The tag picks how onSuccess treats the body; only "List" is handled, and other tags get the
	 * progress dialog and failure toast but no parsing.
	 */
	private ResponseHandlerInterface getResponseHandler(final String connectionfor) {
		return new AsyncHttpResponseHandler(){
			
		    	@Override 
		    	public void onStart(){
		    		progressDialog= ProgressDialog.show(AudioList.this, "In progress", "Please wait");
		    	}
		    	
		    	@Override 
		    	public void onFinish(){
		    		progressDialog.dismiss();
		    	}
		    	
		    	@Override   
		    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    		 
		    		if (connectionfor.equals("List")) {
		    			 
		    			 String response = new String(responseBody);
		    			 System.out.println("Response from Server Customer: " + response);
		    			try {
		    				
		    				// The body must be a JSON array of objects; any parse error or missing
		    				// key jumps to the catch, so no adapter is set and earlier rows stay
		    				// shown.
		    				JSONArray jsonArray = new JSONArray(response);
		    				alist = new ArrayList<Image>();
		    				anamelist = new ArrayList<String>();
		    				
		    				for (int i = 0; i < jsonArray.length(); i++) {
		    				    JSONObject jobj = new JSONObject(jsonArray.getString(i));
		    				    Image image=new Image();
		    				    image.setEmpname(String.valueOf(jobj.getString("empid")));
		    				    // This second setEmpname replaces the empid value, so empname
		    				    // holds notes_type_desc, which the adapter shows as Notes_desc.
		    				    image.setEmpname(String.valueOf(jobj.getString("notes_type_desc")));
		    				    // The value setCname returns is what goes into anamelist.
		    				    String name=image.setCname(String.valueOf(jobj.getString("cust_name")));
		    				    image.setFdate(String.valueOf(jobj.getString("followup_date")));
		    				    image.setCdate(String.valueOf(jobj.getString("created_date")));
		    				    // For example, an audio_url of a.mp3 becomes the mediaurl string
		    				    // resource followed by uploads/a.mp3, the URL the adapter plays.
		    				    image.setAudio_url(getText(R.string.mediaurl)+"uploads/"+jobj.getString("audio_url"));
		    				    alist.add(image);
		    				    anamelist.add(name);
		    				}
		    				AudioListAdapter audioListAdapter=new AudioListAdapter(AudioList.this, alist);
		    			    audiolist.setAdapter(audioListAdapter);
		    			    audiolist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		    			    	 
		    			    	   @Override
		    			    	   public void onItemClick(AdapterView<?> adapter,
		    			         final View v, int position, long id) {
		    			         // the adapter's items are row positions, not strings
		    			         String value = String.valueOf(adapter.getItemAtPosition(position));

		    			         
		    			         // Prints the tapped row's position.
		    			         System.out.println(value);
		    			         
		    			    	   }
		    			    	  });
		    			} catch (Exception e) {
		    			    e.printStackTrace();
		    			}
		    			 
		    	}
		    }
		    	   
		    @Override 
		    
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		    	  // Any failed request, whatever its status code, only shows the connection-failed
		    	  // toast.
		    	  CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.connection_failed).toString());
			}

		
	    };
	}
	private void GetConfigDetails()
	 {
	     // Every row is read in turn and each overwrites the fields, so the last employee row
	     // wins; with no rows the fields stay null.
	     Cursor c = database.rawQuery("select * from employee", null);
	     if(c!=null&&c.moveToFirst())
	     {
	    	do {
	    		 muid=c.getString(c.getColumnIndex("emp_id"));
	   	    	 memail=c.getString(c.getColumnIndex("emp_email"));
	   	    	mfname=c.getString(c.getColumnIndex("fname"));
	        	 mlname=c.getString(c.getColumnIndex("lname"));
			} while (c.moveToNext());		
     }
	     c.close();
	 }
}
