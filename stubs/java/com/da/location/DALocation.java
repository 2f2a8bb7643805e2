// Stand-in for the maker's com.da.location.DALocation: real fixes from the platform
// LocationManager. instantLocation stores the last known fix of the given provider (else GPS,
// else network) in InstantLocationData.
package com.da.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class DALocation {

	public DALocation() {
	}

	public void instantLocation(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		String[] providers = { provider, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (int i = 0; i < providers.length && location == null; i++) {
			location = lm.getLastKnownLocation(providers[i]);
		}
		if (location != null) {
			InstantLocationData.latitude = location.getLatitude();
			InstantLocationData.longitude = location.getLongitude();
			InstantLocationData.accuracy = location.getAccuracy();
		} else {
			InstantLocationData.latitude = 0;
			InstantLocationData.longitude = 0;
			InstantLocationData.accuracy = 0;
		}
	}
}
