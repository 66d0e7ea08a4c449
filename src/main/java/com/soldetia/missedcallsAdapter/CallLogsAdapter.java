/*
 * Shows call log rows in an animated expandable list. Each group is one cursor row showing name or
 * number, avatar, a date label with time, duration and a call-type icon. Each group has exactly
 * one child row with add-contact, call-back, SMS and mute buttons. Button clicks go through
 * buttonClickListener, which reads the group position stored in the button's tag, reloads that row
 * from the cursor and passes the number to the IMissedCallOptions callback set by
 * setCallLogFeaturesCallBack. Selection is kept in a SparseBooleanArray keyed by the row's _id
 * column and shown as a purple background.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.IMissedCallOptions;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Imageloader;
import com.soldetia.utilities.Utilities;

/**
 * Adapter class is responsible to show / refresh views based on User actions / 
 * on Data changes respectively.
 */
public class CallLogsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Context mContext;
	/**
	 * Holds only selected _id keys, because selectView stores true and deletes the key on false,
	 * so its size is the number of selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private LayoutInflater mLayoutInflater;
	/**
	 * Stays null until setCallLogFeaturesCallBack is called, and while it is null every button
	 * click is ignored.
	 */
	private IMissedCallOptions CallLogsFeaturesCallBack = null;
	private DatabaseManager mDBManager = null;
	public Imageloader imageLoader;
	/**
	 * Re-read from preferences at the start of every getGroupView, so a change to prefHourFormat
	 * shows on the next bind.
	 */
	boolean m24HourFormat;
	boolean mDeleteMissedCallLogs;
	SharedPreferences mSharedPrefs;
	/**
	 * Set as a side effect of getMissedCallDate and read right after it in getGroupView; it starts
	 * as black.
	 */
	int mCallDateColor;

	/**
	 * Constructor of the class to initialize variables.
	 * 
	 * @param cursor
	 * @param context
	 */
	public CallLogsAdapter(Cursor cursor, Context context) {
		super(cursor, context);
		this.mContext = context;
		this.imageLoader = new Imageloader(mContext);
		mSelectedItemsIds = new SparseBooleanArray();
		mLayoutInflater = LayoutInflater.from(context);
		mDBManager = DatabaseManager.getInstance(mContext);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mCallDateColor 	= mContext.getResources().getColor(R.color.BLACK);
	}

	/**
	 * Here we are communicating with Client UI via CallBack mechanism for updating / deleting /
	 * calling the contacts we'll assign the callback instance from the client
	 * 
	 * @param optionsCallback
	 */
	public void setCallLogFeaturesCallBack(IMissedCallOptions optionsCallback) {

		// Can be replaced or set to null at any time, since the listener checks it on every click.
		CallLogsFeaturesCallBack = optionsCallback;

	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		// The buttons are inflated and looked up only for a new view; a recycled view already
		// carries its ChildHolder in its tag.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.missedcalloptionslayout, parent, false);
			holder.addToContactsbutton = (ImageButton) convertView
					.findViewById(R.id.id_alert_dlg_add_contacts_button);
			holder.callbackbutton = (ImageButton) convertView
					.findViewById(R.id.id_alert_dlg_callback_button);
			holder.smsbutton = (ImageButton) convertView
					.findViewById(R.id.id_alert_dlg_sms_button);
			holder.mutebutton = (ImageButton) convertView
					.findViewById(R.id.id_alert_dlg_Mute_button);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Tags and listeners are set on every bind, not only on inflation, because a recycled
		// child may have belonged to another group and the listener finds the group through the
		// tag.
		holder.addToContactsbutton.setTag(groupPosition);
		holder.callbackbutton.setTag(groupPosition);
		holder.smsbutton.setTag(groupPosition);
		holder.mutebutton.setTag(groupPosition);
		holder.addToContactsbutton.setOnClickListener(buttonClickListener);
		holder.callbackbutton.setOnClickListener(buttonClickListener);
		holder.smsbutton.setOnClickListener(buttonClickListener);
		holder.mutebutton.setOnClickListener(buttonClickListener);

		// The mute icon follows the database, not earlier clicks: a number in the mute table gets
		// the mute icon, and any other number gets the unmute icon.
		Cursor c = getGroup(groupPosition);
		String number = c.getString(c.getColumnIndex("number"));
		if (!mDBManager.isNumberExistInMuteNumberTable(number)) {
			holder.mutebutton
					.setImageResource(R.drawable.ic_action_unmute_green_tab);
		} else {
			holder.mutebutton
					.setImageResource(R.drawable.ic_action_mute_green_tab);
		}

		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Every group expands to a single options row, whatever its position.
		return 1;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		m24HourFormat = mSharedPrefs.getBoolean("prefHourFormat", true);
		Cursor c = getGroup(position);
		CallLogListViewHelper CallLogsViewholder;
		if (convertView == null) {
			CallLogsViewholder = new CallLogListViewHelper();
			convertView = mLayoutInflater.inflate(
					R.layout.call_logs_item_layout, parent, false);
			CallLogsViewholder.ContactName = (TextView) convertView
					.findViewById(R.id.ID_dialerName);
			CallLogsViewholder.ContactNumber = (TextView) convertView
					.findViewById(R.id.ID_dialerNumber);
			CallLogsViewholder.LastCallTime = (TextView) convertView
					.findViewById(R.id.ID_dialer_Time);
			CallLogsViewholder.Duration = (TextView) convertView
					.findViewById(R.id.ID_missed_call_duration);

			CallLogsViewholder.ContactAwatar = (ImageView) convertView
					.findViewById(R.id.ID_userAwatarPreview);

			CallLogsViewholder.callType = (ImageView) convertView
					.findViewById(R.id.ID_Call_Type_Image);
			convertView.setTag(CallLogsViewholder);

		} else {
			CallLogsViewholder = (CallLogListViewHelper) convertView.getTag();
		}
		
		// The number is shown in place of the name when the name column is null or only
		// whitespace.
		String contactName  = c.getString(c.getColumnIndex("name")) ;
		String contactNumber = c.getString(c.getColumnIndex("number"));
		if(contactName!=null && contactName.trim().length() > 0){
			CallLogsViewholder.ContactName.setText(contactName);
		}else{
			CallLogsViewholder.ContactName.setText(contactNumber);
		}
		
		
		CallLogsViewholder.ContactNumber.setText(contactNumber);

		CallLogsViewholder.Name = contactName;
		// The second element of the lookup result is handed to the image loader as the avatar
		// source.
		String[] contactDetails = Utilities.getContactNameforNumber(
				contactNumber, mContext);
		imageLoader.DisplayImage(contactDetails[1],
				CallLogsViewholder.ContactAwatar);

		// The date column is read once as a long for the day label and once as a string for the
		// time text. For example, a call today shows "Today", two spaces, then the formatted time.
		long timeStamp = c.getLong(c.getColumnIndex("date"));
		// This must run before setTextColor below, because it sets mCallDateColor: red for today,
		// green for yesterday, black otherwise.
		String missedCallDate = getMissedCallDate(timeStamp);
		String timeInMiliseconds = c.getString(c.getColumnIndex("date"));
		long duration = c.getLong(c.getColumnIndex("duration"));

		String strDuration = Utilities.getCallDuration(duration);
		if (m24HourFormat) {
			CallLogsViewholder.LastCallTime.setText(missedCallDate + "  "
					+ Utilities.getDateTimeIn24HrsFormat(timeInMiliseconds));
		} else {
			CallLogsViewholder.LastCallTime.setText(missedCallDate + "  "
					+ Utilities.getDateTimeInAMorPMFormat(timeInMiliseconds));
		}
		CallLogsViewholder.Duration.setText(strDuration);

		CallLogsViewholder.LastCallTime.setTextColor(mCallDateColor);
		// The selection key is the _id, not the list position, so a selection stays with its row
		// if the cursor order changes.
		int key = c.getInt(c.getColumnIndex("_id"));
		CallLogsViewholder._id = key;

		// Call types other than missed, outgoing or incoming show no icon, so a recycled row
		// does not keep the previous one.
		if (c.getInt(c.getColumnIndex("type")) == CallLog.Calls.MISSED_TYPE) {
			CallLogsViewholder.callType
					.setImageResource(R.drawable.ic_missed);
		} else if (c.getInt(c.getColumnIndex("type")) == CallLog.Calls.OUTGOING_TYPE) {
			CallLogsViewholder.callType
					.setImageResource(R.drawable.ic_outgoing);
		} else if (c.getInt(c.getColumnIndex("type")) == CallLog.Calls.INCOMING_TYPE) {
			CallLogsViewholder.callType
					.setImageResource(R.drawable.ic_incoming);
		} else {
			CallLogsViewholder.callType.setImageDrawable(null);
		}

		// Both branches set a background, so a recycled view does not keep a previous row's
		// highlight.
		if (mSelectedItemsIds.get(key)) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.purple_light));
		} else {
			convertView.setBackgroundResource(android.R.drawable.list_selector_background);
		}

		return convertView;
	}

	/**
	 * Toggle selected state.
	 * 
	 * @param key
	 */
	public void toggleSelection(int key) {
		// A key that is not present reads as false, so the first toggle selects the row.
		selectView(key, !mSelectedItemsIds.get(key));
	}

	/**
	 * Select the row view. 
	 * 
	 * @param key
	 * @param value
	 */
	public void selectView(int key, boolean value) {
		// False entries are deleted rather than stored, which keeps the array size equal to the
		// selected count; notifyDataSetChanged then redraws the row backgrounds.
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
		// Returns the adapter's own array, so later selection changes show through the returned
		// object.
		return mSelectedItemsIds;
	}

	/**
	 * Remove all selected row items. 
	 */
	public void removeSelection() {
		mSelectedItemsIds.clear();
		notifyDataSetChanged();
	}

	/**
	 * The common holder for the action buttons which are displayed when user
	 * clicks on the expandview.
	 * 
	 */
	private static class ChildHolder {
		ImageButton addToContactsbutton;
		ImageButton callbackbutton;
		ImageButton smsbutton;
		ImageButton mutebutton;
	}

	/**
	 * View Holder to setup row items.
	 * 
	 */
	public class CallLogListViewHelper {

		public TextView ContactName;
		public int _id;
		public int isMuteEnabled;
		TextView ContactNumber;
		TextView LastCallTime;
		TextView Duration;
		public String Number;
		public String Name;
		ImageView ContactAwatar;
		ImageView callType;

	}

	/**
	 * Get Call log Date.
	 * 
	 * @param timeStamp
	 * @return Call date.
	 */
	private String getMissedCallDate(long timeStamp) {
		// The labels come from comparing date strings, so getDate, getTodayDate and
		// getYesterdayDate must produce the same format for "Today" and "Yesterday" to ever match.
		String formatedDate = "";
		String currentDate = Utilities.getDate(timeStamp);
		String todayDate = Utilities.getTodayDate();
		String yesterdayDate = Utilities.getYesterdayDate();
		if (currentDate.equals(todayDate)) {
			formatedDate = "Today";
			mCallDateColor = mContext.getResources().getColor(R.color.RED);
		} else if (currentDate.equals(yesterdayDate)) {
			formatedDate = "Yesterday";
			mCallDateColor = mContext.getResources().getColor(R.color.GREEN);
		} else {
			formatedDate = currentDate;
			mCallDateColor = mContext.getResources().getColor(R.color.BLACK);
		}

		return formatedDate;
	}

	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the group position set in getRealChildView, and getGroup turns it back
			// into that row's cursor.
			int pos = (Integer) v.getTag();
			Cursor c = getGroup(pos);
			switch (v.getId()) {
			case R.id.id_alert_dlg_add_contacts_button:
				if (CallLogsFeaturesCallBack != null) {
					CallLogsFeaturesCallBack
							.AddorEditContacts(c.getString(c
									.getColumnIndex("number")));
				}
				break;

			case R.id.id_alert_dlg_callback_button:
				if (CallLogsFeaturesCallBack != null) {
					CallLogsFeaturesCallBack
							.CallContact(c.getString(c
									.getColumnIndex("number")));
				}
				break;

			case R.id.id_alert_dlg_sms_button:
				if (CallLogsFeaturesCallBack != null) {
					CallLogsFeaturesCallBack.sendSMS(c.getString(c
							.getColumnIndex("number")));
				}
				break;

			case R.id.id_alert_dlg_Mute_button:
				if (CallLogsFeaturesCallBack != null) {
					// The mute toggle checks the mute table first. A number not yet in it goes to
					// EnableMuteforNumber together with the time from getLastUpdatedTime;
					// otherwise it goes to disableMuteforNumber. The icon is changed here directly
					// because the list is not refreshed, and the next getRealChildView reads the
					// table again.
					ImageButton ib = (ImageButton) v;

					long updatedTime = Utilities.getLastUpdatedTime();
					String number = c.getString(c.getColumnIndex("number"));
					String[] contactDetails = Utilities
							.getContactNameforNumber(number, mContext);
					if (!mDBManager
							.isNumberExistInMuteNumberTable(number)) {
						CallLogsFeaturesCallBack.EnableMuteforNumber(
								number, c.getString(c.getColumnIndex("name")),
								-1,
								Long.valueOf(contactDetails[1]), updatedTime);
						ib.setImageResource(R.drawable.ic_action_mute_green_tab);
					}
					else {
						CallLogsFeaturesCallBack.disableMuteforNumber(
								number, c.getString(c.getColumnIndex("name")),
								-1, Long.valueOf(contactDetails[1]));
						ib.setImageResource(R.drawable.ic_action_unmute_green_tab);
					}
				}

				break;

			default:
				break;
			}
		}
	};
}
