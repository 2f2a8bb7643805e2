/*
 * Records a voice note for a customer and submits it. On create it reads the employee id from the
 * local Geologon database, takes one location reading if a provider is enabled, and asks the
 * server for the notes types and for this employee's customers. Record and Stop drive a single
 * MediaRecorder that writes to a fixed file; the recorder field is non-null only while recording.
 * Submit stops any recording and checks the file and customer, then UploadAudio uploads the file
 * and posts addvoicenotes. That post goes through the same post/getResponseHandler pair, which
 * picks its reply handling by api name.
 */
package tla.app.geologon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice notes, the twin of Camera: the user picks a customer, a notes type and a follow-up date and
 * records a note. Submitting uploads the recording through Upload, then posts addvoicenotes with
 * the stored file name as audio_url.
 */
public class AudioRecording extends Activity implements OnClickListener, OnItemSelectedListener, OnDateSetListener {
	Spinner scustomer, snotestype;
	EditText efdate;
	MediaRecorder recorder;
	/**
	 * An empty string means there is no usable recording. The path is set when recording starts
	 * and cleared when starting or stopping fails, and Submit refuses while it is empty.
	 */
	String audiopath = "";
	// The ids behind the spinner entries; index 0 is the prompt, "0" meaning nothing chosen.
	ArrayList<String> custids = new ArrayList<String>(), typeids = new ArrayList<String>();
	/**
	 * muid comes from the local employee table. mcid and nid hold the selected spinner ids and
	 * stay "0" until a choice is made. mlat and mlon stay null when canGetLocation() is false.
	 */
	String muid, mcid = "0", nid = "0", mlat, mlon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiorecording);
		// The request is asynchronous and nothing waits for the answer. If the user has not
		// granted the permission, StartRecording's try fails and shows "Audio Not Recorded..!".
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
		// The location is read only once, here. The tracker is not asked again later in this
		// screen.
		GPSTracker gps = new GPSTracker(getApplicationContext());
		if (gps.canGetLocation()) {
			mlat = String.valueOf(gps.getLatitude());
			mlon = String.valueOf(gps.getLongitude());
		}
		SQLiteDatabase database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		Cursor c = database.rawQuery("select emp_id from employee", null);
		// The loop keeps the emp_id of the last row. If the table is empty, muid stays null.
		while (c.moveToNext())
			muid = c.getString(0);
		c.close();
		database.close();
		scustomer = (Spinner) findViewById(R.id.scustomer);
		snotestype = (Spinner) findViewById(R.id.notestype);
		efdate = (EditText) findViewById(R.id.efdate);
		scustomer.setOnItemSelectedListener(this);
		snotestype.setOnItemSelectedListener(this);
		efdate.setOnClickListener(this);
		findViewById(R.id.btnRecord).setOnClickListener(this);
		findViewById(R.id.btnStop).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		// The two requests run concurrently and may answer in either order, which is fine because
		// each reply fills only its own spinner.
		post("notestypelist");
		post("customerlist", "empid", muid);
	}

	/** Posts the keys and values as a JSON object; the reply goes to the handler of that api. */
	private void post(String api, String... keysAndValues) {
		try {
			JSONObject jsonParams = new JSONObject();
			// Arguments alternate key and value, so i steps by 2. For example, ("empid", muid)
			// becomes {"empid": muid}.
			for (int i = 0; i < keysAndValues.length; i += 2)
				jsonParams.put(keysAndValues[i], keysAndValues[i + 1]);
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			// The URL is the baseurl resource with the api name appended, for example baseurl +
			// "customerlist". The same name picks the reply handling.
			client.post(this, getText(R.string.baseurl) + api, new StringEntity(jsonParams.toString()), "application/json",
					getResponseHandler(api));
		} catch (Exception e) {
			// A JSON or encoding failure is only logged. No request goes out and the user is not
			// told.
			System.err.println("Error in inserting" + e.toString());
		}
	}

	private AsyncHttpResponseHandler getResponseHandler(final String api) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String res = new String(response);
				try {
					// Both list apis parse the body as a JSON array. Any other api, here
					// addvoicenotes, counts as successful only if the body text contains
					// "Successfully".
					if (api.equals("notestypelist")) {
						fill(snotestype, typeids, "Select Notes type", new JSONArray(res), "id", "desc");
					} else if (api.equals("customerlist")) {
						fill(scustomer, custids, getText(R.string.select_customer).toString(), new JSONArray(res), "cust_id", "cust_name");
					} else if (res.contains("Successfully")) {
						new AlertDialog.Builder(AudioRecording.this).setIcon(R.drawable.tick4).setTitle(R.string.information)
								.setMessage("Voice Notes added Successfully").setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The dialog is not cancelable, so OK is the only way out,
										// and it closes this screen.
										finish();
									}
								}).show();
					} else {
						CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.something_went_wrong).toString());
					}
				} catch (JSONException e) {
					// A malformed list reply is only logged, and the spinner keeps whatever
					// adapter it had.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.connection_failed).toString());
			}
		};
	}

	/** Shows the prompt and the names in the spinner, and keeps the ids in the same order. */
	private void fill(Spinner spinner, ArrayList<String> ids, String prompt, JSONArray list, String id, String name)
			throws JSONException {
		ArrayList<String> names = new ArrayList<String>();
		// ids and names are rebuilt in step so that a spinner position indexes both. For example,
		// two customers give ids ["0", c1, c2] and names [prompt, n1, n2].
		ids.clear();
		ids.add("0");
		names.add(prompt);
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString(id));
			names.add(list.getJSONObject(i).getString(name));
		}
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Choosing the prompt entry at position 0 sets the id back to "0".
		if (parent == scustomer)
			mcid = custids.get(position);
		else
			nid = typeids.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month is zero-based, hence the +1. A picked month index 2 with day 7 shows
		// as "-03-07".
		efdate.setText(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.efdate:
			// The picker opens on today's date.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btnRecord:
			StartRecording();
			break;
		case R.id.btnStop:
			StopRecording();
			break;
		case R.id.btnSubmit:
			// Stopping first finalises the file before the upload. If the stop fails it clears
			// audiopath, so the check below catches an empty take.
			StopRecording();
			if (audiopath.equals(""))
				CommonUtilities.ShowToast(getApplicationContext(), "Audio Not Recorded..!");
			else if (mcid.equals("0"))
				CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.select_customer).toString());
			else
				new UploadAudio().execute(audiopath);
			break;
		}
	}

	private void StartRecording() {
		// A second Record while recording is ignored, so at most one recorder holds the
		// microphone.
		if (recorder != null)
			return;
		// Every recording overwrites the same file in app storage.
		audiopath = getFilesDir() + "/voicenote.3gp";
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start. Calling them out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audiopath);
			recorder.prepare();
			recorder.start();
			CommonUtilities.ShowToast(getApplicationContext(), "Recording...");
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and resetting here lets the next Record try again and makes Submit see no
			// recording.
			recorder.release();
			recorder = null;
			audiopath = "";
			CommonUtilities.ShowToast(getApplicationContext(), "Audio Not Recorded..!");
		}
	}

	private void StopRecording() {
		// This is a no-op when not recording, so Stop, Submit and onDestroy can all call it.
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// a stop right after the start has recorded nothing
			audiopath = "";
		}
		// The recorder is released whether or not stop succeeded.
		recorder.release();
		recorder = null;
	}

	@Override
	protected void onDestroy() {
		// This frees the microphone if the screen goes away mid-recording.
		StopRecording();
		super.onDestroy();
	}

	/** Uploads off the main thread, then posts the note with the stored file name. */
	class UploadAudio extends AsyncTask<String, Void, String> {
		ProgressDialog uploading;

		@Override
		protected void onPreExecute() {
			// The dialog is not cancelable, which blocks the screen until onPostExecute dismisses
			// it.
			uploading = ProgressDialog.show(AudioRecording.this, "Uploading File", "Please wait...", false, false);
		}

		@Override
		protected String doInBackground(String... path) {
			// This runs on a background thread with path[0] equal to audiopath. The target is the
			// mediaurl resource plus "upload.php".
			return new Upload().uploadFile(path[0], getText(R.string.mediaurl) + "upload.php");
		}

		@Override
		protected void onPostExecute(String name) {
			uploading.dismiss();
			// A null name means the upload did not store the file, so nothing is posted.
			if (name == null)
				CommonUtilities.ShowToast(getApplicationContext(), getText(R.string.connection_failed).toString());
			else
				post("addvoicenotes", "empid", muid, "cust_id", mcid, "notes_type", nid, "followup_date",
						efdate.getText().toString(), "audio_url", name, "lat", mlat, "lon", mlon);
		}
	}
}
