/*
 * A CursorAdapter over the app's muted-number table from DatabaseManager. getView shows each row's
 * stored name, or the number when the name is blank, plus the number and an avatar loaded by
 * Imageloader. A SparseBooleanArray holds the selected rows, and rows whose first-column value is
 * a key in it are drawn highlighted. selectView, toggleSelection and removeSelection change that
 * set and redraw the list. runQueryOnBackgroundThread supplies the cursor for filtering by contact
 * name.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.UnMuteNumberCallback;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Imageloader;

import java.io.InputStream;

public class MuteNumbersAdapter extends CursorAdapter implements Filterable {

	private android.view.LayoutInflater mLayoutInflater;

	public Imageloader imageLoader;
	/**
	 * Holds only true entries, so size() equals the number of selected keys.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private UnMuteNumberCallback mUnmuteNoCallback;

	public class MuteNumbersListViewHelper {

		TextView ContactName;
		ImageView ContactAwatar;
		TextView ContactNumber;
		public int isMuteEnabled;
		public int _id;
		public String Name, Number;

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence inputName) {
		// A provider installed with setFilterQueryProvider takes precedence over the
		// DatabaseManager queries.
		FilterQueryProvider filter = getFilterQueryProvider();
		if (filter != null) {
			return filter.runQuery(inputName);
		}

		// Non-empty text narrows the list by contact name; empty text returns every muted number.
		if (inputName.length() > 0) {

			Log.i("MUTE NUMBER ADAPTER", inputName.toString());
			Cursor c = DatabaseManager.getInstance(mContext)
					.getAllMuteNumbersBasedOnContactName(inputName.toString());

			return c;

		} else {

			return DatabaseManager.getInstance(mContext).getAllMuteNumbers();

		}
	}

	public MuteNumbersAdapter(Context context) {
		// Starts with no cursor, so no rows show until one is supplied by changeCursor, swapCursor
		// or a filter run.
		super(context, null, false);
		mLayoutInflater = android.view.LayoutInflater.from(context);
		this.mContext = context;

		imageLoader = new Imageloader(this.mContext);

		mSelectedItemsIds = new SparseBooleanArray();
	}

	@Override
	public boolean areAllItemsEnabled() {

		// Returning false makes ListView ask isEnabled for each position instead of assuming every
		// row is enabled.
		return false;
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem moves the cursor to this position, so the reads below come from this row.
		Cursor c = (Cursor) getItem(position);

		MuteNumbersAdapter.MuteNumbersListViewHelper muteNumbersviewholder;
		if (convertView == null) {

			muteNumbersviewholder = new MuteNumbersAdapter.MuteNumbersListViewHelper();
			convertView = mLayoutInflater.inflate(R.layout.mute_numbers_view_item,
					parent, false);
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.WHITE));
			muteNumbersviewholder.ContactName = (TextView) convertView
					.findViewById(R.id.ID_dialerName);
			muteNumbersviewholder.ContactNumber = (TextView) convertView
					.findViewById(R.id.ID_dialerNumber);

			muteNumbersviewholder.ContactAwatar = (ImageView) convertView
					.findViewById(R.id.ID_MuteuserAwatarPreview);

			convertView.setTag(muteNumbersviewholder);

		} else {

			muteNumbersviewholder = (MuteNumbersAdapter.MuteNumbersListViewHelper) convertView
					.getTag();

		}

		String name = c.getString(c.getColumnIndex("ContactName"));
		String number = c.getString(c.getColumnIndex("ContactNumber"));

		muteNumbersviewholder.ContactName.setTextColor(mContext.getResources()
				.getColor(R.color.GREEN_TAB_INDICATOR));

		// A null or whitespace-only name falls back to the number, for example a name of "  "
		// shows the number in both text views.
		if (name == null || name.trim().length() <= 0) {

			muteNumbersviewholder.ContactName.setText(number);
			muteNumbersviewholder.Name = number;

		} else {
			muteNumbersviewholder.ContactName.setText(name);
			muteNumbersviewholder.Name = name;

		}

		muteNumbersviewholder.ContactNumber.setText(number);
		muteNumbersviewholder.Number = number;

		// Column 0 is read by index, so the query must put the row id first.
		muteNumbersviewholder._id = c.getInt(0);

		String id = c.getString(c.getColumnIndex("ContactID"));
		imageLoader.DisplayImage(id, muteNumbersviewholder.ContactAwatar);

		int position_id = c.getInt(0);

		// Highlighting looks up the row's first-column value, so keys passed to selectView must be
		// that value for a row to show as selected.
		if (mSelectedItemsIds.get(position_id)) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.purple_light));
		} else {
			convertView.setBackgroundResource(android.R.drawable.list_selector_background);
		}
		return convertView;
	}

	public void toggleSelection(int position) {
		// A key not yet present reads false, so the first toggle selects it and the second removes
		// it.
		selectView(position, !mSelectedItemsIds.get(position));

	}

	public void selectView(int position, boolean value) {

		if (value) {
			mSelectedItemsIds.put(position, value);
		} else {
			// Deleting instead of storing false keeps getSelectedCount equal to the number of
			// selected rows.
			mSelectedItemsIds.delete(position);
		}
		// Redraws the visible rows so their highlight matches the new selection.
		notifyDataSetChanged();

	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		// Returns the live array, so clearing or changing the selection later also changes what
		// the caller holds.
		return mSelectedItemsIds;
	}

	public void removeSelection() {
		mSelectedItemsIds.clear();
		notifyDataSetChanged();
	}

	/**
	 * Reads the contact's photo stream from the contacts provider and shows the ic_launcher
	 * drawable when the provider returns no stream.
	 */
	private void setBitmapForContact(Uri mContactUri, int resourceId,
			ImageView avatarImage) {
		InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
				mContext.getContentResolver(), mContactUri);

		if (photoInputStream == null) {

			avatarImage.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_launcher));
		} else {
			avatarImage.setImageBitmap(BitmapFactory
					.decodeStream(photoInputStream));
		}
	}
}
