/*
 * List setting restyled on every bind like the app's other custom settings. Its title is large
 * serif text in the green tab colour, and its summary is medium black text.
 */
package com.soldetia.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;

public class CustomListPreference  extends ListPreference {

	/**
	 * Holds the context passed to whichever constructor ran, for styling in onBindView.
	 */
	Context mContext=null;
	
	public CustomListPreference(Context context, AttributeSet attrs) {
		
	
		super(context, attrs);
		mContext=context;
		
	}

	public CustomListPreference(Context context) {
		super(context);
		mContext=context;
		
	}

	
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);

	    TextView titleView = (TextView) view.findViewById(android.R.id.title);
	    // The appearance is applied first because setTextAppearance resets the typeface and colour
	    // set after it.
	    titleView.setTextAppearance(mContext,android.R.style.TextAppearance_Large);
	    titleView.setTypeface(Typeface.SERIF);

	    titleView.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
	    
	    TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
	    summaryView.setTextAppearance(mContext,android.R.style.TextAppearance_Medium);
    summaryView.setTextColor(this.getContext().getResources().getColor(R.color.BLACK));
	}
	
}
