/*
 * Drives the app's handling of phone states, such as ringing, off-hook, idle and outgoing calls,
 * through the shared Phone helpers. It checks what follows: rows in the missed-calls table, the
 * notification, the reminder alarm, the auto-reply SMS and the ringer mode. Each test starts in
 * normal ringer mode with Bob saved at +15550003, so texts show that name for his number and a
 * bare number for the others. count, notification and lastSms read these results back from the
 * database and from Robolectric's shadows.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelephoneReceiverTest {

	/**
	 * Kept as a field so the mute test can check that the ringer mode is changed and then
	 * restored.
	 */
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		install();
		audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		addContact(3, "Bob", "+15550003");
	}

	private static int count(String number) {
		Cursor row = db().getMissedCallsDetails(number);
		// Column 1 of the first row is the call count for that number; a number with no row counts
		// 0.
		int count = row.moveToFirst() ? row.getInt(1) : 0;
		row.close();
		return count;
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Only the first posted notification is read; null means none was posted, which the tests
		// check directly.
		return all.isEmpty() ? null : all.get(0);
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// Null once the shadow's last message is cleared, or when nothing has been sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void autoReply(String number, String message) {
		// One auto-reply row: the number it answers and the message text.
		ContentValues row = new ContentValues();
		row.put("ContactNumber", number);
		row.put("Message", message);
		db().InsertIntoAutoSMSTable(row);
	}

	@Test
	public void anUnansweredCallIsRecordedRemindedNotifiedAndAnswered() {
		autoReply("+15550003", "Back soon");
		long before = System.currentTimeMillis();
		missedCall("+15550003");

		assertEquals(1, count("+15550003"));
		assertEquals(1, db().getAllUnseenMissedCalls().getCount());
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		long trigger = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
		// The reminder is due five minutes after the call: the trigger must fall between before +
		// 300000 and before + 360000 ms.
		assertTrue(trigger >= before + 5 * 60000 && trigger < before + 6 * 60000);
		assertEquals("Missed call from Bob", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals("+15550003", lastSms().getDestinationAddress());
		// The reply starts with the saved message and a newline; the test does not pin what
		// follows.
		assertTrue(lastSms().getText().startsWith("Back soon\n"));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// a repeat caller counts up, and gets no second reply within 15 minutes
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		missedCall("+15550003");
		assertEquals(2, count("+15550003"));
		assertNull(lastSms());
		// Moving the last sent time back 15 minutes (900000 ms) makes the next call from the same
		// number send a reply again.
		db().UpdateLastSMSSentTime(System.currentTimeMillis() - 15 * 60000, "+15550003");
		missedCall("+15550003");
		assertEquals(3, count("+15550003"));
		assertNotNull(lastSms());
	}

	@Test
	public void theNotificationCountsSeveralCallersAndOpensTheMissedCallsTab() {
		missedCall("+15550003");
		missedCall("+15550004");
		Notification shown = notification();
		assertEquals("You have 2 new missed calls", shown.extras.getString(Notification.EXTRA_TEXT));
		List<CharSequence> lines = Arrays.asList(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		// Each line is the name, three spaces and the number for a saved contact, or just the
		// number for a caller not in contacts.
		assertTrue(lines.contains("Bob   +15550003") && lines.contains("+15550004"));
		Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
		// The last saved intent is the activity a tap shows; any earlier intents would sit beneath
		// it.
		Intent tap = opened[opened.length - 1];
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra(constants.TAB_POSITION, 0));
	}

	@Test
	public void answeredCallsAreNotRecorded() {
		// Ringing, then off-hook, then idle is an answered call, so no row and no notification are
		// made.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550003");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, count("+15550003"));
		assertNull(notification());
	}

	@Test
	public void aMutedNumberRingsSilentlyAndIsNeverRecorded() {
		ContentValues muted = new ContentValues();
		muted.put("ContactNumber", "+15550003");
		db().InsertIntoMuteNoTable(muted);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550003");
		// The ringer goes silent only while the muted number rings, and idle restores the mode
		// that was set before, vibrate.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(0, count("+15550003"));
		assertNull(notification());
	}

	@Test
	public void leadingZerosBeyondTwoAreDroppedBeforeFormatting() {
		TelephonyManager telephony = (TelephonyManager) context()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("gb");
		// With SIM country "gb", "000447700900123" keeps two of its three leading zeros and
		// becomes +447700900123, while "07700 900456" becomes +447700900456.
		missedCall("000447700900123");
		missedCall("07700 900456");
		assertEquals(1, count("+447700900123"));
		assertEquals(1, count("+447700900456"));
	}

	@Test
	public void aWaitingCallIsJudgedFromTheCallLog() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550003");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550004");
		// The second ring is not recorded by itself; the call is counted only once its call log
		// entry shows it was missed.
		assertEquals(0, count("+15550004"));

		addCall("+15550004", null, 1234L, 0, CallLog.Calls.MISSED_TYPE);
		settle();
		assertEquals(1, count("+15550004"));
		assertFalse(db().isNewMissedCallFound("+15550004", 1234L));
		// The call that was on the line was answered, so its number is never counted.
		assertEquals(0, count("+15550003"));
	}

	@Test
	public void callingBackClearsTheRowAndItsMissedCallLogEntries() {
		missedCall("+15550003");
		missedCall("+15550004");
		addCall("+15550003", "Bob", 1000L, 0, CallLog.Calls.MISSED_TYPE);
		addCall("+15550003", "Bob", 2000L, 60, CallLog.Calls.INCOMING_TYPE);
		addCall("+15550004", null, 3000L, 0, CallLog.Calls.MISSED_TYPE);
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("prefDeleteMissedCallLogs", true).commit();

		// The outgoing call to +15550003 clears that number's row. With prefDeleteMissedCallLogs
		// on, it also removes only that number's missed log entry.
		outgoingCall("+15550003");

		assertEquals(0, count("+15550003"));
		assertEquals(1, count("+15550004"));
		// The incoming entry of +15550003 stays, as does the missed entry of +15550004, a
		// different number.
		assertEquals(Arrays.asList("+15550003", "+15550004"), callLogNumbers());
		// The notification is rewritten for the one caller still left.
		assertEquals("Missed call from +15550004", notification().extras.getString(Notification.EXTRA_TEXT));
	}
}
