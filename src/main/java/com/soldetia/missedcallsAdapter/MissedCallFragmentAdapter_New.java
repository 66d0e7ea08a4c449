/*
 * Supplies five ViewPager pages (call logs, missed calls, muted numbers, auto-SMS and settings)
 * and an icon-only tab title for each. getItem builds a new fragment on each call. For the first
 * four pages it also passes in the IFragmentDBOperations given to the constructor; the settings
 * page gets none. getPageTitle looks up imageResId by the same position, so the icon order must
 * match the switch cases and PAGE_COUNT.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.missedcallreminder.AppBaseFragment;
import com.soldetia.missedcallreminder.AutoSMSFragment;
import com.soldetia.missedcallreminder.CallLogsFragment;
import com.soldetia.missedcallreminder.MissedcallFragment;
import com.soldetia.missedcallreminder.MuteNumbersFragment;
import com.soldetia.missedcallreminder.SettingsFragment;
import com.soldetia.smartcallnotifier.R;

public class MissedCallFragmentAdapter_New extends SmartFragmentStatePagerAdapter {


	private AppBaseFragment mCallLogsFragment = null;
    private AppBaseFragment mMissedcallFragment = null;
    private AppBaseFragment mMuteNumberFragment = null;
    private AppBaseFragment mAutoSMSFragment = null;
	private IFragmentDBOperations fragmentDBOperations = null;
	private Fragment mSettingsFragment = null;
    private Fragment mCurrentFragment;
	private Context context;
	/**
	 * One tab icon per page, looked up by page position; it needs at least PAGE_COUNT entries or
	 * getPageTitle throws ArrayIndexOutOfBoundsException.
	 */
	private int[] imageResId = {
			R.drawable.ic_call_logs,
			R.drawable.ic_action_missed_call_tab,
			R.drawable.ic_action_mute_tab,
			R.drawable.ic_action_auto_sms_tab,
			R.drawable.ic_action_settings_tab
	};
	
	 /**
	  * Positions 0 to 4 each match one case in getItem and one entry in imageResId.
	  */
	 final int PAGE_COUNT = 5;

	public MissedCallFragmentAdapter_New(FragmentManager fm, Context context,IFragmentDBOperations ifdb) {
		super(fm);
		this.context = context;
		fragmentDBOperations = ifdb;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
        case 0:
        	// Each call replaces the stored reference with a new instance, so the field only holds
        	// the fragment most recently created for this page.
        	mCallLogsFragment = CallLogsFragment.newInstance();
        	mCallLogsFragment.SetDBOperationCallBack(fragmentDBOperations);
        	fragment = mCallLogsFragment;
            break;
        case 1:
        	mMissedcallFragment = MissedcallFragment.newInstance();
        	mMissedcallFragment.SetDBOperationCallBack(fragmentDBOperations);
        	fragment = mMissedcallFragment;
        	break;
        case 2:
        	mMuteNumberFragment = MuteNumbersFragment.newInstance();
        	mMuteNumberFragment.SetDBOperationCallBack(fragmentDBOperations);
        	fragment = mMuteNumberFragment;
            break;
        case 3:
        	mAutoSMSFragment =  AutoSMSFragment.newInstance();
        	mAutoSMSFragment.SetDBOperationCallBack(fragmentDBOperations);
        	fragment = mAutoSMSFragment;
            break;
        case 4:
        	mSettingsFragment = SettingsFragment.newInstance();
        	fragment = mSettingsFragment;
        	break;
        }
        // A position outside 0 to 4 matches no case and returns null.
        return fragment;
		
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		Drawable image = context.getResources().getDrawable(
				imageResId[position]);
		// A drawable's bounds are empty until set, and ImageSpan draws within them, so the
		// intrinsic size is applied here to show the icon at its natural dimensions.
		image.setBounds(0, 0, image.getIntrinsicWidth(),
				image.getIntrinsicHeight());
		// The single space is a placeholder that the span replaces; the span covers index 0 to 1,
		// which is the whole string, so the title shows only the icon.
		SpannableString sb = new SpannableString(" ");
		ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
		sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
}
