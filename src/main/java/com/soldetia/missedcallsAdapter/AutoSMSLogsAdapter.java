/*
 * Binds rows of the auto-SMS table to an expandable list. Each group row shows a contact's name
 * (or its number when the name is blank), number, message and photo, and its one child is a bar of
 * three buttons. A button click reads the group's cursor row and passes its fields to the
 * AutoSMSInterface callback set through setAutoSMSMethodsCallBack; with no callback set, the click
 * does nothing. Selection is kept by the row's _id rather than its position, so a selected row
 * stays marked when a filtered cursor reorders the list.
 */
package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.database.Cursor;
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
import com.soldetia.interfaces.AutoSMSInterface;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Imageloader;
import com.soldetia.utilities.Utilities;

/**
 * Shows the auto-SMS numbers of tblAutoSMS in an expandable list; each row opens into the custom
 * message, default message and delete buttons.
 */
public class AutoSMSLogsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements Filterable {

	/**
	 * Holds the views of an auto-SMS row and its _id, the key of the selection.
	 */
	public class AutoSMSListViewHelper {
		public TextView ContactName;
		TextView ContactNumber, Message;
		ImageView ContactAwatar;
		/**
		 * Set from the _id column on every bind, so a recycled row view carries the _id of the row
		 * it now shows.
		 */
		public int _id;
	}

	/**
	 * Holds the buttons a row opens into.
	 */
	private static class ChildHolder {
		ImageButton customSMSbutton, defaultSMSbutton, deletebutton;
	}

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private AutoSMSInterface mAutoSMSCallBack = null;
	/**
	 * Keys are _id values. A key is present only while its row is selected, because
	 * toggleSelection deletes the key rather than storing false, so size() equals the selected
	 * count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	public Imageloader imageLoader;

	/* onclicklistener for buttons; each button's tag holds its group position */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// getGroup moves the shared group cursor to this position, so the column reads below
			// come from the tapped row.
			int pos = (Integer) v.getTag();
			Cursor c = getGroup(pos);
			if (mAutoSMSCallBack == null) {
				return;
			}
			String number = c.getString(c.getColumnIndex("ContactNumber"));
			String name = c.getString(c.getColumnIndex("ContactName"));
			int _id = c.getInt(c.getColumnIndex("_id"));

			switch (v.getId()) {
			case R.id.id_auto_sms_custom_button:
				// The custom case also passes the row's present Message and ContactID to the
				// callback.
				mAutoSMSCallBack.AddCustomSMS(number, name,
						c.getString(c.getColumnIndex("Message")), _id,
						c.getLong(c.getColumnIndex("ContactID")));
				break;
			case R.id.id_auto_sms_default_button:
				mAutoSMSCallBack.AddDefaultSMS(number, name, _id, Utilities.getLastUpdatedTime());
				break;
			case R.id.id_auto_sms_delete_button:
				mAutoSMSCallBack.DeleteContact(_id);
				break;
			}
		}
	};

	public AutoSMSLogsAdapter(Cursor cursor, Context context) {
		super(cursor, context);
		mContext = context;
		mSelectedItemsIds = new SparseBooleanArray();
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new Imageloader(mContext);
	}

	public void setAutoSMSMethodsCallBack(AutoSMSInterface callback) {
		mAutoSMSCallBack = callback;
	}

	/**
	 * Searches the auto-SMS table by name, then by number; an empty text lists every row.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// When a FilterQueryProvider is set, it overrides both built-in queries.
		FilterQueryProvider filter = getFilterQueryProvider();
		if (filter != null) {
			return filter.runQuery(constraint);
		} else if (constraint.length() > 0) {
			return DatabaseManager.getInstance(mContext)
					.getAllAutoSMSNumbersBasedOnContactName(constraint.toString());
		}
		return DatabaseManager.getInstance(mContext).getAllAutoSMSNumbers();
	}

	/**
	 * Every row opens into one child, the row of buttons.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View view, ViewGroup parent) {
		AutoSMSListViewHelper autoSMSviewholder;
		// getGroup positions the shared cursor on this row, so every column read below must stay
		// after it.
		Cursor c = getGroup(position);

		// Only a freshly inflated row has its views looked up; a recycled one reuses the holder
		// kept in its tag.
		if (view == null) {
			autoSMSviewholder = new AutoSMSListViewHelper();
			view = mLayoutInflater.inflate(R.layout.auto_sms_view_item, parent, false);
			autoSMSviewholder.ContactName = (TextView) view.findViewById(R.id.ID_dialerName);
			autoSMSviewholder.ContactNumber = (TextView) view.findViewById(R.id.ID_dialerNumber);
			autoSMSviewholder.Message = (TextView) view.findViewById(R.id.ID_auto_sms_message);
			autoSMSviewholder.ContactAwatar = (ImageView) view.findViewById(R.id.ID_userAwatarPreview);
			view.setTag(autoSMSviewholder);
		} else {
			autoSMSviewholder = (AutoSMSListViewHelper) view.getTag();
		}

		String contactName = c.getString(c.getColumnIndex("ContactName"));
		String contactNumber = c.getString(c.getColumnIndex("ContactNumber"));

		// Falls back to the number when the name is null or blank.
		if (contactName != null && contactName.trim().length() > 0)
			autoSMSviewholder.ContactName.setText(contactName);
		else
			autoSMSviewholder.ContactName.setText(contactNumber);
		autoSMSviewholder.ContactName.setTextColor(mContext.getResources().getColor(R.color.GREEN_TAB_INDICATOR));
		autoSMSviewholder.ContactNumber.setText(contactNumber);
		autoSMSviewholder.Message.setText(c.getString(c.getColumnIndex("Message")));
		// ContactID is read as text; a null or "0" id makes Imageloader show the no-contact image.
		imageLoader.DisplayImage(c.getString(c.getColumnIndex("ContactID")), autoSMSviewholder.ContactAwatar);

		int key = c.getInt(c.getColumnIndex("_id"));
		autoSMSviewholder._id = key;

		// Both branches set the background, so a recycled view never keeps another row's selected
		// colour.
		if (mSelectedItemsIds.get(key)) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.purple_light));
		} else {
			view.setBackgroundResource(android.R.drawable.list_selector_background);
		}
		return view;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mLayoutInflater.inflate(R.layout.auto_sms_options_layout, parent, false);
			holder.customSMSbutton = (ImageButton) convertView.findViewById(R.id.id_auto_sms_custom_button);
			holder.defaultSMSbutton = (ImageButton) convertView.findViewById(R.id.id_auto_sms_default_button);
			holder.deletebutton = (ImageButton) convertView.findViewById(R.id.id_auto_sms_delete_button);
			// Listeners are attached once per inflated view. The shared listener learns the group
			// from each button's tag, which is set again on every bind below.
			holder.customSMSbutton.setOnClickListener(buttonClickListener);
			holder.defaultSMSbutton.setOnClickListener(buttonClickListener);
			holder.deletebutton.setOnClickListener(buttonClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// A recycled child view may now belong to another group.
		holder.customSMSbutton.setTag(Integer.valueOf(groupPosition));
		holder.defaultSMSbutton.setTag(Integer.valueOf(groupPosition));
		holder.deletebutton.setTag(Integer.valueOf(groupPosition));
		return convertView;
	}

	/** Toggles the selection of the row with this _id */
	public void toggleSelection(int key) {
		// For example, toggling _id 7 twice first stores put(7, true) and then deletes 7, leaving
		// the count where it began.
		if (mSelectedItemsIds.get(key))
			mSelectedItemsIds.delete(key);
		else
			mSelectedItemsIds.put(key, true);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	/** The live array of selected _ids */
	public SparseBooleanArray getSelectedIds() {
		// The array is returned, not copied, so a caller that changes it changes the selection
		// itself.
		return mSelectedItemsIds;
	}

	public void removeSelection() {
		mSelectedItemsIds.clear();
		notifyDataSetChanged();
	}
}
