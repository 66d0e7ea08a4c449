/*
 * Plain setting row restyled on every bind. The title is large serif text in the app's green tab
 * colour, and the summary is medium black text.
 */
package com.soldetia.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;

public class CustomPreference  extends Preference{

	/**
	 * Each constructor stores its context here for use in onBindView.
	 */
	Context mContext=null;
	
	/**
	 * The three constructors cover creation from code, from XML, and from XML with a default style
	 * attribute.
	 */
	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		
	
		super(context, attrs);
		mContext=context;
		
	}

	public CustomPreference(Context context) {
		super(context);
		mContext=context;
		
	}

	
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);

	    // Restyles the default views on each bind. The appearance is set before the typeface and
	    // the colour, because setTextAppearance would otherwise replace them.
	    TextView titleView = (TextView) view.findViewById(android.R.id.title);
	    titleView.setTextAppearance(mContext,android.R.style.TextAppearance_Large);
	    titleView.setTypeface(Typeface.SERIF);

	    titleView.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
	    
	    TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
	    summaryView.setTextAppearance(mContext,android.R.style.TextAppearance_Medium);
	    // getContext() returns the context given to the constructor, the same one stored in
	    // mContext.
	    summaryView.setTextColor(this.getContext().getResources().getColor(R.color.BLACK));
	}
	
}
