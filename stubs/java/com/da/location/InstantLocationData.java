// Stand-in for the maker's com.da.location.InstantLocationData: the fix the last
// DALocation.instantLocation call found (0 when it found none).
package com.da.location;

public class InstantLocationData {

	static double latitude;
	static double longitude;
	static double accuracy;

	public static double getInstantLatitude() {
		return latitude;
	}

	public static double getInstantLongitude() {
		return longitude;
	}

	public static double getInstantDataAcuracy() {
		return accuracy;
	}
}
