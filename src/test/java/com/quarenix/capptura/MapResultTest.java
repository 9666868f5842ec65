/*
 * Checks that the map result screen puts the camera and a flat marker at the position kept in
 * preferences, titled with the address from the intent. The map fragment's view shows the camera
 * and markers as text, which the test reads back.
 */
package com.quarenix.capptura;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarenix.capptura.data.manager.PreferenceManager;
import com.quarenix.capptura.ui.activity.MapResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapResultTest {

	@Test
	public void mapShowsTheKeptPositionWithTheAddress() {
		PreferenceManager preferences = PreferenceManager
				.getInstance(RuntimeEnvironment.getApplication());
		// Coordinates are stored as strings because getLatitud and getLongitud parse them from
		// strings.
		preferences.setPreferenceValue("key_latitud", "40.4168");
		preferences.setPreferenceValue("key_longitud", "-3.7038");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				MapResultActivity.class).putExtra("extra_address_text", "Puerta del Sol");

		Activity activity = Robolectric.buildActivity(MapResultActivity.class, intent)
				.setup().get();

		// The camera sits on the stored point at zoom 15, followed by one marker titled with the
		// extra's address.
		assertEquals("Camera: 40.4168, -3.7038 zoom 15.0\n"
				+ "Marker: Puerta del Sol at 40.4168, -3.7038 (flat)",
				((TextView) ((ViewGroup) activity.findViewById(R.id.map_fragment))
						.getChildAt(0)).getText().toString());
	}
}
