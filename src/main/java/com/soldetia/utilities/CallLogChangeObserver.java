/*
 * Watches the call log for the outcome of a waiting call whose number the telephone receiver
 * stored in the default preferences. On a change not caused by itself, it reads the newest log row
 * for that number. If the row is a missed, rejected or zero-length incoming call that is not muted
 * and is new to the database, it records the call, may schedule the reminder alarm, refreshes the
 * notification and may send an auto SMS. It then unregisters and clears the stored number, so one
 * registration handles one change.
 */
package com.soldetia.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.smartcallnotifier.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/* Call Log content observer class*/

public class CallLogChangeObserver extends ContentObserver{

	/**
	 * Kept for the preferences, the content resolver and the toasts.
	 */
	Context mct;
	final DatabaseManager DBManager;
	

	public CallLogChangeObserver(Handler handler, Context ct) {
		super(handler);
		mct=ct;
		// The database manager is fetched once per observer and reused on every change.
		DBManager=DatabaseManager.getInstance(mct);	
		
	}
	
	
	/**
	 * Formats a millisecond timestamp string as a 12-hour clock time with an AM/PM marker, using
	 * the default locale and time zone. A non-numeric string makes parseLong throw
	 * NumberFormatException.
	 */
	public String  getDateTimeInAMorPMFormat(String miliseconds)
	{
		
		
		SimpleDateFormat TimeFormat=new SimpleDateFormat("hh:mm aa");
		String Timein12hourFormat=TimeFormat.format(new Date(Long.parseLong((miliseconds))));
		
		return Timein12hourFormat;
		
	}
	
	
	public void UpdateMissedCallDetails(String number,long time){
		
		/*
		 * Store the details of a missed call in the database.
		 */
		

				  DBManager.UpdateIncomingCallDetails(number,time);
				  return;
			  
		  
	  }
	
  /*
   * Determines if this is a call we have subscribed.
   */
  public String getWaitListNumber(){

	  SharedPreferences SharedPrefs = PreferenceManager.getDefaultSharedPreferences(mct);
	  
	  // A null result is what onChange takes to mean there is no waiting call to check.
	  String phoneNumber=SharedPrefs.getString(constants.WAITLISTNUMBER, null);
		  
	  Log.i("BUILD1", "wait list number is "+phoneNumber);
      return phoneNumber;
	  
	}

  
  /*
   * Clear WaitingNumber Details in Shared Preferences
   */
  public void clearWaitListNumber( ){

	  SharedPreferences SharedPrefs = PreferenceManager.getDefaultSharedPreferences(mct);
	  SharedPreferences.Editor edit = SharedPrefs.edit();
	  // Putting null removes the key, so later reads get the null default.
	  edit.putString(constants.WAITLISTNUMBER,null);
	  edit.commit();
	  
	  Log.i("BUILD1", "Clear wait list number");
	  return;
	  
	}

  
  public void registerAlarm(){
 
		Log.i("CALL LOG CHANGE","Alarm Registered");
		
		
		// A reminder is scheduled only if none is registered. The interval is in minutes, so a
		// setting of 5 gives 300000 ms.
		if(Utilities.isAlarmRegistered(mct)==false){								
											     	 		
			long mAlarmIntervel=Utilities.getAlaramIntervel(mct);	
		 	Utilities.RegisterForAlarmEvent(mct, (mAlarmIntervel*DateUtils.MINUTE_IN_MILLIS));	
		 	}
		//else we will ignore this event.
		

}
  
  public void CheckAndSendAutoSMS(String  callerNumber){
		
		
		boolean isAutoSMSNumberExist=DBManager.isNumberExistInAutoSMSTable(callerNumber);
		
		if (isAutoSMSNumberExist==true){
		
			
			
			long currentTime=Utilities.getCurrentTimeinMiliSeconds();
			// The time since the last SMS must reach 900000 ms (15 minutes). A call 10 minutes
			// after the last SMS gives 600000, so nothing is sent.
			long LastSMSSentTime=DBManager.getLastSMSsentTime(callerNumber);
			
			/* send at most one auto SMS per 15 minutes to the same number */
			if((currentTime-LastSMSSentTime)>=900000L){
			
					String message= DBManager.getAutoSMSText(callerNumber); 
					Utilities.sendAutoSMS(message,callerNumber, mct);
					// Stamping after sending restarts the 15-minute window for this number.
					DBManager.UpdateLastSMSSentTime(currentTime,callerNumber);
					Toast.makeText(mct, mct.getResources().getString(R.string.SMS_SENT)
				 			,Toast.LENGTH_SHORT).show();
					}
			}
	

		}
	
  
  public void getTheWaitListNumber(){
	  
 
	  
	  
  }
  

	@Override
	public void onChange(boolean selfChange) {
		
		
		/*Call log changed. Check whether the waiting call
		 * ended up as a missed or rejected call.
		 */	 
		int callType=0;
		
		Log.i("BUILD1", "waiting list call stats are read now");
		Log.i("CALL LOGGER","called on chagne start");
		
		
		String waitingNumber=getWaitListNumber();
		
		
		// Without a stored number, another observer has already taken the waiting call, so this
		// one only unregisters.
		if(waitingNumber!=null){
			
			
			
			// A self change skips the query, but the observer still unregisters and clears the
			// number below.
			if(selfChange==false){
			
			Cursor callCursor=null;
			
			// The stored number must equal the log's number column exactly, and DESC order puts
			// the newest call first.
			callCursor=mct.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, 
			"number = ? ", new String[]{waitingNumber}, "date DESC");
			
			Log.i("CALL LOGGER","called on chagne start, read the cursor data");


			// With no matching row nothing is recorded, and the observer still unregisters.
			if(callCursor.getCount()>0){
				/* A call log entry exists for this number;
				 * take the latest one.
				 */
				callCursor.moveToFirst();
				callCursor.getString(callCursor.getColumnIndex("_id"));
				String callerNumber=callCursor.getString(callCursor.getColumnIndex("number"));
				
				/*check if the phone number is national, international or local.*/
									
									  int noOfZeros=Utilities.getZeroCount(callerNumber);
										
									  // Leading zeros are stripped and then put back as one or two
									  // according to the count. For a count of 3, "000123" becomes
									  // "00123".
									  callerNumber= callerNumber.replaceFirst("^0*", "");
										if (noOfZeros==1){
											
												callerNumber="0"+callerNumber;
										}
										else if(noOfZeros>1)
										{
											callerNumber="00"+callerNumber;
										}
				
										long messageID=0;
										try{
											// The column may be absent, in which case
											// getColumnIndex gives -1 and the read can throw. The
											// exception is swallowed, so messageID stays 0.
											messageID=callCursor.getLong(callCursor.getColumnIndex("messageid") );
										}catch(Exception e)
										{

										}
									Log.i("CALL LOGGER","MessageID block passed");
										if(messageID>0){
											
											// This return skips the close, unregister and clear
											// below, so the cursor is closed here. The observer
											// stays registered and the number stays stored.
											callCursor.close();
											return;
										}									 
									
									
									long callDateandTime=callCursor.getLong(callCursor.getColumnIndex("date"));
									
									long callDuration=callCursor.getLong(callCursor.getColumnIndex("duration"));
									callType=callCursor.getInt(callCursor.getColumnIndex("type"));
									
									Log.i("RECEIVED CALL",callerNumber+"***"+callDateandTime+"***"+callType+"*****"+callDuration);
									
									
									 // Formatted the same way the telephone receiver formats
									 // numbers before storing them, so the mute and database
									 // lookups compare like with like.
									 callerNumber=Utilities.getformatedNumber(mct, callerNumber);
									 
									 

									 	if(callType == CallLog.Calls.MISSED_TYPE ||(callType==CallLog.Calls.REJECTED_TYPE&&messageID<=0)){
		
												boolean isMuteNumberExist=DBManager.isNumberExistInMuteNumberTable(callerNumber);
										    	Log.i("CALL LOGGER","call Log yes its missed call");

												if(!isMuteNumberExist){    
										    		
												
										    	// Checking number and date against the database
										    	// stops the same call being recorded twice when the
										    	// log changes again.
										    	boolean isItNewMissedCall=DBManager.isNewMissedCallFound(callerNumber,callDateandTime);
												
												if(isItNewMissedCall==true){
														
														UpdateMissedCallDetails(callerNumber,callDateandTime);
														
																																						    
												    		if(Utilities.isPopUpRequired(mct)==true){
															
																registerAlarm();
																
															}    						
									
												    		Utilities.ShowNotification(mct,DBManager);
									
               							       	/**Send the auto message.at this point of time.**/
												    		Log.i("CALL LOGGER","call Log yes its rejected call");
												    		CheckAndSendAutoSMS(callerNumber);
													
															}}	
											 									  
											
											}else  if(callType==CallLog.Calls.INCOMING_TYPE&&callDuration==0&&messageID<=0){
											
												boolean isMuteNumberExist=DBManager.isNumberExistInMuteNumberTable(callerNumber);
										    	Log.i("CALL LOGGER","call Log yes its rejected call");
												if(!isMuteNumberExist){    
										    		
												
										    	boolean isItNewMissedCall=DBManager.isNewMissedCallFound(callerNumber,callDateandTime);
												
												if(isItNewMissedCall==true){
														
														UpdateMissedCallDetails(callerNumber,callDateandTime);
														
																																						    
												    		if(Utilities.isPopUpRequired(mct)==true){
															
																registerAlarm();
																
															}    						
									
												    		Utilities.ShowNotification(mct,DBManager);
									
               							       	/**Send the auto message.at this point of time.**/
												    		if(callDuration==0){
												    		Log.i("CALL LOGGER","call Log yes its rejected call");
												    		CheckAndSendAutoSMS(callerNumber);
												    		}
													
															}}	
													 	}
									
									   

								
									}//if(callCursor.getCount()>0)

		// Only paths that reach this point close the cursor here; the early return closed it
		// itself.
		callCursor.close();

			}//if(selfChange==false)
			
// Unregistering after one change keeps the observer from reacting to later, unrelated call-log
// updates.
mct.getContentResolver().unregisterContentObserver(this);
clearWaitListNumber();
Log.i("CALL LOGGER","Content resolver unregister success");

			
	 }//if(waitingNumber!=null){
	 else mct.getContentResolver().unregisterContentObserver(this);
	
		
	return;
		}
	
	}//public class CallLogChangeObserver extends ContentObserver{
