// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: a marker
// icon, which this map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
