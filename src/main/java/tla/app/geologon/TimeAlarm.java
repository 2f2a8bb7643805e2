/*
 * Runs a repeating location task on the main thread: each run takes a GPS fix, writes it to the
 * local latlon table and posts it as JSON to the server's insertlatlon endpoint. The employee id
 * is read once from the local employee table when the task first starts, and every post carries
 * it. One Runnable schedules itself again after each run, and only onDestroy stops the chain by
 * removing it from the handler.
 */
package tla.app.geologon;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

/**
 * Duty tracking, started by MainScreen's toggle and stopped by it or by Logout. While started it
 * takes a location fix at once and then every INTERVAL, stores it in the latlon table and posts it
 * to insertlatlon.
 */
public class TimeAlarm extends Service {
	/**
	 * One minute in milliseconds (60 × 1000 = 60000).
	 */
	static final long INTERVAL = 60 * 1000;
	Handler handler = new Handler(Looper.getMainLooper());
	SQLiteDatabase database;
	GPSTracker gps;
	String db_emp_id;
	boolean started = false;

	/**
	 * The next run is posted after TakeLocation returns, so each gap is one minute measured from
	 * the end of the previous fix, not from its start.
	 */
	private Runnable tracker = new Runnable() {
		@Override
		public void run() {
			TakeLocation();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// MainScreen starts the service again on every resume; the loop runs only once.
		if (!started) {
			started = true;
			database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
			GetConfigDetails();
			gps = new GPSTracker(getApplicationContext());
			// Calls run() directly, so the first fix is taken at once on this thread, and the loop
			// then continues through handler.postDelayed.
			tracker.run();
		}
		return START_STICKY;
	}

	private void TakeLocation() {
		Location location = gps.getLocation();
		// If there is no fix, this round stores and posts nothing; run() still posts the next
		// round, so tracking goes on.
		if (location == null) {
			System.err.println("No GPS");
			return;
		}
		String lat = String.valueOf(gps.getLatitude());
		String lon = String.valueOf(gps.getLongitude());
		// The local time on the device, as in 2024-03-05 14:07:09; the server is sent no time at
		// all.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			// If the insert fails, the exception is only printed and the post below is still sent.
			database.execSQL("insert into latlon(lat,lon,time) values(?,?,?)", new Object[] { lat, lon, time });
		} catch (Exception e) {
			e.printStackTrace();
		}
		PosttoServer(gps.getLatitude(), gps.getLongitude());
	}

	private void PosttoServer(double lat, double lon) {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("emp_id", db_emp_id);
			jsonParams.put("lat", lat);
			jsonParams.put("lon", lon);
			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(getApplicationContext(), getText(R.string.baseurl) + "insertlatlon", entity,
					"application/json", getResponseHandler());
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	/**
	 * Both callbacks only log the result. A failed post is neither retried nor removed from the
	 * local table.
	 */
	private ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("insertlatlon", new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.err.println("insertlatlon failed: " + statusCode);
			}
		};
	}

	private void GetConfigDetails() {
		// Keeps the emp_id of the last row. If the table has no rows, db_emp_id stays null.
		Cursor c = database.rawQuery("select emp_id from employee", null);
		if (c.moveToFirst()) {
			do {
				db_emp_id = c.getString(c.getColumnIndex("emp_id"));
			} while (c.moveToNext());
		}
		c.close();
	}

	@Override
	public void onDestroy() {
		// Removes the pending run so the loop ends. A run that is already executing still finishes
		// before this takes effect.
		handler.removeCallbacks(tracker);
		if (gps != null) {
			gps.stopUsingGPS();
		}
		super.onDestroy();
	}
}
