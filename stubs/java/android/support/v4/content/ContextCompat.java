// Stand-in for the support library's android.support.v4.content.ContextCompat: hands on to the
// platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
