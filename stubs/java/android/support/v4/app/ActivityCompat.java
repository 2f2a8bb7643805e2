// Stand-in for the support library's android.support.v4.app.ActivityCompat: hands on to the
// platform. checkSelfPermission comes from ContextCompat, as in the support library.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

	protected ActivityCompat() {
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
