/*
 * Checkbox setting whose row is restyled on every bind. The title becomes large, serif and
 * coloured with the app's green tab colour, and the summary becomes medium-sized and black.
 */
package com.soldetia.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {

	/**
	 * Holds the constructor's context, used for the text appearance and colour lookups.
	 */
	Context mContext=null;
	
	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		
	
		super(context, attrs);
		mContext=context;
		
	}

	public CustomCheckBoxPreference(Context context) {
		super(context);
		mContext=context;
		
	}

	
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);

	    // The default layout supplies the platform title and summary ids. A layout without them
	    // would leave findViewById returning null.
	    TextView titleView = (TextView) view.findViewById(android.R.id.title);
	    titleView.setTextAppearance(mContext,android.R.style.TextAppearance_Large);
	    titleView.setTypeface(Typeface.SERIF);

	    titleView.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
	    
	    TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
	    summaryView.setTextAppearance(mContext,android.R.style.TextAppearance_Medium);
    summaryView.setTextColor(this.getContext().getResources().getColor(R.color.BLACK));
	}

	
}
