/*
 * Lets the user pick one employee, or everyone, from a list fetched from the server and send that
 * choice a text message. onCreate wires the home and logout icons and at once requests the
 * employee list. The response handler fills the parallel name and id lists and attaches them to
 * the spinner, whose selection sets mempid. The send button posts empid and notes1 as JSON to the
 * sendmessage endpoint, and a reply containing "successfully" shows a confirmation dialog. Both
 * requests share the progressDialog field, which each handler opens in onStart and closes in
 * onFinish.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMMessaging extends Activity implements android.view.View.OnClickListener {
	Spinner semployeelist;
	ImageView home,logout;
	EditText emessage;
	Button bsendmessage;
	/**
	 * mempid holds the id matching the spinner's current position and is what the send request
	 * targets; mmessage holds the text last read from the message box.
	 */
	String mempid,mmessage;
	/**
	 * Parallel lists: index i of namelist is shown in the spinner and index i of empidlist is the
	 * id sent for it, so both must always be appended together.
	 */
	ArrayList<String> namelist,empidlist;
	/**
	 * Shared by both response handlers: each onStart assigns a new dialog here and onFinish
	 * dismisses whichever one is current.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcm_message);
		home=(ImageView) findViewById(R.id.imageView1);
		logout=(ImageView) findViewById(R.id.imageView2);
		semployeelist=(Spinner) findViewById(R.id.employeelist);
		bsendmessage=(Button) findViewById(R.id.sendmessage);
		emessage=(EditText) findViewById(R.id.message);
		bsendmessage.setOnClickListener(this);
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
									
				Intent i=new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
				
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
								
				 // Logout needs confirmation: Yes opens the Logout screen, and No only closes the
				 // dialog.
				 AlertDialog alertDialog= new AlertDialog.Builder(GCMMessaging.this).create();
				 alertDialog.setIcon(R.drawable.tick4);
			      // Setting Dialog Title
			        alertDialog.setTitle(getString(R.string.information));

			        // Setting Dialog Message
			        alertDialog.setMessage(getText(R.string.homeconfirmation));

			        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {

			            Intent a=new Intent(GCMMessaging.this,Logout.class);
			              startActivity(a);
			            
			            }
			        });


			        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.cancel();
			            }
			        });

			        // Showing Alert Message
			        alertDialog.show();
			        // These are set after show, so the dialog can be closed only through its two
			        // buttons, not by back or an outside tap.
			        alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
		
			}
		});
		
		// The employee list is requested as soon as the screen is built, so the spinner stays
		// empty until the response arrives.
		GetEmployeesfromServer();
		
	}

		private void GetEmployeesfromServer() {
       
	       // Both URLs are the baseurl resource with the endpoint name appended, here baseurl
	       // followed by "employeelist".
	       String url=getText(R.string.baseurl)+"employeelist";
			// The entity is left null, so no JSON parameters are posted for this list.
			StringEntity entity = null;
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			client.post(GCMMessaging.this, url,entity, "application/json", employeeListResponseHandler());
	        
		
		}
		
		private ResponseHandlerInterface employeeListResponseHandler() {
			return new AsyncHttpResponseHandler() {
			public void onStart() {
				// The dialog opens when the request starts and is closed in onFinish, which runs
				// after either success or failure.
				progressDialog = ProgressDialog.show(GCMMessaging.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}
			public void onFinish() {
				progressDialog.dismiss();
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				if (responseBody != null) {
					String response=new String(responseBody);
					System.err.println(response);
				}
				// Any failure, including a non-2xx status, ends in this toast; the body, when
				// there is one, is only written to stderr.
				showToast("Connection failed  try again");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body must be one JSON array of objects, each with empid, fname and lname; a
				// missing key throws, and the catch below then leaves the spinner without an
				// adapter.
				String response=new String(responseBody);
				progressDialog.dismiss();
				
				try {
					JSONArray array = new JSONArray(response);
					namelist=new ArrayList<String>();
					empidlist=new ArrayList<String>();
					// First entry addresses every employee
					namelist.add("All");
					empidlist.add("0");
				for(int i=0;i<array.length();i++){
					String empid=array.getJSONObject(i).getString("empid");
					String fname=array.getJSONObject(i).getString("fname");
					String lname=array.getJSONObject(i).getString("lname");
					// For example, fname "A" and lname "B" give the entry "A B", stored at the
					// same index as its empid.
					String empname=fname+" "+lname;
					namelist.add(empname);
					empidlist.add(empid);
				}
				
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, namelist);
				semployeelist.setAdapter(adapter);
				semployeelist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 sets mempid to "0", the All entry; any other position yields
						// that employee's id.
						mempid=empidlist.get(position);
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}



		};
		}
		
		@Override
		public void onClick(View v) {
			
			// Only the send button is registered with this listener, but the check stops any other
			// view from triggering a send.
			if (v==bsendmessage) {
				
				mmessage=emessage.getText().toString();
				// An empty box sends nothing and only shows a toast; text made only of spaces
				// still counts and is sent.
				if(mmessage.length()>0){
					JSONObject jsonParams = new JSONObject();
				    StringEntity entity = null;
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Content-Type", "application/json");
				try {
					
					jsonParams.put("empid", mempid);
					jsonParams.put("notes1", mmessage);
					// If building the JSON throws, entity stays null and the post
					// below still goes out.
					entity = new StringEntity(jsonParams.toString(), "UTF-8");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String url = getText(R.string.baseurl)+"sendmessage";
				client.post(GCMMessaging.this, url,entity, "application/json", sendResponseHandler());
				
				}else{
					showToast("Enter Message to send");
				}
			}
		}

		/**
		 * Shows a long toast on the application context, used for the validation and failure
		 * messages.
		 */
		private void showToast(String string) {
			Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
		}

		private ResponseHandlerInterface sendResponseHandler() {
			return new AsyncHttpResponseHandler() {
			public void onStart() {
				progressDialog = ProgressDialog.show(GCMMessaging.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}
			public void onFinish() {
				progressDialog.dismiss();
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				// The toast appears for any failure status, and onFinish still runs dismiss on the
				// same dialog afterwards.
				progressDialog.cancel();
				showToast("Soemthing went wrong! Try again later");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response=new String(responseBody);
				progressDialog.dismiss();
				// Success is judged only by the word "successfully" in the body, so a 2xx reply
				// without it shows the error toast.
				if(response.contains("successfully")){
					
					 AlertDialog alertDialog= new AlertDialog.Builder(GCMMessaging.this).create();
					      // Setting Dialog Title
					        alertDialog.setTitle("Informaton");

					        // Setting Dialog Message
					        alertDialog.setMessage("Message sent successfully");

					        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {

					            // OK starts a fresh instance of this screen, which fetches the
					            // employee list again and starts with an empty message box; the
					            // current instance is not finished.
					            Intent a=new Intent(GCMMessaging.this,GCMMessaging.class);
					              startActivity(a);
					            
					            }
					        });


					        // Showing Alert Message
					        alertDialog.show();
					        alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
					
				}else{
					
					showToast("Soemthing went wrong! Try again later");
				}
				
			
				
			}

		};
		}

		// Back navigation is disabled on this screen
		@Override
		public void onBackPressed() {
		}
}
