// Stand-in for Google Play services' map fragment, which can't run here: its view
// shows as plain text where the camera is and each marker put on the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		map = new GoogleMap(new TextView(getActivity()));
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
