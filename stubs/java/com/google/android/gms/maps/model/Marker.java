// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker the
// GoogleMap stand-in keeps, with the position and title its MarkerOptions gave it.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public String getTitle() {
		return title;
	}

	// Nothing is drawn, so there is no info window to show.
	public void showInfoWindow() {
	}
}
