/*
 * Tests the missed calls tab. setUp resets the phone, adds contact Bob and launches MainActivity,
 * then plays three missed calls through phone state broadcasts: Bob twice and one unknown number.
 * The list is therefore filled while the tab is already open. The tests check grouping with
 * counts, mute toggling and how it shows in the mute list tab, search by name or by number,
 * selection-mode share and delete, delete-all, and the call button of MissedCallAdapter rows built
 * from a hand-made cursor.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.MissedcallFragment;
import com.soldetia.missedcallreminder.MuteNumbersFragment;
import com.soldetia.missedcallsAdapter.MissedCallAdapter;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MissedCallsTabTest {

	private MainActivity activity;
	private MissedcallFragment page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		install();
		addContact(3, "Bob", "+15550003");
		activity = launch();
		page = page(activity, MissedcallFragment.class);
		list = (ListView) page.getView().findViewById(R.id.id_missedcalls_list_home_activity);
		// Each call is played after launch, so the tab must refresh from the broadcasts, not from
		// its first load.
		missedCall("+15550003");
		missedCall("+15550004");
		missedCall("+15550003");
	}

	@Test
	public void listsRecordedCallsNewestFirstWithCountsAndFollowsNewCalls() {
		// the open tab refreshed itself as each call was recorded
		assertEquals(Arrays.asList("Bob", "+15550004"), column(list, R.id.ID_dialerName));
		// Bob's two calls make one row with a count, listed ahead of the unknown number.
		assertEquals(Arrays.asList("2 Times", "1 Time"), column(list, R.id.ID_missed_call_count));
		assertTrue(column(list, R.id.ID_dialer_Time).get(0).startsWith("Today  "));
	}

	@Test
	public void muteFlagsTheRowAndFillsTheMuteList() {
		// Clicking row 0 expands an options row at child 1 that holds the Mute button.
		clickRow(list, 0);
		clickView(rows(list).get(1), R.id.id_alert_dlg_Mute_button);
		assertEquals(1, muteFlag("+15550003"));
		// The mute list is another page in the same activity and must already show Bob.
		ListView muteList = (ListView) page(activity, MuteNumbersFragment.class).getView()
				.findViewById(R.id.id_missedcalls_list_home_activity);
		assertEquals(Collections.singletonList("Bob"), column(muteList, R.id.ID_dialerName));

		// A second press unmutes, clearing both the flag and the mute table row.
		clickView(rows(list).get(1), R.id.id_alert_dlg_Mute_button);
		assertEquals(0, muteFlag("+15550003"));
		assertFalse(db().isNumberExistInMuteNumberTable("+15550003"));
	}

	@Test
	public void selectedRowsAreSharedOrDeletedAndSearchFindsNameOrNumber() throws Exception {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// The activity passes search text to the page that is showing, so the pager is moved to
		// the missed calls tab first.
		activity.onQueryTextChange("bo");
		settle();
		assertEquals(Collections.singletonList("Bob"), column(list, R.id.ID_dialerName));
		// A number fragment also matches: 0004 finds only the unknown caller.
		activity.onQueryTextChange("0004");
		settle();
		assertEquals(Collections.singletonList("+15550004"), column(list, R.id.ID_dialerName));
		activity.onQueryTextChange("");
		settle();

		longClickRow(list, 0);
		clickRow(list, 1);
		actionItem(page, R.id.id_menu_share_contacts);
		Intent share = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		// Shared text puts each entry as name, then number, then a blank line; an entry with no
		// name reads No name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bob\n+15550003\n\nNo name\n+15550004"));

		longClickRow(list, 1);
		actionItem(page, R.id.id_menu_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the selection removes the unknown number and leaves Bob.
		assertEquals(Collections.singletonList("Bob"), column(list, R.id.ID_dialerName));

		// No on the delete-all question after selection mode has ended keeps the rows
		longClickRow(list, 0);
		clickView(page.getView(), R.id.ID_Delete_contacts_missed_call_list);
		// The confirm dialog is kept before the action mode ends, so its No button can still be
		// pressed.
		AlertDialog confirm = latestDialog();
		((ActionMode) field(page, "mActionMode")).finish();
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		// Bob's row stays in the database.
		assertEquals(1, db().getAllMissedCalls().getCount());

		longClickRow(list, 0);
		clickView(page.getView(), R.id.ID_Delete_contacts_missed_call_list);
		press(AlertDialog.BUTTON_POSITIVE);
		// Yes on delete-all empties the table, and the message view shows.
		assertEquals(0, db().getAllMissedCalls().getCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.id_missed_calls_error_view).getVisibility());
	}

	@Test
	public void theDatedListsCallButtonCallsTheNumber() {
		// The adapter is fed a MatrixCursor with the columns it reads, instead of going through
		// the database.
		MissedCallAdapter dated = new MissedCallAdapter(activity);
		MatrixCursor calls = new MatrixCursor(new String[] { "_id", "ContactName", "ContactNumber",
				"ContactID", "MissedCallCount", "MissedCallTime", "isCallMuteEnabled", "Photo" });
		calls.addRow(new Object[] { 1, "Gina", "+15550020", 0, 2, System.currentTimeMillis(), 0, null });
		dated.swapCursor(calls);
		// Position 0 is the Today divider, so the single call row is at position 1.
		View row = dated.getView(1, null, new FrameLayout(activity)); // below the Today divider
		row.findViewById(R.id.ID_call_button).performClick();
		assertEquals("tel:+15550020", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
