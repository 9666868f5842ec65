/*
 * Shows a map centred on the latitude and longitude stored in preferences, at zoom 15, with a flat
 * marker titled by the "extra_address_text" argument. newInstance supplies the arguments bundle,
 * and onActivityCreated looks up the inner map fragment before moving the camera.
 */
package com.quarenix.capptura.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarenix.capptura.R;
import com.quarenix.capptura.data.manager.PreferenceManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapResultFragment extends Fragment {

	private SupportMapFragment mapFragment;
	private PreferenceManager preferenceManager;

	/**
	 * The bundle should carry "extra_address_text"; a missing key gives a marker with a null
	 * title.
	 */
	public static MapResultFragment newInstance(Bundle bundle) {
		MapResultFragment fragment = new MapResultFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_result_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		preferenceManager = PreferenceManager.getInstance(getActivity());

		mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_fragment);

		setMapInitialLocation();
	}

	private void setMapInitialLocation() {

		final double latitud = preferenceManager.getLatitud();
		final double longitud = preferenceManager.getLongitud();

		LatLng position = new LatLng(latitud, longitud);

		// moveCamera jumps straight to the position without animation.
		mapFragment.getMap().moveCamera(
				CameraUpdateFactory.newLatLngZoom(position, 15));

		mapFragment.getMap().addMarker(
				new MarkerOptions().position(position).flat(true).title(
						getArguments().getString("extra_address_text")));
	}
}
