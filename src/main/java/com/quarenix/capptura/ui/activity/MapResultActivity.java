/*
 * Fills its whole content area with a MapResultFragment built from the launching intent's extras.
 */
package com.quarenix.capptura.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarenix.capptura.ui.fragment.MapResultFragment;

public class MapResultActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding it again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content,
							MapResultFragment.newInstance(getIntent()
									.getExtras())).commit();
		}
	}
}
