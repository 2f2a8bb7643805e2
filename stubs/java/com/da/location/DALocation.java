// Stand-in for the maker's com.da.location.DALocation: real fixes from the platform
// LocationManager. instantLocation stores the last known fix of the given provider (else GPS,
// else network) in InstantLocationData, and starts location updates once that keep
// PeriodicLocationData current.
package com.da.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class DALocation {

	private static final long PERIODIC_INTERVAL_MS = 60000;
	private static LocationListener periodicListener;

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
		startPeriodic(context.getApplicationContext(), lm, provider);
	}

	private static synchronized void startPeriodic(Context context, LocationManager lm, String provider) {
		if (periodicListener != null) {
			return;
		}
		periodicListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				PeriodicLocationData.latitude = location.getLatitude();
				PeriodicLocationData.longitude = location.getLongitude();
				PeriodicLocationData.accuracy = location.getAccuracy();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		lm.requestLocationUpdates(provider, PERIODIC_INTERVAL_MS, 0, periodicListener, context.getMainLooper());
	}
}
