// Stand-in for Google Play services' com.google.android.gms.maps.MapFragment: a platform Fragment
// holding one GoogleMap that draws nothing and keeps what the code puts on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
