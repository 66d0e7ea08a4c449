/*
 * Hosts the main screen: a ViewPager of five pages whose titles are call logs, missed calls, mute
 * list, auto SMS list and settings, each shown through a sliding tab strip. Page changes set the
 * action bar title and search visibility, and search text is sent to the current page's fragment.
 * Database insert, delete and update requests from fragments are routed to the fragment at the
 * given tab position. While resumed, a local receiver refreshes the missed calls page on call
 * events. In the free build it shows ads, and a back-press counter sometimes asks the user to rate
 * the app.
 */
package com.soldetia.missedcallreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.missedcallsAdapter.MissedCallFragmentAdapter_New;
import com.soldetia.missedcallsAdapter.SmartFragmentStatePagerAdapter;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.SlidingTabLayout;
import com.soldetia.utilities.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Serves as the menu's SearchView query listener and as the IFragmentDBOperations target that
 * forwards data changes to the pager's fragments.
 */
public class MainActivity extends ActionBarActivity  implements IFragmentDBOperations ,SearchView.OnQueryTextListener {

	private ActionBar actionBar;
	private ViewPager mViewPager;
	private SmartFragmentStatePagerAdapter mAdapter;
	private String tabs[] = { "", "", "","" };
	ActionBar.Tab mMissedcallsTab, mSettingsTab,mMuteTabs,mAutosmsTab;	
	DatabaseManager mDBManager = null;
	int mMenuResource = 0;
	int PICK_CONTACT = 1002;
	/**
	 * Bundle keys under which onSaveInstanceState stores the selected page and the search state.
	 */
	String TAB_POSITION_KEY = "mainactivitytabposition";
	String TAB_SEARCH_EXPANDED = "searchmenuexpanded";
	String mContactName = "";
	/**
	 * Last selected page; onPageSelected updates it only at its very end, so during a page change
	 * it still holds the page being left.
	 */
	int mCurrentPosition = 0;
	/**
	 * Set only while onPageSelected collapses the search view, so the collapse listener refreshes
	 * mCurrentPosition (the page that was searched) instead of the pager's new current item.
	 */
	boolean isPageChangeEventOcuured = false;
	boolean mMissedCalls = false,mMuteCalls=false,mAutoSMSCalls = false;
	private Handler mHandler = new Handler();
	private SlidingTabLayout mSlidingTabLayout = null;
	SharedPreferences mPreferences;
	private BroadcastReceiver mBroadcastReceiver;
	LocalBroadcastManager mgr;
	IntentFilter filter;
	private MenuItem mSearchMenuItem = null;
	/**
	 * Tracks whether the search action view is expanded; set by the expand and collapse listeners
	 * and kept across instance-state saves.
	 */
	private boolean mIsMenuExpanded = false;
	private AdView mAdView = null;
	SearchView mSearchView = null;
	InterstitialAd interstitial;
	AdRequest mAdRequest;

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			AppBaseFragment missedcallfragment = getFragmentBasedOnPosition(1);
			if (missedcallfragment!=null) {
				missedcallfragment.refresh();
			}
		}
	};

	/**
	 * Reuses the running activity and moves the pager to the extra's exact page; a missing extra
	 * gives page 0.
	 */
	@Override
	protected void onNewIntent (Intent intent)
	{
		Log.i("Main activity","On onNewIntent created");
		int Tabposition = intent.getIntExtra(constants.TAB_POSITION, 0);

		if(mViewPager != null)
			mViewPager.setCurrentItem(Tabposition);
	}

	
	/**
	 * Runs only with a network connection; shows an ad that is already loaded, requests a new one,
	 * and checks again, but loadAd finishes later, so the second check only shows an ad that was
	 * loaded beforehand.
	 */
	private void loadInterstial(){
        if(Utilities.isConnectingToInternet(this)){
           // Displaying the interstial message

            displayInterstitial();
            interstitial.loadAd(mAdRequest);
            displayInterstitial();
        }
    }

    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

	/**
	 * Counts interstitial loads in private preferences and wraps the count: stored 0..3 become
	 * 1..4 and are saved, while 4 becomes 5, which is over 4 and saves 0. An ad is requested only
	 * when the count reaches 4, so that happens on the 4th, 9th, 14th call, once in every five.
	 */
	private void ShowInterstialAdBasedOnLaunch(){
	    SharedPreferences prefs = getSharedPreferences("interestitialBanner", MODE_PRIVATE);
	    
	    long interestitial_ad_count = prefs.getLong("interestitial_ad_count", 0);
	    interestitial_ad_count++;
	    
	    SharedPreferences.Editor editor =  prefs.edit();
	    
	    if(interestitial_ad_count > 4)
	    	editor.putLong("interestitial_ad_count", 0);
	    else
	    	editor.putLong("interestitial_ad_count", interestitial_ad_count);
	    
	    editor.commit();
	    
	    if(interestitial_ad_count % 4 == 0)
	    	loadInterstial();
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("onCreate","onCreate create method created");
		Utilities.CancelNotification(this);

		// Only a fresh start resets the page here; after recreation onRestoreInstanceState, which
		// runs after onCreate, supplies the saved value.
		if(savedInstanceState == null)
		{
			Log.i("onCreate","savedInstanceState is null");
			mCurrentPosition = 0;
		}

		Intent intent = getIntent();

		// Read now but used only at the end of onCreate, where any non-zero value opens page 1
		// rather than the given page.
		int Tabposition = intent.getIntExtra(constants.TAB_POSITION, 0);


		Utilities.overrideFont(getApplicationContext(), "DEFAULT", "Whitney-Book-Bas.otf");
		Utilities.overrideFont(getApplicationContext(), "SERIF", "Whitney-Book-Bas.otf");


		setContentView(R.layout.activity_main);
		
		// Ads are loaded only in the free build with a network connection; otherwise the banner is
		// hidden and interstitial stays null.
		if(constants.FREEAPP)
        {
			if(Utilities.isConnectingToInternet(this))
	        {
	            AdView adView = (AdView)this.findViewById(R.id.adView);
	            
	            // Request for Ads
                mAdRequest = new AdRequest.Builder()
                        .build();

                // Load ads into Banner Ads
                adView.loadAd(mAdRequest);
                
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(getResources().getString(R.string.ADS_INTERESTITIAL));
                interstitial.loadAd(mAdRequest);
        			
	            
	            // The listener is set after loadAd; onAdLoaded is called later, once the request
	            // completes, and feeds the launch counter.
	            interstitial.setAdListener(new AdListener() 
	    		{
	                @Override
	                public void onAdLoaded() 
	                {
	    				Log.i("Admob","Display interestial");
	    				ShowInterstialAdBasedOnLaunch();
	                }
	            });
	        }
	        else
	        {
	            //Make add view gone if no internet is available
	            AdView adView = (AdView)this.findViewById(R.id.adView);
	            adView.setVisibility(View.GONE);
	        }
        }
        else
        {
            AdView adView = (AdView)this.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

		mPreferences = getSharedPreferences("helpscreendemo", Context.MODE_PRIVATE);
		getSupportActionBar().setTitle(getResources().getString(R.string.CALL_LOGS));
		// Each create marks seen missed calls in the database before running the cleanup, with the
		// singleton DatabaseManager tied to this context.
		mDBManager = DatabaseManager.getInstance(this);
		//UPDATE USER SEEN MISSED CALLS INTO DB
		mDBManager.UpdateUserSeenMissedCall();
		mDBManager.ClearOneMonthOldData();
		Utilities.CancelAlaram(this,constants.ALARM_ID);
		AppRater.app_launched(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		actionBar = getSupportActionBar();
		mAdapter = new MissedCallFragmentAdapter_New(getSupportFragmentManager(),this,this);
			
		mViewPager.setAdapter(mAdapter);
		mViewPager.setClipToPadding(false);
		
		

		actionBar.setHomeButtonEnabled(false);
	    
		// Keeps up to five pages on each side alive, so with these five pages the fragments stay
		// in place and can be refreshed while off screen.
		mViewPager.setOffscreenPageLimit(5);
		// The page listener is registered on the tab layout, not on the pager, and is the only
		// place that changes the title and search visibility.
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		
			
	
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				
				

				// Clears the query and collapses search before switching, with the flag set so the
				// collapse listener refreshes the page that was searched and restores its full
				// list.
				if (mSearchView!=null && mIsMenuExpanded == true) {
					Log.i("onPageSelected","Menu expanded collapse it");
					isPageChangeEventOcuured = true;
					mSearchView.setQuery("", false);
					MenuItemCompat.collapseActionView(mSearchMenuItem);
					supportInvalidateOptionsMenu();
					Log.i("onPageSelected","Menu expanded collapsed");
				}


				// Pages 1, 2 and 3 show the search item and pages 0 and 4 hide it; mSearchMenuItem
				// is null until the options menu has been created.
				if((position == 2) || (position == 3)){
					
					if (position==2) {
						getSupportActionBar().setTitle(getResources().getString(R.string.MUTE_NO_LIST)); 
						Log.i("onPageSelected","This is Mute List");
						}
					else if(position ==3){
						getSupportActionBar().setTitle(getResources().getString(R.string.AUTO_SMS_NO_LIST));
						Log.i("onPageSelected","This is Auto SMS List");
					}
					if (mSearchMenuItem != null)
					mSearchMenuItem.setVisible(true);
				}
				else if (position == 0 ){
					getSupportActionBar().setTitle(getResources().getString(R.string.CALL_LOGS));

					if (mSearchMenuItem != null)
						mSearchMenuItem.setVisible(false);
					
					Log.i("onPageSelected","This call logs");
				}
				else if (position == 1 ){
					getSupportActionBar().setTitle(getResources().getString(R.string.MISSED_CALLS));

					if (mSearchMenuItem != null)
						mSearchMenuItem.setVisible(true);
					

					Log.i("onPageSelected","This is Missed calls");
				}
				else if (position == 4 ){
					//show the settings
					getSupportActionBar().setTitle(getResources().getString(R.string.SETTINGS));

					if (mSearchMenuItem != null)
						mSearchMenuItem.setVisible(false);
						
					Log.i("onPageSelected","This is Settings");
				}

				// Reset and update only after the collapse above, so the flag and the old position
				// stay valid while it runs.
				isPageChangeEventOcuured = false;
				Log.i("onPageSelected","isPageChangeEventOcuured end");
				mCurrentPosition = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}});
		
		// Set custom tab layout
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        // Spread the tabs evenly across the strip
        mSlidingTabLayout.setDistributeEvenly(true);
        
	mSlidingTabLayout.setViewPager(mViewPager);
	    
	// Make sure the tab strip is the color of the tabs
	    mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.ACTIONBAR_TAB_BACKGROUND));
	    // Every tab gets the same green indicator, whatever its position.
	    mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
	            @Override
	            public int getIndicatorColor(int position) {
	                return getResources().getColor(R.color.GREEN_TAB_INDICATOR);
	            }
	        });
	    
	    // A launch with a non-zero tab extra, from a notification for example, opens the missed
	    // calls page.
	    if(Tabposition != 0)
		{
			mViewPager.setCurrentItem(1);
		}
	}
	
	
	/**
	 * Unless the user chose "no thanks" earlier, each back press raises a stored counter, and
	 * every sixth press (6, 12, 18…) shows a non-cancelable rating dialog instead of leaving.
	 * "Later" resets the counter to 0 and finishes, so the next dialog comes six presses later.
	 * "Rate now" resets nothing, so after press 6 it returns at press 12.
	 */
	@Override
	public void onBackPressed() {

		SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
		boolean preferenceData = prefs.getBoolean("dontshowagain", false);
		
		if(preferenceData) {
			super.onBackPressed();
			return;
		}
		
		 // Final so the dialog button listeners can write through the same editor later.
		 final SharedPreferences.Editor editor =  prefs.edit();
		    
	    long back_button_press_count = prefs.getLong("back_button_press_count", 0);
	    back_button_press_count++;
	    
	    editor.putLong("back_button_press_count", back_button_press_count);
	    
	    editor.commit();
		
	    if(back_button_press_count % 6 == 0){
	    	//Show the apprator dialog
	    	AlertDialog.Builder mAlertDlg = new AlertDialog.Builder(this);
			LayoutInflater mInflater = LayoutInflater.from(this);
			final View mDialogView = mInflater.inflate(R.layout.rating_dialog, null);
			PlusOneButton  mPbutton_standard = (PlusOneButton) mDialogView.findViewById(R.id.id_plus_one_button_standard);
			mPbutton_standard.initialize(this.getResources().getString(R.string.GOOGLE_PLUS_STORE_URL), 0);
			mAlertDlg.setTitle(R.string.RATE_US);
			
			// The negative button is the rate action; it dismisses the dialog and opens the store
			// link using the dialog's context.
			mAlertDlg.setNegativeButton(getResources().getString(R.string.RATE_NOW),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlgInterface, int which) {
					//Launch android market if needed..
					Dialog dialog = (Dialog) dlgInterface;
    				Context context = dialog.getContext();
    				dialog.dismiss();
					Utilities.LaunchURI(context);
				}
			});
			
			// The positive button stores dontshowagain, so later back presses go straight to the
			// default behaviour.
			mAlertDlg.setPositiveButton(getResources().getString(R.string
					.RATE_NO_THANKS),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlgInterface, int which) {
							//Saving the preferences data   
							
							editor.putBoolean("dontshowagain", true);
							editor.commit();
							dlgInterface.dismiss();
						}
					});
			
			mAlertDlg.setNeutralButton(getResources().getString(R.string.RATE_LATER), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlgInterface, int which) {
		    				editor.putLong("back_button_press_count", 0);
						    editor.commit();
						    
							dlgInterface.dismiss();
				    		MainActivity.this.finish();						}
					});
			
			mAlertDlg.setView(mDialogView);
			mAlertDlg.setIcon(R.drawable.ic_launcher);
			// Non-cancelable, so only the three buttons close the dialog.
			mAlertDlg.setCancelable(false);
			mAlertDlg.setInverseBackgroundForced(true);
			AlertDialog mAlertDialog = mAlertDlg.create();
			mAlertDialog.show();
	    }
	    else{
	    	super.onBackPressed();
	    }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.i("MAIN ACTIVITY","onStart");

	}

	/**
	 * Restores the page and search state saved by onSaveInstanceState; it runs after onCreate has
	 * built the pager.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("MAIN ACTIVITY","onRestoreInstanceState");

		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(TAB_POSITION_KEY); 
			mIsMenuExpanded = savedInstanceState.getBoolean(TAB_SEARCH_EXPANDED);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.i("MAIN ACTIVITY","onSaveInstanceState");

		outState.putInt(TAB_POSITION_KEY, mCurrentPosition);
		outState.putBoolean(TAB_SEARCH_EXPANDED, mIsMenuExpanded);
		
	}

	/**
	 * Undoes the registration made in onResume; onResume always runs before onPause, so mgr and
	 * the receiver are set here.
	 */
	@Override
	public void onPause()
	{
		Log.i("MAIN ACTIVITY","ON PAUSE");

		super.onPause();
		mgr.unregisterReceiver(mBroadcastReceiver);
		Log.i("MAIN ACTIVITY","mBroadcastReceiver unregistered");
	}

	/**
	 * Refreshes the missed calls page on every return to the foreground, then builds and registers
	 * a new receiver that onPause will remove.
	 */
	@Override
	public void onResume()
	{
		Log.i("MAIN ACTIVITY","ON RESUME");

		super.onResume();

		refreshMissedCallFragment();
	
		/** The broadcast receiver used to listen to local call state broadcasts */
		mBroadcastReceiver = new BroadcastReceiver()
		{
			// Any call event clears the notification and reloads the missed calls list; exceptions
			// are logged so the receiver does not crash the activity.
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try {
					AppBaseFragment missedcallfragment = getFragmentBasedOnPosition(1);
					
					if (missedcallfragment!=null) {
						Utilities.CancelNotification(getApplicationContext());
					    missedcallfragment.refresh();
					}
				}
				catch(Exception ex)
				{
					Log.i("onReceive exception",String.valueOf(ex.getMessage()));
				}
			}
		};

		// Local broadcasts only reach receivers in this process; AndroidTelephoneReceiver re-sends
		// the phone state and outgoing call actions locally once it has handled them.
		mgr = LocalBroadcastManager.getInstance(this);
		filter = new IntentFilter(); 
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		mgr.registerReceiver(mBroadcastReceiver, filter);
		
		Log.i("MAIN ACTIVITY","mBroadcastReceiver registered");

	}
	@Override
	public void onDestroy()
	{
		Log.i("MAIN ACTIVITY","ON onDestroy");

		super.onDestroy();
		Log.i("MAIN ACTIVITY","mBroadcastReceiver unregistered & destroyed");
	}

	/**
	 * Recreated on every supportInvalidateOptionsMenu call, so the item, the view and both
	 * listeners are captured again each time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.contact_picker_menu, menu);

		mSearchMenuItem = menu.findItem(R.id.options_menu_main_search);
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);


		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
		// Expanding sets the hint and flag; collapsing refreshes the fragment that was filtered so
		// it shows its full list again.
		MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Log.i("SEARCH VIEW","Searchview expanded");
				mSearchView.setQueryHint(getResources().getString(R.string.SEARCH_CONTACTS));
				mIsMenuExpanded = true;
				return true;  
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) 
			{ 
				try
				{
					//refresh the fragment that was being searched
					
					 AppBaseFragment basefragment = null;
					 // Normal collapse uses the pager's current page; during a page change that
					 // page is already the new one, so mCurrentPosition, still the old page, is
					 // used.
					 if(isPageChangeEventOcuured == false){
					  basefragment = getFragmentBasedOnPosition(mViewPager.getCurrentItem());
					  Log.i("CURENTLY SEARCHING", String.valueOf(mViewPager.getCurrentItem()));
					 
					 }
						else{
							basefragment = getFragmentBasedOnPosition(mCurrentPosition);
							Log.i("CURENTLY SEARCHING", String.valueOf(mCurrentPosition));
						}
					 
					 if (basefragment!=null) {
					  basefragment.refresh();
					 }
					 
					Log.i("SEARCH VIEW","Searchview collapsed");
					mIsMenuExpanded = false;
				}
				catch(Exception ex)
				{
					Log.i("SEARCH VIEW exception","EXCEPTION");
				}
				Log.i("SEARCH VIEW","Searchview collapsed");

				// Returning true lets the action view collapse.
				return true;  
			}
		});
		mSearchView.setOnQueryTextListener(this);

		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

		// Matches onPageSelected, which hides search on the call logs page, for a menu built while
		// page 0 is showing.
		if(mViewPager.getCurrentItem() == 0)
			mSearchMenuItem.setVisible(false);
		
		return true;
	}

	protected void setMenuResource(int newMenuResourceId)
	{
		mMenuResource = newMenuResourceId;
		supportInvalidateOptionsMenu();
	}

	/**
	 * The settings item is consumed with no action, and other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles results from pickers this activity or its fragments started; requests with other
	 * codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case 1000:
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// A null URI, which the ringtone picker returns for silent, is stored as an empty
				// string in the default shared preferences.
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				//Get the instance of shared preferences
				SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
				//Get the editor for the settings
				SharedPreferences.Editor editor = settings.edit();
				//set the preferences with notification alarm URI
				editor.putString("prefnotificationTone", uri == null ? "" : uri.toString());
				//commit to shared preferences
				editor.commit();
			}
			break;
		}
		// a number was added to the mute list
		case 2014:
		
			if (resultCode == Activity.RESULT_OK) {    		   		        		

				// After a number is added to the mute list, page 2 reloads to show it.
				AppBaseFragment Mutefragment = getFragmentBasedOnPosition(2);      
				Mutefragment.refresh();
			}
			break;
			
		// a number was added to the auto SMS list
		case 2015:
			
			if (resultCode == Activity.RESULT_OK) {    		   		        		
				
				// After a number is added to the auto SMS list, page 3 reloads to show it.
				AppBaseFragment autoSMSFragment = getFragmentBasedOnPosition(3);      
				autoSMSFragment.refresh();
			}
			break;
		
		}
		
	
	}

	/**
	 * Maps only pages 1 to 3 to fragments through the adapter's instantiateItem; pages 0, 4 and
	 * any other value give null, which callers check before use.
	 */
	private AppBaseFragment getFragmentBasedOnPosition(int position)
	{
		AppBaseFragment fragment=null;

		switch(position)
		{

		case 1:
			fragment = (AppBaseFragment)mAdapter.instantiateItem(mViewPager, position);
			break;
			
		case 2:
			fragment = (AppBaseFragment)mAdapter.instantiateItem(mViewPager, position);
			break;

		case 3:
			fragment = (AppBaseFragment)mAdapter.instantiateItem(mViewPager, position);
			break;
			
		}
		return fragment;
	}

	/**
	 * Forwards the insert to the fragment of the given tab; positions other than 1 to 3 are
	 * dropped silently.
	 */
	@Override
	public void Insert(String table, String nullcolumn, ContentValues cv,
			int tabPosition) {
		AppBaseFragment fragment = getFragmentBasedOnPosition(tabPosition);
		if(fragment!=null)
			fragment.Insert(table, nullcolumn,cv);


	}

	/**
	 * Forwards the delete the same way; it does nothing for tabs without a fragment mapping.
	 */
	@Override
	public void Delete(String table, String whereClause, String[] whereArgs,
			int tabPosition) {
		AppBaseFragment fragment = getFragmentBasedOnPosition(tabPosition);
		if(fragment!=null)
			fragment.Delete(table, whereClause, whereArgs);

	}

	/**
	 * Forwards the update the same way, so only tabs 1 to 3 receive it.
	 */
	@Override
	public void Update(String table, ContentValues values, String whereClause,
			String[] whereArgs, int tabPosition) {
		AppBaseFragment fragment = getFragmentBasedOnPosition(tabPosition);
		if(fragment!=null)
			fragment.Update(table, values, whereClause, whereArgs);

	}

	/**
	 * Non-empty text filters the current page and empty text reloads its full list; typing "a"
	 * filters, and deleting it back to "" refreshes. Returns true only when a mapped fragment
	 * handled it without an exception.
	 */
	@Override
	public boolean onQueryTextChange(String constraint) {

		AppBaseFragment basefragment = getFragmentBasedOnPosition(mViewPager.getCurrentItem());

		Log.i("SEARCH TAB POSITION", String.valueOf(mViewPager.getCurrentItem()));

		Log.i("SEARCH TEXT", constraint);

		if (basefragment!=null) {
			try
			{
				if(constraint.length() > 0)
				{
					
					basefragment.StartSearch(constraint);
				}
				else
				{
					basefragment.refresh();
				}
				return true;
			}
			catch(Exception ex) {
				Log.i("onQueryTextChange exception","EXCEPTION");
			}

		}
		return false;
	}

	/**
	 * Returning false leaves submission to the SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Called from onResume; refreshes page 1 and logs any exception instead of throwing it.
	 */
	public void refreshMissedCallFragment()
	{
		try
		{
			AppBaseFragment missedcallfragment = getFragmentBasedOnPosition(1);
			if (missedcallfragment!=null) {
				missedcallfragment.refresh();
				Log.i("onResume","Refresh success");
			}
		}
		catch(Exception ex)
		{
			Log.i("onResume exception",String.valueOf(ex.getMessage()));
		}
	}
	
}
