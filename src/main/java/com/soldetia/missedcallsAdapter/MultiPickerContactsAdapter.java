/*
 * A CursorAdapter that lists phone entries from the contacts provider, each row with a checkbox,
 * and collects the checked entries in a map keyed by contact id. getView inflates or reuses a row,
 * fills it from the cursor row at that position, and sets the checkbox from the map. The checkbox
 * listener keeps the map in step with user clicks. runQueryOnBackgroundThread supplies the cursor
 * when the list is filtered: either a display-name substring match or every phone row, both sorted
 * by localized display name. getSelectedContacts hands callers the live map.
 */
package com.soldetia.missedcallsAdapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Contact;
import com.soldetia.utilities.Imageloader;

import java.util.HashMap;

public class MultiPickerContactsAdapter extends CursorAdapter implements Filterable {

	private LayoutInflater mLayoutInflater;
	public Imageloader imageLoader;
	/**
	 * Keyed by contact_id, so rows for different numbers of the same contact share one entry:
	 * checking either shows both as checked, and the stored number is from the last one checked.
	 */
	HashMap<String, Contact> contactsList = new HashMap<String, Contact>();
	Context mContext;

	public MultiPickerContactsAdapter(Context context, Cursor c) {
		super(context, c, false);

		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);

		imageLoader = new Imageloader(this.mContext);

	}
	
	public HashMap<String, Contact> getSelectedContacts() {
		// Returns the adapter's own map, so later checkbox changes keep showing up in what the
		// caller holds.
		return contactsList;
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence inputName) {

		// A provider installed with setFilterQueryProvider takes precedence over the built-in
		// queries below.
		FilterQueryProvider filter = getFilterQueryProvider();
		if (filter != null) {
			return filter.runQuery(inputName);
		}

		// An empty filter string skips the LIKE clause and returns every phone row.
		if (inputName.length() > 0) {

			ContentResolver cr1 = mContext.getContentResolver();
			Cursor cDisplayName = null;

			Uri Number = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";

			// Wrapping the text in % makes this a substring match: typing "an" builds "%an%",
			// which matches names such as "Anna" or "Dan".
			String[] selectionArgs = new String[] { "%" + inputName + "%" };
			String sort = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";

			// A null projection returns every Phone column, including contact_id, which getView
			// reads.
			cDisplayName = cr1.query(Number, null, selection, selectionArgs, sort);

			if (cDisplayName != null) {
				// Walks every row only to log the number and name; this leaves the cursor past the
				// last row, and later reads reposition it by index through getItem.
				while (cDisplayName.moveToNext()) {

					String num = cDisplayName.getString(cDisplayName
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String name = cDisplayName
							.getString(cDisplayName
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					Log.d("FILTERED Number", num);
					Log.d("FILTERED Name", name);
				}
			}

			return cDisplayName;
		} else {

			Uri Number = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			String sort = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			Cursor cNumber = mContext.getContentResolver().query(Number, null, null, null, sort);

			return cNumber;

		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MultiPickerContactsAdapter.ContactsListviewHelper ContactsListviewHolder;
		// getItem moves the adapter's cursor to this position and returns it, so every read of c
		// below comes from this row.
		Cursor c = (Cursor) getItem(position);
		
		if (convertView == null) {

			ContactsListviewHolder = new MultiPickerContactsAdapter.ContactsListviewHelper();
			convertView = mLayoutInflater.inflate(R.layout.contact_item, parent, false);

			ContactsListviewHolder.ContactName = (TextView) convertView
					.findViewById(R.id.ID_contactName);
			ContactsListviewHolder.ContactNumber = (TextView) convertView
					.findViewById(R.id.ID_contactNumber);
			ContactsListviewHolder.ContactImage = (ImageView) convertView
					.findViewById(R.id.ID_contactImage);
			ContactsListviewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.id_checkbox) ;
			// The listener is attached once per inflated row and finds its row's data through the
			// checkbox tag rather than captured variables, so it keeps working after the row is
			// recycled.
			ContactsListviewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean ischecked) {

					MultiPickerContactsAdapter.ContactsListviewHelper helpertag =(MultiPickerContactsAdapter.ContactsListviewHelper) checkbox.getTag() ;
	                 
					// Checking builds a Contact from the row's displayed name and number;
					// unchecking drops the entry if present, and an absent id is left alone.
					if(checkbox.isChecked()){
						
						Contact mycontact = new Contact() ;
						mycontact.setID(helpertag.ContactID);
						mycontact.setName(helpertag.ContactName.getText().toString());
						mycontact.setNumber(helpertag.ContactNumber.getText().toString());
						contactsList.put(helpertag.ContactID, mycontact) ;
					}else{
						if(contactsList.get(helpertag.ContactID) != null){
							contactsList.remove(helpertag.ContactID) ;
						}
					}
					
	                
				}
			});
			
			convertView.setTag(ContactsListviewHolder);
		} else {
			ContactsListviewHolder = (MultiPickerContactsAdapter.ContactsListviewHelper) convertView.getTag();
		}
		// Re-tagging on every call keeps the checkbox pointing at this row's holder, which the
		// listener reads.
		ContactsListviewHolder.checkbox.setTag(ContactsListviewHolder) ;
		
		int num = c
				.getColumnIndex(String
						.valueOf(ContactsContract.CommonDataKinds.Phone.NUMBER));
		int name = c
				.getColumnIndex(String
						.valueOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		int id = c.getColumnIndex("contact_id");

		// A focusable checkbox inside a ListView row would take focus and clicks away from the row
		// itself.
		ContactsListviewHolder.checkbox.setFocusable(false) ;
		String ID = c.getString(id);
		imageLoader.DisplayImage(ID, ContactsListviewHolder.ContactImage);

		ContactsListviewHolder.ContactName.setText(c.getString(name));
		ContactsListviewHolder.ContactNumber.setText(c.getString(num));
		// ContactID and the texts must be updated before setChecked below, because setChecked
		// fires the listener; firing it first would add or remove the previous row's contact.
		ContactsListviewHolder.ContactID = ID;

		// Restores the checkbox from the map, so a recycled row never keeps the check mark of the
		// contact it showed before; the listener call this triggers re-stores or re-removes the
		// same entry.
		if(contactsList.get(ID) == null){
			ContactsListviewHolder.checkbox.setChecked(false) ;
		}else{
			ContactsListviewHolder.checkbox.setChecked(true);
		}
		
		return convertView;
	}

	/**
	 * Per-row view holder stored as the row's tag and the checkbox's tag, so views are looked up
	 * once per inflation and the listener can reach the row's id, name and number.
	 */
	public class ContactsListviewHelper {

		TextView ContactName;
		ImageView ContactImage;
		TextView ContactNumber;
		String ContactID;
		boolean checkState =false ;
		public CheckBox checkbox ;
	}

}
