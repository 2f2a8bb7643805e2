// Stand-in for the maker's com.da.location.PeriodicLocationData: the fix of periodic location
// updates, which nothing in this app starts, so it stays 0 and the callers take DALocation's
// instant fix instead.
package com.da.location;

public class PeriodicLocationData {

	static double latitude;
	static double longitude;
	static double accuracy;

	public static double getPeriodicLatitude() {
		return latitude;
	}

	public static double getPeriodicLongitude() {
		return longitude;
	}

	public static double getPeriodicDataAcuracy() {
		return accuracy;
	}
}
