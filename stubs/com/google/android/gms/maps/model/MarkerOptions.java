// Stand-in for Google Maps' MarkerOptions: a marker's position, title and flatness.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private boolean flat;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	@Override
	public String toString() {
		return title + " at " + position + (flat ? " (flat)" : "");
	}
}
