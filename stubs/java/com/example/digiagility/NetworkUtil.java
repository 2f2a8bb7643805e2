// Stand-in for the maker's com.example.digiagility.NetworkUtil: describes the active network from
// ConnectivityManager. Callers treat a text containing "Not" as offline.
package com.example.digiagility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return "Not connected to Internet";
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wifi enabled";
		}
		return "Mobile data enabled";
	}
}
