/*
 * Captures a camera photo, saves it as a JPEG in an external storage folder, and submits it as an
 * image note for a chosen customer, notes type and follow-up date. onCreate reads the employee id
 * from the local employee table, reads the location once, and requests the customer and notes-type
 * lists whose replies fill the two spinners. The spinner listeners keep the chosen codes in mcid
 * and nid, and onActivityResult sets imagepath. Submit checks connectivity, imagepath and mcid,
 * uploads the file on a background task, and only then posts the note, whose reply returns through
 * the same tagged response handler.
 */
package tla.app.geologon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camera extends Activity implements OnClickListener {
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the follow-up date picker.
	 */
	static final int DATE_PICKER_ID = 1111; 
	Button btnSubmit, btnCamera;
	EditText efdate;
	/**
	 * Date the picker opens on; set to today in onCreate and overwritten by each pick in
	 * onDateSet.
	 */
	private int year, month, day;
	File myDir;
	String imagename;
	private static final int CAMERA_REQUEST = 1888; 
    private ImageView ivImage;
    private ConnectionDetector cd;
    /**
     * Full path of the last saved capture; empty means no photo is ready, which the submit click
     * checks.
     */
    String imagepath="";
    String foldername="TLA";
    Spinner scustomer,snotestype;
	 /**
	  * The Customer lists hold the server rows, while the matching name lists start with a
	  * placeholder, so spinner position p maps to row p-1.
	  */
	 ArrayList<Customer> customerslist;
	 ArrayList<Customer> notestypelist;
	  ArrayList<String> custnamelist;
	  ArrayList<String> notestypenamelist;
	 String[] bloblist;
	 SQLiteDatabase database;
		String muid,memail,fname,mfname,mlname,mphoneno,mpassword;
		ProgressDialog progressDialog;
		 GPSTracker gps;
		static ArrayList<HashMap<String,String>>addlist=new ArrayList<HashMap<String,String>>();
		/**
		 * Codes of the selected customer and notes type; "0" means none chosen, and SavetoServer
		 * refuses to upload while mcid is "0".
		 */
		String mcid="0",nid="0";
		/**
		 * Location as text, set only in GettingLocation; stays null when no location was
		 * available.
		 */
		String Notecode,mlat,mlon;
		ImageView home,logout;
		private static final int REQUEST_EXTERNAL_STORAGE = 1;
		String documentname = "";
		private String bloburl;
		 String mstatus,mnotes,mfdate,mcname,mname;
		ArrayList<String>bloblist_url=new ArrayList<String>();
		ArrayList<String>bloblist_docname=new ArrayList<String>();
		 /**
		  * Requested together in one dialog; the camera permission is included alongside the two
		  * storage ones.
		  */
		 private static String[] PERMISSIONS_STORAGE = {
		            Manifest.permission.READ_EXTERNAL_STORAGE,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE,
		            Manifest.permission.CAMERA
		    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		gps = new GPSTracker(getApplicationContext());
		// The location is read once here and not refreshed before the note is posted.
		GettingLocation();
		verifyStoragePermissions(getApplicationContext());
		// Seeds the date picker with today's date.
		Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR); 
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        efdate = (EditText) findViewById(R.id.efdate);

        verifyStoragePermissions(getApplicationContext());
        // Local database holding the logged-in employee; GetConfigDetails must read it before
        // GetCustomerfromServer, which sends muid as empid.
        database=openOrCreateDatabase(
    			"Geologon",MODE_PRIVATE, null);
        GetConfigDetails();
   	 // Photos go into the TLA folder under the external storage root; mkdirs leaves an existing
   	 // folder as it is.
   	 String root = Environment.getExternalStorageDirectory().toString();
		 myDir = new File(root + "/"+foldername);    
		myDir.mkdirs();
		cd=new ConnectionDetector(Camera.this);
		btnSubmit   = (Button) findViewById(R.id.btnSubmit);	
		btnCamera   = (Button) findViewById(R.id.btnCamera);
		ivImage = (ImageView) this.findViewById(R.id.ivImage);
		cd=new ConnectionDetector(getApplicationContext());
		btnSubmit.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		 
			efdate.setOnClickListener(this);
		 home=(ImageView)findViewById(R.id.imageView1);
			logout=(ImageView)findViewById(R.id.imageView2);
			 // Opens the main screen without finishing this activity.
			 home.setOnClickListener(new View.OnClickListener() {

				  @Override
				  public void onClick(View v) {
					  Intent i=new Intent(getApplicationContext(), MainScreen.class);
					  startActivity(i);
				  }
				 });
			 // Asks for confirmation first: Yes opens the Logout screen, No only closes the
			 // dialog.
			 logout.setOnClickListener(new View.OnClickListener() {

				  @Override
				  public void onClick(View v) {
					  AlertDialog alertDialog = new AlertDialog.Builder(Camera.this).create();
			  			alertDialog.setIcon(R.drawable.tick4);
			  			alertDialog.setTitle(getString(R.string.information));
			  			alertDialog.setMessage(getText(R.string.homeconfirmation));
			  			alertDialog.setButton("Yes",
			  			new DialogInterface.OnClickListener() {
			  				public void onClick(DialogInterface dialog,
			  				int which) {
			  					Intent intent = new Intent(Camera.this, Logout.class);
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
			  			// Made non-cancelable after showing, so back presses and outside touches
			  			// do not dismiss it; only the two buttons close it.
			  			alertDialog.show();
			  			alertDialog.setCancelable(false);
			  			alertDialog.setCanceledOnTouchOutside(false);
				  }
				 });
			 scustomer=(Spinner)findViewById(R.id.scustomer);
			 snotestype=(Spinner)findViewById(R.id.notestype);
			 snotestype.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// position 0 is the "Select Notes type" placeholder
						if (position > 0) {
						// Rows are offset by one from spinner positions, e.g. position 2 reads
						// notestypelist[1]; picking the placeholder keeps the earlier nid.
						nid=notestypelist.get(position-1).getNotes_type_code();
						mname=notestypenamelist.get(position);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			 
			 // Both spinners get their listeners before the list requests go out, so the adapters
			 // set from the replies report selections to them.
			 GetNotesTypelist();
			 scustomer.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						 if (position > 0) {
						 // Same offset as for notes types: position 1 is customerslist[0]; picking
						 // the placeholder keeps the earlier mcid.
						 mcid=customerslist.get(position-1).getCid();
						 mcname=custnamelist.get(position);
						        }
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			 GetCustomerfromServer();
	}
	 /**
	  * Requests all three permissions in one dialog when any of write, read or camera is missing;
	  * the request is asynchronous, so onCreate keeps going while the dialog is open.
	  */
	 private void verifyStoragePermissions(Context context) {
	    	int writepermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    	int readpermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
	    	int camerapermission=ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
	        if (writepermission != PackageManager.PERMISSION_GRANTED || readpermission != PackageManager.PERMISSION_GRANTED || camerapermission!=PackageManager.PERMISSION_GRANTED) {
	        	ActivityCompat.requestPermissions(
	                   Camera.this,
	                    PERMISSIONS_STORAGE,
	                  REQUEST_EXTERNAL_STORAGE
	        );
	        }
	    	
	        }
	 /**
	  * Builds a fresh tracker and copies its latitude and longitude into mlat and mlon as strings;
	  * without a provider both keep their previous values, null at first.
	  */
	 private void GettingLocation() {
			gps = new GPSTracker(getApplication());
			if (gps.canGetLocation() ) {
				   double mlatitude = gps.getLatitude();
				   double mlongitude = gps.getLongitude();
				   mlat=String.valueOf(mlatitude);
				   mlon=String.valueOf(mlongitude);
				   		System.out.println("lat:"+mlat+mlon);
				}
				else{
				// can't get location
				// GPS or Network is not enabled
					System.err.println("No GPS");
				}
		}
	 /**
	  * Posts an empty JSON object to the notestypelist endpoint; the reply is handled under the
	  * Nlist tag, and errors while building the request are only printed.
	  */
	 private void GetNotesTypelist() {
		   try {
		  JSONObject jsonParams = new JSONObject();
	  			AsyncHttpClient client = new AsyncHttpClient();
	  			client.addHeader("Content-Type", "application/json");
		  StringEntity entity=new StringEntity(jsonParams.toString());
		  client.post(Camera.this, getText(R.string.baseurl)+"notestypelist", entity,"application/json",
       	  getResponseHandler("Nlist"));
		         
		      } catch (Exception e) {
		           System.err.println("Error in inserting"+e.toString());
		         }
		
	}

	/**
	 * Asks the customerlist endpoint for this employee's customers, sending muid as empid; the
	 * reply is handled under the List tag.
	 */
	private void GetCustomerfromServer() {
		   try {
		  JSONObject jsonParams = new JSONObject();
	  			AsyncHttpClient client = new AsyncHttpClient();
	  			client.addHeader("Content-Type", "application/json");
		  jsonParams.put("empid",muid);
		  StringEntity entity=new StringEntity(jsonParams.toString());
		  client.post(Camera.this, getText(R.string.baseurl)+"customerlist", entity,"application/json",
       	  getResponseHandler("List"));
		         
		      } catch (Exception e) {
		           System.err.println("Error in inserting"+e.toString());
		         }
	}
	/**
	 * Dispatches on connectionfor: "Nlist" and "List" fill the spinners, and any tag containing
	 * "Add" handles the submit reply. Other tags show "Something went wrong".
	 */
	private ResponseHandlerInterface getResponseHandler(final String connectionfor) {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			JSONArray jsonArray1;	
			if(connectionfor.equals("Nlist")){
				
				String res = new String(response);
				try {
					 jsonArray1 = new JSONArray(res);
					 
					 // Both lists are rebuilt on each reply, and the adapter is set only after the
					 // loop, so a parse error partway leaves the spinner on its previous adapter.
					 notestypenamelist=new ArrayList<String>();
					 notestypelist=new ArrayList<Customer>();
					 notestypenamelist.add("Select Notes type");
					for(int i=0;i<jsonArray1.length();i++){
						// Each element is read as a string and parsed again, so it must be a JSON
						// object with id and desc keys.
						JSONObject jobj1 = new JSONObject(jsonArray1.getString(i));

						Customer cust=new Customer();
						cust.setNotes_type_code(jobj1.getString("id"));
						cust.setNotes_type_description(jobj1.getString("desc"));
						
						notestypenamelist.add(jobj1.getString("desc"));
						notestypelist.add(cust);
						
					} 
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(Camera.this,
					        android.R.layout.simple_dropdown_item_1line, notestypenamelist);
					// Setting the adapter selects the placeholder at position 0, which the
					// listener ignores.
					snotestype.setAdapter(adapter);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					
			}
			else if(connectionfor.equals("List")){
				JSONArray jsonArray;	
					String res = new String(response);
					System.out.println("Response from Server Customer1: "+res);
					
					try {
						 jsonArray = new JSONArray(res);
						 
						 // Each customer row needs cust_id, cust_name, address and phoneNo; a
						 // missing key throws and the spinner is not refilled.
						 customerslist=new ArrayList<Customer>();
						 custnamelist=new ArrayList<String>();
						 custnamelist.add(getText(R.string.select_customer).toString());
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jobj = new JSONObject(jsonArray.getString(i));

							Customer cust=new Customer();
							cust.setCid(jobj.getString("cust_id"));
							cust.setCust_name(jobj.getString("cust_name"));
							cust.setAddress(jobj.getString("address"));
							cust.setPhone_no(jobj.getString("phoneNo"));
							custnamelist.add(jobj.getString("cust_name"));
							customerslist.add(cust);
						} 
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(Camera.this,
						        android.R.layout.simple_dropdown_item_1line, custnamelist);
						scustomer.setAdapter(adapter);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					
			}else if(connectionfor.contains("Add")){
					// A reply without the word Successfully falls through with no message at all.
					String res=new String(response);
					 
					if(res.contains("Successfully")){
						AlertDialog alertDialog = new AlertDialog.Builder(Camera.this).create();
			  			alertDialog.setIcon(R.drawable.tick4);
			  			alertDialog.setTitle(getString(R.string.information));
			  			alertDialog.setMessage("Image Notes added Successfully");
			  			alertDialog.setButton("OK",
			  			new DialogInterface.OnClickListener() {
			  				public void onClick(DialogInterface dialog,
			  				int which) {
			  					Intent intent = new Intent(getApplicationContext(), MainScreen.class);
			  					startActivity(intent);
			  						}
			  				});
			  			alertDialog.setCancelable(false);
			  			alertDialog.setCanceledOnTouchOutside(false);
			  			alertDialog.show();
			  			// Clears the form for another note: the date is emptied here and the
			  			// customer reset below, while nid, imagepath and the preview are kept.
			  			efdate.setText("");
			  			// Setting the adapter again makes the customer spinner show its first
			  			// entry, the placeholder, so a customer has to be chosen again.
			  			ArrayAdapter<String> adapter = new ArrayAdapter<String>(Camera.this,
						        android.R.layout.simple_list_item_1, custnamelist);
								scustomer.setAdapter(adapter);
								// Reset so a further submit is refused until a customer is picked
								// again.
								mcid="0";
					}
		}else{
			// Reached by any tag other than Nlist, List or one containing Add; the callers here
			// use only Nlist, List and Add.
			Toast toast = Toast.makeText(Camera.this,"Something went wrong", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

			};
			// Runs for failed requests of every tag and shows the same toast whichever list or
			// submit failed.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Toast toast = Toast.makeText(Camera.this, "Connection failed", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};	
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.efdate:
			 showDialog(DATE_PICKER_ID);
				break;
		case R.id.btnCamera:
			 // No output location is given, so the camera returns a small bitmap in the data
			 // extra, which onActivityResult saves; that method handles any result whatever its
			 // request code.
			 Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			   startActivityForResult(cameraintent, 101);
			break;
		case R.id.btnSubmit:
			if (cd.isConnectingToInternet()) {
				 // Submission needs a connection and a saved photo; imagepath stays empty until
				 // a capture is saved. When offline, the click does nothing.
				 if(!(imagepath.equals(""))){
					 SavetoServer();
				
				 }else{
			          Toast.makeText(Camera.this, "Image Not Captured..!", Toast.LENGTH_LONG).show();  
				 }      
							}
		default:
        		break;
			}
	}

	private void SavetoServer() {
		// The follow-up date is read at submit time; an empty field is sent as empty text.
		mfdate = efdate.getText().toString();
		  if(mcid.equals("0")){
			  CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.select_customer).toString());
		  }else{
		  uploadFile(imagepath);
		  }
	}

	/**
	 * The upload runs off the main thread. The stored name Upload returns is passed on as
	 * image_url once the progress dialog closes; a failed upload (null) posts no note. The method
	 * itself always returns "" at once, not the upload result.
	 */
	public String uploadFile(String selectedFilePath) {
		// A local class, so the task can read selectedFilePath and the activity's fields directly.
		class UploadImage extends AsyncTask<Void, Void, String> {
			ProgressDialog uploading;
			String res ="";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The non-cancelable progress dialog blocks further input until the upload
				// finishes.
				uploading = ProgressDialog.show(Camera.this, "Uploading File", "Please wait...", false, false);
			}
	
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// Dismissed before the result is used, so the dialog closes on both success and
				// failure.
				uploading.dismiss();
				res=s;
				System.out.println("Response: "+res);
				if (res == null)
					CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.connection_failed).toString());
				else
					PosttoServer(res);
			}
	
			@Override
			protected String doInBackground(Void... params) {
				Upload u = new Upload();
				// Runs on a worker thread; the returned string becomes the note's image_url, or
				// null on failure.
				return u.uploadFile(selectedFilePath,getText(R.string.mediaurl)+"upload.php");
			}
		}
	
		UploadImage upload = new UploadImage();
		upload.execute();
		return "";
    }

	/**
	 * Sends the note with the values held in the fields at this moment: employee, customer, notes
	 * type, follow-up date, uploaded name and location; the reply is handled under the Add tag.
	 */
	private void PosttoServer(String imageurl) {
		   try {
		  JSONObject jsonParams = new JSONObject();
	  			AsyncHttpClient client = new AsyncHttpClient();
	  			client.addHeader("Content-Type", "application/json");
	  			
		  jsonParams.put("empid",muid);
		  jsonParams.put("cust_id",mcid);
		  jsonParams.put("notes_type",nid);
		  jsonParams.put("followup_date",mfdate);
		  jsonParams.put("image_url",imageurl);
		  jsonParams.put("lat",mlat);
		  jsonParams.put("lon",mlon);
		  
		  StringEntity entity=new StringEntity(jsonParams.toString());
		  client.post(Camera.this, getText(R.string.baseurl)+"addimagenotes", entity,"application/json",
       	  getResponseHandler("Add"));
		         
		      } catch (Exception e) {
		           System.err.println("Error in inserting"+e.toString());
		         }
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // nothing to save when the camera was cancelled
	    if (data == null || data.getExtras() == null) {
	        return;
	    }
	    // The camera's data extra holds the captured thumbnail as a Bitmap.
	    Bitmap photo = (Bitmap) data.getExtras().get("data"); 
	    // A random number below 10000 names the file, e.g. 4821.jpg; an earlier capture that drew
	    // the same number is replaced by the delete below.
	    Random generator = new Random();
	      int n = 10000;
	      n = generator.nextInt(n);
	      
	    imagename=n+".jpg";
	    // imagepath is set before the write and emptied again if saving below fails.
	    imagepath=myDir+"/"+imagename;
	    System.out.println("imagepath:"+imagepath);
	    File file = new File(myDir, imagename);

	     // The preview is shown even if the write below then fails.
	     ivImage.setVisibility(View.VISIBLE);
		ivImage.setImageBitmap(photo);
		if (file.exists())
	      file.delete();
		// The folder may be missing if the storage permission came only after onCreate.
		myDir.mkdirs();

		try {
			FileOutputStream out = new FileOutputStream(file);
			// Writes the thumbnail as JPEG at quality 90.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			imagepath="";
		}

}
	@Override 
	public void onBackPressed() 
	{
		// Only defers to the default behaviour, which finishes this screen.
		super.onBackPressed();
	} 
	 /**
	  * Stores the pick and writes the field as year-month-day with two-digit month and day; the
	  * picker's month is zero-based, so month index 2 and day 5 give text ending in -03-05.
	  */
	 private OnDateSetListener pickerListener=new OnDateSetListener() {
		   
		   @Override
		   public void onDateSet(DatePicker view, int selectedYear,
		     int selectedMonth, int selectedDay) {
		    year  = selectedYear;
		    month = selectedMonth;
		    day   = selectedDay;
		     month = month+1;
		    
		    NumberFormat formatter = new DecimalFormat("00");
		    String mday = formatter.format(day);
		        String mmonth = formatter.format(month);
		     
		    efdate.setText(  year+"-"+(mmonth)+"-"+mday);
		   }
		  };
		  
		  /**
		   * Called through showDialog; only DATE_PICKER_ID builds a dialog, and any other id
		   * returns null.
		   */
		  protected Dialog onCreateDialog(int id) {
		    Dialog dialog =null;
		    switch (id) {
		    case DATE_PICKER_ID:
		  dialog=new DatePickerDialog(this,pickerListener,year,month,day);
		     
		    default:
		     break;
		    }
		    return dialog;
		   }
		 
		  /**
		   * Reads every employee row and keeps the emp_id and emp_email of the last one; with no
		   * rows muid stays null and is sent that way in later requests.
		   */
		  private void GetConfigDetails() {

				Cursor c = database.rawQuery("select * from employee", null);

				if (c != null) {
					// Move to first row
					if (c.moveToFirst()) {
						do {
							muid = c.getString(c
									.getColumnIndex("emp_id"));
							memail = c.getString(c
									.getColumnIndex("emp_email"));
							}while (c.moveToNext());
						}
					}
				c.close();
			}

}
