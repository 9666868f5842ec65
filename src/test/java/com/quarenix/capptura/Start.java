// Starts the app: Robolectric plays Android, launches the app's launcher activity and prints its screen.
package com.quarenix.capptura;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Uses the application that Robolectric creates from the app's manifest.
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The class name comes from the manifest's launcher entry, so this runs whichever activity
		// the manifest names. The cast is unchecked, hence the suppression.
		Class<Activity> activity = (Class<Activity>) Class.forName(launcher
				.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, then printing starts
		// from the content root.
		print(Robolectric.buildActivity(activity, launcher).setup().get()
				.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Checkable text views such as checkboxes and radio buttons get an "[x] " or "[ ] "
			// prefix before their text.
			System.out.println((view instanceof Checkable ? "["
					+ (((Checkable) view).isChecked() ? "x] " : " ] ") : "")
					+ ((TextView) view).getText());
		}
		// Children are printed depth first, in child order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
