// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move, which
// this map does not draw.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
