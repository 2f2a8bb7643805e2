// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: keeps the zoom
// controls flag.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
