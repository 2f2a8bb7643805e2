/*
 * Covers how a user gets in and out of the app: login validation and refusals, remember-me
 * storage, forgot password, the splash screen on relaunch, and logout. Checks go through toasts,
 * alert dialog messages, the intents and services that get started, and the app's local SQLite
 * database. The helpers build a login screen with its fields filled, press login, wait for an
 * alert's text and read one value from a query. The logout test stops the backend for its last
 * case and restarts it in a finally block, so later tests still find it running.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, login, forgot password and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Starts the backend before the screen is built so a request has something to answer. The
	 * fields are filled but no button is pressed, so callers can press login or forgot password
	 * themselves.
	 */
	private static NewLogin newLogin(String email, String pass, boolean remember) throws Exception {
		Backend.start();
		NewLogin l = Robolectric.buildActivity(NewLogin.class).setup().get();
		((EditText) l.findViewById(R.id.et_email)).setText(email);
		((EditText) l.findViewById(R.id.et_password)).setText(pass);
		((CheckBox) l.findViewById(R.id.login_checkbox)).setChecked(remember);
		return l;
	}

	private static NewLogin login(String email, String pass, boolean remember) throws Exception {
		NewLogin l = newLogin(email, pass, remember);
		l.findViewById(R.id.btnlogin).performClick();
		return l;
	}

	/**
	 * Resolves the string resource, so the test compares against the same text the app shows.
	 */
	private static void awaitDialog(int message) throws Exception {
		awaitDialog(RuntimeEnvironment.getApplication().getString(message));
	}

	/**
	 * String.valueOf turns the CharSequence message into a String, and a null message becomes the
	 * text "null" instead of throwing, so the wait just goes on polling.
	 */
	private static void awaitDialog(String want) throws Exception {
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& want.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/**
	 * Opens the app's Geologon database and returns column 0 of the last row, or null when the
	 * query finds no rows. With several matching rows, only the latest one counts.
	 */
	static String query(String sql) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery(sql, null);
		String v = c.moveToLast() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void loginStoresEmployeeAndOpensMainScreen() throws Exception {
		Intent main = Backend.signIn();
		assertEquals(MainScreen.class.getName(), main.getComponent().getClassName());
		assertEquals("rep@example.com", main.getStringExtra("emailid"));
		// The login stores the rep's employee record locally, with emp_id 1 and level 3.
		assertEquals("1", query("select emp_id from employee"));
		assertEquals("3", query("select level from employee"));
		// SocketService: started by the splash (first run), then by the login
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		assertEquals(2, started.size());
		// Index 1 is the second start, which is the one the login made.
		assertEquals(SocketService.class.getName(), started.get(1).getComponent().getClassName());
	}

	@Test
	public void relaunchLogsInAgainThroughDevicelogin() throws Exception {
		Backend.signIn();
		// With an employee already stored, the splash screen goes straight to the main screen
		// instead of the login screen.
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainScreen.class.getName(), Backend.next(splash).getComponent().getClassName());
	}

	@Test
	public void emptyOrInvalidFieldsGiveToasts() throws Exception {
		// Each call leaves only one field wrong, so the toast can only name that field.
		login("", "x", false);
		assertEquals("Please Enter Your MailID", ShadowToast.getTextOfLatestToast());
		login("rep.example.com", "x", false);
		assertEquals("Please Enter Valid MailID", ShadowToast.getTextOfLatestToast());
		login("rep@example.com", "", false);
		assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedLoginsGiveTheirDialogs() throws Exception {
		Backend.signIn(); // binds the rep to this device
		login("nobody@example.com", "secret1", false);
		awaitDialog(R.string.notregister);
		login("rep@example.com", "wrong", false);
		awaitDialog(R.string.invalidmsg);
		// A new ANDROID_ID makes the phone look like a different device from the one bound at
		// sign-in, so even the correct password is refused.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "other-device");
		NewLogin l = login("rep@example.com", "secret1", false);
		awaitDialog(R.string.devicemsg);
		// After the refusal, no activity may be started.
		assertEquals(null, shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void rememberMeFillsTheEmailNextTimeAndUntickedForgetsIt() throws Exception {
		// A failed login with remember ticked still keeps the email but must not store the
		// password, and the check on the saved preferences below confirms that.
		login("rep@example.com", "wrong", true);
		awaitDialog(R.string.invalidmsg);
		NewLogin l = Robolectric.buildActivity(NewLogin.class).setup().get();
		assertEquals("rep@example.com", ((EditText) l.findViewById(R.id.et_email)).getText().toString());
		assertEquals("", ((EditText) l.findViewById(R.id.et_password)).getText().toString());
		assertTrue(((CheckBox) l.findViewById(R.id.login_checkbox)).isChecked());
		// All saved preferences are read as one string, so the password cannot hide under any key.
		String saved = l.getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(saved, saved.contains("wrong"));

		// Logging in again with the box unticked clears the saved email, so the next login screen
		// starts empty and unticked.
		login("rep@example.com", "wrong", false);
		l = Robolectric.buildActivity(NewLogin.class).setup().get();
		assertEquals("", ((EditText) l.findViewById(R.id.et_email)).getText().toString());
		assertFalse(((CheckBox) l.findViewById(R.id.login_checkbox)).isChecked());
	}

	@Test
	public void forgotPasswordSendsMailAndReturnsToLogin() throws Exception {
		// An unregistered address is refused at forgot password with the notregister dialog, and
		// no screen opens.
		NewLogin l = newLogin("nobody@example.com", "", false);
		l.findViewById(R.id.imgforgotpass).performClick();
		awaitDialog(R.string.notregister);

		((EditText) l.findViewById(R.id.et_email)).setText("rep@example.com");
		l.findViewById(R.id.imgforgotpass).performClick();
		Intent forgot = Backend.next(l);
		assertEquals("rep@example.com", forgot.getStringExtra("email"));
		Forgotpassword f = Robolectric.buildActivity(Forgotpassword.class, forgot).setup().get();
		assertEquals("rep@example.com", ((EditText) f.findViewById(R.id.editText1)).getText().toString());
		f.findViewById(R.id.save).performClick();
		awaitDialog("Password Sent to Your Email");
		// Confirming the success dialog goes back to the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(NewLogin.class.getName(), Backend.next(f).getComponent().getClassName());

		// the address typed over the one handed in is the one sent
		((EditText) f.findViewById(R.id.editText1)).setText("nobody@example.com");
		f.findViewById(R.id.save).performClick();
		awaitDialog("Sorry! couldn't send email please contact administrator");
	}

	@Test
	public void logoutStoresNoStopsTrackingAndReturnsToLogin() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		// Signing in and opening the main screen records the status Yes.
		assertEquals("Yes", query("select emp_status from employee_status"));
		main.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent out = Backend.next(main);
		assertEquals(Logout.class.getName(), out.getComponent().getClassName());
		Logout logout = Robolectric.buildActivity(Logout.class, out).setup().get();
		// Building the Logout screen writes No, stops TimeAlarm and opens the login screen.
		assertEquals("No", query("select emp_status from employee_status"));
		assertEquals(TimeAlarm.class.getName(), shadowOf(logout).getNextStoppedService().getComponent().getClassName());
		assertEquals(NewLogin.class.getName(), Backend.next(logout).getComponent().getClassName());

		// no answer at all: the login screen opens all the same
		while (shadowOf(logout).getNextStartedActivity() != null) ;
		// With the backend stopped, the second logout gets no reply and still has to reach the
		// login screen.
		Backend.stop();
		try {
			Logout unanswered = Robolectric.buildActivity(Logout.class, out).setup().get();
			assertEquals(NewLogin.class.getName(), Backend.next(unanswered).getComponent().getClassName());
		} finally {
			Backend.start();
		}
	}
}
