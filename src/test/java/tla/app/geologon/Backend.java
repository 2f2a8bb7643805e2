package tla.app.geologon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Starts the stand-in server (stubs/backend) once per test JVM and waits on the app's replies. */
public final class Backend {
	static final String URL = "http://127.0.0.1:8099/";
	private static Process server;

	private Backend() {
	}

	public static synchronized void start() throws Exception {
		if (server != null || answers()) return;
		ProcessBuilder pb = new ProcessBuilder("node", "stubs/backend/server.js");
		pb.environment().put("PORT", "8099");
		pb.redirectErrorStream(true).redirectOutput(new File("target/backend.log"));
		server = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(URL + "media/uploads/none").openConnection();
			c.setConnectTimeout(300);
			c.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Idles the main looper, where the app's HTTP and socket replies land, until cond holds (10 s at most). */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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
}
