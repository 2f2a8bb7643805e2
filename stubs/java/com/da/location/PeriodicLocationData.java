// Stand-in for the maker's com.da.location.PeriodicLocationData: the latest fix from the location
// updates DALocation asks for (0 until the first update arrives).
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
