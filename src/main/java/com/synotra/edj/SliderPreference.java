/*
 * A dialog preference that stores an int from MIN_VALUE to MAX_VALUE. The dialog shows labels read
 * from styled attributes and a SeekBar working on offsets from 0. Values are converted when the
 * dialog is bound and again when it closes, and a value is saved only when the dialog closes
 * positively.
 */
package com.synotra.edj;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that picks an int on a slider and stores it as an int.
 */
public class SliderPreference extends DialogPreference {

	/**
	 * Inclusive bounds of the stored value.
	 */
	static final int MIN_VALUE = 1;
	static final int MAX_VALUE = 20;

	private final CharSequence mMinText;
	private final CharSequence mMaxText;
	private int mValue;
	SeekBar mSlider;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
		mMinText = a.getText(R.styleable.SliderPreference_minText);
		mMaxText = a.getText(R.styleable.SliderPreference_maxText);
		a.recycle();
		setDialogLayoutResource(R.layout.slider_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default missing from the XML falls back to MIN_VALUE.
		return a.getInt(index, MIN_VALUE);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restored value falls back to the current mValue if nothing was saved; otherwise the
		// XML default is unboxed.
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.min)).setText(mMinText);
		((TextView) view.findViewById(R.id.max)).setText(mMaxText);
		mSlider = (SeekBar) view.findViewById(R.id.slider);
		// SeekBar runs from 0, so the range is shifted: max 19, and a stored 5 shows as progress
		// 4.
		mSlider.setMax(MAX_VALUE - MIN_VALUE);
		mSlider.setProgress(mValue - MIN_VALUE);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The reverse shift: progress 4 becomes 5. A cancelled dialog leaves both mValue and
			// the saved value unchanged.
			mValue = mSlider.getProgress() + MIN_VALUE;
			persistInt(mValue);
		}
	}
}
