/*
 * Fetches the employee list from the server as soon as the screen is created and shows it as a
 * list. The reply must be a JSON array, which is turned into one map per employee with the keys
 * empid, fname and lname before the adapter is set.
 */
package tla.app.geologon;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;

/**
 * The chat's employee list. Each row (CustomAdapter) shows the name and the unread count, and
 * opens ChatScreen with that employee.
 */
public class EmployeeList extends ListActivity {

	/**
	 * This stays null until the first successful reply and is rebuilt from scratch on each one.
	 */
	ArrayList<HashMap<String, String>> emplist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetEmployeesfromServer();
	}

	private void GetEmployeesfromServer() {
		// Posted with no body, as GCMMessaging does.
		String url = getText(R.string.baseurl) + "employeelist";
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		client.post(EmployeeList.this, url, entity, "application/json", getResponseHandler());
	}

	private ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] resp) {
				String response = new String(resp);
				try {
					JSONArray array = new JSONArray(response);
					emplist = new ArrayList<HashMap<String, String>>();
					// A missing key in any element throws and is caught below, so one incomplete
					// record leaves the whole list unshown.
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("empid", array.getJSONObject(i).getString("empid"));
						map.put("fname", array.getJSONObject(i).getString("fname"));
						map.put("lname", array.getJSONObject(i).getString("lname"));
						emplist.add(map);
					}
					// Each successful reply replaces the list's adapter.
					setListAdapter(new CustomAdapter(EmployeeList.this, emplist));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// On failure the list stays as it was.
				Toast.makeText(EmployeeList.this, "Connection failed", Toast.LENGTH_LONG).show();
			}
		};
	}
}
