/*
 * Drives the call log tab of MainActivity on a Robolectric phone seeded with three call log
 * entries and one contact. The tests cover row order, time and duration texts, the sort menu,
 * whether the chosen sort survives a screen rotation, the per-row action buttons, and
 * selection-mode share, delete and delete-all. setUp resets the phone, writes the calls and
 * launches the activity, then finds the tab's fragment and its list. The Phone helpers settle
 * background loads after each click, so every assertion sees the refreshed list.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldetia.missedcallreminder.CallLogsFragment;
import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {

	private MainActivity activity;
	/**
	 * setUp sets page and list for each test; the rotation test reassigns list because the
	 * recreated activity builds a new view for the page.
	 */
	private CallLogsFragment page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		install();
		// Times are relative to now so the Today label and the order hold on any run: Alice is one
		// minute old, +15550009 two minutes, and +15550008 two days.
		long now = System.currentTimeMillis();
		// Contact id 7 is what the add-contacts row button is expected to open, as a URI ending in
		// /contacts/7.
		addContact(7, "Alice", "+15550007");
		addCall("+15550007", "Alice", now - 60000, 125, CallLog.Calls.INCOMING_TYPE);
		addCall("+15550008", null, now - 2 * DAY, 30, CallLog.Calls.OUTGOING_TYPE);
		addCall("+15550009", null, now - 120000, 0, CallLog.Calls.MISSED_TYPE);
		// Launching after the inserts lets the tab's first load see all three calls.
		activity = launch();
		page = page(activity, CallLogsFragment.class);
		list = (ListView) page.getView().findViewById(R.id.id_call_log_list_home_activity);
	}

	@Test
	public void listsTheCallLogAndReSortsIt() {
		// The default order is newest first: Alice at -1 min, +15550009 at -2 min, +15550008 at -2
		// days. Entries with no cached name show their number.
		assertEquals(Arrays.asList("Alice", "+15550009", "+15550008"), column(list, R.id.ID_dialerName));
		View first = rows(list).get(0);
		assertTrue(text(first, R.id.ID_dialer_Time).startsWith("Today  "));
		// The duration is 125 seconds and is expected to read as 2 Mins.
		assertEquals("2 Mins", text(first, R.id.ID_missed_call_duration));
		// Row 1 is +15550009, the missed call, so it must carry the missed-call icon.
		ImageView type = (ImageView) rows(list).get(1).findViewById(R.id.ID_Call_Type_Image);
		assertEquals(R.drawable.ic_missed, shadowOf(type.getDrawable()).getCreatedFromResId());

		clickView(page.getView(), R.id.ID_menu_option_btn);
		shadowOf(latestDialog()).clickOnItem(1); // oldest first
		settle();
		// Oldest first reverses the default order.
		assertEquals(Arrays.asList("+15550008", "+15550009", "Alice"), column(list, R.id.ID_dialerName));

		// With prefHourFormat false the time text is expected in 12-hour form with AM or PM,
		// checked after the next sort.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("prefHourFormat", false).commit();
		clickView(page.getView(), R.id.ID_menu_option_btn);
		shadowOf(latestDialog()).clickOnItem(2); // longest first
		settle();
		// Longest first orders by duration: 125 s, 30 s, then 0 s for the missed call.
		assertEquals(Arrays.asList("Alice", "+15550008", "+15550009"), column(list, R.id.ID_dialerName));
		assertTrue(text(rows(list).get(0), R.id.ID_dialer_Time).matches("Today  \\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void theChosenSortAndItsMenuOutlastATurnOfTheScreen() {
		clickView(page.getView(), R.id.ID_menu_option_btn);
		shadowOf(latestDialog()).clickOnItem(1); // oldest first
		settle();
		// page still refers to the retained fragment, but its view is new, so the list has to be
		// looked up again.
		MainActivity turned = rotate();
		list = (ListView) page.getView().findViewById(R.id.id_call_log_list_home_activity);
		assertEquals(Arrays.asList("+15550008", "+15550009", "Alice"), column(list, R.id.ID_dialerName));

		clickView(page.getView(), R.id.ID_menu_option_btn);
		// The dialog's context can be a wrapper, so the loop unwraps it until it reaches the
		// Activity that owns the dialog.
		Context owner = latestDialog().getContext();
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// The menu dialog must belong to the recreated activity, not to the destroyed one.
		assertSame(turned, owner);
	}

	@Test
	public void aRowOpensToCallBackMessageAndMuteTheNumber() {
		// Clicking row 0 expands an options row that shows up as list child 1, which holds the
		// action buttons.
		clickRow(list, 0);
		View options = rows(list).get(1);

		clickView(options, R.id.id_alert_dlg_callback_button);
		Intent call = shadowOf(activity).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number and does not place the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+15550007", call.getDataString());

		clickView(options, R.id.id_alert_dlg_sms_button);
		assertEquals("smsto:+15550007", shadowOf(activity).getNextStartedActivity().getDataString());

		clickView(options, R.id.id_alert_dlg_add_contacts_button);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertTrue(edit.getDataString().endsWith("/contacts/7"));

		// muteFlag reads the number's row in tblmissedcalls, so a missed call has to be recorded
		// first.
		missedCall("+15550007");
		clickView(options, R.id.id_alert_dlg_Mute_button);
		assertTrue(db().isNumberExistInMuteNumberTable("+15550007"));
		assertEquals(1, muteFlag("+15550007")); // the missed-calls tab follows
		// Pressing Mute a second time takes the number back out of the mute table and clears the
		// flag.
		clickView(rows(list).get(1), R.id.id_alert_dlg_Mute_button);
		assertFalse(db().isNumberExistInMuteNumberTable("+15550007"));
		assertEquals(0, muteFlag("+15550007"));
	}

	@Test
	public void selectedRowsAreSharedOrDeletedAndDeleteAllClearsTheLog() throws Exception {
		// The long click starts selection mode on Alice, and the click adds +15550009 to the
		// selection.
		longClickRow(list, 0);
		clickRow(list, 1);
		actionItem(page, R.id.id_menu_share_contacts);
		// The share goes out as a chooser, and the real send intent sits in its EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		String body = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("NAME: Alice") && body.contains("NUMBER: +15550009"));

		longClickRow(list, 1);
		actionItem(page, R.id.id_menu_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		// Only +15550009 is removed from the provider; callLogNumbers returns the rest in _id
		// order.
		assertEquals(Arrays.asList("+15550007", "+15550008"), callLogNumbers());

		// no missed call has been recorded, and delete-all still clears the log
		longClickRow(list, 0);
		clickView(page.getView(), R.id.ID_Delete_contacts_missed_call_list);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, callLogNumbers().size());
		// The empty-log view is expected once the list is empty.
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.id_call_log_error_view).getVisibility());

		// selection mode can end before a delete-all is done
		addCall("+15550007", "Alice", System.currentTimeMillis(), 10, CallLog.Calls.INCOMING_TYPE);
		settle();
		longClickRow(list, 0);
		clickView(page.getView(), R.id.ID_Delete_contacts_missed_call_list);
		// The confirm is clicked without settle, so the action mode is finished while the
		// delete-all is still pending. The check then shows the progress dialog was dismissed all
		// the same.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ActionMode) field(page, "mActionMode")).finish();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog

		// The dialer button starts ACTION_DIAL with no row involved.
		clickView(page.getView(), R.id.ID_dialer_btn);
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
