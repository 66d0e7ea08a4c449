/*
 * Preference that opens an about dialog built from the about_us_dialog layout and is never
 * persisted. Its positive button is labelled as a rate action and opens a URI through Utilities.
 * onBindView styles the preference's own title and summary row in the settings list, separately
 * from the dialog contents.
 */
package com.soldetia.missedcallreminder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

/**
 * Custom Dialog for showing about us for the application
 */
public class AboutUsDialog extends DialogPreference implements
		DialogInterface.OnClickListener {
	Button rateButton;
	Context mContext=null;
	View mDlgview=null;

	public AboutUsDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setPersistent(false);
		setDialogLayoutResource(R.layout.about_us_dialog);
		//Setting the button
		setPositiveButtonText(R.string.RATE_MISSED_CALL_NOTIFIER);
		// An empty negative label leaves the rate button as the only button offered.
		setNegativeButtonText("");
	}
	
	/**
	 * Launches play store
	 */
	private void LaunchPlayStore()
	{
		Utilities.LaunchURI(getContext());
	}
	

	/***
	 * Set Typefaces for the Title and Summary values
	 */
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);
 
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(Typeface.SERIF);
        title.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
        // The color is set after setTextAppearance because the appearance carries its own text
        // color, and whichever is applied last wins.
        title.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
        
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
        summary.setTextColor(mContext.getResources().getColor(R.color.BLACK));
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Only the positive button acts; any other button just lets the dialog close.
			LaunchPlayStore();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
