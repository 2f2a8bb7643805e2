/*
 * Lets a user ask the server to send a password to an email address. Each onResume checks
 * connectivity, and only when connected does setUpScreen show the form, prefilled with the "email"
 * extra from the caller. Pressing send posts the field's text to the server's "forgotpassword"
 * endpoint. The response handler reads the reply's "Message" and shows a success or failure
 * dialog, and either dialog leads to NewLogin.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgotpassword extends Activity {

	EditText email,pass,confirmpass;
	Button cancel, send;
	/**
	 * resp holds the server's "Message" text, or null when the reply cannot be read.
	 */
	String resp,givenEmail,Response1,GPRSstatus;
	ImageView logout;
	String url1,Response;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; setUpScreen sets it once onResume reports a connection.
		super.onCreate(savedInstanceState);
	}

	private void setUpScreen() {
		// Because the layout is set again on every connected resume, the email field is reset to
		// givenEmail each time and any edits are lost.
		setContentView(R.layout.forgotpassword);
		Intent intent = getIntent();
		// The caller must pass extras containing "email"; when the key is absent, the field starts
		// empty.
		givenEmail= intent.getExtras().getString("email");
		email = (EditText) findViewById(R.id.editText1);
		email.setText(givenEmail);
		send = (Button) findViewById(R.id.save);
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Passwordchange();
			}
		});
	}
	/**
	 * The request posts the field's current text, which starts as the address handed in by the caller.
	 */
	protected void Passwordchange() {
		url1 = getText(R.string.baseurl) + "forgotpassword";
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		try {
			jsonParams.put("email", email.getText().toString());
			

			entity = new StringEntity(jsonParams.toString());

		} catch (UnsupportedEncodingException | JSONException e) {
			System.err.println("error in json parser");
			e.printStackTrace();
		}
		// The reply is handled asynchronously by forgotPasswordResponseHandler, so this method
		// returns at once.
		client.post(this, url1, entity, "application/json",
				forgotPasswordResponseHandler());
	}
	private ResponseHandlerInterface forgotPasswordResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(Forgotpassword.this,
						"In progress", "Please wait");
				progressDialog.setIcon(R.drawable.tick4);
			}

			@Override
			public void onFinish() {
				// onSuccess has already dismissed the dialog on a successful reply, and this call
				// dismisses it again after success or failure.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// After a failed request the form stays open, so the user can press send again.
				Toast.makeText(getApplicationContext(),
						"Something went wrong, Please try again later",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statuscode, Header[] headers, byte[] respon) {
				String Response = new String(respon);
				progressDialog.dismiss();
				if (Response != null) {
					JSONObject json;
					try {
						// A parse failure or a missing "Message" leaves resp null, which leads to
						// the failure dialog.
						json = new JSONObject(Response);

						resp = json.getString("Message");
					} catch (Exception e) {
						resp = null;
					}

					// Success is detected by the substring "Successfully" appearing anywhere in
					// Message. Any other text, a missing key or unparsable JSON shows the failure
					// dialog.
					if (resp != null && resp.contains("Successfully")) {
						
						final AlertDialog alertDialog = new AlertDialog.Builder(
								Forgotpassword.this).create();
						alertDialog.setTitle(getText(R.string.app_name));
						alertDialog.setMessage("Password Sent to Your Email");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent i = new Intent(
										getApplicationContext(),
										NewLogin.class);
								startActivity(i);

							}
						});
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.show();
					} else {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								Forgotpassword.this).create();
						alertDialog.setTitle(getText(R.string.app_name));
						alertDialog
								.setMessage("Sorry! couldn't send email please contact administrator");
						// Both the success and failure outcomes send the user on to NewLogin when
						// OK is pressed.
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent i = new Intent(
										getApplicationContext(),
										NewLogin.class);
								startActivity(i);

							}
						});
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.show();

					}
				}
			}
		};

	}
	/**
	 * The status string from NetworkUtil is stored in GPRSstatus. When it contains "Not", Yes
	 * opens the system settings screen and No opens MainScreen.
	 */
	public void onGPRSchecking() {
		GPRSstatus = NetworkUtil
				.getConnectivityStatusString(getApplicationContext());
		if (GPRSstatus.contains("Not")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPRS seems to be disabled, Do you want enable it")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
									startActivity(new Intent("android.settings.SETTINGS"));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									Intent i = new Intent(
											Forgotpassword.this.getApplicationContext(),
											MainScreen.class);
									startActivity(i);
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// To check if there is any connection
		onGPRSchecking();
		// setUpScreen runs only when the status just stored lacks "Not"; otherwise the status is
		// printed and the screen stays without its layout.
		if (GPRSstatus.contains("Not")) {
			System.err.println(GPRSstatus);
		} else {
			setUpScreen();
		}
	}
}
