/*
 * Handles the reminder alarm. If the phone is not idle, it schedules another alarm 30 seconds
 * later and stops. Otherwise it sets the "alaramregistered" flag in the alarm-state preferences to
 * false and opens the missed-call alert screen when the database still holds unseen missed calls.
 */
package com.soldetia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallreminder.MissedCallAlertsDlg;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.utilities.Utilities;

/**This the broadcast receriver.**/
public class AlarmReceiver extends BroadcastReceiver {

	
	
	@Override
	public void onReceive(Context ct, Intent intent) {
		
		
		// A busy line returns before the flag is cleared, so the flag keeps its value while the
		// retry is pending.
		if(Utilities.getPhoneIdleState(ct)==false){
			
			Utilities.RegisterForAlarmEvent(ct, 30000); /**Retry after 30 seconds**/
			Log.i("Alarm receiver", "Phone Line Busy");
			return;
		}
		
			// Mode 0 opens the preferences privately, and commit writes the flag before the
			// database is queried.
			SharedPreferences prefs = ct.getSharedPreferences(constants.ALARM_STATE, 0);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("alaramregistered", false);
			editor.commit();

			Log.i("Alarm receiver", "Starting...");
			
			DatabaseManager dbmgr = DatabaseManager.getInstance(ct); 
			

			/* check for unseen missed calls in the database*/
			Cursor dataCursor=dbmgr.getAllUnseenMissedCalls();
			// The cursor is only counted here and never read, and it is closed whether or not the
			// screen is started.
			if(dataCursor.getCount()>0){
			
				/**Display an alert dialog with all unseen missed calls.**/
				
				Log.i("Alarm receiver", "Missed calls found...");
			
				Intent intn = new Intent(Intent.ACTION_MAIN);
				intn.setClass(ct, MissedCallAlertsDlg.class);
				// NEW_TASK is required when starting an activity from a receiver's context.
				// SINGLE_TOP reuses the alert screen when it is already on top.
				intn.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ct.startActivity(intn);
			
			}
			dataCursor.close();
			// This is logged even when no unseen calls were found.
			Log.i("Alarm receiver", "Missed alert dialog displayed...");

	}

}
