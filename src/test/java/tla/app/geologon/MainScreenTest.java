/*
 * Tests the main screen's background work against the chat and backend servers named in the app's
 * resources. It covers duty on and off through the toggle and the TimeAlarm service, the offline
 * prompt, and chat messages that SocketService receives while no chat screen is open. Progress is
 * read from Android log tags through lastLog and from the database through SignInTest.query.
 * Services are built with Robolectric's ServiceController from the intents MainScreen started.
 * Colleagues are played by separate socket.io connections that send messages to a chosen uid.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.github.arturogutierrez.Badges;

/** Duty tracking (toggle, TimeAlarm) and messages while away from the chat (SocketService). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Newest message under the tag, or "" when nothing is logged there yet, so a contains check
	 * fails instead of throwing.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Timed now, so the position reads as current.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** A colleague's chat connection of its own, not the service's, joined as uid. */
	private static Socket colleague(String uid) throws Exception {
		IO.Options own = new IO.Options();
		// forceNew gives this socket its own manager instead of sharing a cached one for the same
		// URL, so it is a second client next to the service's.
		own.forceNew = true;
		Socket s = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.chaturl), own);
		// Emitted before connect; the client buffers it and sends it once connected, joining as
		// uid.
		s.emit("add user", new JSONObject().put("userid", uid).put("type", "M"));
		s.connect();
		return s;
	}

	private static void send(Socket s, String from, String to, String text) throws Exception {
		s.emit("new message", new JSONObject().put("message", text).put("to", to).put("type", "M")
				.put("chattime", "now").put("from", from).put("fromtype", "M"));
	}

	@Test
	public void offlineDialogNoStaysOnThisScreen() throws Exception {
		Intent signed = Backend.signIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the screen show its offline dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainScreen main = Robolectric.buildActivity(MainScreen.class, signed).setup().get();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your GPRS seems to be disabled, Do you want enable it", shadowOf(offline).getMessage());
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any work the button posted before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void toggleTracksDutyThroughTimeAlarm() throws Exception {
		Intent signed = Backend.signIn();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A random latitude in [10, 11), so the stored value comes from this run and not from
		// earlier data.
		double lat = 10 + Math.random();
		shadowOf(lm).simulateLocation(fix(lat, 76.25));
		MainScreen main = Robolectric.buildActivity(MainScreen.class, signed).setup().get();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton1);

		// Clears services started during setup, so the next started service is the one the toggle
		// starts.
		shadowOf(app).clearStartedServices();
		toggle.performClick();
		// The status request is done when the Response log shows the server's success text.
		Backend.await(() -> lastLog("Response :").contains("Log added Successfully"));
		assertEquals("Yes", lastLog("Status :"));
		Intent alarm = shadowOf(main).getNextStartedService();
		assertEquals(TimeAlarm.class.getName(), alarm.getComponent().getClassName());

		// startCommand runs the alarm's first pass, which stores the current position.
		ServiceController<TimeAlarm> service = Robolectric.buildService(TimeAlarm.class, alarm).create().startCommand(0, 1);
		Backend.await(() -> lastLog("insertlatlon").contains("Location added Successfully"));
		assertEquals(String.valueOf(lat), SignInTest.query("select lat from latlon"));
		shadowOf(lm).simulateLocation(fix(lat + 1, 76.5));
		// Advancing the main looper by one interval runs the next pass, which stores the moved
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeAlarm.INTERVAL));
		assertEquals(String.valueOf(lat + 1), SignInTest.query("select lat from latlon"));

		// the server keeps the status: a new login restores the toggle
		NewLogin login = Robolectric.buildActivity(NewLogin.class).setup().get();
		MainScreen again = Robolectric.buildActivity(MainScreen.class, Backend.logIn(login, "rep@example.com", "secret1")).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());

		while (shadowOf(app).getNextStoppedService() != null);
		// Clears the logs so the wait below cannot pass on the success text from turning duty on.
		ShadowLog.clear();
		toggle.performClick();
		Backend.await(() -> lastLog("Response :").contains("Log added Successfully"));
		assertEquals("No", lastLog("Status :"));
		assertEquals(TimeAlarm.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// After the service is gone another interval must add no rows; the count stays at the two
		// passes made while on duty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeAlarm.INTERVAL));
		assertEquals("2", SignInTest.query("select count(*) from latlon"));
	}

	@Test
	public void messageFromColleagueIsCountedBadgedAndShown() throws Exception {
		Intent signed = Backend.signIn();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		MainScreen main = Robolectric.buildActivity(MainScreen.class, signed).setup().get();
		// MainScreen starts SocketService on setup, and that intent builds the service here.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
		ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
		// Messages are sent only after the service's socket is connected.
		Backend.await(() -> service.get().mSocket.connected());

		Socket other = colleague("2");
		String text = "hello " + System.nanoTime();
		send(other, "2", "1", text);
		try {
			Backend.await(() -> ("New Message: " + text).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			other.disconnect();
			service.destroy();
		}
		// One message raises the launcher badge to 1 and is counted once for sender 2 in the
		// database.
		assertEquals(1, Badges.getBadgeCount());
		assertEquals(1, new DBHelper(main).getmcount("2"));
	}

	@Test
	public void serviceFollowsTheEmployeeLoggedInNow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent rep = Backend.signIn();
		shadowOf(app).clearStartedServices();
		MainScreen main = Robolectric.buildActivity(MainScreen.class, rep).setup().get();
		// The service built here keeps running across the logout and new login below.
		ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Backend.await(() -> service.get().mSocket.connected());
		main.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Logout out = Robolectric.buildActivity(Logout.class, Backend.next(main)).setup().get();
		NewLogin login = Robolectric.buildActivity(NewLogin.class, Backend.next(out)).setup().get();
		Robolectric.buildActivity(MainScreen.class, Backend.logIn(login, "manager@example.com", "secret2")).setup();
		assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Delivers the new login's start to the same running service as a second start id.
		service.startCommand(0, 2);

		Socket other = colleague("3");
		String text = "hi " + System.nanoTime();
		// The same text goes to uid 1 and uid 2, each suffixed with its recipient.
		for (String to : new String[] { "1", "2" })
			send(other, "3", to, text + to);
		try {
			Backend.await(() -> ("New Message: " + text + "2").equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			other.disconnect();
			service.destroy();
		}
		// Only the message for uid 2 toasts and is counted, so the service now listens as the
		// newly logged-in employee.
		assertFalse(ShadowToast.showedToast("New Message: " + text + "1"));
		assertEquals(1, new DBHelper(main).getmcount("3"));
	}
}
