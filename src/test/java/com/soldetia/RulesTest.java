/*
 * Checks the rules the reminder jobs rest on, one at a time: Utilities' duration, date and number
 * formatting, and the database's upgrade and new-call rules. It also checks how a waiting call is
 * judged from its call log entry.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.soldetia.missedcallreminder.constants;
import com.soldetia.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the jobs rest on: units, day labels, number formats and how calls are counted. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		install();
	}

	@Test
	public void callDurationsUseOneWholeUnit() {
		assertEquals("59 Sec", Utilities.getCallDuration(59));
		assertEquals("1 Mins", Utilities.getCallDuration(60));
		assertEquals("59 Mins", Utilities.getCallDuration(3599));
		assertEquals("1 Hrs", Utilities.getCallDuration(3725));
	}

	@Test
	public void datesAreTodayYesterdayOrTheDay() {
		long now = System.currentTimeMillis();
		assertEquals("Today", Utilities.getMissedCallDate(now));
		// DAY back gives Yesterday. Three days back gives the plain dd-MM-yyyy date, and a time of
		// 0 gives a fixed placeholder.
		assertEquals("Yesterday", Utilities.getMissedCallDate(now - DAY));
		long older = now - 3 * DAY;
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(older)),
				Utilities.getMissedCallDate(older));
		assertEquals("No date specified", Utilities.getMissedCallDate(0));
	}

	@Test
	public void numbersAreFormattedForTheSimCountryOrLeftAsTheyAre() {
		// With no SIM country set, a national number comes back as given, while a number starting
		// with + loses its spaces. Once the SIM country is "in", the same national number gets the
		// +91 prefix.
		assertEquals("98765 43210", Utilities.getformatedNumber(context(), "98765 43210"));
		assertEquals("+447700900123", Utilities.getformatedNumber(context(), "+44 7700 900123"));
		TelephonyManager telephony = (TelephonyManager) context()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("in");
		assertEquals("+919876543210", Utilities.getformatedNumber(context(), "98765 43210"));
	}

	@Test
	public void anUpgradeKeepsTheLastSentTimeTheTableWasMadeWith() {
		// After an upgrade from DATABASE_VERSION to the next version, the auto-reply table must
		// still store LastSMSSentTime: a row inserted after the upgrade reads back 5000.
		db().onUpgrade(db().getWritableDatabase(), constants.DATABASE_VERSION,
				constants.DATABASE_VERSION + 1);
		ContentValues reply = new ContentValues();
		reply.put("ContactNumber", "+15550001");
		db().InsertIntoAutoSMSTable(reply);
		db().UpdateLastSMSSentTime(5000L, "+15550001");
		assertEquals(5000L, db().getLastSMSsentTime("+15550001"));
	}

	@Test
	public void aCallAlreadyRecordedAtThatTimeIsNotNew() {
		db().UpdateIncomingCallDetails("+15550001", 1000L);
		// A call counts as not new only when both the number and the time match a recorded one; a
		// new time or a new number makes it new.
		assertFalse(db().isNewMissedCallFound("+15550001", 1000L));
		assertTrue(db().isNewMissedCallFound("+15550001", 2000L));
		assertTrue(db().isNewMissedCallFound("+15550002", 1000L));
	}

	@Test
	public void aWaitingCallRejectedOrCutOffCountsAsMissedAndAnAnsweredOneDoesNot() {
		for (String number : new String[] { "+15550004", "+15550005", "+15550006" }) {
			// Each pass puts +15550003 on the line and then rings a second number as a waiting
			// call.
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550003");
			phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
			boolean answered = number.equals("+15550006");
			// +15550004 is logged as rejected, +15550005 as incoming with 0 s (cut off), and
			// +15550006 as incoming with 30 s (answered).
			addCall(number, null, 1000L, answered ? 30 : 0, number.equals("+15550004")
					? CallLog.Calls.REJECTED_TYPE : CallLog.Calls.INCOMING_TYPE);
			settle();
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		}
		// A false result means a call at 1000 was already recorded, so the first two counted as
		// missed and the answered one was not recorded.
		assertFalse(db().isNewMissedCallFound("+15550004", 1000L));
		assertFalse(db().isNewMissedCallFound("+15550005", 1000L));
		assertTrue(db().isNewMissedCallFound("+15550006", 1000L));
		assertFalse(db().isNumberExistInMissedCallsTable("+15550003"));
	}
}
