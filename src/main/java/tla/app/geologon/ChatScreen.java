/*
 * Runs a one-to-one chat screen between the local employee and the employee whose "name" and
 * "empid" arrive as intent extras. onCreate first reads the local emp_id from the SQLite employee
 * table, because the socket registration, the message filter and each HTTP body use it. It then
 * connects a socket.io socket that delivers live messages, and posts to "Getmessage" to load the
 * stored history into ChatArrayAdapter. Sending both emits on the socket and posts to
 * "addmessage". Long-pressed rows collect ids that the delete button posts to "deletemessage".
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;

public class ChatScreen extends Activity {
	TextView textView1;
	EditText emessage;
	ImageButton isend;
	String mname, db_email, db_pass, db_status, db_device, mempid,db_empid,
			mmessage;
	ProgressDialog progressDialog;
	String id;
	ImageView delete, home, logout;
	 ListView chatmessage;
	SQLiteDatabase database;
	ArrayList<String> selectedIds  = new ArrayList<String>();
	/**
	 * Never read or written in this class.
	 */
	ArrayList<int[]> msgidlist;
	private ChatArrayAdapter chatArrayAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatscreen);
		// Opened before GetConfigDetails runs, since that query needs this handle.
		database = this.openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		try {
			// Zero clears the launcher badge count once the user opens a chat.
			Badges.setBadge(getApplicationContext(), 0);
		} catch (BadgesNotSupportedException badgesNotSupportedException) {
			System.out.println("Badge failure Message: " + badgesNotSupportedException.getMessage());
		}
		// Must run before the socket registration and the HTTP calls below; otherwise db_empid is
		// still null when they read it.
		GetConfigDetails();
		
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);
			}
		});
		emessage = (EditText) findViewById(R.id.emessage);
		isend = (ImageButton) findViewById(R.id.isend);
		textView1 = (TextView) findViewById(R.id.textView1);
		// The partner's display name and id; mempid is used as "to" when sending and as the
		// expected sender when filtering incoming messages.
		mname = getIntent().getStringExtra("name");
		mempid = getIntent().getStringExtra("empid");
		textView1.setText(mname);
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				deletemessagefromserver();
			}
		});
		chatmessage = (ListView) findViewById(R.id.chatmessage);
		
		chatmessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int pos, long rowId) {
				System.out.println("long clicked:" +pos);  
				// Each long press appends the row's message id, so pressing one row twice adds its
				// id twice; nothing in this class ever clears the list.
				selectedIds.add(chatArrayAdapter.getItem(pos).id);

				for (int i = 0; i < selectedIds.size(); i++) {
					System.out.println("Value of element :" + selectedIds.get(i));
				}
				return true;
			}
		});



		// R.layout.right is only the adapter's default row layout; each ChatMessage carries its
		// own left/right flag (true means sent by the local user).
		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right);
		chatmessage.setAdapter(chatArrayAdapter);
		chatmessage.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatmessage.setAdapter(chatArrayAdapter);
		//to scroll the list view to bottom on data change
		chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// Moves the selection to the last row on every change, so each message added by
				// send, socket or history load scrolls into view.
				chatmessage.setSelection(chatArrayAdapter.getCount() - 1);
			}
		});
		try {
			String[] channels_id = new String[1];
			for (int i = 0; i < 1; i++) {
				// A single hard-coded channel; the loop runs exactly once.
				channels_id[i] = "14";
			}

			// Arrays.toString({"14"}) yields the text "[14]", so the parsed JSONArray holds the
			// number 14 rather than the string "14".
			JSONArray itemArray = new JSONArray(Arrays.toString(channels_id));
			JSONObject js = new JSONObject();
			js.put("userid", db_empid);
			js.put("type", "M");
			js.put("agentid", "29");
			js.put("channels", itemArray);

			System.err.println("Add USer: " + js.toString());

			mSocket = IO.socket(getString(R.string.chaturl));
			// Registers this device on the chat server as userid db_empid of type "M" on the
			// listed channels.
			mSocket.emit("add user", js);
			// The listener is attached before connect, so messages pushed as soon as the
			// connection opens are not lost.
			mSocket.on("new message", onNewMessage);
			mSocket.connect();

		} catch (Exception e) {
		}	

		logout = (ImageView) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				AlertDialog alertDialog = new AlertDialog.Builder(
						ChatScreen.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));

				// "Yes" only starts the Logout activity; this screen stays on the back stack.
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent homeintent = new Intent(
										ChatScreen.this, Logout.class);
								startActivity(homeintent);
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
				// Set after show(), yet still applied, so the dialog can be closed only with Yes
				// or No.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});


		isend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mmessage = emessage.getText().toString();
				// An empty text field sends nothing; whitespace-only text still counts as a
				// message.
				if(mmessage.length()>0){
				try {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("message", mmessage);
					jsonObject.put("to", mempid);
					jsonObject.put("type", "M");
					jsonObject.put("chattime", new Date());
					jsonObject.put("from", db_empid);
					jsonObject.put("fromtype", "M");

					System.out.println("Request: " + jsonObject.toString());
					// The socket push gives the partner the message live; SendtoServer afterwards
					// stores it so that Getmessage returns it later.
					mSocket.emit("new message", jsonObject);

					// Added locally right away, marked as the local user's own (right-hand)
					// message.
					chatArrayAdapter.add(new ChatMessage(true, mmessage, id));
					emessage.setText("");

					// Reads the mmessage field, so it has to run after mmessage is set above and
					// before the next click overwrites it.
					SendtoServer();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			}
		});	
		GetMessagefromServer();
	}

	// IO.socket gives every ChatScreen and SocketService the same socket for this address, so a closed
	// screen takes only its own listener off and leaves the connection up.
	@Override
	protected void onDestroy() {
		mSocket.off("new message", onNewMessage);
		super.onDestroy();
	}

	/**
	 * Static, so the reference outlives this activity and is replaced each time a new ChatScreen
	 * is created.
	 */
	public static Socket mSocket;
	private Emitter.Listener onNewMessage = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			// Socket callbacks arrive off the UI thread, so the adapter work below is posted with
			// runOnUiThread.
			System.out.println("In Chat Details: " + args[0]);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = (JSONObject) args[0];
					try {
						System.out.println("New Message from Node: " + data);

						String message = data.getString("message");
						String to = data.getString("to");
						String from = data.getString("from");
						data.getString("type");

						// The shared socket delivers every conversation's messages, so only those
						// between these two ids are shown: partner-to-me on the left, and
						// me-to-partner (for example sent from another device) on the right.
						if (from.equals(mempid) && to.equals(db_empid)) {

							chatArrayAdapter.add(new ChatMessage(false, message, id));
						} else if (from.equals(db_empid) && to.equals(mempid)) {
							chatArrayAdapter.add(new ChatMessage(true, message, id));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	
	private void deletemessagefromserver() {
		try {
			JSONObject jsonParams = new JSONObject(); 
			 AsyncHttpClient client = new AsyncHttpClient();
			 client.addHeader("Content-Type", "application/json");
			 // Sends all ids gathered by long presses as one JSON array under "id".
			 jsonParams.put("id", selectedIds);
			 StringEntity entity = new StringEntity(jsonParams.toString());
			 client.post(this, getText(R.string.baseurl)+"deletemessage", entity,
					 "application/json", deleteResponseHandler("delete"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());					
		}
	}

	
	/**
	 * Shares its onStart/onFinish shape with getResponseHandler; both store the dialog in the
	 * single progressDialog field.
	 */
	private ResponseHandlerInterface deleteResponseHandler(final String connectionfor) {
		 return new AsyncHttpResponseHandler(){
			 public void onStart() {
				 // Every call except "Save" blocks the screen with a progress dialog, so sending a
				 // message never shows one.
				 if (!connectionfor.equals("Save")) {
					 progressDialog = ProgressDialog.show(
								ChatScreen.this, "In progress", "Please wait");
						progressDialog.setIcon(R.drawable.ic_launcher);	
					}
			        
			        }
			 public void onFinish() {
				 if (!connectionfor.equals("Save")) {
				 progressDialog.dismiss();
			 }
			        }
			 public void onSuccess(int statusCode, Header[] headers, byte[] resp) { 
			 String response = new String (resp);
			 System.err.println("Response from server: "+response);
			 
			 if (connectionfor.equals("delete")) {
				 try {
					// Success is detected only by the word "Successfully" in the body; any other
					// reply is dropped without a message.
					if (response.contains("Successfully")) {
						
	
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ChatScreen.this).create();
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.setTitle(getString(R.string.information));
						alertDialog.setMessage("Messages deleted Successfully");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Starts a fresh ChatScreen with the same extras, which
										// reloads the history from the server without the deleted
										// messages.
										Intent i = new Intent(
												getApplicationContext(),
												ChatScreen.class).putExtras(getIntent());
										
										startActivity(i);
									}
								});
										alertDialog.setCancelable(false);
										alertDialog.setCanceledOnTouchOutside(false);
										alertDialog.show();
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 }
			 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				 // The same toast is shown for any failed call, whatever the status code.
				 CommonUtilities.displayMessage(getApplicationContext(),"Try again later");
			 }
			 };
	}
	
	private void GetMessagefromServer() {
		try {
			JSONObject jsonParams = new JSONObject(); 
			 AsyncHttpClient client = new AsyncHttpClient();
			 client.addHeader("Content-Type", "application/json");
			 jsonParams.put("from_uid", db_empid);
			 jsonParams.put("to_uid", mempid);
			 StringEntity entity = new StringEntity(jsonParams.toString());
			 // The "Get" handler fills the adapter from the JSON array this returns.
			 client.post(this, getText(R.string.baseurl)+"Getmessage", entity,
					 "application/json", getResponseHandler("Get"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());					
		}
		
	}
	
	private void GetConfigDetails() {
		Cursor c = database
				.rawQuery(
						"select emp_email,device_id,emp_id from employee",
						null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Each row overwrites the fields, so with several employee rows the last one wins;
				// with none they stay null.
				do {
					db_email = c.getString(c.getColumnIndex("emp_email"));
					db_device = c.getString(c.getColumnIndex("device_id"));
					db_empid = c.getString(c.getColumnIndex("emp_id"));
				} while (c.moveToNext());
			}
		}
		c.close();
	}
	
	private void SendtoServer() {
		try {
			JSONObject jsonParams = new JSONObject();
			 AsyncHttpClient client = new AsyncHttpClient();
			 client.addHeader("Content-Type", "application/json");
			 jsonParams.put("message", mmessage);
			 jsonParams.put("from_uid", db_empid);
			 jsonParams.put("to_uid", mempid);
			 jsonParams.put("from_type", "M");
			 jsonParams.put("to_type", "M");
			 // UTF-8 is given explicitly so that non-ASCII message text keeps its characters in
			 // the body.
			 StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			 client.post(this, getText(R.string.baseurl)+"addmessage", entity,
					 "application/json", getResponseHandler("Save"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());					
		}
		
	}
	
	
	private ResponseHandlerInterface getResponseHandler(final String connectionfor) {
		 return new AsyncHttpResponseHandler(){
			 public void onStart() {
				 if (!connectionfor.equals("Save")) {
					 progressDialog = ProgressDialog.show(
								ChatScreen.this, "In progress", "Please wait");
						progressDialog.setIcon(R.drawable.ic_launcher);	
					}
			        
			        }
			 public void onFinish() {
				 if (!connectionfor.equals("Save")) {
				 progressDialog.dismiss();
			 }
			        }
			 public void onSuccess(int statusCode, Header[] headers, byte[] resp) { 
			 String response = new String (resp);
			 System.err.println("Response from server: "+response);
			 
			 if (connectionfor.equals("Get")) {
				 try {
					 // Expects a JSON array of objects with id, message, from_uid and to_uid; a
					 // parse error stops the loop and keeps the rows already added.
					 JSONArray jsonArray = new JSONArray(response);
					 for (int i = 0; i < jsonArray.length(); i++) {
						String id = jsonArray.getJSONObject(i).getString("id");
						String message = jsonArray.getJSONObject(i).getString("message");
        				String from_uid = jsonArray.getJSONObject(i).getString("from_uid");
        				String to_uid = jsonArray.getJSONObject(i).getString("to_uid");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("message", message);
						map.put("to", to_uid);
						map.put("type", "M");
						map.put("from", from_uid);
						map.put("fromtype", "M");	
						
						// Rows from the local employee go right (true), all others left, whichever
						// id is on the receiving side.
						if (from_uid.equals(db_empid)) {
							chatArrayAdapter.add(new ChatMessage(true, message, id));						}
						else{
							chatArrayAdapter.add(new ChatMessage(false, message, id));
						}
						
						
						map.remove(id);
						// Called once per row, so the scroll observer fires for each message
						// loaded.
						chatArrayAdapter.notifyDataSetChanged();
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 }
			 public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				 CommonUtilities.displayMessage(getApplicationContext(),"Try again later");
			 }
			 };
	}
	
}
