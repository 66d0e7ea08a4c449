/*
 * Tests the missed-call reminder under Robolectric. A missed call leaves an alarm in the shadow
 * AlarmManager. fireAlarm sends that alarm's PendingIntent, and popup builds the
 * MissedCallAlertsDlg activity from the intent the alarm started, so each test calls them in that
 * order. The tests then check the popup's list, vibration, tone and buttons, the retry while a
 * line is busy, and the snooze length each preference gives. popupScreen keeps the activity
 * controller, so a later alarm can be handed to the popup that is still open.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.MissedCallAlertsDlg;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private AlarmManager alarms;
	/**
	 * Set by popup(), so a later alarm's intent can reach the same open activity through newIntent
	 * instead of building a second one.
	 */
	private ActivityController<MissedCallAlertsDlg> popupScreen;

	@Before
	public void setUp() throws Exception {
		install();
		alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		// Tells ShadowMediaPlayer about the notification sound URI, with a duration of 100000 ms
		// and no preparation delay; without an entry the shadow player rejects that data source
		// and the popup's tone could not play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(),
				Uri.parse("content://settings/system/notification_sound")),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
	}

	private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		// Peeking leaves the alarm in the shadow's list; fireAlarm removes it itself before
		// sending.
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	/** The reminder alarm goes off: its PendingIntent is sent. */
	private void fireAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
		// Cancelling first takes this alarm off the shadow's list. After the send, the next peek
		// finds only the alarm the reminder sets in response, such as a retry or a snooze.
		alarms.cancel(alarm.operation);
		alarm.operation.send();
		settle();
	}

	/** The popup the reminder opened, started as the alarm started it. */
	private MissedCallAlertsDlg popup() {
		// Takes the next intent off the application's queue of started activities; the assertion
		// fails if the alarm started anything other than the popup.
		Intent started = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(MissedCallAlertsDlg.class.getName(), started.getComponent().getClassName());
		// setup() runs the popup through create, start, resume and visible, using the alarm's own
		// intent and extras.
		popupScreen = Robolectric.buildActivity(MissedCallAlertsDlg.class, started).setup();
		settle();
		return popupScreen.get();
	}

	/**
	 * Returns the snooze delay rounded to the nearest minute, since adding 30000 before dividing
	 * by 60000 rounds half up: a trigger 599800 ms after before gives (599800 + 30000) / 60000 =
	 * 10. A null profile leaves the preference unset, so the default length is measured.
	 */
	private long snoozeMinutes(String profile) throws Exception {
		missedCall("+15550001");
		if (profile != null) {
			PreferenceManager.getDefaultSharedPreferences(context()).edit()
					.putString("prefSnoozProfile", profile).commit();
		}
		fireAlarm();
		popup();
		// Taken just before the snooze press, so the measured delay covers only the snooze and not
		// the setup before it.
		long before = System.currentTimeMillis();
		press(AlertDialog.BUTTON_NEUTRAL);
		return (nextAlarm().getTriggerAtMs() - before + 30000) / 60000;
	}

	@Test
	public void theAlarmOpensThePopupWithUpToThreeUnseenCalls() throws Exception {
		addContact(1, "Alice", "+15550001");
		for (String number : Arrays.asList("+15550001", "+15550002", "+15550003", "+15550004")) {
			missedCall(number);
		}
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("prefVibrateProfile", "3").commit();
		fireAlarm();

		MissedCallAlertsDlg popup = popup();
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		ListView calls = (ListView) dialog.findViewById(R.id.id_popup_missedcalls);
		// Four calls are unseen, yet the list holds three rows: the popup shows at most three.
		assertEquals(3, calls.getCount());
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate profile "3" gives 3000 ms here, as profile "2" gives 2000 ms in the next test.
		assertEquals(3000, shadowOf(vibrator).getMilliseconds());
		MediaPlayer tone = field(popup, "mMPlayer");
		assertTrue(tone.isPlaying());
		assertFalse(rows(calls).get(0).getBackground() instanceof ColorDrawable); // the list selector

		// a call button marks its number seen and calls it
		String number = column(calls, R.id.ID_dialerNumber).get(0);
		clickView(rows(calls).get(0), R.id.ID_call_button);
		Intent call = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState()); // the tone stops
		// The called number is now seen, so 4 unseen calls drop to 3.
		assertEquals(3, db().getAllUnseenMissedCallsWithoutLimit().getCount());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void aRepeatedAlertReplacesTheToneAndASilentToneStillVibrates() throws Exception {
		missedCall("+15550001");
		fireAlarm();
		MissedCallAlertsDlg popup = popup();
		MediaPlayer first = field(popup, "mMPlayer");
		missedCall("+15550002");
		fireAlarm();
		// The popup is still open, so the new alarm's intent goes to it through newIntent. The old
		// player must reach END and a new one must be playing.
		popupScreen.newIntent(shadowOf((Application) context()).getNextStartedActivity());
		settle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(((MediaPlayer) field(popup, "mMPlayer")).isPlaying());

		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("prefnotificationTone", "").putString("prefVibrateProfile", "2").commit();
		missedCall("+15550003");
		fireAlarm();
		popupScreen.newIntent(shadowOf((Application) context()).getNextStartedActivity());
		settle();
		// With an empty tone preference no player is made, yet vibrate profile "2" still vibrates
		// for 2000 ms.
		assertNull(field(popup, "mMPlayer"));
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aBusyLineRetriesInThirtySeconds() throws Exception {
		missedCall("+15550001");
		// A ringing line counts as busy: the alarm opens no popup and sets itself again. The 5 s
		// upper bound leaves room for the time between taking before and scheduling.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550002");
		long before = System.currentTimeMillis();
		fireAlarm();
		assertNull(shadowOf((Application) context()).getNextStartedActivity());
		long retry = nextAlarm().getTriggerAtMs() - before;
		assertTrue(retry >= 30000 && retry < 35000);
	}

	@Test
	public void viewAllOpensTheMissedCallsTabAndCancelMarksAllSeen() throws Exception {
		missedCall("+15550001");
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		fireAlarm();
		MissedCallAlertsDlg popup = popup();
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		// In vibrate ringer mode the popup vibrates for 2000 ms even though no vibrate profile is
		// set.
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());
		press(AlertDialog.BUTTON_NEGATIVE); // View all
		Intent home = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra(constants.TAB_POSITION, 0));
		// View all opens tab 1 of MainActivity and marks every call seen; Cancel, below, finishes
		// the popup and also marks every call seen.
		assertEquals(0, db().getAllUnseenMissedCallsWithoutLimit().getCount());

		missedCall("+15550002");
		fireAlarm();
		popup = popup();
		press(AlertDialog.BUTTON_POSITIVE); // Cancel
		assertTrue(popup.isFinishing());
		assertEquals(0, db().getAllUnseenMissedCallsWithoutLimit().getCount());

		missedCall("+15550003");
		fireAlarm();
		popup = popup();
		// The mute icon is clicked through the dialog's root view; it too opens MainActivity.
		clickView(latestDialog().findViewById(R.id.id_mute_icon).getRootView(), R.id.id_mute_icon);
		assertEquals(MainActivity.class.getName(),
				shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void snoozeReArmsTheAlarmForTheChosenLength() throws Exception {
		// Profiles "0" to "3" give 10, 15, 30 and 45 minutes. Each round adds another missed call
		// of the same number on top of the rows from earlier rounds.
		assertEquals(10, snoozeMinutes("0"));
		assertEquals(15, snoozeMinutes("1"));
		assertEquals(30, snoozeMinutes("2"));
		assertEquals(45, snoozeMinutes("3"));
	}

	@Test
	public void withoutAChosenSnoozeLengthItIs45Minutes() throws Exception {
		// With prefSnoozProfile unset, the length falls back to 45 minutes, the same as profile
		// "3".
		assertEquals(45, snoozeMinutes(null));
	}
}
