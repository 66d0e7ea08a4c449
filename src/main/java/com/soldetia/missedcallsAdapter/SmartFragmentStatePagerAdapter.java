package com.soldetia.missedcallsAdapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the main pager's adapter. instantiateItem hands back the fragment the adapter already
 * holds for a position, which is how MainActivity reaches its pages.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
