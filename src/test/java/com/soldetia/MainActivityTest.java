/*
 * Covers MainActivity as a whole. One test checks what a launch does to stored missed calls, the
 * pending alarm and the notification; others check the five tabs with the title and search item
 * that follow them, and the tab extra of the launch intent. Further tests cover the settings page
 * and the rate prompt and interstitial counters held in the apprater and interestitialBanner
 * shared preferences. Each test begins with install, and tabs reads the sliding tab strip to click
 * tabs by index.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		install();
	}

	/**
	 * The sliding tab layout's first child is the strip that holds one view per tab.
	 */
	private static ViewGroup tabs(MainActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
	}

	@Test
	public void launchMarksCallsSeenPrunesOldOnesAndClearsTheReminder() throws Exception {
		long now = System.currentTimeMillis();
		// One missed call is from now and one from 40 days ago; after launch only one row remains,
		// so the old one is pruned.
		db().UpdateIncomingCallDetails("+15550001", now);
		db().UpdateIncomingCallDetails("+15550002", now - 40 * DAY);
		// The notification and a one-minute alarm are set up first so the test can show that the
		// launch clears both.
		Utilities.ShowNotification(context(), db());
		Utilities.RegisterForAlarmEvent(context(), 60000);

		MainActivity activity = launch();

		assertEquals(5, tabs(activity).getChildCount());
		// The launch marks every recorded call as seen.
		assertEquals(0, db().getAllUnseenMissedCallsWithoutLimit().getCount());
		Cursor rows = db().getAllMissedCalls();
		assertEquals(1, rows.getCount());
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		// The alarm must be gone from both the AlarmManager shadow and the app's own registered
		// flag.
		assertFalse(Utilities.isAlarmRegistered(context()));
		NotificationManager notifications = (NotificationManager) context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		// the title follows the tab, and search shows on tabs 1-3 only
		MenuItem search = field(activity, "mSearchMenuItem");
		assertEquals("Call logs", activity.getSupportActionBar().getTitle());
		assertFalse(search.isVisible());
		// titles is indexed by tab position; the loop starts at 1 because tab 0 was checked just
		// above.
		String[] titles = { "Call logs", "Missed calls", "Mute list", "Auto SMS", "Settings" };
		for (int tab = 1; tab < 5; tab++) {
			tabs(activity).getChildAt(tab).performClick();
			settle();
			assertEquals(titles[tab], activity.getSupportActionBar().getTitle());
			// Search is expected on tabs 1 to 3 and hidden on Settings, tab 4.
			assertEquals(tab < 4, search.isVisible());
		}
	}

	@Test
	public void notificationTapOpensTheMissedCallsTab() {
		Intent intent = new Intent(context(), MainActivity.class);
		// The extra asks for tab 1, the missed calls tab, instead of the default tab 0.
		intent.putExtra(constants.TAB_POSITION, 1);
		MainActivity activity = launch(intent);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Missed calls", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void settingsStoreTheToneAndReArmThePendingReminder() throws Exception {
		MainActivity activity = launch();
		tabs(activity).getChildAt(4).performClick();
		settle();
		ListView preferences = (ListView) activity.findViewById(android.R.id.list);
		// The settings list is expected to show 8 rows, of which rows 0, 1, 4 and 7 are used
		// below.
		assertEquals(8, preferences.getCount());
		for (int row : new int[] { 0, 2, 4 }) { // check box, list and plain preference titles
			TextView title = (TextView) rows(preferences).get(row).findViewById(android.R.id.title);
			assertSame(Typeface.SERIF, title.getTypeface());
		}

		// notification tone: the system picker, answered to MainActivity as request 1000
		clickRow(preferences, 4);
		// The tone row starts the system ringtone picker for a result instead of a plain activity.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
				Uri.parse("content://media/tone/7"));
		// receiveResult delivers the picked URI to the activity, which stores it as
		// prefnotificationTone.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context());
		assertEquals("content://media/tone/7", settings.getString("prefnotificationTone", null));

		// reminder interval: a pending reminder is re-armed for the new number of minutes
		Utilities.RegisterForAlarmEvent(context(), 60000);
		// Row 1 opens the interval dialog with a NumberPicker; 10 is set directly before OK is
		// pressed.
		clickRow(preferences, 1);
		AlertDialog dialog = latestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(10);
		// before is taken just ahead of the press, so the re-armed alarm must fall at least 10 and
		// under 11 minutes later.
		long before = System.currentTimeMillis();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", settings.getString("alertdlgintervel", null));
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		long trigger = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
		assertTrue(trigger >= before + 10 * 60000 && trigger < before + 11 * 60000);

		// About: the rate button opens the store
		clickRow(preferences, 7);
		// The About dialog's positive button is the rate button.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.soldetia.smartcallnotifier",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// with the reminder popup off, a missed call arms no reminder
		Utilities.CancelAlaram(context(), constants.ALARM_ID);
		// Clicking row 0 toggles prefPopUpState, which the assertion shows is now false.
		clickRow(preferences, 0);
		assertFalse(settings.getBoolean("prefPopUpState", true));
		missedCall("+15550001");
		assertEquals(1, db().getAllUnseenMissedCalls().getCount());
		// The call is still recorded as unseen, but no reminder alarm is scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void everySixthBackPressOffersToRate() {
		MainActivity activity = launch();
		// Mode 0 is a private preferences file; the count in it decides when the prompt appears.
		SharedPreferences rater = context().getSharedPreferences("apprater", 0);
		// The count is 5, so the next press is the sixth and brings up the offer.
		rater.edit().putLong("back_button_press_count", 5).commit();

		activity.onBackPressed();
		// The press shows the dialog and does not close the activity.
		assertFalse(activity.isFinishing());
		press(AlertDialog.BUTTON_NEGATIVE); // Rate now
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		// Six more presses reach the next offer.
		for (int i = 0; i < 6; i++) {
			activity.onBackPressed();
		}
		press(AlertDialog.BUTTON_POSITIVE); // No thanks
		// No thanks sets dontshowagain.
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	@Test
	public void laterResetsTheCountAndCloses() {
		MainActivity activity = launch();
		SharedPreferences rater = context().getSharedPreferences("apprater", 0);
		// From 11 the next press is the twelfth, which brings up the offer; the neutral button is
		// Later.
		rater.edit().putLong("back_button_press_count", 11).commit();
		activity.onBackPressed();
		press(AlertDialog.BUTTON_NEUTRAL);
		// Later resets the back-press count to 0 and lets the activity finish.
		assertEquals(0, rater.getLong("back_button_press_count", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enoughLaunchesOfferToRate() {
		// A launch count of 5 makes the next launch bring up the rate dialog.
		context().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 5).commit();
		launch();
		// The dialog is found by its title, since the latest dialog may be a different one.
		AlertDialog offer = dialog("Rate us");
		assertTrue(offer.isShowing());
		press(offer, AlertDialog.BUTTON_POSITIVE); // No thanks
		launch();
		// Starting from 5, the test expects the count to be 6 after both launches.
		assertEquals(6, context().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}

	@Test
	public void everyFourthInterstitialLoadIsShownAndTheCountStartsAgain() {
		SharedPreferences ads = context().getSharedPreferences("interestitialBanner", 0);
		// Launches one to three raise the count by one each; the fourth resets it to 0 and the ad
		// view is present.
		for (int i = 1; i <= 3; i++) {
			launch();
			assertEquals(i, ads.getLong("interestitial_ad_count", 0));
		}
		MainActivity activity = launch();
		assertEquals(0, ads.getLong("interestitial_ad_count", -1));
		assertNotNull(activity.findViewById(R.id.adView));
	}
}
