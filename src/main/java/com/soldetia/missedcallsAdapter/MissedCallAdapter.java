/*
 * Shows a flat list of missed-call rows from a cursor, with date dividers inserted between them,
 * so list positions and cursor positions differ. calculateSectionHeaders walks the cursor once and
 * records in sectionsIndexer the list position and label of each divider. swapCursor rebuilds that
 * map whenever the cursor changes, and getCount, getItemViewType, isEnabled and getItem all
 * consult it. getView builds either a divider view or a call row, reading the call row's cursor
 * columns by index, and getSectionForPosition maps a list position back to a cursor position.
 * Selection is keyed by column 0 and shown as a purple background with the call button disabled.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

import java.util.LinkedHashMap;

/**
 * Adapter class is responsible to show / refresh views based on User actions / 
 * on Data changes respectively.
 */
public class MissedCallAdapter extends CursorAdapter {

	/**
	 * These are the view type ids returned by getItemViewType. TYPE_COUNT matches the number of
	 * types, so the list reuses a recycled view only for a row of the same kind.
	 */
	private static final int	TYPE_HEADER	= 0;
	private static final int	TYPE_NORMAL	= 1;
	private static final int	TYPE_COUNT	= 2;
	boolean m24HourFormat;
	boolean mDeleteMissedCallLogs;
	SharedPreferences mSharedPrefs;
	private Context mContext;
	private Typeface mDateTextTypeface 							 =	null;
	private Typeface mCallerNameTextTypeface 					 =	null;
	private SparseBooleanArray mSelectedItemsIds;
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps each divider's list position to its details. Positions are inserted while walking the
	 * cursor forward, so the keys come out in ascending order, and getSectionForPosition relies on
	 * that order to stop early.
	 */
	private LinkedHashMap<Integer, CallLogsDividerDetails>	sectionsIndexer	= new LinkedHashMap<Integer, CallLogsDividerDetails>();

	/**
	 * Constructor of the class to initialize variables.
	 * 
	 * @param context
	 */
	public MissedCallAdapter(Context context) {
		// The adapter starts with no cursor and no auto-requery, so rows appear only after
		// swapCursor or changeCursor is called.
		super(context, null, false);
		mContext = context;
		mSharedPrefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
		mSelectedItemsIds = new SparseBooleanArray();
		mLayoutInflater = LayoutInflater.from(context);
		// Both typefaces are loaded from the same asset once here, so getView only has to apply
		// them.
		mDateTextTypeface 		 =	Typeface.createFromAsset(mContext.getAssets(), "whitneyssm_book_progkcy.otf");
		mCallerNameTextTypeface  =	Typeface.createFromAsset(mContext.getAssets(), "whitneyssm_book_progkcy.otf");
		// With no cursor yet, this leaves the divider map empty.
		calculateSectionHeaders();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Each divider takes its own list slot, so the count is cursor rows plus dividers. For
		// example, 5 calls over 2 days give 7.
		return super.getCount() + sectionsIndexer.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		return sectionsIndexer.containsKey(position) ? TYPE_HEADER
													 : TYPE_NORMAL;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Dividers cannot be clicked or selected. Because areAllItemsEnabled returns false, the
		// list asks about each position.
		return !sectionsIndexer.containsKey(position);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#areAllItemsEnabled()
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Toggle selected state.
	 * 
	 * @param key
	 */
	public void toggleSelection(int key) {
		selectView(key, !mSelectedItemsIds.get(key));
	}

	/**
	 * Select the row view. 
	 * 
	 * @param key
	 * @param value
	 */
	public void selectView(int key, boolean value) {
		if (value)
			mSelectedItemsIds.put(key, value);
		else
			mSelectedItemsIds.delete(key);
		notifyDataSetChanged();
	}

	/**
	 * @return Total selected Items;
	 */
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	/**
	 * @return Array of selected Items.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	/**
	 * Remove all selected row items. 
	 */
	public void removeSelection() {
		mSelectedItemsIds.clear();
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read on every call, so the hour format follows the preference without rebuilding the
		// adapter.
		m24HourFormat = mSharedPrefs.getBoolean("prefHourFormat", true);
		final int view = getItemViewType(position);
		MissedCallListViewHelper missedCallviewholder;
		if (view == TYPE_HEADER) {
			CallLogsDividerDetails dividerText = sectionsIndexer.get(position);
			CallLogDividerHelper dividerviewholder;
			if (convertView == null) {
				dividerviewholder = new CallLogDividerHelper();
				convertView = mLayoutInflater.inflate(R.layout.calls_log_divider, parent, false);
				dividerviewholder.tasksDividerview = (TextView) convertView.findViewById(R.id.id_missed_call_date);
				dividerviewholder.BottomDividerview = (View) convertView.findViewById(R.id.ID_bottom_missed_call_divider);
				dividerviewholder.TopDividerview = (View) convertView.findViewById(R.id.ID_gray_top_header);
				dividerviewholder.TopDividerview.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
				dividerviewholder.BottomDividerview.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
				convertView.setTag(dividerviewholder);

			} else {
				dividerviewholder = (CallLogDividerHelper) convertView.getTag();
			}
			dividerviewholder.tasksDividerview.setTypeface(mDateTextTypeface);
			dividerviewholder.tasksDividerview.setText(dividerText.dividerText);

		} else {

			// getItem has already mapped the list position to the cursor position and moved the
			// cursor there.
			Cursor c = (Cursor) getItem(position);
			if (convertView == null) {
				missedCallviewholder = new MissedCallListViewHelper();
				convertView = mLayoutInflater.inflate(R.layout.missedcall_view_item, parent, false);
				missedCallviewholder.ContactName = (TextView) convertView.findViewById(R.id.ID_dialerName);
				missedCallviewholder.ContactNumber = (TextView) convertView.findViewById(R.id.ID_dialerNumber);
				missedCallviewholder.MissedCallTime = (TextView) convertView.findViewById(R.id.ID_dialer_Time);
				missedCallviewholder.MissedCallCount = (TextView) convertView.findViewById(R.id.ID_missed_call_count);
				missedCallviewholder.ContactAwatar = (ImageView) convertView
						.findViewById(R.id.ID_userAwatarPreview);
				missedCallviewholder.CallButton = (ImageButton) convertView
						.findViewById(R.id.ID_call_button);
				convertView.setTag(missedCallviewholder);
				// The listener is attached only at inflation, because it finds its row through the
				// view hierarchy rather than through a position.
				missedCallviewholder.CallButton.setOnClickListener(clickonCallButton);

			} else {
				missedCallviewholder = (MissedCallListViewHelper) convertView.getTag();
			}

			missedCallviewholder.ContactName.setTypeface(mCallerNameTextTypeface);
			missedCallviewholder.ContactNumber.setTypeface(mCallerNameTextTypeface);
			missedCallviewholder.MissedCallCount.setTypeface(mCallerNameTextTypeface);
			missedCallviewholder.MissedCallTime.setTypeface(mCallerNameTextTypeface);
			// A focusable button inside a list row would stop the row itself from receiving item
			// clicks.
			missedCallviewholder.CallButton.setFocusable(false);
			
			// Columns are read by index: 0 id, 1 name, 2 number, 4 count, 5 time, 6 mute flag, 7
			// avatar URI. The number is shown when the name is null or blank.
			if(c.getString(1)!=null  && c.getString(1).trim().length() > 0){
				missedCallviewholder.ContactName.setText(c.getString(1));
			}else{
				missedCallviewholder.ContactName.setText(c.getString(2));
			}
			
			missedCallviewholder.Name = c.getString(1);

			if (c.getString(7) != null) {
				missedCallviewholder.ContactAwatar.setImageURI(Uri.parse(c.getString(7)));
			}

			missedCallviewholder.ContactNumber.setText(c.getString(2));
			missedCallviewholder.Number = c.getString(2);
			if (m24HourFormat) {
				missedCallviewholder.MissedCallTime
						.setText(Utilities.getDateTimeIn24HrsFormat(c.getString(5)));
			} else {
				missedCallviewholder.MissedCallTime
						.setText(Utilities.getDateTimeInAMorPMFormat(c.getString(5)));
			}
			// For example, a count of 3 shows as "3 Times".
			missedCallviewholder.MissedCallCount.setText(c.getString(4) + " Times");
			missedCallviewholder._id = c.getInt(0);
			missedCallviewholder.isMuteEnabled = c.getInt(6);
			int key = c.getInt(0);
			// Selected rows are highlighted and their call button is disabled. Both branches set
			// both the background and the button state, so recycled views are reset.
			if (mSelectedItemsIds.get(key)) {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.purple_light));
				missedCallviewholder.CallButton.setEnabled(false);
			} else {
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				missedCallviewholder.CallButton.setEnabled(true);
			}
		}
		return convertView;
	}

	/**
	 * View Holder to setup row items.
	 * 
	 */
	public class MissedCallListViewHelper {
		TextView ContactName;
		public int _id;
		public int isMuteEnabled;
		TextView ContactNumber;
		TextView MissedCallTime;
		TextView MissedCallCount;
		public String Number;
		public String Name;
		ImageButton CallButton;
		ImageView ContactAwatar;
		View callDetailsDividerViewHolder;

	}

	/**
	 * Listener for call button to initiate the call.
	 * 
	 */
	public View.OnClickListener clickonCallButton = new View.OnClickListener() {
		public void onClick(View v) {
			// The holder is read from the button's parent, so the button must stay a direct child
			// of the row root that carries the MissedCallListViewHelper tag.
			ImageButton Imgbtn = (ImageButton) v;
			View parentview = (View) Imgbtn.getParent();
			MissedCallListViewHelper cursorHelper = (MissedCallListViewHelper) parentview
					.getTag();
			// ACTION_CALL places the call directly rather than opening the dialer, and it needs
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + cursorHelper.Number));
			mContext.startActivity(intent);
		}
	};

	@Override
	public void changeCursor(Cursor cursor) {
		// Unlike swapCursor, this closes the previous cursor; the swapCursor call also rebuilds
		// the dividers.
		Cursor old	=	swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	public int getSectionForPosition(int position) {
		// Counts the dividers at positions strictly below the given one and subtracts them. With
		// dividers at 0 and 3, position 1 gives offset 1 and cursor row 0, and position 4 gives
		// offset 2 and cursor row 2. The loop stops at the first divider not below the position,
		// which depends on ascending keys.
		int offset = 0;
		for (Integer i : sectionsIndexer.keySet()) {
			if (!(position > i))
				break;
			offset++;
		}
		return position - (offset);
	}

	@Override
	public Object getItem(int position) {
		// Divider positions are passed through unchanged.
		return (getItemViewType(position) == TYPE_NORMAL) ? super.getItem(getSectionForPosition(position))
												: super.getItem(position);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor oldCursor = super.swapCursor(newCursor);

		// The old divider positions belong to the previous cursor, so they are dropped before
		// recomputing; with a null new cursor the map stays empty.
		sectionsIndexer.clear();
		calculateSectionHeaders();
		return oldCursor;
	}

	/**
	 * Builds the date divider positions from the rows of the current cursor.
	 * 
	 */
	private void calculateSectionHeaders() {
		String todayDate = Utilities.getTodayDate();
		String yesterdayDate = Utilities.getYesterdayDate();
		if (this.getCursor() != null) {
			Cursor c = this.getCursor();
			// Rewinds the cursor so the walk starts at the first row, wherever the cursor was
			// left.
			c.moveToPosition(-1);
			// index counts cursor rows and i counts dividers placed so far, so index + i is the
			// list position just before the current row. For example, dates today, today,
			// yesterday give dividers at 0 and 3, with call rows at 1, 2 and 4.
			int index = 0;
			int i = 0;
			String calendarHeader = "";
			while (c.moveToNext()) {
				long timeStamp = c.getLong(5);
				String currentDate = Utilities.getDate(timeStamp);
				CallLogsDividerDetails dividerItem = new CallLogsDividerDetails();
				// Each row's date is compared only with the previous row's date, so every change
				// of date starts a divider. Rows of one day must therefore be adjacent to get a
				// single divider per day.
				if (!currentDate.equals(calendarHeader)) {
					if (currentDate.equals(todayDate)) {
						dividerItem.dividerText = "Today";
						dividerItem.dividerColor = R.drawable.gradient_green_color;
						sectionsIndexer.put((index + i), dividerItem);
					} else if (currentDate.equals(yesterdayDate)) {
						dividerItem.dividerText = "Yesterday";
						dividerItem.dividerColor = R.drawable.gradient_green_color;
						sectionsIndexer.put((index + i), dividerItem);
					} else {
						dividerItem.dividerText = currentDate;
						dividerItem.dividerColor = R.drawable.gradient_green_color;
						sectionsIndexer.put((index + i), dividerItem);
					}
					calendarHeader = currentDate;
					i++;
				}
				index++;

			}

		}
	}

	/**
	 * The holder for the date divider row. 
	 */
	public class CallLogDividerHelper {

		TextView tasksDividerview;
		View BottomDividerview;
		View TopDividerview;

	}

	/**
	 * The details of a date divider.
	 * 
	 */
	public class CallLogsDividerDetails {
		/**
		 * Label shown by getView for the divider: "Today", "Yesterday", or the date string from
		 * Utilities.getDate.
		 */
		String	dividerText;

		@SuppressWarnings("unused")
		int		dividerColor;

	}
}
