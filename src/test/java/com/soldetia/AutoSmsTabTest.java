/*
 * Drives the auto-SMS page of MainActivity under Robolectric with the helpers of Phone. The tests
 * write rows straight into the auto-SMS table through db(), then open rows, press their buttons
 * and answer dialogs, checking both the list's names and the stored messages. Every test starts
 * from setUp, which calls install and launch and then takes the page's list view.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldetia.missedcallreminder.AutoSMSFragment;
import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoSmsTabTest {

	private MainActivity activity;
	private AutoSMSFragment page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		install();
		activity = launch();
		page = page(activity, AutoSMSFragment.class);
		list = (ListView) page.getView().findViewById(R.id.id_missedcalls_list_home_activity);
	}

	/**
	 * Modifieddate orders the list, and the tests expect higher times first: Dave at 2 sits above
	 * Erin at 1. A ContactID of 0 gives the no-contact image.
	 */
	private static void autoReply(String name, String number, long time) {
		ContentValues row = new ContentValues();
		row.put("ContactName", name);
		row.put("ContactNumber", number);
		row.put("ContactID", 0);
		row.put("Modifieddate", time);
		db().InsertIntoAutoSMSTable(row);
	}

	@Test
	public void aRowOpensToWriteOrPickItsMessageOrDeleteIt() {
		clickView(page.getView(), R.id.ID_add_contact_auto_sms_list);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// 2015 is the request code the add-contact button starts its picker with.
		assertEquals(2015, picker.requestCode);
		autoReply("Dave", "+15550010", 2); // what the picker stores
		autoReply("Erin", "+15550011", 1);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(Arrays.asList("Dave", "Erin"), column(list, R.id.ID_dialerName));

		clickRow(list, 0);
		// With Dave's row open, its button bar is list row 1, directly below it.
		clickView(rows(list).get(1), R.id.id_auto_sms_custom_button);
		AlertDialog preview = latestDialog();
		((EditText) preview.findViewById(R.id.id_SMS_content)).setText(" Call you at six ");
		press(preview, AlertDialog.BUTTON_POSITIVE);
		// The saved text is trimmed of its outer spaces.
		assertEquals("Call you at six", db().getAutoSMSText("+15550010"));

		clickRow(list, 1); // Erin, below Dave's closed row
		clickView(rows(list).get(2), R.id.id_auto_sms_default_button);
		// The assertion below ties list item 2 to I_M_DRIVING, the third default reply.
		shadowOf(latestDialog()).clickOnItem(2);
		settle();
		assertEquals(constants.I_M_DRIVING, db().getAutoSMSText("+15550011"));
		// the newly set message moves Erin's row to the top
		assertEquals(Arrays.asList("Erin", "Dave"), column(list, R.id.ID_dialerName));

		clickRow(list, 0);
		clickView(rows(list).get(1), R.id.id_auto_sms_delete_button);
		assertFalse(db().isNumberExistInAutoSMSTable("+15550011"));
	}

	@Test
	public void aTurnedScreenOffersEachDefaultMessageOnce() {
		autoReply("Dave", "+15550010", 2);
		page.refresh();
		rotate();
		list = (ListView) page.getView().findViewById(R.id.id_missedcalls_list_home_activity);
		clickRow(list, 0);
		clickView(rows(list).get(1), R.id.id_auto_sms_default_button);
		// Five entries, one for each default reply in constants; rebuilding the page on rotation
		// must not list them twice.
		assertEquals(5, latestDialog().getListView().getCount());
	}

	@Test
	public void selectedOrAllRowsAreDeletedAndSearchFindsThem() throws Exception {
		autoReply("Dave", "+15550010", 2);
		autoReply("Erin", "+15550011", 1);
		autoReply("Finn", "+15550012", 0);
		page.refresh();
		settle();

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
		// The search runs with pager page 3 showing; "eri" matches only Erin.
		activity.onQueryTextChange("eri");
		settle();
		assertEquals(Collections.singletonList("Erin"), column(list, R.id.ID_dialerName));
		activity.onQueryTextChange("");
		settle();

		// The long click starts selection with Dave, and the click on row 2 then adds Finn, so the
		// delete leaves only Erin.
		longClickRow(list, 0);
		clickRow(list, 2);
		actionItem(page, R.id.id_menu_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("Erin"), column(list, R.id.ID_dialerName));

		longClickRow(list, 0);
		// The page's delete-all button removes every row once confirmed, after which the error
		// view is shown.
		clickView(page.getView(), R.id.ID_Delete_contacts_auto_sms_list);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.id_missed_calls_error_view).getVisibility());
	}
}
