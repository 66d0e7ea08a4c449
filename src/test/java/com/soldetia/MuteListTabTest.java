/*
 * Tests the mute list tab, which shows rows of the mute table; the mute helper writes to that
 * table directly. One test checks that the add button starts the contact picker with request code
 * 2014 and that its OK result refreshes the list. The other checks search, and that unmuting by
 * selection or by delete-all removes rows and clears isCallMuteEnabled on the matching missed
 * call.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.Multipicker_contact_list;
import com.soldetia.missedcallreminder.MuteNumbersFragment;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MuteListTabTest {

	private MainActivity activity;
	private MuteNumbersFragment page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		install();
		activity = launch();
		page = page(activity, MuteNumbersFragment.class);
		list = (ListView) page.getView().findViewById(R.id.id_missedcalls_list_home_activity);
	}

	/**
	 * Writes a mute row straight to the database; going by the later check, a larger Modifieddate
	 * is listed first.
	 */
	private static void mute(String name, String number, long time) {
		ContentValues row = new ContentValues();
		row.put("ContactName", name);
		row.put("ContactNumber", number);
		row.put("Modifieddate", time);
		db().InsertIntoMuteNoTable(row);
	}

	@Test
	public void addingThroughThePickerRefreshesTheList() {
		clickView(page.getView(), R.id.ID_add_contact_btn_mute_list);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// The request code is passed both as the result code and as the picker's requestCode
		// extra.
		assertEquals(Multipicker_contact_list.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(2014, picker.requestCode);
		assertEquals(2014, picker.intent.getIntExtra("requestCode", 0));

		mute("Carol", "+15550005", 1); // what the picker stores
		// An OK result with no data is enough to make the tab reload.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(Collections.singletonList("Carol"), column(list, R.id.ID_dialerName));
	}

	@Test
	public void unmutingSelectedRowsClearsTheirMissedCallFlag() throws Exception {
		// The missed call gives tblmissedcalls a row whose flag can be set and then checked.
		missedCall("+15550005");
		mute("Carol", "+15550005", 2);
		mute(null, "+15550006", 1);
		ContentValues muted = new ContentValues();
		muted.put("isCallMuteEnabled", 1);
		// Sets the flag by hand, as muting from the missed calls tab would.
		db().SetMuteForNumber(muted, "+15550005");
		// The rows were written straight to the database, so the page is refreshed by hand.
		page.refresh();
		settle();
		// Carol, with time 2, comes before the nameless row with time 1, which shows its number.
		assertEquals(Arrays.asList("Carol", "+15550006"), column(list, R.id.ID_dialerName));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		activity.onQueryTextChange("0006");
		settle();
		assertEquals(Collections.singletonList("+15550006"), column(list, R.id.ID_dialerName));
		activity.onQueryTextChange("");
		settle();

		longClickRow(list, 0);
		actionItem(page, R.id.id_menu_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(db().isNumberExistInMuteNumberTable("+15550005"));
		// tblmissedcalls holds only the one call, so its first row is the one for +15550005.
		Cursor flag = db().getReadableDatabase().rawQuery(
				"SELECT isCallMuteEnabled FROM tblmissedcalls", null);
		flag.moveToFirst();
		assertEquals(0, flag.getInt(0));
		flag.close();

		longClickRow(list, 0);
		clickView(page.getView(), R.id.ID_Delete_contacts_mute_list);
		press(AlertDialog.BUTTON_POSITIVE);
		// Delete-all clears the rest of the list.
		assertEquals(0, list.getCount());
	}
}
