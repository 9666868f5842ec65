// Stand-in for Google Maps' map: keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	final TextView view;
	private CameraUpdate camera;
	private String markers = "";

	GoogleMap(TextView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	public void addMarker(MarkerOptions options) {
		markers += "\nMarker: " + options;
		show();
	}

	private void show() {
		view.setText((camera == null ? "" : "Camera: " + camera.target
				+ " zoom " + camera.zoom) + markers);
	}
}
