package tla.app.geologon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for voice notes, the twin of Camera: the user records a note, picks a customer, a notes
 * type and a follow-up date, then submits. Submitting uploads the recording first and then posts
 * the note with the uploaded file's name and the device location.
 */
public class AudioRecording extends Activity implements OnClickListener {
	static final int DATE_PICKER_ID = 1111;
	Button btnSubmit, btnRecord, btnStop;
	EditText efdate;
	private int year, month, day;
	private ConnectionDetector cd;
	MediaRecorder recorder;
	String audiopath = "";
	Spinner scustomer, snotestype;
	ArrayList<Customer> customerslist;
	ArrayList<Customer> notestypelist;
	ArrayList<String> custnamelist;
	ArrayList<String> notestypenamelist;
	SQLiteDatabase database;
	String muid;
	GPSTracker gps;
	// "0" means nothing chosen yet; SavetoServer refuses to submit while mcid is still "0".
	String mcid = "0", nid = "0";
	String mlat, mlon, mfdate;
	ImageView home, logout;
	private static final int REQUEST_RECORD_AUDIO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiorecording);
		GettingLocation();
		verifyAudioPermissions();
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		efdate = (EditText) findViewById(R.id.efdate);
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetConfigDetails();
		cd = new ConnectionDetector(getApplicationContext());
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnRecord.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		efdate.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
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
				AlertDialog alertDialog = new AlertDialog.Builder(AudioRecording.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AudioRecording.this, Logout.class);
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
		scustomer = (Spinner) findViewById(R.id.scustomer);
		snotestype = (Spinner) findViewById(R.id.notestype);
		snotestype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the "Select Notes type" placeholder
				if (position > 0) {
					nid = notestypelist.get(position - 1).getNotes_type_code();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		GetNotesTypelist();
		scustomer.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the "Select Customer" placeholder
				if (position > 0) {
					mcid = customerslist.get(position - 1).getCid();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		GetCustomerfromServer();
	}

	private void verifyAudioPermissions() {
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(AudioRecording.this,
					new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
		}
	}

	private void GettingLocation() {
		gps = new GPSTracker(getApplication());
		if (gps.canGetLocation()) {
			mlat = String.valueOf(gps.getLatitude());
			mlon = String.valueOf(gps.getLongitude());
		} else {
			System.err.println("No GPS");
		}
	}

	private void GetNotesTypelist() {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			StringEntity entity1 = new StringEntity(jsonParams.toString());
			client.post(AudioRecording.this, getText(R.string.baseurl) + "notestypelist", entity1,
					"application/json", getResponseHandler("Nlist"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	private void GetCustomerfromServer() {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("empid", muid);
			StringEntity entity1 = new StringEntity(jsonParams.toString());
			client.post(AudioRecording.this, getText(R.string.baseurl) + "customerlist", entity1,
					"application/json", getResponseHandler("List"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	/**
	 * "Nlist" and "List" fill the spinners, "Add" handles the submit reply.
	 */
	private ResponseHandlerInterface getResponseHandler(String title) {
		final String connectionfor = title;
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String response2 = new String(response);
				if (connectionfor.equals("Nlist")) {
					try {
						JSONArray jsonArray1 = new JSONArray(response2);
						notestypenamelist = new ArrayList<String>();
						notestypelist = new ArrayList<Customer>();
						notestypenamelist.add("Select Notes type");
						for (int i = 0; i < jsonArray1.length(); i++) {
							JSONObject jobj1 = new JSONObject(jsonArray1.getString(i));
							Customer cust = new Customer();
							cust.setNotes_type_code(jobj1.getString("id"));
							cust.setNotes_type_description(jobj1.getString("desc"));
							notestypenamelist.add(jobj1.getString("desc"));
							notestypelist.add(cust);
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(AudioRecording.this,
								android.R.layout.simple_dropdown_item_1line, notestypenamelist);
						snotestype.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (connectionfor.equals("List")) {
					try {
						JSONArray jsonArray = new JSONArray(response2);
						customerslist = new ArrayList<Customer>();
						custnamelist = new ArrayList<String>();
						custnamelist.add(getText(R.string.select_customer).toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobj = new JSONObject(jsonArray.getString(i));
							Customer cust = new Customer();
							cust.setCid(jobj.getString("cust_id"));
							cust.setCust_name(jobj.getString("cust_name"));
							custnamelist.add(jobj.getString("cust_name"));
							customerslist.add(cust);
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(AudioRecording.this,
								android.R.layout.simple_dropdown_item_1line, custnamelist);
						scustomer.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (connectionfor.equals("Add")) {
					// As in Camera, only a reply containing "Successfully" gets feedback.
					if (response2.contains("Successfully")) {
						AlertDialog alertDialog = new AlertDialog.Builder(AudioRecording.this).create();
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.setTitle(getString(R.string.information));
						alertDialog.setMessage("Voice Notes added Successfully");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getApplicationContext(), MainScreen.class);
								startActivity(intent);
							}
						});
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
						efdate.setText("");
						audiopath = "";
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Toast toast = Toast.makeText(AudioRecording.this, "Connection failed", Toast.LENGTH_LONG);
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
		case R.id.btnRecord:
			StartRecording();
			break;
		case R.id.btnStop:
			StopRecording();
			break;
		case R.id.btnSubmit:
			if (cd.isConnectingToInternet()) {
				StopRecording();
				if (!(audiopath.equals(""))) {
					SavetoServer();
				} else {
					Toast.makeText(AudioRecording.this, "Audio Not Recorded..!", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records from the microphone into <files dir>/<rand 0-9999>.3gp.
	 */
	private void StartRecording() {
		if (recorder != null) {
			return;
		}
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		int n = new Random().nextInt(10000);
		String path = new File(dir, n + ".3gp").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			audiopath = path;
			Toast.makeText(AudioRecording.this, "Recording started", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			Toast.makeText(AudioRecording.this, "Recording failed", Toast.LENGTH_SHORT).show();
		}
	}

	private void StopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
			// stop right after start records nothing
			e.printStackTrace();
			audiopath = "";
		}
		recorder.release();
		recorder = null;
		Toast.makeText(AudioRecording.this, "Recording stopped", Toast.LENGTH_SHORT).show();
	}

	private void SavetoServer() {
		mfdate = efdate.getText().toString();
		if (mcid.equals("0")) {
			CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.select_customer).toString());
		} else {
			uploadFile(audiopath);
		}
	}

	/**
	 * Uploads off the main thread; the note is posted with the upload's reply once it is done.
	 */
	private void uploadFile(final String selectedFilePath) {
		class UploadAudio extends AsyncTask<Void, Void, String> {
			ProgressDialog uploading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				uploading = ProgressDialog.show(AudioRecording.this, "Uploading File", "Please wait...", false, false);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				uploading.dismiss();
				System.out.println("Response: " + s);
				PosttoServer(s);
			}

			@Override
			protected String doInBackground(Void... params) {
				Upload u = new Upload();
				return u.uploadVideo(selectedFilePath, getText(R.string.mediaurl) + "upload.php");
			}
		}
		new UploadAudio().execute();
	}

	/**
	 * Sends the note fields as JSON; fields that are null are left out of the body.
	 */
	private void PosttoServer(String audiourl) {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("empid", muid);
			jsonParams.put("cust_id", mcid);
			jsonParams.put("notes_type", nid);
			jsonParams.put("followup_date", mfdate);
			jsonParams.put("audio_url", audiourl);
			jsonParams.put("lat", mlat);
			jsonParams.put("lon", mlon);
			StringEntity entity1 = new StringEntity(jsonParams.toString());
			client.post(AudioRecording.this, getText(R.string.baseurl) + "addvoicenotes", entity1,
					"application/json", getResponseHandler("Add"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		StopRecording();
		super.onDestroy();
	}

	private OnDateSetListener pickerListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			NumberFormat formatter = new DecimalFormat("00");
			efdate.setText(year + "-" + formatter.format(month + 1) + "-" + formatter.format(day));
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_PICKER_ID:
			dialog = new DatePickerDialog(this, pickerListener, year, month, day);
			break;
		default:
			break;
		}
		return dialog;
	}

	private void GetConfigDetails() {
		Cursor c = database.rawQuery("select emp_id from employee", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					muid = c.getString(c.getColumnIndex("emp_id"));
				} while (c.moveToNext());
			}
			c.close();
		}
	}
}
