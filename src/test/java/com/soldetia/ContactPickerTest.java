/*
 * Tests the multi-contact picker activity, which is opened with a requestCode extra. Going by the
 * assertions, code 2014 stores the checked numbers in the mute table and 2015 in the auto-SMS
 * table. setUp resets the phone and sets the SIM country, which the stored format depends on:
 * 650-253-0001 comes back as +16502530001. open builds the activity with the extra and settles the
 * contact load before the test reads the list.
 */
package com.soldetia;

import static com.soldetia.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.soldetia.missedcallreminder.Multipicker_contact_list;
import com.soldetia.smartcallnotifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

	@Before
	public void setUp() throws Exception {
		install();
		TelephonyManager telephony = (TelephonyManager) context()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country iso is what turns the local numbers into the +1 international form
		// expected in the database.
		shadowOf(telephony).setSimCountryIso("us");
	}

	/**
	 * setup runs the activity through create, start and resume; settle then waits for the contacts
	 * to load into the list.
	 */
	private static Multipicker_contact_list open(int requestCode) {
		Intent intent = new Intent(context(), Multipicker_contact_list.class);
		intent.putExtra("requestCode", requestCode);
		Multipicker_contact_list picker = Robolectric
				.buildActivity(Multipicker_contact_list.class, intent).setup().get();
		settle();
		return picker;
	}

	@Test
	public void checkedContactsAreStoredFormattedOnceEach() {
		addContact(1, "Alice", "650-253-0001");
		addContact(2, "Bob", "650-253-0002");
		addContact(3, "Ann", "650-253-0003");
		Multipicker_contact_list picker = open(2014);
		ListView list = (ListView) picker.findViewById(R.id.id_contacts_list_view);
		// Contacts are listed by name, so Ann comes between Alice and Bob.
		assertEquals(Arrays.asList("Alice", "Ann", "Bob"), column(list, R.id.ID_contactName));

		// Of the three names only Alice contains li, so the filter leaves a single row.
		picker.onQueryTextChange("li");
		settle();
		assertEquals(Collections.singletonList("Alice"), column(list, R.id.ID_contactName));
		// Alice is checked while the list is filtered, and the check must still hold after the
		// filter is cleared.
		clickRow(list, 0);
		picker.onQueryTextChange("");
		settle();
		// With the filter cleared, row 2 is Bob again.
		clickRow(list, 2);
		clickView(picker.getWindow().getDecorView(), R.id.ok);

		assertTrue(db().isNumberExistInMuteNumberTable("+16502530001"));
		assertTrue(db().isNumberExistInMuteNumberTable("+16502530002"));
		// Ann was never checked and must not be stored.
		assertFalse(db().isNumberExistInMuteNumberTable("+16502530003"));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());

		// picking a stored number again for the auto-SMS list stores it there, once
		picker = open(2015);
		// Row 0 is Alice, who is already in the mute table; she is stored in the auto-SMS table as
		// well.
		clickRow((ListView) picker.findViewById(R.id.id_contacts_list_view), 0);
		clickView(picker.getWindow().getDecorView(), R.id.ok);
		picker = open(2015);
		clickRow((ListView) picker.findViewById(R.id.id_contacts_list_view), 0);
		clickView(picker.getWindow().getDecorView(), R.id.ok);
		// Picking Alice a second time still leaves one auto-SMS row, and the mute table keeps its
		// two rows.
		assertEquals(1, db().getAllAutoSMSNumbers().getCount());
		assertEquals(2, db().getAllMuteNumbers().getCount());
	}

	@Test
	public void cancelStoresNothingAndNoContactsShowsTheMessage() {
		Multipicker_contact_list picker = open(2014);
		// With no contacts the picker shows its message view instead of rows.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.id_contact_picker_error_view).getVisibility());
		// The query listener still reports the text as handled when there is nothing to filter.
		assertTrue(picker.onQueryTextChange("al")); // typing into the search with no contacts
		clickView(picker.getWindow().getDecorView(), R.id.ok);
		assertTrue(picker.isFinishing());

		addContact(1, "Alice", "650-253-0001");
		picker = open(2014);
		// OK with no row checked finishes without storing anything.
		clickView(picker.getWindow().getDecorView(), R.id.ok); // nothing checked
		assertEquals(0, db().getAllMuteNumbers().getCount());

		picker = open(2014);
		clickRow((ListView) picker.findViewById(R.id.id_contacts_list_view), 0);
		// Cancel stores nothing even though a row was checked, and it reports RESULT_CANCELED.
		clickView(picker.getWindow().getDecorView(), R.id.cancel);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(0, db().getAllMuteNumbers().getCount());

		picker = open(2015);
		// The home item stands in for the action bar's Up arrow, which should close the picker.
		picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up
		assertTrue(picker.isFinishing());
	}
}
