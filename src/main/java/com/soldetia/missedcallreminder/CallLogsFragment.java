/*
 * Shows the device call log in an animated expandable list, loaded through a CursorLoader whose
 * loader ID picks the sort order: newest first, oldest first or longest duration. A group click
 * expands one entry at a time, or toggles that entry's selection while an action mode is active; a
 * long press starts that selection mode, which swaps the dialer button for a delete-all button and
 * offers delete and share actions. Deletions run in AsyncTasks behind progress dialogs, and ending
 * the action mode clears the adapter's selection. Adapter callbacks dial, text, add or edit a
 * contact, and switch muting through an IFragmentDBOperations callback set from outside.
 */
package com.soldetia.missedcallreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.ICallDetails;
import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.interfaces.IMissedCallOptions;
import com.soldetia.missedcallsAdapter.AnimatedExpandableListView;
import com.soldetia.missedcallsAdapter.CallLogsAdapter;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;
import com.melnykov.fab.FloatingActionButton;

public class CallLogsFragment extends AppBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ICallDetails,
		ExpandableListView.OnGroupExpandListener, IMissedCallOptions {

	private ProgressDialog progressDialog;
	private TextView mErrorView = null;
	AnimatedExpandableListView mCallLogListview = null;
	String TAG = "CallLogsFragment ";
	private Cursor mCurrentCursor = null;
	CallLogsAdapter mCallLogsAdapter = null;
	private FloatingActionButton mDialerButton = null;
	private FloatingActionButton mSelectedContacts = null;
	private FloatingActionButton mMenuOptionButton = null;

	private LoaderManager mLoaderManager = null;
	/**
	 * These three values are both loader IDs and sort selectors: onCreateLoader maps 1 to date
	 * descending, 2 to date ascending, and any other ID to duration descending.
	 */
	private int START_LOADER_SORT_RECENT_CALLS = 1;
	private int START_LOADER_SORT_OLD_CALLS = 2;
	private int START_LOADER_SORT_DURATION_CALLS = 3;
	private DatabaseManager mDBManager = null;
	/**
	 * Set through SetDBOperationCallBack. While it is null, the mute methods skip their table
	 * writes, though the mute-table lookup still runs.
	 */
	private IFragmentDBOperations ifragmentDBOperation = null;
	private AlertDialog mSortOptionsDialog = null;

	/**
	 * -1 means no group has been clicked yet. It is set on every group click, including collapses
	 * and selection clicks, so it can name a group that is already closed.
	 */
	private int mLastExpandedGroupViewPosition = -1;
	/**
	 * Non-null only while selection mode is active; onDestroyActionMode resets it to null.
	 */
	private ActionMode mActionMode = null;
	/**
	 * Current sort loader ID. onCreateView initialises the loader with it, and RestartLoader
	 * replaces it, so a recreated view reloads with the last chosen sort.
	 */
	private int mSortLoaderID = START_LOADER_SORT_RECENT_CALLS;

	public static CallLogsFragment newInstance() {
		CallLogsFragment fragment = new CallLogsFragment();

		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The sort dialog belongs to the activity being left.
		mSortOptionsDialog = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("MissedcallFragment", "Attach fragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so fields such as mActionMode
		// and the chosen sort survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.call_log_activity, container,
				false);
		mErrorView = (TextView) rootView
				.findViewById(R.id.id_call_log_error_view);
		mDBManager = DatabaseManager.getInstance(getActivity());

		mCallLogListview = (AnimatedExpandableListView) rootView
				.findViewById(R.id.id_call_log_list_home_activity);
		mDialerButton = (FloatingActionButton) rootView
				.findViewById(R.id.ID_dialer_btn);
		mSelectedContacts = (FloatingActionButton) rootView
				.findViewById(R.id.ID_Delete_contacts_missed_call_list);
		mMenuOptionButton = (FloatingActionButton) rootView
				.findViewById(R.id.ID_menu_option_btn);

		mDialerButton.attachToListView(mCallLogListview);
		// One listener serves all three floating buttons and dispatches on the clicked view's ID.
		mMenuOptionButton.setOnClickListener(CallLogsButtonClick);
		mDialerButton.setOnClickListener(CallLogsButtonClick);
		mSelectedContacts.setOnClickListener(CallLogsButtonClick);

		// Initialize Loader
		if (savedInstanceState == null) {
			// initLoader reuses an existing loader with this ID and its data if there is one;
			// otherwise it calls onCreateLoader. Both branches use the same ID, and only this one
			// stores the manager in the field.
			mLoaderManager = getLoaderManager();
			mLoaderManager.initLoader(mSortLoaderID, null,
					this);
		} else {
			// on screen rotation
			getLoaderManager().initLoader(mSortLoaderID, null,
					this);
		}
		// The adapter starts with no cursor. Rows appear once onLoadFinished passes it the loaded
		// cursor.
		mCallLogsAdapter = new CallLogsAdapter(null, getActivity());
		mCallLogsAdapter.setCallLogFeaturesCallBack(this);
		mCallLogListview.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.WHITE));

		// Indicator of the group view is disabled list view. use animated list
		// view.
		mCallLogListview.setAdapter(mCallLogsAdapter);
		// Removes the default expand arrow from group rows.
		mCallLogListview.setGroupIndicator(null);
		mCallLogListview.setOnGroupExpandListener(this);

		mCallLogListview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// The row's tag is the adapter's view helper; its _id is the call log row
						// ID used as the selection key.
						CallLogsAdapter.CallLogListViewHelper callLogshelper = (CallLogsAdapter.CallLogListViewHelper) v
								.getTag();
						mLastExpandedGroupViewPosition = groupPosition;

						// Outside selection mode a click toggles the group's expansion; inside it,
						// the click toggles selection of that call log row instead.
						if (mActionMode == null) {
							if (mCallLogListview.isGroupExpanded(groupPosition)) {
								mCallLogListview
										.collapseGroupWithAnimation(groupPosition);
							} else {
								mCallLogListview
										.expandGroupWithAnimation(groupPosition);
							}
						} else {
							int Primarykey = callLogshelper._id;
							onListItemSelect(Primarykey);
						}
						// Returning true consumes the click, so the list's default expand or
						// collapse does not run on top of the animated one.
						return true;
					}
				});

		// A long press collapses the last clicked group, then toggles selection of the pressed
		// row, which starts selection mode if it was off.
		mCallLogListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View clickedview, int position, long id) {

				// close the group
				CollapseLastOpenedGroupWithAnimation();
				CallLogsAdapter.CallLogListViewHelper cursorHelper = (CallLogsAdapter.CallLogListViewHelper) clickedview
						.getTag();
				int Primarykey = cursorHelper._id;
				onListItemSelect(Primarykey);
				return true;
			}
		});

		return rootView;
	}

	/**
	 * Toggles one row's selection, then keeps the action mode in step with the selected count. For
	 * example, the first long press selects one row, starts the mode and sets the title "1
	 * selected"; pressing the same row again leaves zero selected and finishes the mode, which
	 * restores the dialer button.
	 */
	private void onListItemSelect(int primarykey) {
		mCallLogsAdapter.toggleSelection(primarykey);

		boolean hasCheckedItems = mCallLogsAdapter.getSelectedCount() > 0 ? true
				: false;

		if (hasCheckedItems && mActionMode == null) {
			// there are some selected items, start the actionMode
			mActionMode = ((ActionBarActivity) getActivity())
					.startSupportActionMode(new ActionModeCallback());
			// While selecting, the delete-all button takes the dialer button's place.
			EnableSelectAllContactsButton();
		} else if (!hasCheckedItems && mActionMode != null)
			// there no selected items, finish the actionMode
			mActionMode.finish();

		// The title is updated only while the mode is still active, so each toggle shows the
		// current count.
		if (mActionMode != null)
			mActionMode.setTitle(String.valueOf(mCallLogsAdapter
					.getSelectedCount())
					+ " selected");
	}

	/*
	 * Button_click listener for the floating buttons (dialer, delete call
	 * logs and sort options)
	 */

	private View.OnClickListener CallLogsButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ID_dialer_btn:
				// ACTION_DIAL with no data opens the dialer with an empty number and places no
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				startActivity(intent);
				break;
			case R.id.ID_Delete_contacts_missed_call_list:
				DeleteAllCallLogs();
				break;

			case R.id.ID_menu_option_btn:
				ShowMenuOptionsAlertDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation before clearing the whole call log in the background.
	 */
	private void DeleteAllCallLogs() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog is not cancelable, so it closes only through Yes or No. No also ends the
		// current action mode, if one is still active.
		builder.setTitle("Confirm")
				.setMessage("Do you want to clear all the call logs?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new DeleteAllCallLogsTask().execute("");
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mActionMode != null)
									mActionMode.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This and DisableSelectAllContactsButton are exact inverses: one of the two buttons is
	 * visible at a time.
	 */
	private void EnableSelectAllContactsButton() {
		mDialerButton.setVisibility(View.GONE);
		mSelectedContacts.setVisibility(View.VISIBLE);
	}

	private void DisableSelectAllContactsButton() {
		mSelectedContacts.setVisibility(View.GONE);
		mDialerButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for confirmation, then deletes the selected call logs in the
	 * background
	 * */
	public void DeleteSelectedContacts() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm")
				.setMessage("Do you want to clear selected call logs?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new DeleteSelectedContactsTask().execute("");
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Choosing No leaves selection mode, which also clears the
								// selection.
								mActionMode.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fetches the missed-call list from the local database, and only when that cursor exists and
	 * selection mode is still active, deletes the entire device call log. Any exception is logged
	 * and swallowed, and the dialog is dismissed either way.
	 */
	private class DeleteAllCallLogsTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		Cursor contacts = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait");
			pDialog.show();
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The cursor is closed in onPostExecute on the UI thread.
				contacts = mDBManager.getAllContactsOfMissedCallList();
				if (contacts == null)
					return "";

				// The delete-all button is shown only during selection mode, so this skips the
				// delete if the mode has ended since the click.
				if (mActionMode == null)
					return "";

				// This single call clears the whole call log, not just the selected rows.
				Utilities.DeleteAllCallLog(getActivity());

			} catch (Exception e) {
				Log.i("DeleteAllCallLogsTask_all_call_logs_Fragment",
						String.valueOf(e.getMessage()));
			}
			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			if (contacts != null)
				contacts.close();

			// Ends selection mode, unless it has already ended. onDestroyActionMode clears the
			// selection and restores the dialer button.
			if (mActionMode != null)
				mActionMode.finish();

			// Close the progressDialog;
			pDialog.dismiss();
		}
	}

	/**
	 * Deletes each selected call log row by its _id in the background. An exception stops the loop
	 * part-way; rows already deleted stay deleted, and the task returns null.
	 */
	private class DeleteSelectedContactsTask extends
			AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait");
			pDialog.show();
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// retrieve all selected items and deleete from calllog
				SparseBooleanArray selecteditems = mCallLogsAdapter
						.getSelectedIds();

				// Each key is passed as a string, for example selected IDs 12 and 40 lead to two
				// calls with "12" and "40".
				for (int i = 0; i < selecteditems.size(); i++) {
					Utilities.DeleteDataFromCallLog(
							String.valueOf(selecteditems.keyAt(i)),
							getActivity());
				}

			} catch (Exception e) {
				Log.i("DeleteSelectedContactsTask_missedcall_Fragment",
						String.valueOf(e.getMessage()));
				return null;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			// Finishing the mode clears the adapter's selection, which is only safe here after
			// doInBackground has already read it.
			if (mActionMode != null)
				mActionMode.finish();
			// A failed delete returns null and shows no success message.
			if (params != null)
				Toast.makeText(getActivity(), R.string.SELECTED_CALL_LOGS_DELETED,
						Toast.LENGTH_SHORT).show();

			// Close the progressDialog;
			pDialog.dismiss();
		}
	}

	/**
	 * Builds a plain-text share intent with a fixed subject and a body of the given details plus a
	 * promotional line and the store URL string resource, and lets the user pick an app from a
	 * chooser.
	 */
	public void ShareContact(String contactDetails) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String subject = "Call Log Details \n";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String body = contactDetails
				+ "\n shared from SmartCallNotifier, get it on google play "
				+ getActivity().getResources().getString(
						R.string.GOOLGE_PLAY_STORE_URL);

		sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Replaces the current sort loader with the given one. For example, with loader 1 active,
	 * choosing Oldest destroys loader 1, stores 2, and restarts loader 2, so onCreateLoader
	 * queries by date ascending. Choosing the current sort again just reruns its query.
	 */
	private void RestartLoader(int LoaderID) {
		// Only the chosen sort's loader stays, so a later reload keeps that order.
		getLoaderManager().destroyLoader(mSortLoaderID);
		mSortLoaderID = LoaderID;
		getLoaderManager().restartLoader(LoaderID, null, this);
	}

	private void ShowMenuOptionsAlertDialog() {
		// List index maps to loader ID: 0 to recent, 1 to oldest, 2 to duration.
		final CharSequence[] items = { " Recent Calls ", " Oldest Calls ",
				" Call duration " };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sort by");
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							RestartLoader(START_LOADER_SORT_RECENT_CALLS);
							// The listener reads the field, which holds the dialog that was
							// created from this builder when the dialog was first made.
							mSortOptionsDialog.dismiss();
							break;
						case 1:
							RestartLoader(START_LOADER_SORT_OLD_CALLS);
							mSortOptionsDialog.dismiss();

							break;
						case 2:
							RestartLoader(START_LOADER_SORT_DURATION_CALLS);
							mSortOptionsDialog.dismiss();

							break;
						}
					}
				});

		// The dialog is created on the first call for each activity and then reused. Later
		// builders are discarded, so the listener from that creation stays in effect.
		if (mSortOptionsDialog == null) {
			mSortOptionsDialog = builder.create();
		}
		mSortOptionsDialog.show();

	}

	// Display a ProgressBar while loading call logs in the background
	private void showProgressBar() {
		mErrorView.setVisibility(View.GONE);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait");
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	// hide the progressbar
	private void hideProgressBar() {

		progressDialog.dismiss();

	}

	private void CheckForError(Cursor cursor) {

		// moveToFirst returns false only for an empty cursor; in that case the list background
		// goes transparent and the no-call-logs message is shown over it.
		if (!cursor.moveToFirst()) {
			mCallLogListview.setBackgroundColor(getActivity().getResources()
					.getColor(android.R.color.transparent));
			mErrorView.setVisibility(View.VISIBLE);
			mErrorView.setText(R.string.NO_CALL_LOGS_FOUND);
		} else {
			mErrorView.setVisibility(View.GONE);
			mCallLogListview.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.WHITE));
		}
	}

	/*
	 * --------------Start of Call contact details Callback implementation-----
	 * --
	 */
	@Override
	public void updateText(ContentValues values, int ID) {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void updateList() {

	}

	// DB Operations
	@Override
	public void SetDBOperationCallBack(IFragmentDBOperations ifdb) {
		// Stores the callback that the mute methods use for their table writes.
		this.ifragmentDBOperation = ifdb;
	}

	@Override
	public void Insert(String table, String nullcolumn, ContentValues cv) {

	}

	@Override
	public void Delete(String table, String whereClause, String[] whereArgs) {

	}

	@Override
	public void Update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {

	}

	@Override
	public void StartSearch(String inputString) {

	}

	/**
	 * Marks every missed-call row with this number as muted, then adds the number to the mute
	 * table only if it is not there yet, so repeated calls add no duplicate rows.
	 */
	@Override
	public void EnableMuteforNumber(String contactNumber, String contactName,
			int _id, long contactID, long updatedTime) {

		ContentValues cv = new ContentValues();
		cv.put("isCallMuteEnabled", 1);
		if (ifragmentDBOperation != null)
			ifragmentDBOperation.Update("tblmissedcalls", cv,
					"ContactNumber" + "=?", new String[] { contactNumber }, 1);

		if (!mDBManager.isNumberExistInMuteNumberTable(contactNumber)) {
			ContentValues cv_mutetable = new ContentValues();
			cv_mutetable.put("ContactName", contactName);
			cv_mutetable.put("ContactNumber", contactNumber);
			cv_mutetable.put("ContactID", contactID);
			cv_mutetable.put("Modifieddate", updatedTime);
			if (ifragmentDBOperation != null)
				ifragmentDBOperation.Insert("tblMuteNumbers",
						"ContactNumber",
						cv_mutetable, 2);
		}
	}

	@Override
	public void CallContact(String contactNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The tel: URI prefills the number; ACTION_DIAL opens the dialer without placing the call.
		intent.setData(Uri.parse("tel:" + contactNumber));
		startActivity(intent);
	}

	@Override
	public void AddorEditContacts(String contactNumber) {
		// An ID of 0 means no contact matched, so a new-contact screen opens with the number
		// prefilled; otherwise the existing contact opens for editing.
		long _ID = Utilities.getContactIDforNumber(contactNumber, getActivity());
		if (_ID != 0) {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, _ID);
			intent.setData(uri);
			startActivity(intent);
		} else {
			Intent addContactIntent = new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI);
			addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
			startActivity(addContactIntent);
		}
	}

	@Override
	public void sendSMS(String contactNumber) {
		// The smsto: URI addresses the message to the number, and the intent opens a compose
		// screen.
		String uri = "smsto:" + contactNumber;
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		smsIntent.putExtra("compose_mode", true);

		startActivity(smsIntent);
	}

	/**
	 * Mirrors EnableMuteforNumber: clears the mute flag on the number's missed-call rows and
	 * deletes the number from the mute table only if it is present.
	 */
	@Override
	public void disableMuteforNumber(String contactNumber, String contactName,
			int _id, long contactID) {
		ContentValues cv = new ContentValues();
		cv.put("isCallMuteEnabled", 0);
		if (ifragmentDBOperation != null)
			ifragmentDBOperation.Update("tblmissedcalls", cv,
					"ContactNumber" + "=?", new String[] { contactNumber }, 1);

		if (mDBManager.isNumberExistInMuteNumberTable(contactNumber)) {
			if (ifragmentDBOperation != null)
				ifragmentDBOperation.Delete("tblMuteNumbers",
						"ContactNumber" + "=?",
						new String[] { contactNumber }, 2);

		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every other group so at most one stays open. For example, with five groups,
		// expanding group 2 collapses groups 0, 1, 3 and 4.
		int len = mCallLogsAdapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				mCallLogListview.collapseGroupWithAnimation(i);
			}
		}
	}

	/*
	 * -------------end of Call contact details Callback implementation---- --
	 */

	/*---------------start of LoaderCallbacks Callback implementation-----  --*/
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle arg1) {

		Log.d(TAG, "onCreateLoader() >> loaderID : " + loaderID);
		CursorLoader callLogLoader = null;

		// Each loader creation opens a progress dialog that onLoadFinished dismisses.
		showProgressBar();

		// The same columns are queried for every sort order; only the sort clause differs between
		// the branches.
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
				CallLog.Calls.NEW, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE };

		if (loaderID == START_LOADER_SORT_RECENT_CALLS) {
			String sortOptionSortBy = CallLog.Calls.DATE + " DESC";
			callLogLoader = new CursorLoader(getActivity(),
					CallLog.Calls.CONTENT_URI, projection, null, null,
					sortOptionSortBy);

		} else if (loaderID == START_LOADER_SORT_OLD_CALLS) {
			String sortOptionSortBy = CallLog.Calls.DATE + " ASC";
			callLogLoader = new CursorLoader(getActivity(),
					CallLog.Calls.CONTENT_URI, projection, null, null,
					sortOptionSortBy);
		} else {
			// Covers the duration sort and any other loader ID.
			callLogLoader = new CursorLoader(getActivity(),
					CallLog.Calls.CONTENT_URI, projection, null, null,
					CallLog.Calls.DURATION + " DESC");
		}

		return callLogLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

		Log.d(TAG, "onLoadFinished()");

		// Hide the progressbar and update the error view
		hideProgressBar();
		// The empty check runs first and moves the cursor to its first row before the adapter
		// receives it.
		CheckForError(cursor);
		mCurrentCursor = cursor;
		mCallLogsAdapter.setGroupCursor(cursor);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	/*
	 * --------------end of LoaderCallbacks Callback implementation--------- --
	 */

	/*
	 * ---------Actionbar create with the delete contacts to delete selecte-----
	 * -- contacts from call log
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		/**
		 * Drives selection mode: its menu offers delete and share, and its destroy callback resets
		 * all selection state.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater()
					.inflate(R.menu.menu_delete_items, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
			// Returning false reports that the menu needs no update.
			return false;
		}

		// Call this method to enable/perform corresponding item click action
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.id_menu_delete:
				// Only opens the confirmation dialog; the mode stays active until the delete task
				// or the No button ends it.
				DeleteSelectedContacts();
				break;
			case R.id.id_menu_share_contacts:

				// Concatenates the details of each selected row with nothing added between them,
				// then finishes the mode before sharing, since the text is already gathered.
				SparseBooleanArray selecteditems = mCallLogsAdapter
						.getSelectedIds();
				String sharedContactDeatls = "";
				for (int i = 0; i < selecteditems.size(); i++) {
					String ContactDeatls = Utilities
							.getContactDetailsFromCallLog(
									String.valueOf(selecteditems.keyAt(i)),
									getActivity());
					sharedContactDeatls = sharedContactDeatls + ContactDeatls;
				}
				mode.finish();
				ShareContact(sharedContactDeatls);
				break;
			default:
				// Any other item is reported as unhandled.
				return false;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// This is where selection state is reset after the mode ends: the adapter's selection
			// is cleared, the field is nulled and the dialer button returns.
			mCallLogsAdapter.removeSelection();

			mActionMode = null;
			DisableSelectAllContactsButton();

		}
	}

	/**
	 * Does nothing until a group has been clicked at least once.
	 */
	public void CollapseLastOpenedGroupWithAnimation() {
		if (mLastExpandedGroupViewPosition >= 0)
			mCallLogListview
					.collapseGroupWithAnimation(mLastExpandedGroupViewPosition);
	}
}
