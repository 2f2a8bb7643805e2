/*
 * Signs the employee out. It marks every employee_status row as 'No', stops the TimeAlarm service,
 * reads the employee id from the local employee table, and posts it as JSON to the logout
 * endpoint. Whether the request succeeds or fails, NewLogin opens next. All of this runs from
 * onCreate, with no layout set.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends Activity {
	ProgressDialog progressDialog;
	SQLiteDatabase database;
	String db_emp_id,db_fname,db_lname,db_support_phone_no;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		database = openOrCreateDatabase("Geologon",
				MODE_PRIVATE, null);
		// The update has no WHERE clause, so it changes every row in the table.
		database.execSQL("update employee_status SET emp_status='No'");
		System.err.println("updated Sucess");
		Intent serviceIntent = new Intent(this, TimeAlarm.class);
		this.stopService(serviceIntent);
		System.err.println("service stops.....");
		
		// Must run before the payload is built, because it fills db_emp_id. With several employee
		// rows, the last row's values are kept.
		Getconfigdetails();

		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		
        AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		String logoutURL = this.getText(R.string.baseurl)+"logout";
		
		try {
			
			jsonParams.put("empid",db_emp_id);
			// If either exception occurs, entity stays null and is still posted.
			jsonParams.put("from", "Device");
			
			System.out.println("Json data: " + jsonParams);
			
			entity = new StringEntity(jsonParams.toString());
			
		} catch (UnsupportedEncodingException e) {

			System.err.println("error in json parser");

			e.printStackTrace();

		}catch (JSONException e) {

			System.err.println("error in json parser");

			e.printStackTrace();

		}

		client.post(this, logoutURL,
				entity, "application/json", getResponseHandler());
   
		
	}

	private ResponseHandlerInterface getResponseHandler(){

		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				
				progressDialog = ProgressDialog.show(Logout.this, "In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
				
			}

			@Override
			public void onFinish(){

				progressDialog.dismiss();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {				

				System.err.println("Response from server "+new String(response));
				// Any successful reply leads to NewLogin. The body is only printed.
				Intent intent1 = new Intent(Logout.this,NewLogin.class);
				startActivity(intent1);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				System.err.println("Failure: "+statusCode + " :" + e.toString());

				// With or without a response body, NewLogin opens.
				if (errorResponse != null) {

					System.err.println(errorResponse);

				}
				Intent intent1 = new Intent(Logout.this,NewLogin.class);
				startActivity(intent1);

			}

		};

	}
	/**
	 * An empty employee table leaves db_emp_id as null, which is then put into the logout payload.
	 */
	private void Getconfigdetails(){


		String q="select emp_id,fname,lname,support_phone_no from employee";

		Cursor c = database.rawQuery(q, null);
		if (c != null && c.moveToFirst()) {
			do {

				db_emp_id = c.getString(c.getColumnIndex("emp_id"));
				db_fname= c.getString(c.getColumnIndex("fname"));
				db_lname = c.getString(c.getColumnIndex("lname"));
				db_support_phone_no = c.getString(c.getColumnIndex("support_phone_no"));

			}

			while (c.moveToNext());
		}
		c.close();

	}


}
