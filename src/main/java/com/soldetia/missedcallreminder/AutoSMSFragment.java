/*
 * Shows the tblAutoSMS table as an expandable list and lets the user pick a default or custom
 * message per row, select rows and delete them. A SQLiteCursorLoader runs the newest-first query,
 * showing a wait dialog from onCreateLoader until onLoadFinished hands the cursor to the adapter.
 * The same loader object performs every Insert, Update and Delete. The adapter is given this
 * fragment as its AutoSMSInterface callback, while updateText, updateList and refresh let other
 * components write a row or reload the list. Long press, or a tap during action mode, toggles
 * selection, which drives the contextual action bar and swaps the add button for a delete-all
 * button.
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
import android.support.v4.app.DialogFragment;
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
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.AutoSMSInterface;
import com.soldetia.interfaces.ICallDetails;
import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.missedcallsAdapter.AnimatedExpandableListView;
import com.soldetia.missedcallsAdapter.AutoSMSLogsAdapter;
import com.soldetia.smartcallnotifier.R;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates auto sms Fragment and implements all the related operations
 */
public class AutoSMSFragment extends
        AppBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AutoSMSInterface, ICallDetails, ExpandableListView.OnGroupExpandListener {
    private TextView mErrorView = null;
    AnimatedExpandableListView mAutoSMSListview = null;
    private AutoSMSFragment mAutoSMSFragment = null;
    private LoaderManager mLoaderManager = null;
    /**
     * Loader for the tblAutoSMS query; it is also the object every Insert, Update and Delete goes
     * through, so those calls need it set.
     */
    private SQLiteCursorLoader mAutoSMSLoader = null;
    private int START_LOADER = 1;
    /**
     * Group last tapped, or -1 before any tap; it records taps that collapse a group or only
     * select it as well as taps that expand it.
     */
    private int mLastExpandedGroupViewPosition = -1;
    private Cursor mCurrentCursor = null;
    AutoSMSLogsAdapter mAutoSMSAdapter = null;
    /**
     * Non-null exactly while the contextual action bar is shown; onListItemSelect sets it and
     * onDestroyActionMode clears it.
     */
    private ActionMode mActionMode = null;
    private DatabaseManager mDBManager = null;
    List<String> mDefaultMessages = new ArrayList<String>();
    private IFragmentDBOperations ifragmentDBOperation = null;
    /**
     * Wait dialog shared by showProgressBar and hideProgressBar; it exists only after
     * onCreateLoader has run once.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton mAddToContactButton = null;
    /**
     * Delete-all button, visible only while the contextual action mode is running.
     */
    private FloatingActionButton mSelectedContacts = null;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns a new instance of this fragment
     */
    public static AutoSMSFragment newInstance() {
        AutoSMSFragment fragment = new AutoSMSFragment();
        return fragment;
    }

    /**
     * Shows the delete all contacts button in place of the add contact button
     */
    private void EnableSelectAllContactsButton() {
        // Each swap keeps exactly one of the two floating buttons visible.
        mAddToContactButton.setVisibility(View.GONE);
        mSelectedContacts.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the add contact button again in place of the delete all contacts button
     */
    private void DisableSelectAllContactsButton() {
        mSelectedContacts.setVisibility(View.GONE);
        mAddToContactButton.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object and its fields, such as mAutoSMSLoader, across
        // configuration changes; onCreateView still rebuilds the views and the adapter.
        setRetainInstance(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDBManager = DatabaseManager.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.auto_sms_activity,
                container, false);
        mErrorView = (TextView) rootView
                .findViewById(R.id.id_missed_calls_error_view);
        mAutoSMSListview = (AnimatedExpandableListView) rootView
                .findViewById(R.id.id_missedcalls_list_home_activity);
        mAddToContactButton = (FloatingActionButton) rootView.findViewById(R.id.ID_add_contact_auto_sms_list);
        mSelectedContacts = (FloatingActionButton) rootView.findViewById(R.id.ID_Delete_contacts_auto_sms_list);
        // Links the add button to the list's scrolling through the floating-button library.
        mAddToContactButton.attachToListView(mAutoSMSListview);
        mAutoSMSListview.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.WHITE));
        // These are the fixed default messages offered in AddDefaultSMS. The fragment is
        // retained, so a recreated view starts the list afresh.
        mDefaultMessages.clear();
        mDefaultMessages.add(constants.I_M_BUSY);
        mDefaultMessages.add(constants.I_M_AT_CINEMA);
        mDefaultMessages.add(constants.I_M_DRIVING);
        mDefaultMessages.add(constants.I_M_IN_MEETING);
        mDefaultMessages.add(constants.I_M_ON_MY_WAY);

        mAutoSMSFragment = this;

        // Both branches call initLoader, which reuses an existing loader with this id and calls
        // onCreateLoader only when none exists; only the first branch also keeps the manager in
        // mLoaderManager.
        if (savedInstanceState == null) {
            mLoaderManager = getLoaderManager();
            mLoaderManager.initLoader(START_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(START_LOADER, null, this);
        }

        // The adapter starts without a cursor; onLoadFinished supplies one when the query
        // completes.
        mAutoSMSAdapter = new AutoSMSLogsAdapter(null, getActivity());
        mAutoSMSListview.setAdapter(mAutoSMSAdapter);

        mAddToContactButton.setOnClickListener(AutoSMSBtnClickListener);
        mSelectedContacts.setOnClickListener(AutoSMSBtnClickListener);

        mAutoSMSListview.setGroupIndicator(null);
        mAutoSMSAdapter.setAutoSMSMethodsCallBack(this);
        // This fragment's onGroupExpand then collapses the other groups whenever one opens.
        mAutoSMSListview.setOnGroupExpandListener(this);

        mAutoSMSListview
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        AutoSMSLogsAdapter.AutoSMSListViewHelper autosmshelper = (AutoSMSLogsAdapter.AutoSMSListViewHelper) v
                                .getTag();
                        // Recorded before branching, so even a tap that collapses a group or only
                        // selects a row becomes the last opened group.
                        mLastExpandedGroupViewPosition = groupPosition;
                        // Outside action mode a tap toggles expansion, and opening a group also
                        // runs the contact-name marquee for a single pass.
                        if (mActionMode == null) {
                            if (mAutoSMSListview.isGroupExpanded(groupPosition)) {
                                mAutoSMSListview
                                        .collapseGroupWithAnimation(groupPosition);
                            } else {
                                autosmshelper.ContactName.setMarqueeRepeatLimit(1);
                                autosmshelper.ContactName.setSelected(true);
                                mAutoSMSListview.expandGroupWithAnimation(groupPosition);
                            }
                        } else {
                            // During action mode a tap toggles the row's selection by its primary
                            // key instead of expanding it.
                            int Primarykey = autosmshelper._id;
                            onListItemSelect(Primarykey);
                        }
                        // Returning true consumes the click, so the list's own expand and collapse
                        // does not run alongside the animated one.
                        return true;
                    }

                });

        mAutoSMSListview
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View clickedview, int position, long id) {
                        // Any open group is closed before the row is selected.
                        CollapseLastOpenedGroupWithAnimation();
                        AutoSMSLogsAdapter.AutoSMSListViewHelper cursorHelper = (AutoSMSLogsAdapter.AutoSMSListViewHelper) clickedview
                                .getTag();
                        // Selection is keyed on the row's _id rather than its list position, so
                        // the delete task can pass the keys straight to DeleteContact.
                        int Primarykey = cursorHelper._id;
                        onListItemSelect(Primarykey);
                        return true;
                    }
                });
        return rootView;
    }

    /**
     * performs selection operations
     */
    private void onListItemSelect(int Primarykey) {
        mAutoSMSAdapter.toggleSelection(Primarykey);
        boolean hasCheckedItems = mAutoSMSAdapter.getSelectedCount() > 0;
        // Example: the first long press makes the count 1 and starts the action mode, showing the
        // delete-all button; unselecting that row makes the count 0, and finish() triggers
        // onDestroyActionMode, which clears the selection, nulls mActionMode and restores the add
        // button.
        if (hasCheckedItems && mActionMode == null) {
            mActionMode = ((ActionBarActivity) getActivity())
                    .startSupportActionMode(new ActionModeCallback());
            EnableSelectAllContactsButton();
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }
        if (mActionMode != null) {
            // The title tracks the count, e.g. three toggled rows show "3 selected".
            mActionMode.setTitle(String.valueOf(mAutoSMSAdapter
                    .getSelectedCount()) + " selected");
        }
    }

    /**
     * Contextual action mode callback for deleting selected entries
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.id_menu_delete:
                    // Deletion goes through a confirmation dialog first; the action mode stays
                    // open until the delete task or a No answer finishes it.
                    DeleteSelectedContacts();
                    break;
                default:
                    break;
            }
            // Returning false leaves the action mode open; it closes later from the delete task or
            // the dialog's No button.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_only_delete, menu);
            // Returning true lets the action mode start with the delete-only menu.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode arg0) {
            // Runs on each finish, whether from an emptied selection, a No answer or a completed
            // delete task, so the selection and buttons are reset in one place.
            mAutoSMSAdapter.removeSelection();
            mActionMode = null;
            DisableSelectAllContactsButton();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
            return false;
        }
    }

    /**
     * Delete selected auto sms entries
     */
    public void DeleteSelectedContacts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm")
                .setMessage("Do you want to delete selected contacts?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The delete runs in an AsyncTask; the empty string argument is
                                // not read by the task.
                                new DeleteSelectedContactsTask()
                                        .execute("");
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This handler relies on an active action mode, since the dialog is opened
                        // from the action mode's delete item.
                        mActionMode.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Helper method to create and show a 'Please Wait' dialog
     */
    private void showProgressBar() {
        mErrorView.setVisibility(View.GONE);
        // A new dialog is created on each call and stored in progressDialog, replacing any earlier
        // reference.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        // Cancel settings are applied after show(); the user cannot dismiss the dialog, so
        // hideProgressBar is what closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int
     * , android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int ID, Bundle arg1) {
        Loader<Cursor> loader = null;
        // The wait dialog appears only while a loader is being built here, so reloads through
        // onContentChanged in refresh do not show it again.
        showProgressBar();
        if (ID == START_LOADER) {
            mAutoSMSLoader = new SQLiteCursorLoader(getActivity(), mDBManager,
                    "SELECT * FROM tblAutoSMS ORDER BY Modifieddate DESC", null);
            loader = mAutoSMSLoader;
        }
        return loader;
    }

    /**
     * Helper method to hide any 'Please Wait' dialog
     */
    private void hideProgressBar() {
        // Precondition: showProgressBar has run at least once, otherwise progressDialog is still
        // null.
        progressDialog.dismiss();
    }

    /**
     * Checks for errors during loading data from Database.
     * Displays error message accordingly
     */
    private void CheckForError(Cursor cursortocheck) {
        // moveToFirst fails on an empty result, which shows the empty-list message over a
        // transparent list background.
        if (!cursortocheck.moveToFirst()) {
            mErrorView.setVisibility(View.VISIBLE);
            mAutoSMSListview.setBackgroundColor(getActivity().getResources()
                    .getColor(android.R.color.transparent));
            mErrorView.setText(R.string.AUTO_SMS_NUMBER_ERROR_MESSAGE);
        } else {
            // A non-empty result hides the message and restores the white list background.
            mErrorView.setVisibility(View.GONE);
            mAutoSMSListview.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.WHITE));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(
     * android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // The wait dialog is hidden and the empty message updated before the adapter receives the
        // new cursor.
        hideProgressBar();
        CheckForError(cursor);
        mCurrentCursor = cursor;
        mAutoSMSAdapter.setGroupCursor(cursor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
     * .support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Dropping the cursor keeps the adapter from reading a cursor the loader is releasing.
        mAutoSMSAdapter.setGroupCursor(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(
     * int)
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the new one, so this listener leaves a single group open;
        // with four groups, expanding group 2 collapses 0, 1 and 3.
        int len = mAutoSMSAdapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            if (i != groupPosition) {
                mAutoSMSListview.collapseGroupWithAnimation(i);
            }
        }
    }

    @Override
    public void AddCustomSMS(String Number, String Name, String CustomMessage,
                             int IDToUpdate, long ContactID) {
        CollapseLastOpenedGroupWithAnimation();
        // Name, number, message, row id and contact id travel in a Bundle under Arg_* keys, and
        // the dialog receives this fragment through newInstance.
        DialogFragment dlgf = AutoSMSPreviewDialogFragment.newInstance(this);
        Bundle dlgargs = new Bundle();
        dlgargs.putString("Arg_Name", Name);
        dlgargs.putString("Arg_Number", Number);
        dlgargs.putString("Arg_Message", CustomMessage);
        dlgargs.putInt("Arg_ID", IDToUpdate);
        dlgargs.putLong("Arg_contact_id", ContactID);
        dlgf.setArguments(dlgargs);
        dlgf.show(getFragmentManager(), "PREVIEW");
    }

    @Override
    public void AddDefaultSMS(String Number, String Name, final int ID,
                              final long updatedTime) {
        CollapseLastOpenedGroupWithAnimation();
        // The choice list is copied from mDefaultMessages, so it shows whatever defaults that list
        // holds right now.
        final CharSequence items[] = mDefaultMessages.toArray(new
                String[mDefaultMessages.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        String dlgtitle = Name;
        if (dlgtitle.trim().length() <= 0) {
        }
        builder.setTitle("Choose default SMS");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped index maps straight into items, e.g. index 2 gives the third default,
                // constants.I_M_DRIVING.
                String selectedText = items[item].toString();
                ContentValues cv = new ContentValues();
                cv.put("Message", selectedText);
                // Writing updatedTime into Modifieddate decides where the row sorts under the
                // Modifieddate DESC query.
                cv.put("Modifieddate", updatedTime);
                // The id is concatenated into the where clause, e.g. ID 7 gives "_id=7", so no
                // where arguments are passed.
                Update("tblAutoSMS", cv, "_id=" + ID, null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Deletes given contact id entry from Database
     */
    @Override
    public void DeleteContact(int ID) {
        // Uses the same _id concatenation as AddDefaultSMS; both delete tasks also call this from
        // their background threads.
        Delete("tblAutoSMS", "_id=" + ID, null);
    }

    /**
     * Updates list view with new contacts, when they
     * are added from contacts list
     */
    @Override
    public void updateList() {
        refresh();
    }

    @Override
    public void updateText(ContentValues cv, int ID) {
        // Writes the given columns to the row with this primary key through the same loader as the
        // other edits.
        Update("tblAutoSMS", cv, "_id=" + ID, null);
    }

    /**
     * Refreshes the loader (Updates the cursor with recent changes)
     */
    @Override
    public void refresh() {
        // Before any loader exists, restartLoader builds one through onCreateLoader; afterwards
        // onContentChanged makes the existing loader run its query again.
        if (mAutoSMSLoader == null) {
            getLoaderManager().restartLoader(START_LOADER, null, this);
        } else {
            mAutoSMSLoader.onContentChanged();
        }
    }


    /**
     * Deletes all the contacts from "auto sms list"
     */
    private void DeleteAllContacts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm")
                .setMessage("Do you want to delete all Auto SMS list contacts?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new DeleteAllContactsTask().execute("");
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // mActionMode may be null here, so it is checked before finishing.
                        if (mActionMode != null)
                            mActionMode.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void Insert(String TableName, String NullColumn, ContentValues cv) {
        // Insert, Delete and Update all require mAutoSMSLoader, which exists only after
        // onCreateLoader has run for START_LOADER.
        mAutoSMSLoader.insert(TableName, NullColumn, cv);
    }

    @Override
    public void Delete(String TableName, String WherClause, String[] WhereArgs) {
        mAutoSMSLoader.delete(TableName, WherClause, WhereArgs);

    }

    @Override
    public void Update(String TableName, ContentValues cv, String WherClause,
                       String[] WhereArgs) {
        mAutoSMSLoader.update(TableName, cv, WherClause, WhereArgs);
    }

    @Override
    public void SetDBOperationCallBack(IFragmentDBOperations ifdb) {
        ifragmentDBOperation = ifdb;
    }

    /**
     * Collapses the group list, which is
     * opened at the moment with animation
     */
    public void CollapseLastOpenedGroupWithAnimation() {
        // Nothing happens until a group has been tapped, since the position starts at -1.
        if (mLastExpandedGroupViewPosition >= 0) {
            mAutoSMSListview
                    .collapseGroupWithAnimation(mLastExpandedGroupViewPosition);
        }
    }

    /**
     * Filters the auto sms list entries
     */
    @Override
    public void StartSearch(String searchstring) {
        // Both branches run the adapter's filter, an empty string clearing it; searchstring must
        // be non-null because length() is called on it.
        if (searchstring.length() > 0) {
            mAutoSMSAdapter.getFilter().filter(searchstring);
        } else {
            mAutoSMSAdapter.getFilter().filter("");
        }
    }

    private View.OnClickListener AutoSMSBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ID_add_contact_auto_sms_list:
                    Intent intent = new Intent(getActivity(), Multipicker_contact_list.class);
                    intent.putExtra("requestCode", 2015); //start picker with request code
                    // The request goes through the activity, so the picked contacts return to the
                    // activity's onActivityResult with code 2015 rather than to this fragment.
                    getActivity().startActivityForResult(intent, 2015);
                    break;

                case R.id.ID_Delete_contacts_auto_sms_list:
                    DeleteAllContacts();
                    break;
            }
        }
    };

    /**
     * Delete all selected contacts asynchronously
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
                // The try surrounds the whole loop, so an exception logs its message and skips the
                // remaining keys.
                SparseBooleanArray selecteditems = mAutoSMSAdapter.getSelectedIds();
                // Captures all selected ids with a loop
                for (int i = 0; i < selecteditems.size(); i++) {
                    DeleteContact(selecteditems.keyAt(i));
                }
            } catch (Exception e) {
                Log.i("DeleteSelectedContactsTask_auto_sms_fragment", String.valueOf(e.getMessage()));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
            if (mActionMode != null) {
                // Finishing the action mode runs onDestroyActionMode, which clears the selection
                // and restores the add button.
                mActionMode.finish();  // Action picked, so close the CAB
            }
            // The toast and the dismissal run even when the background deletes threw, since
            // doInBackground catches and logs every exception.
            Toast.makeText(getActivity(), R.string.SELECTED_CALL_LOGS_DELETED,
                    Toast.LENGTH_SHORT).show();
            pDialog.dismiss();
        }
    }

    /**
     * Delete all contacts from auto sms list asynchronously
     */
    private class DeleteAllContactsTask extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        /**
         * Held as a field so the cursor opened in doInBackground can be closed in onPostExecute.
         */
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
                contacts = mDBManager.getAllContactIDOfAutoSMSList();

                // Rows are deleted only while the action mode is active, which is when the
                // delete-all button is visible; otherwise nothing is deleted.
                if (contacts != null && mActionMode != null) {
                    while (contacts.moveToNext()) {
                        int id = contacts.getInt(contacts.getColumnIndex("_id"));
                        DeleteContact(id);
                    }
                }
            } catch (Exception e) {
                Log.i("DeleteAllContactsTask_auto_sms_fragment", String.valueOf(e.getMessage()));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
            // The cursor is closed here on the UI thread after the deletes have finished.
            if (contacts != null)
                contacts.close();
            if (mActionMode != null) {
                mActionMode.finish();   // Action picked, so close the CAB
            }
            pDialog.dismiss();
        }
    }
}
