/*
 * Lists the rows of the mute-number table, lets the user select or delete entries, and unmutes
 * numbers. The loader callbacks run a SQLite query, newest modified first, and swap the result
 * into the adapter, showing an empty-list message when there are no rows. A long press toggles a
 * row's selection and starts an action mode that swaps the add button for the delete-all button.
 * While that mode is active, taps also toggle rows. Both delete paths run background tasks that
 * call UnMuteNumber per number, which deletes through the loader and asks the registered
 * IFragmentDBOperations callback to clear the missed-call mute flag.
 */
package com.soldetia.missedcallreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.interfaces.UnMuteNumberCallback;
import com.soldetia.missedcallsAdapter.MuteNumbersAdapter;
import com.soldetia.smartcallnotifier.R;
import com.melnykov.fab.FloatingActionButton;

public class MuteNumbersFragment extends AppBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,UnMuteNumberCallback {

	private TextView mErrorView = null;
	private int mLastExpandedGroupViewPosition = -1;

	ListView mMuteNumbersListview = null;
	private MuteNumbersFragment muteNumbersfragment = null;
	private LoaderManager mLoaderManager = null;
	/**
	 * Loader id used by initLoader, restartLoader and the id check in onCreateLoader.
	 */
	private int START_LOADER = 1;
	/**
	 * Set only in onCreateLoader; Insert and Delete dereference it, so they need the loader
	 * created first, and refresh uses its null state to choose between restarting and reloading.
	 */
	private SQLiteCursorLoader mMuteNumbersLoader = null;
	private DatabaseManager mDBManager = null;
	private Cursor mCurrentCursor = null;
	MuteNumbersAdapter mMuteNumbersAdapter = null;
	/**
	 * Non-null only while the selection action mode is active; onDestroyActionMode clears it, and
	 * both tap selection and the delete-all task check it.
	 */
	private ActionMode mActionMode = null;
	private FloatingActionButton mAddToContactButton = null;
	private FloatingActionButton mSelectedContacts = null;
	private ProgressDialog progressDialog = null;
	private IFragmentDBOperations ifragmentDBOperation = null;

	public static MuteNumbersFragment newInstance() {
		MuteNumbersFragment fragment = new MuteNumbersFragment();
		return fragment;
	}

	public MuteNumbersFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across activity recreation, while onCreateView
		// rebuilds the views each time.
		setRetainInstance(true);
	}

	/*
	 * This method will delete all selected contacts from mute list View
	 */
	public void DeleteSelectedContacts() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm")
				.setMessage("Do you want to delete selected contacts?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The task ignores its string argument.
						new DeleteSelectedContactsTask().execute("");
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ending the mode here also clears the adapter's selection through
						// onDestroyActionMode.
						if (mActionMode != null) {
							mActionMode.finish();
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * This method will enable select all contacts Button
	 */
	private void EnableSelectAllContactsButton() {

		// While rows are selected the delete-all button takes the add button's place;
		// DisableSelectAllContactsButton reverses this.
		mAddToContactButton.setVisibility(View.GONE);
		mSelectedContacts.setVisibility(View.VISIBLE);
	}

	/*
	 * This method will Disable select all contacts Button
	 */
	private void DisableSelectAllContactsButton() {
		mSelectedContacts.setVisibility(View.GONE);
		mAddToContactButton.setVisibility(View.VISIBLE);

	}

	/*
	 * This method will remove all contact related to mute list
	 */
	private void DeleteAllContacts() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm")
				.setMessage("Do you want to delete all mute list contacts?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// This task unmutes only if mActionMode is still non-null when its
						// background step runs.
						new DeleteAllContactsTask().execute("");
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// This runs from the floating button, shown only while an action mode
						// exists, but the mode may have ended since.
						if (mActionMode != null)
							mActionMode.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private View.OnClickListener MuteButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ID_add_contact_btn_mute_list: {

				Intent intent = new Intent(getActivity(),
						Multipicker_contact_list.class);
				intent.putExtra("requestCode", 2014);
				// Started on the activity rather than the fragment, so the result for request code
				// 2014 arrives in the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 2014);

			}
				break;

			case R.id.ID_Delete_contacts_mute_list: {
				DeleteAllContacts();
			}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mDBManager = DatabaseManager.getInstance(getActivity());
		View rootView = inflater.inflate(R.layout.mute_number_activity,
				container, false);
		mErrorView = ((TextView) rootView
				.findViewById(R.id.id_missed_calls_error_view));
		mMuteNumbersListview = ((ListView) rootView
				.findViewById(R.id.id_missedcalls_list_home_activity));
		mAddToContactButton = (FloatingActionButton) rootView
				.findViewById(R.id.ID_add_contact_btn_mute_list);
		mSelectedContacts = (FloatingActionButton) rootView
				.findViewById(R.id.ID_Delete_contacts_mute_list);
		// Only the add button is tied to list scrolling; the delete-all button is not.
		mAddToContactButton.attachToListView(mMuteNumbersListview);
		mAddToContactButton.setOnClickListener(MuteButtonClick);
		mSelectedContacts.setOnClickListener(MuteButtonClick);
		mMuteNumbersListview.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.WHITE));
		mMuteNumbersListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int groupPosition, long id) {

						// The row tag holds the adapter's helper, whose _id is the database key;
						// selection is kept by that key, not by list position.
						MuteNumbersAdapter.MuteNumbersListViewHelper missedcallhelper = (MuteNumbersAdapter.MuteNumbersListViewHelper) v
								.getTag();
						mLastExpandedGroupViewPosition = groupPosition;
						// Taps change selection only while the action mode exists; a long press is
						// needed to start it.
						if (mActionMode != null) {
							int Primarykey = missedcallhelper._id;
							onListItemSelect(Primarykey);

						}
					}

				});

		mMuteNumbersListview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View clickedview, int position, long id) {

						MuteNumbersAdapter.MuteNumbersListViewHelper cursorHelper = (MuteNumbersAdapter.MuteNumbersListViewHelper) clickedview
								.getTag();
						int Primarykey = cursorHelper._id;
						onListItemSelect(Primarykey);
						// Returning true consumes the long press so no item click follows it.
						return true;
					}
				});

		muteNumbersfragment = this;
		// Both branches use the same id; initLoader reuses a loader with that id and its data if
		// one exists, otherwise it calls onCreateLoader.
		if (savedInstanceState == null) {

			mLoaderManager = getLoaderManager();
			mLoaderManager.initLoader(START_LOADER, null, this);

		} else {
			getLoaderManager().initLoader(START_LOADER, null, this);
		}

		mMuteNumbersAdapter = new MuteNumbersAdapter(getActivity());
		mMuteNumbersListview.setAdapter(mMuteNumbersAdapter);

		return rootView;
	}

	private void showProgressBar() {
		mErrorView.setVisibility(View.GONE);
		// A new dialog is made on every call and replaces the reference, so hideProgressBar
		// dismisses only the most recent one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait");
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void hideProgressBar() {
		progressDialog.dismiss();

	}

	private void CheckForError(Cursor cursor) {

		// moveToFirst fails only for an empty cursor, which shows the message and a transparent
		// list background.
		if (!cursor.moveToFirst()) {
			mMuteNumbersListview.setBackgroundColor(getActivity()
					.getResources().getColor(android.R.color.transparent));
			mErrorView.setVisibility(View.VISIBLE);
			mErrorView.setText(R.string.NO_MUTE_NUMBERS_FOUND_ERROR_MESSAGE);

		} else {
			mErrorView.setVisibility(View.GONE);
			mMuteNumbersListview.setBackgroundColor(getActivity()
					.getResources().getColor(R.color.WHITE));
		}

	}

	/*
	 * This method will get called when user select/unselect the list item.
	 */
	private void onListItemSelect(int primarykey) {
		mMuteNumbersAdapter.toggleSelection(primarykey);

		// Example: the first long press gives a count of 1 with no mode, so the mode starts, the
		// buttons swap and the title reads "1 selected". Toggling that row again gives 0, and
		// finishing the mode nulls mActionMode, so no title is set.
		boolean hasCheckedItems = mMuteNumbersAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			mActionMode = ((ActionBarActivity) getActivity())
					.startSupportActionMode(new ActionModeCallback());

			EnableSelectAllContactsButton();
		} else if (!hasCheckedItems && mActionMode != null) {

			mActionMode.finish();
		}

		if (mActionMode != null) {
			mActionMode.setTitle(mMuteNumbersAdapter.getSelectedCount() + " selected");
		}

	}

	// CONTEXT MENU STARTED

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// inflate contextual menu
			mode.getMenuInflater().inflate(R.menu.menu_only_delete, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = false;
			switch (item.getItemId()) {

			case R.id.id_menu_delete:
				DeleteSelectedContacts();
				ret = true;
				break;

			default:
				break;
			}
			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Every way the mode ends runs this, so the adapter's selection is always reset. This
			// covers the No button, a finished task and deselecting the last row.
			mMuteNumbersAdapter.removeSelection();
			mActionMode = null;
			DisableSelectAllContactsButton();
		}

	}

	// Cursor loader callbacks.

	@Override
	public Loader<Cursor> onCreateLoader(int ID, Bundle args) {

		// Set progress Bar here
		Loader<Cursor> loader = null;
		// Shown on loader creation and hidden in onLoadFinished.
		showProgressBar();
		// Any other id returns a null loader.
		if (ID == START_LOADER) {
			mMuteNumbersLoader = new SQLiteCursorLoader(
					this.getActivity(),
					mDBManager,
					"SELECT * FROM tblMuteNumbers ORDER BY Modifieddate DESC",
					null);
			loader = mMuteNumbersLoader;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Now when data is loaded we will hide the progress bar.
		hideProgressBar();
		// The empty check runs before the swap, on the same cursor.
		CheckForError(cursor);
		mCurrentCursor = cursor;
		mMuteNumbersAdapter.swapCursor(mCurrentCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void UnMuteNumber(String number) {

		// double quotes inside the number are escaped for the quoted SQL literal
		String escapedNumber = number == null ? null : number.replace("\"", "\"\"");
		// For the number +15550100 the clause becomes ContactNumber="+15550100", deleted through
		// the loader.
		Delete("tblMuteNumbers", "ContactNumber"
				+ "=" + "\"" + escapedNumber + "\"", null);
		
		// The existence check uses the unescaped number, while the update below uses the escaped
		// literal.
		if (mDBManager.isNumberExistInMissedCallsTable(number)) {

			ContentValues cv = new ContentValues();
			cv.put("isCallMuteEnabled", 0);
			// The missed-call flag changes only after SetDBOperationCallBack has registered a
			// callback; otherwise that table keeps its mute flag.
			if (ifragmentDBOperation != null) {
				ifragmentDBOperation.Update(
						"tblmissedcalls", cv,
						"ContactNumber" + "=" + "\"" + escapedNumber + "\"",
						null, 1);
			}
		}
	}

	@Override
	public void refresh() {

		// Before any loader exists, restartLoader creates one; afterwards onContentChanged makes
		// the existing loader query again.
		if (mMuteNumbersLoader == null) {
			getLoaderManager().restartLoader(START_LOADER, null, this);
		} else {
			mMuteNumbersLoader.onContentChanged();
		}

	}

	@Override
	public void Insert(String table, String nullcolumn, ContentValues cv) {

		// Throws if called before onCreateLoader has set the loader.
		mMuteNumbersLoader.insert(table, nullcolumn, cv);
	}

	@Override
	public void Delete(String table, String whereClause, String[] whereArgs) {
		mMuteNumbersLoader.delete(table, whereClause, whereArgs);
	}

	@Override
	public void Update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {

	}

	@Override
	public void SetDBOperationCallBack(IFragmentDBOperations ifdb) {
		ifragmentDBOperation = ifdb;
	}

	@Override
	public void StartSearch(String inputString) {
		if (inputString.length() > 0) {
			mMuteNumbersAdapter.getFilter().filter(inputString);
		} else {
			mMuteNumbersAdapter.getFilter().filter("");
		}

	}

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

			String number = "";
			try {

				// Keys of this array are database _id values, resolved to numbers one by one.
				SparseBooleanArray selecteditems = mMuteNumbersAdapter
						.getSelectedIds();
				for (int i = 0; i < selecteditems.size(); i++) {

					number = mDBManager
							.getContactNumberforID(selecteditems.keyAt(i));
					// An id whose lookup returns an empty number is skipped.
					if (number.length() > 0) {
						// UnMuteNumber runs here on the background thread, once per selected row.
						UnMuteNumber(number);
					}
				}

			} catch (Exception e) {
				// Any failure stops the whole loop, so rows after it stay muted.
				Log.i("DeleteSelectedContactsTask_mute_fragment",
						String.valueOf(e.getMessage()));
			}

			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);
			// Finishing the mode clears the selection and restores the add button.
			if (mActionMode != null) {
				mActionMode.finish();
			}
			Toast.makeText(getActivity(), R.string.SELECTED_CALL_LOGS_DELETED,
					Toast.LENGTH_SHORT).show();

			pDialog.dismiss();

		}

	}

	private class DeleteAllContactsTask extends
			AsyncTask<String, Void, String> {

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
				// Held in a field so onPostExecute can close it on the main thread, including
				// after the loop throws.
				contacts = mDBManager.getAllContactNumbersOfMuteList();
				if (contacts == null) {
					return "";
				}
				// The delete-all button is shown only during the action mode, but the mode may
				// have ended before this background step; if so, nothing is unmuted.
				if (mActionMode != null) {
					while (contacts.moveToNext()) {
						// we will remove contact one by one
						String number = contacts.getString(contacts
								.getColumnIndex("ContactNumber"));
						UnMuteNumber(number);
					}
				}
			} catch (Exception e) {
				Log.i("DeleteAllContactsTask_mute_fragment", String.valueOf(e.getMessage()));
			}
			return "";
		}

		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);

			if (contacts != null) {
				contacts.close();
			}
			if (mActionMode != null)
				mActionMode.finish();
			pDialog.dismiss();
		}

	}

}
