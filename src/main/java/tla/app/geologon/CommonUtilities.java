/*
 * Static helpers shared by the screens: a long toast, an email format check, and a broadcast that
 * carries a message to MainScreen.
 */
package tla.app.geologon;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.widget.Toast;

public final class CommonUtilities {

	/**
	 * Action and extra that MainScreen's receiver listens for.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.app.geologon.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	public static void ShowToast(Context context, String message) {
		// LENGTH_LONG keeps each message on screen longer than the short default.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isValidEmailAddress(String email) {
		// Null is rejected before matching, because the matcher needs a string.
		if (email == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Broadcasts the message; MainScreen shows it as a toast.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Any receiver registered for the action gets the intent, so changing the action string
		// alone would cut MainScreen off.
		context.sendBroadcast(intent);
	}
}
