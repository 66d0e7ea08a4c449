package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.IMissedCallOptions;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Imageloader;
import com.soldetia.utilities.Utilities;

/**
 * This adapter used to show the missed calls logs in Expandalbe List View so as to show 
 * the additional options
 */
public class MissedCallLogsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements Filterable {
	/**
	 * Class to hold the views for missed calls item
	 *
	 */
	public class MissedCallListViewHelper {
		public String Number, Name;
		public TextView ContactName;
		TextView ContactNumber, MissedCallTime, MissedCallCount;
		public int _id;
		public int isMuteEnabled;
		ImageView ContactAwatar;

	}

	/**
	 *  class used to hold the additional buttons for expandable list view
	 *
	 */
	private static class ChildHolder {
		ImageButton addToContactsbutton, callbackbutton, smsbutton, mutebutton;

	}
   /*Whether missed call date timings are shown in 24 hours format*/
	boolean m24HourFormat;
	boolean mDeleteMissedCallLogs;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private IMissedCallOptions mMissedCallFeaturesCallBack = null;
	private SparseBooleanArray mSelectedItemsIds;
	SharedPreferences mSharedPrefs;
	public Imageloader imageLoader;

	
	/*onclicklistener for buttons*/
	 public View.OnClickListener buttonClickListener = new View.OnClickListener() 
		{
			
			// The tag is the group position set in getRealChildView, so every button must be
			// tagged before this listener fires or the Integer cast fails.
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				Cursor c = getGroup(pos);
				
				switch (v.getId()) {
				case R.id.id_alert_dlg_add_contacts_button:
					if(mMissedCallFeaturesCallBack != null){
						mMissedCallFeaturesCallBack.AddorEditContacts(c.getString(c.getColumnIndex("ContactNumber")));
					}
					break;
				case R.id.id_alert_dlg_callback_button:
					if(mMissedCallFeaturesCallBack != null){
						mMissedCallFeaturesCallBack.CallContact(c.getString(c.getColumnIndex("ContactNumber")));
						
					}

					break;
				case R.id.id_alert_dlg_sms_button:
					if(mMissedCallFeaturesCallBack != null){
						mMissedCallFeaturesCallBack.sendSMS(c.getString(c.getColumnIndex("ContactNumber")));
					}

					break;

				// The mute button toggles on the cursor's current isCallMuteEnabled value: 0
				// enables mute, any other value disables it. Only the icon is changed here; the
				// cursor is not requeried, so a second tap before a refresh sends the same request
				// again.
				case R.id.id_alert_dlg_Mute_button:
					if(mMissedCallFeaturesCallBack != null){
						ImageButton ib = (ImageButton)v;
						// The timestamp is passed only when enabling mute.
						long updatedTime = Utilities.getLastUpdatedTime();
						int isMuteEnabledforNumber = c.getInt(c.getColumnIndex("isCallMuteEnabled"));
						if(isMuteEnabledforNumber == 0 ){
						mMissedCallFeaturesCallBack.EnableMuteforNumber(c.getString(c.getColumnIndex("ContactNumber")) , 
								c.getString(c.getColumnIndex("ContactName")), c.getInt(c.getColumnIndex("_id")), 
								c.getLong(c.getColumnIndex("ContactID")),updatedTime);
						ib.setImageResource(R.drawable.ic_action_mute_green_tab);
						}else{
							mMissedCallFeaturesCallBack.disableMuteforNumber(c.getString(c.getColumnIndex("ContactNumber")) , 
									c.getString(c.getColumnIndex("ContactName")), c.getInt(c.getColumnIndex("_id")), 
									c.getLong(c.getColumnIndex("ContactID")));
							ib.setImageResource(R.drawable.ic_action_unmute_green_tab);
						}
					}
					
					break;
				}
				
			}
		}; 
		
		/**
		 * This Constructor used to initialize all the necessary members
		 * @param cursor - list of items to be displayed 
		 * @param context - context
		 */
	public MissedCallLogsAdapter(Cursor cursor, Context context) {
		super(cursor, context);
		mContext = context;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSelectedItemsIds = new SparseBooleanArray();
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new Imageloader(mContext);
	}

	
	
	/**
	 * This method used to set the callback listener
	 * @param callback - reference to the callback listener
	 */
	public void setMissedCallFeaturesCallBack(IMissedCallOptions callback) {
		mMissedCallFeaturesCallBack = callback;

	}

	/**
	 * This method queries the missed call database and retrieves the missed calls 
	 * which matches with the given input
	 * @param constraint - input string to be searched from the database
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		FilterQueryProvider filter = getFilterQueryProvider();
		if (filter != null) {
			cursor = filter.runQuery(constraint);
		} else if(constraint.length() > 0){
			Log.i("MISSED CALL ADAPTER",constraint.toString());
			cursor = DatabaseManager.getInstance(mContext)
					.getMissedCallsBasedOnContactName(constraint.toString());
		}else{
			cursor = DatabaseManager.getInstance(mContext).getAllMissedCalls();
		}
		return cursor;
	}

	/**
	 * Every missed call row expands into exactly one child, the row of action buttons.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public void setGroupCursor(Cursor coursor) {
		super.setGroupCursor(coursor);
	}
	
	/**
	 * This method used to get the date extracted from the timestamp
	 * @param timeStamp - timestamp in milliseconds
	 * @return date - returns "Today", "Yesterday" or the date string
	 */
	private String getMissedCallDate(long timeStamp){
		
		String currentDate = Utilities.getDate(timeStamp);
		String todayDate = Utilities.getTodayDate();
		String yesterdayDate = Utilities.getYesterdayDate();
		String missedCallDate = null;
	    
		// Calls from today or yesterday are labelled with a word; older ones show the formatted
		// date.
		if (currentDate.equals(todayDate)) {
			missedCallDate = "Today";
		} else if (currentDate.equals(yesterdayDate)) {
			missedCallDate = "Yesterday";
		}else{
			missedCallDate = currentDate;
		}
		return missedCallDate;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View view, ViewGroup parent) {
		// Read on every row so a changed preference takes effect without rebuilding the adapter;
		// defaults to 24-hour.
		m24HourFormat = mSharedPrefs.getBoolean("prefHourFormat", true);

		MissedCallListViewHelper missedCallviewholder;
		Cursor c = getGroup(position);

		if (view == null) {
			missedCallviewholder = new MissedCallListViewHelper();
			view = mLayoutInflater.inflate(R.layout.missedcall_view_item, parent,false);
			missedCallviewholder.ContactName = (TextView) view.findViewById(R.id.ID_dialerName);
			missedCallviewholder.ContactNumber = (TextView) view.findViewById(R.id.ID_dialerNumber);
			missedCallviewholder.MissedCallTime = (TextView) view.findViewById(R.id.ID_dialer_Time);
			missedCallviewholder.MissedCallCount = (TextView) view.findViewById(R.id.ID_missed_call_count);
			missedCallviewholder.ContactAwatar = (ImageView)view.findViewById(R.id.ID_userAwatarPreview);
			view.setTag(missedCallviewholder);
		} else {
			missedCallviewholder = (MissedCallListViewHelper) view.getTag();
		}

		String contactName = c.getString(c.getColumnIndex("ContactName"));
		String contactNumber = c.getString(c.getColumnIndex("ContactNumber"));
		
		// Falls back to the number when the name is null, empty or only whitespace.
		if(contactName != null && contactName.trim().length() > 0)
		missedCallviewholder.ContactName.setText(contactName);
		else
		missedCallviewholder.ContactName.setText(contactNumber);	
		missedCallviewholder.Name = contactName;
		String _ContactID = c.getString(c.getColumnIndex("ContactID"));
	 		imageLoader.DisplayImage(_ContactID,missedCallviewholder.ContactAwatar);
		 
		missedCallviewholder.ContactNumber.setText(contactNumber);
		missedCallviewholder.Number = contactNumber;

		long timeStamp = c.getLong(c.getColumnIndex("MissedCallTime"));
		String missedCallDate = getMissedCallDate(timeStamp);

		// These checks depend on getMissedCallDate returning exactly "Today" or "Yesterday";
		// changing those strings changes the colouring. Older calls get the layout's black time.
		if (missedCallDate.trim().equals("Today")) {
			missedCallviewholder.ContactName.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
			missedCallviewholder.MissedCallTime.setTextColor(mContext.getResources().getColor(R.color.RED));
		} else if (missedCallDate.trim().equals("Yesterday")) {
			missedCallviewholder.ContactName.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
			missedCallviewholder.MissedCallTime.setTextColor(mContext.getResources().getColor(R.color.GREEN));
		}else{
			missedCallviewholder.ContactName.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
			missedCallviewholder.MissedCallTime.setTextColor(mContext.getResources().getColor(R.color.BLACK));
		}

		
		String timeInMiliseconds = c.getString(c.getColumnIndex("MissedCallTime"));
		if (m24HourFormat == true) {
			missedCallviewholder.MissedCallTime.setText(missedCallDate + "  "+ Utilities.getDateTimeIn24HrsFormat(timeInMiliseconds));
		} else{
			missedCallviewholder.MissedCallTime.setText(missedCallDate + "  "+ Utilities.getDateTimeInAMorPMFormat(timeInMiliseconds));
		}
			
            // Columns 0, 4 and 6 are read by position, so the query's column order must keep _id,
            // the call count and the mute flag there. The count must parse as an integer: "1"
            // gives "1 Time", "3" gives "3 Times".
            String count = c.getString(4);
         
			if(Integer.parseInt(count) > 1){
				missedCallviewholder.MissedCallCount.setText(count + " Times");
			}else{
				missedCallviewholder.MissedCallCount.setText(count + " Time");
			}

		missedCallviewholder._id = c.getInt(0);
		missedCallviewholder.isMuteEnabled = c.getInt(6);

		// Selection is looked up by the row's _id, while toggleSelection and selectView store
		// whatever key the caller passes, so callers must pass the _id for highlighting to match.
		final int key = c.getInt(0);

		/**
		 * Capture total checked items before call getView() and reset the state from recycle view;
		 * items before and after the current checked item will be populated with the same state so we have to reset it 
		 */
		if (mSelectedItemsIds.get(key)) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.purple_light));
		} else {
			// Each recycled view is reset here so a selected highlight does not carry over to
			// other rows.
			view.setBackgroundResource(android.R.drawable.list_selector_background);
		}

		return view;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		 ChildHolder holder ;

		if (convertView == null) {
			// there is nothing to recycle so this view will be the base version
			holder = new ChildHolder();
			convertView = mLayoutInflater.inflate(R.layout.missedcalloptionslayout, parent,false);

			// find the individual inputs within the custom layout and and store
			// them
			// in our ViewHolder
			holder.addToContactsbutton = (ImageButton) convertView.findViewById(R.id.id_alert_dlg_add_contacts_button);
			holder.callbackbutton = (ImageButton) convertView.findViewById(R.id.id_alert_dlg_callback_button);
			holder.smsbutton = (ImageButton) convertView.findViewById(R.id.id_alert_dlg_sms_button);
			holder.mutebutton = (ImageButton)convertView.findViewById(R.id.id_alert_dlg_Mute_button);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		
		// Tags and listeners are set on every call, not only on inflation, because a recycled
		// child view may now belong to another group.
		holder.addToContactsbutton.setTag(Integer.valueOf(groupPosition));
		holder.callbackbutton.setTag(Integer.valueOf(groupPosition));
		holder.smsbutton.setTag(Integer.valueOf(groupPosition));
		holder.mutebutton.setTag(Integer.valueOf(groupPosition));
		
		holder.addToContactsbutton.setOnClickListener(buttonClickListener);
		holder.callbackbutton.setOnClickListener(buttonClickListener);
		holder.smsbutton.setOnClickListener(buttonClickListener);
		holder.mutebutton.setOnClickListener(buttonClickListener);
		
		Cursor c = getGroup(groupPosition);
		int isMuteEnabledforNumber = c.getInt(c.getColumnIndex("isCallMuteEnabled"));
		
		// 0 means not muted and shows the unmute icon; the click handler swaps the icon in step
		// with this mapping.
		if(isMuteEnabledforNumber == 0 ){
			holder.mutebutton.setImageResource(R.drawable.ic_action_unmute_green_tab);
		}else{
			holder.mutebutton.setImageResource(R.drawable.ic_action_mute_green_tab);
		}
		return convertView;
	}

	/** Toggle the selection of the item will inverts the checkbox selection */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/** Mark the item selected or not selected  according to @param value flag*/
	public void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);

		notifyDataSetChanged();
	}

	/**
	 * 
	 * @return - returns the total number of selected items
	 */
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	/**
	 * 
	 * @return - returns the list of selected items
	 */
	public SparseBooleanArray getSelectedIds() {
		// The live array is returned, so later selection changes show through it.
		return mSelectedItemsIds;
	}

	/**
	 * it deletes all the items from "mSelectedItemsIds" and notifies the adapter for data set has been changed
	 */
	public void removeSelection() {
		mSelectedItemsIds.clear();
		notifyDataSetChanged();
	}

	
	
}
