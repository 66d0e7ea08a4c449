/*
 * Shows the phone's contacts in a multi-select list and saves the checked ones into one of two
 * database tables, picked by the request code the caller passed in. onCreate starts
 * FetchContactsFromPhone, which queries all phone entries off the UI thread and, on the UI thread,
 * builds contactsAdapter from that cursor. The search view narrows the list through the adapter's
 * filter, and row taps toggle each row's checkbox. OK starts InsertDBOperation, which reads the
 * adapter's selected contacts, inserts each number not already stored, then returns RESULT_OK and
 * closes the screen.
 */
package com.soldetia.missedcallreminder;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallsAdapter.MultiPickerContactsAdapter;
import com.soldetia.missedcallsAdapter.MultiPickerContactsAdapter.ContactsListviewHelper;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Contact;
import com.soldetia.utilities.Utilities;

import java.util.HashMap;
import java.util.Iterator;

public class Multipicker_contact_list extends ActionBarActivity implements
		SearchView.OnQueryTextListener {

	private DatabaseManager mDBManager = null;
	/**
	 * Stays -1 until onCreate reads the "requestCode" extra; only 2014 (mute-number table) and
	 * 2015 (auto SMS table) lead to a save.
	 */
	private int mRequestCode = -1;
	private TextView mErrorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.multipicker_contact_list);

		mErrorView = (TextView) findViewById(R.id.id_contact_picker_error_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Address book");
		// The launching intent must carry extras with "requestCode", or getExtras() gives nothing
		// to read from.
		mRequestCode = getIntent().getExtras().getInt("requestCode");
		mDBManager = DatabaseManager.getInstance(Multipicker_contact_list.this);

		okbtn = (Button) findViewById(R.id.ok);
		cancelbtn = (Button) findViewById(R.id.cancel);

		cancelbtn.setOnClickListener(onButtonClick);
		okbtn.setOnClickListener(onButtonClick);

		contactsListview = (ListView) findViewById(R.id.id_contacts_list_view);
		// The fetch runs before the click listener below is set, but the list stays empty until
		// onPostExecute sets the adapter, so no row can be tapped earlier.
		new FetchContactsFromPhone().execute("");

		contactsListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row view's tag is the ContactsListviewHelper set by
				// MultiPickerContactsAdapter; flipping its checkbox is how a contact is selected
				// or unselected.
				ContactsListviewHelper missedcallhelper = (ContactsListviewHelper) v
						.getTag();
				if (missedcallhelper.checkbox.isChecked()) {
					missedcallhelper.checkbox.setChecked(false);
				} else {
					missedcallhelper.checkbox.setChecked(true);
				}
			}
		});
	}

	/**
	 * Matches the typed text anywhere in the display name using LIKE with % on both sides, so
	 * "ann" matches "Joanna", sorted by locale-aware name order. Empty input falls back to the
	 * full list from getContacts, and a null query result is returned as null.
	 */
	public Cursor getContactsByName(CharSequence inputName) {

		Cursor cursor;
		if (inputName.length() > 0) {
			ContentResolver cr = getContentResolver();
			Uri CONTENT_FILTER_URI = Phone.CONTENT_URI;
			String SELECTION = Phone.DISPLAY_NAME + " like ?";
			String[] SELECTION_ARGUMENTS = new String[] { "%" + inputName
					+ "%" };
			String SORT_ORDER = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			cursor = cr.query(CONTENT_FILTER_URI, null, SELECTION,
					SELECTION_ARGUMENTS, SORT_ORDER);
			if (cursor != null) {
				// This loop only logs each match, and it moves the cursor past its last row before
				// the cursor is returned.
				while (cursor.moveToNext()) {
					Log.d("FILTERED Number", cursor.getString(cursor
							.getColumnIndex(Phone.NUMBER)));
					Log.d("FILTERED Name", cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME)));
				}
				return cursor;
			}
		} else {
			cursor = getContacts();
		}
		return cursor;
	}

	/**
	 * Returns every phone-number row from the contacts provider, sorted by display name with a
	 * localized collation; the query passes null for the projection, so all columns come back.
	 */
	private Cursor getContacts() {
		Uri CONTENT_FILTER_URI = Phone.CONTENT_URI;
		String SORT_ORDER = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor phonesContacts = getContentResolver().query(CONTENT_FILTER_URI,
				null, null, null, SORT_ORDER);
		return phonesContacts;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.contact_picker_menu, menu);
		// search option
		MenuItem menuitem = menu.findItem(R.id.options_menu_main_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menuitem);
		MenuItemCompat
				.setOnActionExpandListener(
						menuitem,
						new OnActionExpandListener() {
							@Override
							public boolean onMenuItemActionExpand(
									MenuItem menuItem) {
								return true;
							}

							@Override
							public boolean onMenuItemActionCollapse(
									MenuItem menuItem) {
								// Collapsing the search item runs the filter with an empty string,
								// which brings back the full list after a search. With no
								// contacts there is no adapter to filter.
								if (contactsAdapter != null)
									contactsAdapter.getFilter().filter("");
								return true;
							}
						});
		searchView.setOnQueryTextListener(this);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public boolean onQueryTextChange(String constraint) {
		// Both branches run the adapter filter; the empty-string case resets the list once the
		// user clears the search box. With no contacts there is no adapter to filter.
		if (contactsAdapter == null) {
			return true;
		}
		if (constraint.length() > 0) {
			contactsAdapter.getFilter().filter(constraint);

		} else {
			contactsAdapter.getFilter().filter("");
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView itself, since filtering already
		// happens on each text change.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow closes the picker without calling setResult, the same as Cancel.
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	ListView contactsListview;
	Button okbtn, cancelbtn;

	private OnClickListener onButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				// OK with a request code other than 2014 or 2015 does nothing and leaves the
				// screen open. When contactsAdapter is null because no contacts were loaded, it
				// closes without saving.
				if (mRequestCode == 2014) {
					if (contactsAdapter != null) {
						new InsertDBOperation().execute("");
					} else {
						Multipicker_contact_list.this.finish();
					}
				} else if (mRequestCode == 2015) {
					if (contactsAdapter != null) {
						new InsertDBOperation().execute("");
					} else {
						Multipicker_contact_list.this.finish();
					}
				}
				break;
			case R.id.cancel:
				Multipicker_contact_list.this.finish();
				break;
			}
		}
	};

	/**
	 * Saves the selection on a background thread while a progress dialog that cannot be cancelled
	 * blocks the screen, then finishes the activity from onPostExecute.
	 */
	private class InsertDBOperation extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Multipicker_contact_list.this);
			pDialog.setMessage("Please wait");
			pDialog.show();
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				Contact contactobj;
				long updatedTime;
				String contactNumber;
				HashMap<String, Contact> selectedContacts = contactsAdapter
						.getSelectedContacts();
				Iterator<String> myVeryOwnIterator = selectedContacts.keySet()
						.iterator();
				// Both branches do the same work and differ only in which table they check and
				// write: 2014 goes to the mute-number table, 2015 to the auto SMS table.
				if (mRequestCode == 2014) {
					// ------------- Mute Number List --------------Start
					while (myVeryOwnIterator.hasNext()) {
						String key = myVeryOwnIterator.next();
						contactobj = selectedContacts.get(key);
						// The number is formatted before the existence check, so the check and the
						// stored value use the same form and the same number is not inserted
						// twice.
						contactNumber = Utilities
								.getformatedNumber(getApplicationContext(),
										contactobj.getNumber());
						updatedTime = Utilities.getLastUpdatedTime();

						if (!mDBManager.isNumberExistInMuteNumberTable(contactNumber)) {
							ContentValues cv = new ContentValues();
							cv.put("ContactID",
									contactobj.getID());
							cv.put("ContactName",
									contactobj.getName());
							cv.put("ContactNumber",
									contactNumber);
							cv.put("Modifieddate",
									updatedTime);
							mDBManager.InsertIntoMuteNoTable(cv);
						}
					}
					// ------------- Mute Number List --------------End

				} else if (mRequestCode == 2015) {

					// ------------- Auto SMS List --------------Start
					while (myVeryOwnIterator.hasNext()) {
						String key = myVeryOwnIterator.next();
						contactobj = selectedContacts.get(key);
						contactNumber = Utilities
								.getformatedNumber(getApplicationContext(),
										contactobj.getNumber());
						updatedTime = Utilities.getLastUpdatedTime();
						if (!mDBManager
								.isNumberExistInAutoSMSTable(contactNumber)) {
							ContentValues cv = new ContentValues();
							cv.put("ContactID",
									contactobj.getID());
							cv.put("ContactName",
									contactobj.getName());
							cv.put("ContactNumber",
									contactNumber);
							cv.put("Modifieddate",
									updatedTime);
							mDBManager.InsertIntoAutoSMSTable(cv);
						}
					}
					// ------------- Auto SMS List --------------End
				}

			} catch (Exception e) {
				Log.i("Add to contact exception", String.valueOf(e.getMessage()));
			}
			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			pDialog.dismiss();
			setResult(RESULT_OK);
			Multipicker_contact_list.this.finish();
		}
	}

	MultiPickerContactsAdapter contactsAdapter;

	/**
	 * Loads the contacts cursor in the background and builds the list adapter on the UI thread, so
	 * contactsAdapter stays null until a query returns at least one row.
	 */
	private class FetchContactsFromPhone extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		Cursor contacts = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Multipicker_contact_list.this);
			pDialog.setMessage("Please wait");
			pDialog.show();
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {

			contacts = getContacts();

			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			if (contacts != null) {
				// moveToFirst both tests for at least one row and puts the cursor on its first row
				// before the adapter receives it.
				if (contacts.moveToFirst()) {
					contactsAdapter = new MultiPickerContactsAdapter(
							Multipicker_contact_list.this, contacts);
					contactsListview.setAdapter(contactsAdapter);

				} else {
					// With zero contacts, the error text is shown and the list background is made
					// transparent, and contactsAdapter stays null.
					contacts.close();
					mErrorView.setVisibility(View.VISIBLE);
					contactsListview.setBackgroundColor(getResources()
							.getColor(android.R.color.transparent));
					mErrorView
							.setText(R.string.CONTACT_PICKER_ERROR_MESSAGE);
				}
			}
			// The dialog is dismissed on every path, including a null cursor, where neither the
			// list nor the error view is changed.
			pDialog.dismiss();
		}
	}
}
