/*
 * Shows the image notes recorded for the employee stored on the device. onCreate opens the local
 * Geologon database and wires the home and logout icons. It then runs GetConfigDetails, which
 * copies the employee row into fields, and only after that GetImageListFromServer, which posts
 * muid as empid. The shared response handler parses the returned JSON array into Image objects and
 * hands them to ImageListAdapter for display. The progressDialog field is opened when the request
 * starts and dismissed when it finishes.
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

public class ImageList extends Activity {

	/**
	 * GetConfigDetails fills these from the local employee table, but it assigns only muid,
	 * memail, mfname and mlname; muid becomes the empid of the list request.
	 */
	String muid,memail,mpassword,mfname,mlname,mphoneno,mstatus;
	
	ListView imagelist;
	ProgressDialog progressDialog;
	ArrayList<Image> piclist;
	ArrayList<String> picnamelist;
	SQLiteDatabase database;
	
	ImageView home,logout;
	TextView tempty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list); 
		// Opens, or creates if absent, the app-private Geologon database that GetConfigDetails
		// reads.
		database=openOrCreateDatabase("Geologon",MODE_PRIVATE, null);
		imagelist=(ListView)findViewById(R.id.imagelist);
				
		home=(ImageView) findViewById(R.id.imageView1);
		logout=(ImageView) findViewById(R.id.imageView2);		
		
		
		
				home.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
											
						Intent i=new Intent(getApplicationContext(),MainScreen.class);
						startActivity(i);
						
					}
				});
				logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
										
						 AlertDialog alertDialog= new AlertDialog.Builder(ImageList.this).create();
						 alertDialog.setIcon(R.drawable.tick4);
					      // Setting Dialog Title
					        alertDialog.setTitle(getString(R.string.information));

					        // Setting Dialog Message
					        alertDialog.setMessage(getText(R.string.homeconfirmation));

					        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {

					            Intent intent=new Intent(ImageList.this,Logout.class);
					              startActivity(intent);
					            
					            }
					        });


					        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	dialog.cancel();
					            }
					        });

					        // Showing Alert Message
					        alertDialog.show();
					        alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
				
					}
				});
				
				// This must run before the server request, because GetImageListFromServer posts
				// muid, which stays null until the employee table has been read.
				GetConfigDetails();
				
				GetImageListFromServer();
	}

	private void GetImageListFromServer() {
		
		try {
			JSONObject jsonParams = new JSONObject();
		    StringEntity entity = null;
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			
			// The request body is {"empid": muid}, for example {"empid":"7"} when the stored
			// emp_id is 7.
			jsonParams.put("empid", muid);
			
			entity = new StringEntity(jsonParams.toString());
			client.post(this, getText(R.string.baseurl)+"getimagenoteslist",entity, "application/json", getResponseHandler("List"));
		} catch (Exception e) {
			// Any failure while building the request lands here, so no request is sent and no
			// progress dialog appears.
			System.err.println("Error in inserting" +e.toString());
		}
		
	}
	/**
	 * connectionfor tags which request this handler serves; onSuccess acts only on "List" and
	 * ignores any other tag.
	 */
	private ResponseHandlerInterface getResponseHandler(final String connectionfor) {

		return new AsyncHttpResponseHandler() {
		public void onStart() {
			
			progressDialog = ProgressDialog.show(ImageList.this, "In progress", "Please wait");
		
		}
		public void onFinish() {
			progressDialog.dismiss();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(connectionfor.equals("List")){
				String response=new String(responseBody);
				System.out.println("Response from Server Customer: " + response);
				try {
					JSONArray jsonArray = new JSONArray(response);
					piclist = new ArrayList<Image>();
					picnamelist = new ArrayList<String>();
					for(int i=0; i < jsonArray.length(); i++){
						// Each array element is turned back into a string and parsed as its own
						// object; a missing key in any element aborts the whole list, and no
						// adapter is set.
						JSONObject jobj = new JSONObject(jsonArray.getString(i));
						Image image = new Image();
						image.setEmpname(String.valueOf(jobj.getString("empid")));
						image.setEmpname(String.valueOf(jobj.getString("notes_type_desc")));
						String name= image.setCname(String.valueOf(jobj.getString("cust_name")));
						image.setFdate(String.valueOf(jobj.getString("followup_date")));
						image.setCdate(String.valueOf(jobj.getString("created_date")));
						// For example, image_url "p.jpg" becomes the mediaurl resource followed by
						// "uploads/p.jpg".
						image.setImage_url(getText(R.string.mediaurl)+"uploads/"+jobj.getString("image_url"));
						
						piclist.add(image);
						picnamelist.add(name);
					
						
					}
					System.out.println("ListSize :"+piclist);
					// A new adapter replaces the list contents on each successful response.
					ImageListAdapter adapter=new ImageListAdapter(ImageList.this, piclist);
					imagelist.setAdapter(adapter);
								
					
				} catch (Exception e) {
					e.printStackTrace();
				}
					
					
					}	}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable e) {
			// A failure only shows the connection_failed toast, and the list keeps whatever it
			// showed before.
			CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.connection_failed).toString());
			
		}};}
	private void GetConfigDetails() {
		
		// Every row is visited and each overwrites the fields, so with several rows the last one
		// wins; with no rows the fields stay null.
		Cursor c=database.rawQuery("select * from employee", null);
		if (c!=null){
			if(c.moveToFirst()){
				do{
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
