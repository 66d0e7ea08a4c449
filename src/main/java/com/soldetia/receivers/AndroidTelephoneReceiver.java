package com.soldetia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.CallLogChangeObserver;
import com.soldetia.utilities.Utilities;

/**The class to control the phone state transitions.**/

	public class AndroidTelephoneReceiver extends BroadcastReceiver {
		/**
		 * Handles outgoing calls and the RINGING, OFFHOOK and IDLE transitions. The previous state
		 * is kept in default preferences under PHONESTATE, because a receiver instance does not
		 * survive between broadcasts.
		 */
		private static final String TAG = "AndroidTelephonyManager";
		String mAlarmIntervelStr="0";
		long mAlarmIntervel=0;
		
	
	 SharedPreferences mSharedPrefs;
	 private static boolean wasCallWaiting = false;
	 private static String lastKnownPhoneState = null; 
	 
	 	
		public int getPreviousState(Context ct){
			
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
			// Defaults to idle, so the first ring ever seen counts as a new call.
			int previousState=mSharedPrefs.getInt(constants.PHONESTATE, TelephonyManager.CALL_STATE_IDLE);
			
			return previousState;
			
			}
		
		public void PerformMuteCheck(Context ct){
			
			String phoneNumber;
			phoneNumber=this.getIncomingCallNumber(ct);
 			
			
				DatabaseManager DBManager=DatabaseManager.getInstance(ct);
											
				// No number is stored outside a ringing call, so in that case nothing is muted.
				if(phoneNumber!=null){
						
						boolean isMuteNumberExist=DBManager.isNumberExistInMuteNumberTable(phoneNumber);
						
						if(isMuteNumberExist){
							
							Utilities.MuteVolume(ct);
							Log.i("BUILD1", "Muting the phone volume");
													
						}
				}
		
	   } 
		

		/**
		 * Sends the stored auto-reply only to numbers listed in the auto-SMS table. A number gets
		 * at most one message every 15 minutes.
		 */
		public void CheckAndSendAutoSMS(Context context,String  callerNumber){
		
			
			DatabaseManager DBManager=DatabaseManager.getInstance(context);
			
			boolean isAutoSMSNumberExist=DBManager.isNumberExistInAutoSMSTable(callerNumber);
			
			if (isAutoSMSNumberExist==true){
				
				
				
				long currentTime=Utilities.getCurrentTimeinMiliSeconds();
				long LastSMSSentTime=DBManager.getLastSMSsentTime(callerNumber);
				
				/* send at most one auto SMS per 15 minutes to the same number */
				if((currentTime-LastSMSSentTime)>=900000L){
				
						String message= DBManager.getAutoSMSText(callerNumber); 
						Utilities.sendAutoSMS(message,callerNumber, context);
						// The send time is recorded only after a send, so skipped calls do not
						// extend the window.
						DBManager.UpdateLastSMSSentTime(currentTime,callerNumber);
						Toast.makeText(context,context.getResources().getString(R.string.SMS_SENT)
					 			,Toast.LENGTH_SHORT).show();
						}
				}
		
			
		
				}
		
		
		
		/**Fetch phone number of an incoming call**/
		
		public String getIncomingCallNumber(Context ct){
			
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
			String phoneNumber=mSharedPrefs.getString(constants.CURRENTUMBER, null);
			
			return phoneNumber;
			
			}

		/**Fetch time of an incoming call**/
		
		public long getIncomingCallTime(Context ct){
			
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
			long time = mSharedPrefs.getLong(constants.CURRENTTIME, 0);
			
			return time;
			
			}
			
	/*Register the alarm*/
	
	public void registerAlarm(Context mct){
		
	Log.i("CALL LOG CHANGE","Alarm Registered");
	
	
	// Only one pending alarm is kept. A later missed call while an alarm is pending does not
	// reschedule it.
	if(Utilities.isAlarmRegistered(mct)==false){								
										     	 		
		long mAlarmIntervel=Utilities.getAlaramIntervel(mct);	
	 	// The interval is in minutes. For example, 5 becomes 300000 ms.
	 	Utilities.RegisterForAlarmEvent(mct, (mAlarmIntervel*DateUtils.MINUTE_IN_MILLIS));	
	 	}
	//else we will ignore this event.
	

}
		
	
/**
 * Called on IDLE. The number and time stored at RINGING identify the call. A call that was
 * answered has already had its number cleared at OFFHOOK, so only unanswered calls get through.
 */
public void UpdateMissedCallDetails(Context context){
		
		
		
		
		DatabaseManager DBManager=DatabaseManager.getInstance(context);
		
		String  callerNumber=getIncomingCallNumber(context);
		
		if(callerNumber!=null){   /*If a valid missed call number is stored in preferences*/
			
			long callDateandTime=getIncomingCallTime(context);
			 
		/* verify that this is a new missed call that is unseen.*/

		boolean isItNewMissedCall=DBManager.isNewMissedCallFound(callerNumber,callDateandTime);
		
		if(isItNewMissedCall==true){
					
				boolean isMuteNumberExist=DBManager.isNumberExistInMuteNumberTable(callerNumber);
    			// Muted numbers are never recorded, notified or auto-replied to.
    			if(!isMuteNumberExist){
					         		 
    			     		 
    			DBManager.UpdateIncomingCallDetails(callerNumber, callDateandTime);
					
					
				/************************************Register pop-up alarm and show notification*****************/
											    
					if(Utilities.isPopUpRequired(context)==true){
				
						registerAlarm(context);
						
					}
				
				Utilities.ShowNotification(context,DBManager);	//Get Data from DB
				CheckAndSendAutoSMS(context,callerNumber);
			
       			}
                 	}
			return;
		}
	}
	
	/*Whether the call was dialed from the missed call alert dialog.
	 */
	public boolean isCallInitiatedFromAlertDlg(Context context){
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean callInitateState=mSharedPrefs.getBoolean(constants.DIALED_FROM_ALERT_DLG, false);
		return(callInitateState);
		
	}
	
	public void ResetAlertDialogCallInitiatedState(Context context){
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mSharedPrefs.edit();
		edit.putBoolean(constants.DIALED_FROM_ALERT_DLG,false);
		edit.commit();
		
		
	}

	
	public void UmutePhoneVolume(Context context){
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		// -1 is treated as "nothing saved", meaning the volume was never muted for this call.
		int prevRingerMode=prefs.getInt("volume_state", Utilities.defaultValue);
		
		if(prevRingerMode!=Utilities.defaultValue){ //A previous volume state was saved
				
			Utilities.UnMuteVolume(context);
			Log.i("BUILD1", "Un Muting the phone volume success");
			}
		
		Utilities.setPhoneIdleState(true, context);
		Log.i("PHONE RECEIVER", "Telephone idle");
		
		
		return;
		
	}
	
	public void performOperationsForWaitingListCall(){
		
		
		
		
		
		
	}
	
	public void StoreWaitListNumber(String number,  Context ct ){
		
		/*Addes phone number to the preferences*/
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor edit = mSharedPrefs.edit();
		edit.putString(constants.WAITLISTNUMBER, number);
		edit.commit();
		
	}

	
	/**
	 * All three values are written in one commit so that the state, the number and the time stay
	 * consistent with each other.
	 */
	public void StorePhoneState(int CurrentState,String number,  Context ct,long time){
		
		/*Addes current phone status inside preferences*/
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor edit = mSharedPrefs.edit();
		edit.putInt(constants.PHONESTATE, CurrentState);
		edit.putString(constants.CURRENTUMBER, number);
		edit.putLong(constants.CURRENTTIME, time);
				
		edit.commit();

		
		
	}

		@Override
		public void onReceive(Context context, Intent intent)
        {

		     
			/* Handles outgoing calls and phone state changes
			 * reported by the telephony subsystem.
			 */
			
			DatabaseManager DBManager=DatabaseManager.getInstance(context);
			
	       
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
	        // The interval is read as a string, since ListPreference stores strings. An empty
	        // value counts as 0. A non-numeric value throws and falls into the catch below, which
	        // skips all handling for that broadcast.
	        mAlarmIntervelStr=mSharedPrefs.getString("alertdlgintervel", mAlarmIntervelStr);
	        if (mAlarmIntervelStr != null && mAlarmIntervelStr.length() > 0)
	             mAlarmIntervel= Long.parseLong(mAlarmIntervelStr);
	        else 
	             mAlarmIntervel = 0;
			
			try {
				
				if (intent != null
						&& intent.getAction().equals(
								Intent.ACTION_NEW_OUTGOING_CALL)) {
				
				String phoneNumber;
				phoneNumber=intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				
				phoneNumber=Utilities.getformatedNumber(context, phoneNumber);
				DBManager.UpdateOutgoingCallDetails(phoneNumber,context);
			
				
				Utilities.ShowNotification(context,DBManager);	
				}
				else{
					

					String state =null;
					if(intent.hasExtra(TelephonyManager.EXTRA_STATE))
				        state= intent.getStringExtra(TelephonyManager.EXTRA_STATE );
					
                    Bundle bundle=intent.getExtras();
					
        			// Get current configuration
        			PreferenceManager.getDefaultSharedPreferences(context);
			
				
				if (state != null
						&&state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					
					Log.i("PHONE RECEIVER", "Telephone is now ringing");
					Utilities.setPhoneIdleState(false, context);
					
					String phoneNumber = bundle.getString("incoming_number");

					/*check if the phone number is national, international or local.*/
					
			        int noOfZeros=Utilities.getZeroCount(phoneNumber);
					
			        // Leading zeros are stripped, then one zero or "00" is restored depending on
			        // how many were there. For example, "000123" has a count above 1 and becomes
			        // "00123".
			        phoneNumber= phoneNumber.replaceFirst("^0*", "");
					if (noOfZeros==1){
						
							phoneNumber="0"+phoneNumber;
					}
					else if(noOfZeros>1)
					{
						phoneNumber="00"+phoneNumber;
					}
					
					int previousState=getPreviousState(context);
					

					
					/*new call is received for the first time.*/
					if(previousState==TelephonyManager.CALL_STATE_IDLE){
						/*
						 * new call arrived. Store details in preferences.
						 * Also, check whether the number is already registered
						 * in mute list.
						 * if it is there, mute volume in receiver.
						 *  */
						
						long time=Utilities.getCurrentTimeInMilliSec();	
			        	phoneNumber=Utilities.getformatedNumber(context, phoneNumber);
						StorePhoneState(TelephonyManager.CALL_STATE_RINGING,phoneNumber,context,time);
						
						
						
					}
										
				/*Call waiting. One call is already active*/					
					else if(previousState==TelephonyManager.CALL_STATE_OFFHOOK){
						
						String formattedNumber=Utilities.getformatedNumber(context, phoneNumber);
						boolean isMuteNumberExist=DBManager.isNumberExistInMuteNumberTable(formattedNumber);
						
						if(!isMuteNumberExist){
							
						/*we do not have the support to compare the phone numbers
						 * with same numbers in call log for the looks we want 
						 * to handle a particular call alone.
						 * So, we store the incoming number and register our call log change listener.
						 * Once we find a change in call log, we search the call log for 
						 * this number. */
							Log.i("BUILD 1", "Mute number does not exist");
							StoreWaitListNumber(phoneNumber, context);
						
						// The observer unregisters itself after its first change with a stored
						// number.
						context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, 
																new CallLogChangeObserver(new Handler(),context));
						
						}

					}
					
					// Runs on every RINGING. It mutes based on the number stored in preferences,
					// so a waiting call is checked against the first call's number.
					PerformMuteCheck(context);
								    	
					
				}else if (state != null
						&& state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					
					int previousState=getPreviousState(context);
					
					if(previousState==TelephonyManager.CALL_STATE_RINGING){
						
						Log.i("BUILD1", "This is pure missed or rejected call");							
						
					}

					// This must run before StorePhoneState clears the stored number and time.
					UpdateMissedCallDetails(context);
					StorePhoneState(TelephonyManager.CALL_STATE_IDLE,null,context,0);
					UmutePhoneVolume(context);
					
				
					if(isCallInitiatedFromAlertDlg(context)==true){
						
						Log.i("Telephone receiver", "Registering to show other unseen missed calls...");
						// A call placed from the alert dialog brings the reminder back 4 seconds
						// after the call ends, so that the remaining unseen calls are shown.
						Utilities.RegisterForAlarmEvent(context, 4000L); 
						}
					
				    ResetAlertDialogCallInitiatedState(context);
				}
				
				else if (state != null
						&& state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					
					int previousState=getPreviousState(context);
					
					 if(previousState==TelephonyManager.CALL_STATE_RINGING){
						 
						Log.i("BUILD1", "This is received call");	
						
					}
					 // Clearing the number here means that an answered call is never recorded as
					 // missed when IDLE follows.
					 StorePhoneState(TelephonyManager.CALL_STATE_OFFHOOK,null,context,0);
				}

				}
			} catch (Exception e) {
				// Any exception, including a null action or a null incoming number, is only
				// logged.
				Log.i("Broadcast receiver", String.valueOf(e.getMessage()));
			}
			// Hands the handled broadcast on to the app's open screens.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	
}
