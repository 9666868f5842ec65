/*
 * Builds a settings row from XML attributes: a title, a short description and, when hasCheckBox is
 * set, a checkbox tied to the string preference named by the key attribute. The checkbox starts
 * from the stored value. Each click stores the new state through PreferenceManager before telling
 * the optional listener, so the listener can override the choice with setCheckBoxChecked. Without
 * hasCheckBox the checkbox is hidden and the constructor reads nothing.
 */
package com.quarenix.capptura.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarenix.capptura.R;
import com.quarenix.capptura.data.manager.PreferenceManager;

public class CustomPreference extends LinearLayout {

	private String key;
	private TextView shortDescription;
	private CheckBox checkBox;
	private OnCheckBoxClickedListener listener;

	public interface OnCheckBoxClickedListener {
		void checkBoxClicked(CustomPreference view, boolean checked);
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.custom_preference, this);
		shortDescription = (TextView) findViewById(R.id.preference_short_description);
		checkBox = (CheckBox) findViewById(R.id.preference_checkbox);

		TypedArray values = context.obtainStyledAttributes(attrs,
				R.styleable.CustomPreference);
		key = values.getString(R.styleable.CustomPreference_key);
		((TextView) findViewById(R.id.preference_title)).setText(values
				.getString(R.styleable.CustomPreference_title));
		if (values.getBoolean(R.styleable.CustomPreference_hasCheckBox, false)) {
			checkBox.setChecked(Boolean.parseBoolean(PreferenceManager
					.getInstance(context).getPreferenceValue(key)));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled itself when onClick runs, so isChecked is
					// the new state. It is stored before the listener runs, so the listener sees
					// it already saved.
					setCheckBoxChecked(checkBox.isChecked());
					if (listener != null) {
						listener.checkBoxClicked(CustomPreference.this,
								checkBox.isChecked());
					}
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// The TypedArray must be recycled after use, and the key and title have already been
		// copied out of it.
		values.recycle();
	}

	public String getKey() {
		return key;
	}

	public void setOnCheckBoxClickedListener(OnCheckBoxClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * Writes "true" or "false" under key as well as setting the box, so a listener that reverts a
	 * click also reverts the stored value.
	 */
	public void setCheckBoxChecked(boolean checked) {
		checkBox.setChecked(checked);
		PreferenceManager.getInstance(getContext()).setPreferenceValue(key,
				String.valueOf(checked));
	}

	public void setShortDescriptionAlt(String text) {
		shortDescription.setText(text);
	}
}
