// Stand-in for the support library's android.support.multidex.MultiDex: the platform already loads
// every class, so install does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
