/*
 * A CursorAdapter for the missed-call alert list. Each row shows the caller's name or number, the
 * number, a date label with the time, an avatar, and a call button. The button hands the row's
 * number to an UnMuteNumberCallback set through setUnmuteNumberCallback. The time format follows
 * the prefHourFormat preference, read each time a row is drawn. swapCursor closes the cursor it
 * replaces.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.interfaces.UnMuteNumberCallback;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Imageloader;
import com.soldetia.utilities.Utilities;

import java.io.InputStream;

public class PopupListAdapter extends CursorAdapter {

	private android.view.LayoutInflater mLayoutInflater;

	public Imageloader imageLoader;
	SharedPreferences mSharedPrefs;
	/**
	 * Refreshed from preferences in every getView call, so a changed setting shows on the next
	 * redraw without a new adapter.
	 */
	boolean m24HourFormat;

	private UnMuteNumberCallback mUnmuteNoCallback;

	public class PopupListViewHelper {

		ImageButton CallButton;
		TextView ContactName;
		ImageView ContactAwatar;
		TextView CallTime;
		TextView ContactNumber;
		public int _id;
		public String Name, Number;

	}

	public PopupListAdapter(Context context) {

		super(context, null, false);
		mLayoutInflater = android.view.LayoutInflater.from(context);
		this.mContext = context;

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		imageLoader = new Imageloader(this.mContext);

	}

	/**
	 * Turns a call timestamp into "Today", "Yesterday" or the date string from Utilities.getDate;
	 * a match requires the three Utilities strings to have the same form, so a call made two days
	 * ago keeps its formatted date.
	 */
	private String getMissedCallDate(long time) {
		String missedCallDate = Utilities.getDate(time);
		String today = Utilities.getTodayDate();
		String yesterday = Utilities.getYesterdayDate();
		if (missedCallDate.equals(today)) {
			missedCallDate = "Today";
		} else if (missedCallDate.equals(yesterday)) {
			missedCallDate = "Yesterday";
		}
		return missedCallDate;
	}

	/**
	 * Must be set before any call button is tapped, since the click listener calls this callback
	 * without a null check.
	 */
	public void setUnmuteNumberCallback(UnMuteNumberCallback cb) {
		mUnmuteNoCallback = cb;
	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;

	}

	/**
	 * One listener is shared by every row; it reaches the row's holder through the button's parent
	 * view, so the button must be a direct child of the view whose tag is the holder.
	 */
	public View.OnClickListener QuickCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton callbtn = (ImageButton) v;
			View parentview = (View) callbtn.getParent();
			PopupListViewHelper cursorHelper = (PopupListViewHelper) parentview
					.getTag();
			String number = cursorHelper.Number;
			// Uses the holder's Number, which getView rewrites on every bind, so a recycled row
			// reports the number it currently shows.
			mUnmuteNoCallback.UnMuteNumber(number);

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem moves the cursor to this position, so the reads below come from this row.
		Cursor c = (Cursor) getItem(position);
		// Defaults to true, so the 24-hour format is used until the preference is saved as false.
		m24HourFormat = mSharedPrefs.getBoolean("prefHourFormat", true);

		PopupListAdapter.PopupListViewHelper PopUpListholder;
		if (convertView == null) {

			PopUpListholder = new PopupListAdapter.PopupListViewHelper();
			convertView = mLayoutInflater.inflate(R.layout.missedcallalert_list_item,
					parent, false);
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.WHITE));

			PopUpListholder.ContactName = (TextView) convertView
					.findViewById(R.id.ID_dialerName);
			PopUpListholder.ContactNumber = (TextView) convertView
					.findViewById(R.id.ID_dialerNumber);

			PopUpListholder.CallButton = (ImageButton) convertView
					.findViewById(R.id.ID_call_button);
			PopUpListholder.ContactAwatar = (ImageView) convertView
					.findViewById(R.id.ID_userAwatarPreview);
			PopUpListholder.CallTime = (TextView) convertView
					.findViewById(R.id.ID_dialer_Time);
			convertView.setTag(PopUpListholder);
			// The listener is attached only when the row is inflated; recycled rows keep it and
			// rely on the tag for current data.
			PopUpListholder.CallButton.setOnClickListener(QuickCallListener);

		} else {

			PopUpListholder = (PopupListAdapter.PopupListViewHelper) convertView
					.getTag();
		}

		String name = c.getString(c.getColumnIndex("ContactName"));
		String number = c.getString(c.getColumnIndex("ContactNumber"));

		PopUpListholder.ContactName.setTextColor(mContext.getResources()
				.getColor(R.color.GREEN_TAB_INDICATOR));

		// A null or whitespace-only name falls back to the number for the name text.
		if (name == null || name.trim().length() <= 0) {

			PopUpListholder.ContactName.setText(number);
			PopUpListholder.Name = number;

		} else {
			PopUpListholder.ContactName.setText(name);
			PopUpListholder.Name = name;

		}

		PopUpListholder.ContactNumber.setText(number);
		PopUpListholder.Number = number;

		// The same MissedCallTime column is read as a long here to build the date label and again
		// as a string below to format the time.
		long time = c.getLong(c.getColumnIndex("MissedCallTime"));
		String missedCallDate = getMissedCallDate(time);

		// With the preference on, the text is the date label, two spaces, then the 24-hour time;
		// otherwise the AM/PM form follows the same label.
		if (m24HourFormat) {
			PopUpListholder.CallTime
					.setText(missedCallDate
							+ "  "
							+ Utilities.getDateTimeIn24HrsFormat(c.getString(c
									.getColumnIndex("MissedCallTime"))));
		} else {
			PopUpListholder.CallTime
					.setText(missedCallDate
							+ "  "
							+ Utilities.getDateTimeInAMorPMFormat(c.getString(c
									.getColumnIndex("MissedCallTime"))));
		}

		String id = c.getString(c.getColumnIndex("ContactID"));
		imageLoader.DisplayImage(id, PopUpListholder.ContactAwatar);

		convertView.setBackgroundResource(android.R.drawable.list_selector_background);

		return convertView;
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

	@Override
	public Cursor swapCursor(Cursor arg0) {
		// The base class returns the replaced cursor, or null when the same cursor is passed
		// again, so the cursor now in use is never closed here.
		Cursor cursor = super.swapCursor(arg0);
		if (cursor != null) {
			cursor.close();
		}
		// Callers get back the old cursor already closed and must not read from it.
		return cursor;
	}

}
