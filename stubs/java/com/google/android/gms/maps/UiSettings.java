// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: nothing is drawn, so
// there are no zoom controls to show.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
