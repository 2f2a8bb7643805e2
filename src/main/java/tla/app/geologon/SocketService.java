package tla.app.geologon;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;

/**
 * Keeps one chat connection as the employee logged in now while the app is away from ChatScreen. Each
 * "new message" to this employee is counted as unread (DBHelper), sets the launcher badge and is
 * shown through MainScreen's receiver.
 */
public class SocketService extends Service {
	Socket mSocket;
	SQLiteDatabase database;
	String db_empid;
	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start (from NewLogin or MainScreen) joins as the employee stored now: a new
		// "add user" on the one connection when the employee changed. Before the first login
		// there is no employee row, so the join waits for the next start.
		String joined = db_empid;
		if (database == null) {
			database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		}
		GetConfigDetails();
		if (db_empid != null && !db_empid.equals(joined)) {
			ConnectSocket();
		}
		return START_STICKY;
	}

	private void ConnectSocket() {
		try {
			String[] channels_id = new String[1];
			for (int i = 0; i < 1; i++) {
				channels_id[i] = "14";
			}
			JSONArray itemArray = new JSONArray(Arrays.toString(channels_id));
			JSONObject js = new JSONObject();
			js.put("userid", db_empid);
			js.put("type", "M");
			js.put("agentid", "29");
			js.put("channels", itemArray);

			if (mSocket == null) {
				mSocket = IO.socket(getString(R.string.chaturl));
				mSocket.on("new message", onNewMessage);
			}
			mSocket.emit("add user", js);
			mSocket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Emitter.Listener onNewMessage = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			// Arrives on the socket's thread; handled on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject data = (JSONObject) args[0];
						String message = data.getString("message");
						String to = data.getString("to");
						String from = data.getString("from");
						if (to.equals(db_empid)) {
							DBHelper mydb = new DBHelper(getApplicationContext());
							mydb.insertmcount(from);
							try {
								Badges.setBadge(getApplicationContext(), GetUnreadCount(mydb));
							} catch (BadgesNotSupportedException badgesNotSupportedException) {
								System.out.println("Badge failure Message: " + badgesNotSupportedException.getMessage());
							}
							CommonUtilities.displayMessage(getApplicationContext(), message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * All unread messages, the sum of msg_count.
	 */
	private int GetUnreadCount(DBHelper mydb) {
		int count = 0;
		Cursor c = mydb.getReadableDatabase().rawQuery("select sum(mcount) as total from msg_count", null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	private void GetConfigDetails() {
		try {
			Cursor c = database.rawQuery("select emp_id from employee", null);
			if (c.moveToFirst()) {
				do {
					db_empid = c.getString(c.getColumnIndex("emp_id"));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			// no employee table before the first start of MainActivity
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// IO.socket hands ChatScreen the same socket for this address: leave its listener and connection.
		if (mSocket != null) {
			mSocket.off("new message", onNewMessage);
			mSocket = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
