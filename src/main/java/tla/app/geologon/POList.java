/*
 * Shows the logged-in employee's purchase orders. onCreate opens the local Geologon database,
 * GetConfigDetails copies the employee row into fields, and GetPOListFromServer posts that
 * employee id to the polist endpoint. The handler from getResponseHandler turns the returned JSON
 * array into PO objects, keeps them in polist, and hands that list to a POListAdapter on lstpo.
 * The request reads muid, so GetConfigDetails has to run first. The home and logout icons only
 * navigate, and logout asks for confirmation before opening Logout.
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
import android.view.Menu;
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

public class POList extends Activity {
	SQLiteDatabase database;
	ListView lstpo;
	ImageView home, logout;
	ProgressDialog progressDialog;
	/**
	 * GetConfigDetails fills muid, memail, mfname and mlname from the employee table; only muid is
	 * sent to the server.
	 */
	String muid,memail,mfname,mlname,mpassword,mphoneno,mstatus;	
	ArrayList<PO> polist;
	/**
	 * Holds the value each setCname call returns, one entry per parsed PO in the same order as
	 * polist; it is only printed.
	 */
	ArrayList<String> poclist;
	TextView tempty;

	//Handle the home and Logout ImageViews and request the employee's PO list from the server
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polist);
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		
		lstpo = (ListView) findViewById(R.id.lstdsr);
		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
		
		GetConfigDetails();
		// The request body uses muid, which GetConfigDetails has just set; with no employee row,
		// muid stays null.
		GetPOListFromServer();
		
				home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(POList.this).create();

				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));

				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(POList.this,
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
				// These calls come after show(), so they apply to the dialog already on screen:
				// Back and outside taps no longer close it, which leaves Yes or No as the way out.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);	

			}
		});
	}

	//Posts the employee id to the server to fetch the PO list
	   private void GetPOListFromServer() {
		     try {
         JSONObject jsonParams = new JSONObject();       
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		// The body is a one-key object holding the employee id. The whole build sits inside the
		// try, so a failure here only prints to stderr and the post is never reached.
		jsonParams.put("empid", muid);	
		StringEntity entity = new StringEntity(jsonParams.toString());
		// onSuccess checks for the tag List before parsing; a handler with any other tag would
		// show and dismiss the progress dialog but parse nothing.
		client.post(POList.this,getText(R.string.baseurl)+"polist",entity,"application/json",getResponseHandler("List"));
		}
		catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}			 
		}

	//Parses the JSON PO list from the server and shows it in the list view
	private ResponseHandlerInterface getResponseHandler(
			final String connectionfor) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is kept in a field so that onFinish, which runs after either success
				// or failure, can dismiss it.
				progressDialog = ProgressDialog.show(POList.this,
						"In progress", "Please wait");
			}

			@Override
			public void onFinish() {				
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] resp) {					
				
				 if (connectionfor.equals("List")) {														
					 String response = new String(resp);
					 System.out.println("Response from Server Customer: "+ response);
					try {		
							JSONArray jsonArray = new JSONArray(response);
							polist = new ArrayList<PO>();
							poclist = new ArrayList<String>();
							  for (int i = 0; i < jsonArray.length(); i++) 
							   {
							// Each element is read as a string and reparsed as an object. Every
							// field below uses getString, so a missing key throws, the catch
							// prints it, and no adapter is set for that response.
							JSONObject jobj = new JSONObject(jsonArray.getString(i));																							
							PO po = new PO();
							po.setId(String.valueOf(jobj.getString("id")));
							// Both id and pid take the server's id field.
							po.setPid(String.valueOf(jobj.getString("id")));
							po.setUid(String.valueOf(jobj.getString("uid")));
							po.setCid(String.valueOf(jobj.getString("cust_id")));
							po.setCdate(String.valueOf(jobj.getString("cdate")));
							String name = po.setCname(String.valueOf(jobj.getString("cust_name")));
							po.setPname(String.valueOf(jobj.getString("pname")));
							po.setUnit(String.valueOf(jobj.getString("unit")));
							po.setSupplier(String.valueOf(jobj.getString("supplier")));  
							po.setQty(String.valueOf(jobj.getString("qty")));  	
							polist.add(po);			
							poclist.add(name);
							}
							System.out.println("ListSize :"+ poclist);										
							// The adapter keeps a reference to polist itself; each successful
							// response builds a fresh list and adapter.
							POListAdapter poListAdapter = new POListAdapter(POList.this, polist);							
							lstpo.setAdapter(poListAdapter);			
							lstpo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {								 
								// POListAdapter.getItem returns the position, so this prints the
								// row index, not the PO.
								String value = String.valueOf(adapter.getItemAtPosition(position));
								System.out.println(value);
							  }
							});								
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				 }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Any non-success status or connection error ends here, and the list stays as it
				// was.
				CommonUtilities.ShowToast(getApplicationContext(),
						getText(R.string.connection_failed).toString());
			}					
		};
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	private void GetConfigDetails() 
	{		
	// Each employee row overwrites the fields, so the last row returned wins; on an empty table
	// the fields keep their earlier values.
	Cursor c = database.rawQuery("select * from employee", null);
    if (c != null )
	{
	    if  (c.moveToFirst()) 
	    {
	       do 
	      {
	         muid=c.getString(c.getColumnIndex("emp_id"));
	   		 memail=c.getString(c.getColumnIndex("emp_email"));
	   		 mfname=c.getString(c.getColumnIndex("fname"));
		     mlname=c.getString(c.getColumnIndex("lname"));		   		 
	        }while(c.moveToNext());
	    }
	}
	c.close();

	}
}
