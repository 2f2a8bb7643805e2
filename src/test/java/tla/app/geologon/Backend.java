package tla.app.geologon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server (stubs/backend) once per test JVM and waits on the app's replies. */
public final class Backend {
	private static Process server;

	private Backend() {
	}

	public static synchronized void start() throws Exception {
		if (server != null || answers()) return;
		ProcessBuilder pb = new ProcessBuilder("node", "stubs/backend/server.js");
		pb.environment().put("PORT", String.valueOf(new URL(mediaUrl()).getPort()));
		pb.redirectErrorStream(true).redirectOutput(new File("target/backend.log"));
		server = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(mediaUrl() + "uploads/none").openConnection();
			c.setConnectTimeout(300);
			c.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The server's address is the app's own: R.string.mediaurl. */
	private static String mediaUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.mediaurl);
	}

	/** Stops the server that start() began, so that the app's requests get no answer; start() begins it again. */
	public static synchronized void stop() throws Exception {
		server.destroy();
		server.waitFor();
		server = null;
	}

	/** Idles the main looper, where the app's HTTP and socket replies land, until cond holds (20 s at most). */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent next(Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Starts the app and logs the seed rep in through NewLogin, as a user does, and returns the intent of the screen it opens. */
	public static Intent signIn() throws Exception {
		start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		return logIn(Robolectric.buildActivity(NewLogin.class, next(splash)).setup().get(), "rep@example.com", "secret1");
	}

	/** Logs in through the given login screen, as a user does, and returns the intent of the screen it opens. */
	public static Intent logIn(NewLogin login, String email, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return next(login);
	}
}
