/*
 * Exercises the team features: the employee list with unread counts, one-to-one chat over
 * Socket.IO, team messages and the nearby colleague map. The chat tests open a second socket that
 * plays the colleague, so messages travel both ways through the chat server at chaturl.
 * closeSockets shuts that socket and the static ChatScreen.mSocket after every test, so no
 * connection carries over to the next one. Results the app does not show are read back with api,
 * which posts JSON straight to the backend. Message texts get nanoTime suffixes, so runs don't
 * confuse each other's data.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	/**
	 * Set by colleague(); tests that never call it leave it null.
	 */
	private Socket partner;

	@After
	public void closeSockets() {
		if (partner != null) partner.close();
		// mSocket is static, so it would outlive the activity unless it is closed here.
		if (ChatScreen.mSocket != null) ChatScreen.mSocket.close();
	}

	@Test
	public void employeeListShowsUnreadCountAndOpensChat() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		// Each call records one unread message from employee 2, so that employee's row should show
		// 2.
		new DBHelper(main).insertmcount("2");
		new DBHelper(main).insertmcount("2");
		main.findViewById(R.id.imageView4).performClick();
		EmployeeList list = Robolectric.buildActivity(EmployeeList.class, Backend.next(main)).setup().get();
		Backend.await(() -> list.getListAdapter() != null);
		// Row 1 is built straight through the adapter, so its views can be read and clicked
		// without any layout pass.
		View row = list.getListAdapter().getView(1, null, list.getListView());
		assertEquals("Anita Rao", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("2", ((Button) row.findViewById(R.id.msgcount)).getText().toString());
		row.performClick();
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("empid"));
		// Opening the chat resets that employee's unread count to 0.
		assertEquals(0, new DBHelper(main).getmcount("2"));
	}

	@Test
	public void chatReceivesLiveAndSends() throws Exception {
		Backend.signIn();
		ChatScreen chat = openChat();
		List<JSONObject> got = new CopyOnWriteArrayList<JSONObject>();
		// Colleague 3 records every message the app sends to it.
		colleague("3").on("new message", a -> got.add((JSONObject) a[0]));
		String in = "live " + System.nanoTime();
		partner.emit("new message", message(in, "3"));
		Backend.await(() -> find(chat, in) != null);
		// A message that arrives live is shown as someone else's, not as the rep's own.
		assertFalse(find(chat, in).own);
		String out = send(chat, "out ");
		Backend.await(() -> !got.isEmpty());
		assertEquals(out, got.get(0).getString("message"));
	}

	@Test
	public void chatLoadsHistoryAndDeletesLongPressedMessages() throws Exception {
		Backend.signIn();
		ChatScreen first = openChat();
		// The second message mixes in non-Latin text, so history loading must keep characters
		// outside ASCII intact.
		String gone = send(first, "gone "), kept = send(first, "kept привет ");
		// Waits until the server's history holds the later message, because the new chat screen
		// loads its history from there.
		Backend.await(() -> api("Getmessage", "{\"from_uid\":\"1\",\"to_uid\":\"3\"}").contains(kept));
		ChatScreen chat = openChat();
		Backend.await(() -> find(chat, gone) != null && find(chat, kept) != null);
		// Scans back from the end of the list, so older copies of history loaded ahead of it don't
		// matter.
		int pos = chat.chatmessage.getCount() - 1;
		while (!chat.chatmessage.getItemAtPosition(pos).equals(find(chat, gone))) pos--;
		// Calls the listener directly with a null view, which marks the message for deletion the
		// way a long press would.
		chat.chatmessage.getOnItemLongClickListener().onItemLongClick(chat.chatmessage, null, pos, pos);
		chat.findViewById(R.id.delete).performClick();
		AlertDialog done = awaitDialog("Messages deleted Successfully");
		String history = api("Getmessage", "{\"from_uid\":\"1\",\"to_uid\":\"3\"}");
		assertFalse(history.contains(gone));
		assertTrue(history.contains(kept));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog reopens the chat with employee 3.
		assertEquals("3", Backend.next(chat).getStringExtra("empid"));
	}

	@Test
	public void chatShowsNoMessageOfAnotherConversation() throws Exception {
		Backend.signIn();
		ChatScreen chat = openChat();
		List<Object> got = new CopyOnWriteArrayList<Object>();
		// Colleague 2 joins, so its message is addressed to the rep but belongs to another
		// conversation.
		colleague("2");
		// The one-off listener on the app's own socket proves the event arrived before the screen
		// is checked.
		ChatScreen.mSocket.once("new message", a -> got.add(a[0]));
		String other = "to Ravi from Anita " + System.nanoTime();
		partner.emit("new message", message(other, "2"));
		Backend.await(() -> !got.isEmpty());
		// Runs any queued main-thread work, so a wrongly added message would already be in the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(chat, other));
	}

	@Test
	public void closedChatTakesNoMoreMessages() throws Exception {
		Backend.signIn();
		ChatScreen chat = openChat();
		// A second screen for the same chat is opened and then destroyed, while the first one
		// stays open.
		ActivityController<ChatScreen> closed = Robolectric.buildActivity(ChatScreen.class, chat.getIntent()).setup();
		closed.pause().stop().destroy();
		colleague("3");
		String in = "live " + System.nanoTime();
		partner.emit("new message", message(in, "3"));
		// The open screen receiving the message proves it was delivered, so its absence on the
		// closed screen means something.
		Backend.await(() -> find(chat, in) != null);
		assertNull(find(closed.get(), in));
	}

	@Test
	public void teamMessageListsEmployeesAndSends() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(R.id.team).performClick();
		GCMMessaging team = Robolectric.buildActivity(GCMMessaging.class, Backend.next(main)).setup().get();
		Spinner to = (Spinner) team.findViewById(R.id.employeelist);
		Backend.await(() -> to.getAdapter() != null);
		// The spinner starts with All, followed by the employees, and employee 3 sits at index 3.
		assertEquals("All", to.getAdapter().getItem(0));
		assertEquals("Claire Dupont", to.getAdapter().getItem(3));
		team.findViewById(R.id.sendmessage).performClick();
		// Sending with an empty message is refused with a toast before any request.
		assertEquals("Enter Message to send", ShadowToast.getTextOfLatestToast());
		to.setSelection(3);
		String text = "Team meeting नमस्ते " + System.nanoTime();
		((EditText) team.findViewById(R.id.message)).setText(text);
		// The selection only reaches mempid through the spinner's listener, so the test waits for
		// it before sending.
		Backend.await(() -> "3".equals(team.mempid));
		team.findViewById(R.id.sendmessage).performClick();
		awaitDialog("Message sent successfully");
		assertTrue(api("getalertbyempid", "{\"empid\":\"3\"}").contains(text));
	}

	@Test
	public void colleagueMapShowsPositionRecordedByTimeAlarm() throws Exception {
		Backend.signIn();
		// The colleague's phone: she logs in and duty tracking records her position through insertlatlon.
		login("manager@example.com", "secret2");
		// The colleague's phone has GPS enabled, with a last known location that TimeAlarm can
		// read.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The latitude is unique for each run: 12.9 plus nanoTime mod 100000 divided by 1e7, so a
		// value ending in 12345 gives 12.9012345.
		here.setLatitude(12.9 + (System.nanoTime() % 100000) / 1e7);
		here.setLongitude(77.6);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Runs TimeAlarm once, so it sends the location to the backend.
		Robolectric.buildService(TimeAlarm.class).create().startCommand(0, 1);
		// Compares the first eight characters, for example 12.90123, so rounding by the server
		// beyond that point does not matter.
		Backend.await(() -> api("nearbyemp", "{\"empid\":\"1\"}").contains(String.valueOf(here.getLatitude()).substring(0, 8)));
		// Logs back in as the rep, so the map shows that rep's colleagues.
		MainScreen main = Robolectric.buildActivity(MainScreen.class, login("rep@example.com", "secret1")).setup().get();
		main.findViewById(R.id.imageView8).performClick();
		NearbyColleagueMap map = Robolectric.buildActivity(NearbyColleagueMap.class, Backend.next(main)).setup().get();
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		Backend.await(() -> marker(g, "Claire") != null && marker(g, "Anita") != null);
		// The recorded colleague must appear exactly where TimeAlarm reported her, within a
		// tolerance of 1e-9.
		assertEquals(here.getLatitude(), marker(g, "Anita").getPosition().latitude, 1e-9);
		// The other colleague's latitude is fixed and does not depend on this run.
		assertEquals(48.8606, marker(g, "Claire").getPosition().latitude, 1e-9);
	}

	private static Intent login(String email, String password) throws Exception {
		NewLogin login = Robolectric.buildActivity(NewLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return Backend.next(login);
	}

	private static Marker marker(GoogleMap g, String title) {
		// Returns the first marker whose title matches exactly, or null when none does.
		for (Marker m : g.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}

	/** A colleague's own chat connection, joined as userid; waits until it and the app's are up. */
	private Socket colleague(String userid) throws Exception {
		// forceNew gives a connection of its own, instead of sharing the app's socket manager.
		partner = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.chaturl), new IO.Options() {{ forceNew = true; }});
		// Emitted before connect; the Socket.IO client buffers it and sends it once the connection
		// is up.
		partner.emit("add user", new JSONObject().put("userid", userid));
		partner.connect();
		Backend.await(() -> partner.connected() && ChatScreen.mSocket.connected());
		// Pauses another 300 ms after both sockets report connected, before the caller starts
		// emitting.
		Thread.sleep(300);
		return partner;
	}

	/** A chat message from the colleague to the rep (employee 1). */
	private static JSONObject message(String text, String from) throws Exception {
		// The message is addressed to employee 1 (the rep) from the given sender, with type and
		// fromtype set to M.
		return new JSONObject().put("message", text).put("to", "1").put("from", from).put("type", "M").put("fromtype", "M").put("chattime", new Date());
	}

	private static ChatScreen openChat() {
		// Opens the chat with employee 3 directly, without going through the employee list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatScreen.class).putExtra("name", "Claire Dupont").putExtra("empid", "3");
		return Robolectric.buildActivity(ChatScreen.class, i).setup().get();
	}

	private static String send(ChatScreen chat, String prefix) {
		// The nanoTime suffix makes each sent text unique, so it can be found again exactly.
		String text = prefix + System.nanoTime();
		((EditText) chat.findViewById(R.id.emessage)).setText(text);
		chat.findViewById(R.id.isend).performClick();
		return text;
	}

	private static ChatMessage find(ChatScreen chat, String text) {
		// Goes through the adapter in order and compares the message text exactly, returning null
		// when nothing matches.
		for (int i = 0; i < chat.chatmessage.getAdapter().getCount(); i++) {
			ChatMessage m = (ChatMessage) chat.chatmessage.getAdapter().getItem(i);
			if (m.message.equals(text)) return m;
		}
		return null;
	}

	/** Waits for the app to show an alert (not a progress dialog) with this message. */
	static AlertDialog awaitDialog(String message) throws Exception {
		// The instanceof check skips progress dialogs, and isShowing skips alerts that were
		// already dismissed.
		Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Reads the stand-in server's state directly (checks only). */
	static String api(String endpoint, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.baseurl) + endpoint).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the JSON as its body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// The \A delimiter reads the whole response as one token, and an empty body makes next
		// throw NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
