/*
 * Provides a dialog preference for choosing a whole number from 0 to 59 on a number picker, stored
 * as a string. onSetInitialValue parses the saved or default value into mDefaultNumber, which
 * seeds the picker each time the dialog is bound. On Set, the change listener decides whether the
 * value is kept. An accepted value becomes the next start value, re-registers a registered alarm
 * at that many minutes, and is persisted. onBindView restyles the title and summary.
 */
package com.soldetia.missedcallreminder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPcikerPreference extends DialogPreference {

	// Number picker widget
	private NumberPicker mNumberpicker = null;
	/**
	 * Current value in minutes; set from storage in onSetInitialValue and by an accepted dialog
	 * result. The constructor gives 15 until then.
	 */
	private int mDefaultNumber = 0;
	private int mMinNumber = 0;
	private int mMaxNumber = 0;
	private Context mContext = null;

	public NumberPcikerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mDefaultNumber = 15;
		mMinNumber = 0;
		mMaxNumber = 59;
		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");

	}

	@Override
	protected View onCreateDialogView() {

		View inflatedView;

		inflatedView = LayoutInflater.from(getContext()).inflate(
				R.layout.numberpickerdlg, null);

		// Stored here because onBindDialogView, which runs after this, sets the picker's range and
		// value.
		mNumberpicker = (NumberPicker) inflatedView
				.findViewById(R.id.numberPicker);

		return inflatedView;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		mNumberpicker.setMinValue(mMinNumber);
		mNumberpicker.setMaxValue(mMaxNumber);
		mNumberpicker.setValue(mDefaultNumber);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {

			String selectedNumber = String.valueOf(mNumberpicker.getValue());
			// The listener receives the value as a String, and a false return stops the alarm
			// update, the save and the value kept for the next dialog.
			if (callChangeListener(selectedNumber)) {
				mDefaultNumber = mNumberpicker.getValue();
				if (Utilities.isAlarmRegistered(getContext())) {
					// Example: a value of 15 gives 15 × 60000 = 900000 milliseconds.
					Utilities.RegisterForAlarmEvent(getContext(),
							(mDefaultNumber * DateUtils.MINUTE_IN_MILLIS));
				}
				persistString(selectedNumber);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			if (defaultValue == null) {
				// With no XML default, a missing stored value falls back to "0". A stored value
				// that is not an integer makes parseInt below throw.
				defaultValue = getPersistedString("0");
			} else {
				defaultValue = getPersistedString(defaultValue.toString());
			}
		} else {
			// When not restoring, the XML default is used directly and is not persisted.
			defaultValue = defaultValue.toString();
		}
		mDefaultNumber = Integer.parseInt((String) defaultValue);

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setTypeface(Typeface.SERIF);
		titleView.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
		titleView.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));

		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
		summaryView.setTextColor(getContext().getResources().getColor(R.color.BLACK));
	}

}
