/*
 * Shows the missed-call table in an animated expandable list, loaded off the UI thread by a SQLite
 * cursor loader that sorts the newest calls first and hands each cursor to the adapter. Tapping a
 * group expands it and collapses the others. A long press starts a contextual action mode, and
 * while it is active each tap toggles a row's selection by its database _id; the action bar then
 * offers delete and share for the selection. Deletions run in AsyncTasks behind modal wait
 * dialogs. Per-row actions sent by the adapter (SMS, call, add or edit contact, mute toggle)
 * launch system intents or write to the missed-call table, and the mute table is changed through a
 * callback that the host supplies.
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
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.ICallDetails;
import com.soldetia.interfaces.IFragmentDBOperations;
import com.soldetia.interfaces.IMissedCallOptions;
import com.soldetia.missedcallsAdapter.AnimatedExpandableListView;
import com.soldetia.missedcallsAdapter.MissedCallLogsAdapter;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;
import com.melnykov.fab.FloatingActionButton;

public class MissedcallFragment extends AppBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ICallDetails, ExpandableListView.OnGroupExpandListener,IMissedCallOptions
{
	/**
	 * Created anew by showProgressBar each time a loader is created and dismissed by
	 * hideProgressBar when loading finishes, so hideProgressBar relies on showProgressBar having
	 * run first.
	 */
	private ProgressDialog progressDialog;
	
	private TextView mErrorView=null;	
	AnimatedExpandableListView mMissedCallsListview =null;
	MissedCallLogsAdapter mMissedCallAdapter =null;
												 	
	/**
	 * Assigned only on a fresh start; the restored path and refresh call getLoaderManager()
	 * directly instead.
	 */
	private LoaderManager mLoaderManager=null;             
	/**
	 * Set in onCreateLoader; refresh tests it for null to choose between restarting and notifying,
	 * and Delete and Update both call through it.
	 */
	private SQLiteCursorLoader mMissedCallLoader=null;  
	
	/**
	 * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
	 */
	private int START_LOADER=1;   
	private DatabaseManager mDBManager=null;        
	
	private Cursor mCurrentCursor =null;  
	
	
	private int DIALOG_FRAGMENT=1001;
	
	private 	MissedcallFragment missedcallfragment=null;
	
	/**
	 * Group last tapped, or -1 before any tap. It is updated on every group click, whether that
	 * click expands or collapses the group.
	 */
	private int mLastExpandedGroupViewPosition=-1;  	
	
	/* Floating action buttons */                           
	private FloatingActionButton mDialerButton=null;
	private FloatingActionButton mSelectedContacts=null;
		
	/**
	 * Non-null while the contextual selection mode is open; it is set in onListItemSelect and
	 * cleared in onDestroyActionMode, and group clicks switch from expand or collapse to selection
	 * while it is set.
	 */
	private ActionMode	mActionMode=null;
	
	/**
	 * Host-supplied callback for writes to the mute table; while it is null the mute methods
	 * change only the missed-call row.
	 */
	private IFragmentDBOperations ifragmentDBOperation=null;
	
	public MissedcallFragment()
	{
		
	}
		 
	
	public static MissedcallFragment newInstance()
	{
	       MissedcallFragment fragment = new MissedcallFragment();
	       return fragment;
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		Log.i("MissedcallFragment", "Attach fragment");
	}
	
	
	/**
	 * Stores the callback that disableMuteforNumber and EnableMuteforNumber use for the mute
	 * table.
	 */
	@Override
	public void SetDBOperationCallBack(IFragmentDBOperations ifdb) 
	{
		ifragmentDBOperation=ifdb;		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retain this fragment instance across configuration changes
		setRetainInstance(true);
	}
	
	
	/* Asks for confirmation before deleting the selected call logs
	 * 
	 */        
	public void DeleteSelectedContacts()
	{  
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm").setMessage("Do you want to clear selected call logs?")
		.setCancelable(false)				
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{									
				// Deletion runs off the UI thread; the action mode stays open so the task can
				// finish it after reading the adapter's selected ids.
				new DeleteSelectedContactsTask().execute("");				
			}
		})				
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{				
				// Declining ends selection mode; onDestroyActionMode then clears the selection and
				// brings back the dialer button.
				mActionMode.finish();
			}
		});				
				
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	
	/**
	 * Selection mode swaps the floating buttons, hiding the dialer and showing the delete-all
	 * button.
	 */
	private void EnableSelectAllContactsButton()
	{
		mDialerButton.setVisibility(View.GONE);
		mSelectedContacts.setVisibility(View.VISIBLE);
	}
	
	private void DisableSelectAllContactsButton()
	{		
		mSelectedContacts.setVisibility(View.GONE);
		mDialerButton.setVisibility(View.VISIBLE);
	}
	
	
	/* Intializing the views and views listner required for the 
	 * application
	 * 
	 *   
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		// The loader and all row queries below use this manager instance.
		mDBManager=DatabaseManager.getInstance(getActivity());
		
		// Inflate the content view for the activity       
		View rootView = inflater.inflate(R.layout.missedcalls_activity,container,false);                   
		mErrorView=(TextView)rootView.findViewById(R.id.id_missed_calls_error_view);         
		mMissedCallsListview =(AnimatedExpandableListView)rootView.findViewById(R.id.id_missedcalls_list_home_activity);		
		mDialerButton=(FloatingActionButton)rootView.findViewById(R.id.ID_dialer_btn);
		mSelectedContacts=(FloatingActionButton)rootView.findViewById(R.id.ID_Delete_contacts_missed_call_list);
		
		// Lets the library show or hide the dialer button as the list scrolls.
		mDialerButton.attachToListView(mMissedCallsListview);
		
		mDialerButton.setOnClickListener(MissedCallsButtonClick);
		mSelectedContacts.setOnClickListener(MissedCallsButtonClick);	
		
		missedcallfragment=this;
		
		/* Initialing loaders for async loading */
		if (savedInstanceState == null) 
		{
			// Both branches init the same loader id; initLoader reuses an existing loader with
			// that id, so after a configuration change the earlier result is delivered again
			// instead of a new query being built.
			mLoaderManager=getLoaderManager();
			mLoaderManager.initLoader(START_LOADER, null, this);
		} else {
			getLoaderManager().initLoader(START_LOADER, null, this);
		}
		
		/* Intiializing adapter */
		mMissedCallAdapter = new MissedCallLogsAdapter(null, getActivity());
		
		// The adapter calls back into this fragment for per-row actions such as SMS, call, contact
		// edit and mute.
		mMissedCallAdapter.setMissedCallFeaturesCallBack(this);
		
		/* Setting the adapter  */		
		mMissedCallsListview.setBackgroundColor(getActivity().getResources().getColor(R.color.WHITE));
	    mMissedCallsListview.setAdapter(mMissedCallAdapter);
	    // A null indicator removes the default expand arrow from group rows.
	    mMissedCallsListview.setGroupIndicator(null);
	    mMissedCallsListview.setOnGroupExpandListener(this);
	    
	    mMissedCallsListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) 
			{
				// The group view's tag is the adapter's view holder, which carries the row's
				// database _id and its name view.
				MissedCallLogsAdapter.MissedCallListViewHelper missedcallhelper=(MissedCallLogsAdapter.MissedCallListViewHelper) v.getTag();
				
				mLastExpandedGroupViewPosition=groupPosition;				
			   
			    // Outside selection mode a tap toggles expansion; inside it the same tap toggles
			    // the row's selection by _id instead.
			    if (mActionMode == null) 
				{
			    	if (mMissedCallsListview.isGroupExpanded(groupPosition)) 
					{
						mMissedCallsListview.collapseGroupWithAnimation(groupPosition);
					} else {								
						// The marquee scroll of a long name runs once and only starts while the
						// view is selected.
						missedcallhelper.ContactName.setMarqueeRepeatLimit(1);
						missedcallhelper.ContactName.setSelected(true);							
						mMissedCallsListview.expandGroupWithAnimation(groupPosition);							
					}
				}
				else{					
					int Primarykey=missedcallhelper._id;
					MissedcallFragment.this.onListItemSelect(Primarykey);					
				}
				
				 // Returning true consumes the click, so the list's own expand and collapse does
				 // not also run on top of the animated one.
				 return true;
			}
		});
	    
	    
	    mMissedCallsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View clickedview,int position, long id) 
			{
	    		
	    		// Closes the last tapped group before selection mode begins, since
	    		// onListItemSelect starts the mode on the first selected row.
	    		CollapseLastOpenedGroupWithAnimation();
	    		
	    		MissedCallLogsAdapter.MissedCallListViewHelper cursorHelper = (MissedCallLogsAdapter.MissedCallListViewHelper) clickedview.getTag();
								
				int Primarykey=cursorHelper._id;
				onListItemSelect(Primarykey);
				
				return true;
			}
		});
	    
	    
		return (rootView);            
	}

	
	
	/**
	 * Toggles one _id in the adapter's selection and then syncs the action mode with the count:
	 * the first selected row starts the mode and swaps the floating buttons, and a count back at
	 * zero finishes it. For example, selecting ids 4 and 9 and then unselecting 4 leaves the title
	 * "1 selected"; unselecting 9 as well finishes the mode.
	 */
	private void onListItemSelect(int primarykey)
	{
		mMissedCallAdapter.toggleSelection(primarykey);
		boolean hasCheckedItems = mMissedCallAdapter.getSelectedCount() > 0;
		
		if (hasCheckedItems && mActionMode == null)
		{
			// there are some selected items, start the actionMode
			mActionMode =((ActionBarActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
			EnableSelectAllContactsButton();		
				
		} else if (!hasCheckedItems && mActionMode != null) {
			// there no selected items, finish the actionMode
			mActionMode.finish();			
		}
		
		if(mActionMode !=null)
			mActionMode.setTitle(String.valueOf(mMissedCallAdapter.getSelectedCount()) + " selected");			
	}

	
	/**
	 * Callback for the contextual action bar opened by onListItemSelect; however the mode ends,
	 * its destroy step clears the adapter's selection, nulls mActionMode and restores the dialer
	 * button.
	 */
	private class ActionModeCallback implements ActionMode.Callback 
	{
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
		{
		    switch (item.getItemId()) 
		    {
		    	case R.id.id_menu_delete:		                    		                   
		    		DeleteSelectedContacts();
		    		break;	
		    		
		    	case R.id.id_menu_share_contacts:		    		
		    		// Keys of the selection are row _ids, and each row's details are appended with
		    		// no separator added here, so two rows give the first row's text followed
		    		// directly by the second's.
		    		SparseBooleanArray selecteditems=mMissedCallAdapter.getSelectedIds();	    		
		    		String sharedContactDeatls="";
		    		
		    		for(int i=0;i<selecteditems.size();i++)
		    		{
		    			String ContactDeatls= mDBManager.getContactDetailsAt(selecteditems.keyAt(i));
		    			sharedContactDeatls +=ContactDeatls;		    		
		    		}
		    		
		    		// The mode is finished before the chooser opens, which clears the selection;
		    		// the text has already been built by then.
		    		mode.finish(); 
		    		ShareContact(sharedContactDeatls);
		    		break;	
		    			    		
		        default:
		            // Returning false reports the item as not handled.
		            return false;
		    }
		    return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) 
		{
		    // Inflate the menu for the CAB
		    MenuInflater inflater = mode.getMenuInflater();
		    inflater.inflate(R.menu.menu_delete_items, menu);		    
		    return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) 
		{
			mMissedCallAdapter.removeSelection();
			// Clear the action mode when destroyed             			
			mActionMode = null;
			DisableSelectAllContactsButton();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
		   {                 
		    // False tells the framework that the menu was not changed.
		    return false;
		}
	}
	
	
	
	/**
	 * Reached from the delete floating button, which is shown only in selection mode. Confirming
	 * starts DeleteAllContactsTask, and declining finishes the mode if it is still open.
	 */
	private void DeleteAllContacts()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm").setMessage("Do you want to clear all the call logs?")
		.setCancelable(false)				
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{									
				new DeleteAllContactsTask().execute("");				
			}
		})				
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{				
				if(mActionMode!=null)
					mActionMode.finish();
			}
		});				
				
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}
	
	/**
	 * Hides the empty-list message and shows a modal wait dialog. onCreateLoader calls this, so
	 * each loader creation, including one caused by restartLoader, shows it.
	 */
	private void showProgressBar()
	{
		mErrorView.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(getActivity());	
		progressDialog.setMessage("Please wait");
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void hideProgressBar()
	{
		progressDialog.dismiss();
	}

	
	
	/* Floating buttons click listener implementation 
	 * 
	 */
	private View.OnClickListener MissedCallsButtonClick= new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) {
			
			case R.id.ID_dialer_btn:				
				// ACTION_DIAL with no data opens the dialer empty and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				startActivity(intent);
				break;

			case R.id.ID_Delete_contacts_missed_call_list:
				DeleteAllContacts();
				break;

			default:
				break;
			}
			
		}
	};

	
	
	/* Asynctask for deleting all the contacts on a background thread
	 * 
	 */
	
	private class DeleteAllContactsTask extends AsyncTask<String,Void,String>
	{
		ProgressDialog pDialog;
		/**
		 * Held as a field so that onPostExecute, on the UI thread, can close the cursor that
		 * doInBackground opened.
		 */
		Cursor contacts=null;
		 
		@Override
		protected void onPreExecute() {	
			
			pDialog=new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait");
			pDialog.show();
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
		}
		 
		@Override
		protected String doInBackground(String... params) {
			
			try{
				
				contacts=mDBManager.getAllContactsOfMissedCallList();
				
				// Rows are deleted one at a time by _id through Delete, and only while selection
				// mode is still open when the background work runs. An exception stops the loop,
				// keeps the deletions already made and is only logged.
				if(contacts!=null && mActionMode!=null){
					
					while(contacts.moveToNext()){					
						Delete("tblmissedcalls","_id = " + contacts.getInt(contacts.getColumnIndex("_id")),null);
					}				
					
				}
					
			}catch(Exception e){
				Log.i("DeleteAllContactsTask_missedcall_Fragment", String.valueOf(e.getMessage()));
			}
			return "";
		}		
		
		@Override
		protected void onPostExecute(String params) {
			super.onPostExecute(params);	
			
			if(contacts!=null)
				contacts.close();
			
			// The action mode may have ended while the background work ran.
			if(mActionMode!=null)
				mActionMode.finish();
			pDialog.dismiss();
			
			
		}	
	}
	
	
	
	/* Asynctask for deleting selected contacts on a background thread
	 * */
	
	
	private class DeleteSelectedContactsTask extends AsyncTask<String,Void,String> 
	{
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
			
			try 
			{				
				// The selection is read on the background thread; its keys are row _ids, so id 7
				// gives the where clause "_id = 7".
				SparseBooleanArray selecteditems=mMissedCallAdapter.getSelectedIds();	                  
                
                for(int i=0;i<selecteditems.size();i++)
                {	                	                	
                	Delete("tblmissedcalls","_id = " + selecteditems.keyAt(i),null);     	
                }               
				
			} catch (Exception e) {
				Log.i("DeleteSelectedContactsTask_missedcall_Fragment", String.valueOf(e.getMessage()));
				// Null marks failure for onPostExecute; rows deleted before the exception stay
				// deleted.
				return null;
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String params) {
		
			super.onPostExecute(params);
			
			if(mActionMode!=null)
				mActionMode.finish();
			
			// A failed delete returns null and shows no success message.
			if(params!=null)
				Toast.makeText(getActivity(), R.string.SELECTED_CALL_LOGS_DELETED, Toast.LENGTH_SHORT).show();
			
			pDialog.dismiss();		
		}		
	}
	
		
	/* Cursor loaders methods 
	 * 
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int ID, Bundle args) 
	{
		SQLiteCursorLoader loader=null;
		// The wait dialog opened here is closed in onLoadFinished.
		showProgressBar();
		
		if (ID == START_LOADER) 
		{
			// Newest calls come first; the reference is kept so that refresh, Delete and Update
			// can reach this loader.
			mMissedCallLoader = new SQLiteCursorLoader(getActivity(), mDBManager,"SELECT * FROM tblmissedcalls"+" "+"ORDER BY MissedCallTime DESC", null);
			loader=mMissedCallLoader;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		hideProgressBar();
		
		// An empty result shows the no-calls message before the adapter receives the cursor.
		CheckForError(cursor);               
		mCurrentCursor =cursor;
		mMissedCallAdapter.setGroupCursor(cursor);
	}
	
	
	/* Checking for cursor error to show error messaes and disabling or enabling list view background color 
	 * to setup the UI
	 * 
	 */
	
	private void CheckForError(Cursor cursor)
	{
		// moveToFirst is false only for an empty cursor, so zero rows show the message on a
		// transparent list, and any rows hide it and restore white. Either way the cursor is left
		// on its first row, if it has one, when the adapter gets it.
		if (!cursor.moveToFirst()) 
	    {	    	
	    	mMissedCallsListview.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
	    	mErrorView.setVisibility(View.VISIBLE);            
	    	mErrorView.setText(R.string.NO_MISSED_CALLS_FOUND_ERROR_MESSAGE);
	    } 
	    else 
	    {
	    	mErrorView.setVisibility(View.GONE);                          
	    	mMissedCallsListview.setBackgroundColor(getActivity().getResources().getColor(R.color.WHITE));
	     }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) 
	{		
		// When the loader resets, the adapter drops its cursor so the list stops referencing it.
		mMissedCallAdapter.setGroupCursor(null);		
	}
	
	
	@Override
	public void updateText(ContentValues values,int ID) 
	{
		
	}
	

	@Override
	public void updateList() 
	{
		// The call-details interface's list update just reloads the query.
		refresh();		
	}
	
	@Override
	public void refresh() 
	{
		 // Before onCreateLoader has run there is no loader to notify, so restartLoader creates
		 // one and shows the wait dialog; otherwise onContentChanged makes the existing loader run
		 // its query again.
		 if(mMissedCallLoader== null)
         {
       	  getLoaderManager().restartLoader(START_LOADER,null,this);
         }
         else
         {
        	 mMissedCallLoader.onContentChanged();
         }
	}
	
	
	/* Animation for collapsing view by keeping track of last opened
	 * group
	 * 
	 */
	
	public void CollapseLastOpenedGroupWithAnimation()
	{	
		// The position is not reset after collapsing, so a later call targets the same group
		// again.
		if(mLastExpandedGroupViewPosition>=0){
			mMissedCallsListview.collapseGroupWithAnimation(mLastExpandedGroupViewPosition);
		}		
	}
	
	
	/* Listner for group expand event
	 * 
	 */
	
	@Override
	public void onGroupExpand(int groupPosition) 
	{		
		// Collapses every group except the one expanding, so this listener leaves one group open.
		// With 5 groups and group 2 expanding, groups 0, 1, 3 and 4 are collapsed.
		int len = mMissedCallAdapter.getGroupCount();
		
        for (int i = 0; i < len; i++) 
        {
            if (i !=groupPosition) 
            {
            	mMissedCallsListview.collapseGroupWithAnimation(i);
            }
        }
	}	

	
	/* Insert is not used in this fragment
	 * 
	 */
	
	@Override
	public void Insert(String table, String nullcolumn, ContentValues cv) {
		
	}
	
	
	@Override
	public void Delete(String table, String whereClause, String[] whereArgs) {
			
		// Every delete and update runs through the loader so it can reload the list afterwards.
		// This needs mMissedCallLoader to be set, which only happens in onCreateLoader.
		mMissedCallLoader.delete(table, whereClause,whereArgs);
		
	}

	
	@Override
	public void Update(String table, ContentValues values, String whereClause, String[] whereArgs) {	
		// Uses the same loader as Delete and so needs onCreateLoader to have run first.
		mMissedCallLoader.update(table, values,whereClause,whereArgs);
	}
	
	@Override
	public void StartSearch(String input) 
	{
		// Both branches send the text to the adapter's filter, which filters on a worker thread
		// and publishes its results on the UI thread.
		if(input.length() > 0){			
			mMissedCallAdapter.getFilter().filter(input);
		}else{		
			mMissedCallAdapter.getFilter().filter("");
		}
		
	}

	
	
	
	/* Implementation for IMissedCallOptions interface
	 * 
	 * 
	 */
	
	@Override
	public void sendSMS(String contactNumber) {
			
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
			String uri = "smsto:"+contactNumber;
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
			smsIntent.putExtra("compose_mode", true);
			startActivity(smsIntent);
	}

	
	/* Method creates the intent 
	 * for user to modify contact details
	 * 
	 */
	
	
	@Override
	public void AddorEditContacts(String contactNumber) {
		
			// A result of 0 means no stored contact was found, so the insert screen opens with the
			// number prefilled; any other id opens that contact for editing.
			long _ID=Utilities.getContactIDforNumber(contactNumber, getActivity());
			
			if(_ID!=0){
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _ID));
				startActivity(intent);
			}else{
				Intent addContactIntent = new Intent(
	                    Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
				startActivity(addContactIntent);
			}
	}
	
	
	/* Share contact using this method
	 * 
	 */
	
	public void ShareContact(String contactNumber,String contactName)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);				
		sharingIntent.setType("text/plain");		
		String subject ="Missed call details";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		String body="";
		// Builds a plain-text body; for the name Home and the number 555 it begins with "Contact
		// Name: Home" followed by "Contact Number: 555".
		body=body+"Contact Name: "+contactName+"\n";
		body=body+"Contact Number: "+contactNumber+"\n\n\n";
		body=body+"Shared from Missed call notifier"+"\n, get it on google play ";
			    
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);			
	    startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	
	/* Share contact using this method
	 * 
	 */
	
	public void ShareContact(String contactDetails)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);				
		sharingIntent.setType("text/plain");		
		String subject ="Missed call details";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);			   
			    
		// Adds a promotional line and the store link from resources after the concatenated details
		// built by the share action.
		String body=contactDetails+"\n shared from SmartCallNotifier, get it on google play "+getActivity().getResources().getString(R.string.GOOLGE_PLAY_STORE_URL);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);			
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}


	/* Opens the dialer with the selected contact's number
	 * 
	 */
	
	@Override
	public void CallContact(String contactNumber) 
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The tel: URI prefills the dialer with the number; ACTION_DIAL still leaves it to the
		// user to place the call.
		intent.setData(Uri.parse("tel:"+contactNumber));
		startActivity(intent);
	}
	
	
	/* Disabling call mute
	 * 
	 */
	
	@Override
	public void disableMuteforNumber(String contactNumber, String contactName,int _id,long contactID) 
	{			
		// Clears the mute flag on this missed-call row through the loader, then removes the number
		// from the mute table, but only when the table holds it and the host callback is set. The
		// number is escaped as an SQL literal because it is embedded in the where clause, while
		// the int _id is concatenated directly.
		ContentValues cv=new ContentValues();	
			
			cv.put("isCallMuteEnabled",0);
			Update("tblmissedcalls",cv, "_id"+"="+_id,null);
			
			 /* Removes the number from the mute table if it is present
		     * 
		     */
		    
		    if(mDBManager.isNumberExistInMuteNumberTable(contactNumber))
		    {
				if(ifragmentDBOperation!=null)
					ifragmentDBOperation.Delete("tblMuteNumbers","ContactNumber" + "="+DatabaseUtils.sqlEscapeString(contactNumber), null, 2);  
		    }
	
	}
		
		 
	
	/* Enable call mute for selected contact
	 * 
	 */
		
	@Override
	public void EnableMuteforNumber(String contactNumber,String contactName, int _id, long contactID,long updatedTime) 
	{
		// Sets the flag on this row, then inserts a mute entry only when the number has none yet,
		// so enabling mute again for the same number adds no duplicate; the insert goes through
		// the host callback and is skipped while that callback is null.
		ContentValues cv=new ContentValues();				
		cv.put("isCallMuteEnabled",1);		
		Update("tblmissedcalls",cv, "_id"+"="+_id,null);
		
		/* Checks whether the contact mute is already present
	     * if not, then inserts to our database table for future accessibility
	     * 
	     */
		
		if(!mDBManager.isNumberExistInMuteNumberTable(contactNumber))
		{
			
			
			ContentValues cv_mutetable=new ContentValues();	
			cv_mutetable.put("ContactName", contactName);
			cv_mutetable.put("ContactNumber", contactNumber);
			cv_mutetable.put("ContactID", contactID);
			cv_mutetable.put("Modifieddate", updatedTime);
		
			if(ifragmentDBOperation!=null)
				ifragmentDBOperation.Insert("tblMuteNumbers", "ContactNumber",cv_mutetable, 2); 
		}
			
	}
	
}
