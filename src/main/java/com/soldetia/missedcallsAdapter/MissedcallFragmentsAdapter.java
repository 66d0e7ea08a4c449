/*
 * Supplies four ViewPager pages (missed calls, muted numbers, auto-SMS and settings) through
 * FragmentStatePagerAdapter, and keeps references so callers can reach them. getItem creates a new
 * fragment each time it runs, stores it in the matching field and gives the first three the
 * IFragmentDBOperations from the constructor. The getters return whatever getItem last created for
 * that page, or null before that page is built. setPrimaryItem, called by the pager, records the
 * page on screen for getCurrentFragment.
 */
package com.soldetia.missedcallsAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.missedcallreminder.AppBaseFragment;
import com.soldetia.missedcallreminder.AutoSMSFragment;
import com.soldetia.missedcallreminder.MissedcallFragment;
import com.soldetia.missedcallreminder.MuteNumbersFragment;
import com.soldetia.missedcallreminder.SettingsFragment;

public class MissedcallFragmentsAdapter extends FragmentStatePagerAdapter {

	/*
	 * Fragment used to show the missed calls
	 */
	private AppBaseFragment mMissedcallFragment = null;

	/*
	 * Fragment used to show the muted numbers
	 */
	private AppBaseFragment mMuteNumberFragment = null;
	/* 
	 * Fragment used to show the Auto SMS sent and received numbers.
	 */
	private AppBaseFragment mAutoSMSFragment = null;

	private IFragmentDBOperations fragmentDBOperations = null;
	private Fragment mSettingsFragment = null;
    /**
     * Stays null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;
	public MissedcallFragmentsAdapter(FragmentManager fm,IFragmentDBOperations ifdb) {
		super(fm);
		fragmentDBOperations = ifdb;
	}
	
	public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Compares by identity and reassigns only when the shown page changes; the superclass call
        // always follows so FragmentStatePagerAdapter still does its own primary-item handling.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

	/*
	 * Returns the reference to the Settings fragment
	 */
	public
	Fragment getSettingsFragment(){
		return mSettingsFragment;
		
	}
	
	
	/**
	 * Returns the fragment from the latest getItem call for position 0; fragments the pager
	 * restores from saved state skip getItem, so this can stay null.
	 */
	public AppBaseFragment getMissedCallsFragment(){
		return mMissedcallFragment;
	}
	
	public AppBaseFragment getMuteNumberFragment(){
		return mMuteNumberFragment;
	}
	
	public AppBaseFragment getAutoSMSFragment(){
		return mAutoSMSFragment;
	}
	
	

	@Override
	public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
        case 0:
        	mMissedcallFragment = MissedcallFragment.newInstance();
        	mMissedcallFragment.SetDBOperationCallBack(fragmentDBOperations);
        	fragment = mMissedcallFragment;
        	break;
        case 1:
        	mMuteNumberFragment = MuteNumbersFragment.newInstance();
        	mMuteNumberFragment.SetDBOperationCallBack(fragmentDBOperations);
            fragment = mMuteNumberFragment;
            break;
        case 2:
        	mAutoSMSFragment =  AutoSMSFragment.newInstance();
        	mAutoSMSFragment.SetDBOperationCallBack(fragmentDBOperations);
            fragment = mAutoSMSFragment;
            break;
        // The settings page is the only one that gets no database callback.
        case 3:
        	mSettingsFragment = SettingsFragment.newInstance();
            fragment = mSettingsFragment;
        	
        }
        // Positions beyond 3 return null.
        return fragment;
		
	}
	
	@Override
	public int getCount() {
		// Must equal the number of cases handled in getItem.
		return 4;
	}
}
