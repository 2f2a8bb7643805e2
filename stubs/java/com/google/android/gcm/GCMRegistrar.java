// Stand-in for Google Cloud Messaging's com.google.android.gcm.GCMRegistrar: push sign-in is never
// registered, so there is no registration id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}
}
