/*
 * Static helpers for a missed-call app. They read and delete Android call log rows, look up
 * contacts, format numbers, dates and durations, mute and restore the ringer, schedule a one-shot
 * alarm, send an automatic SMS, and post one summary notification of unseen missed calls. State is
 * shared through the default SharedPreferences keys ("callwaiting", "volume_state",
 * "prefHourFormat", "prefPopUpState", "alertdlgintervel") and through a separate preferences file
 * named by constants.ALARM_STATE. Ringer calls must pair: MuteVolume saves the mode it replaces,
 * and UnMuteVolume restores it. Alarm calls pair too: RegisterForAlarmEvent and CancelAlaram must
 * build matching PendingIntents.
 */
package com.soldetia.utilities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallreminder.MainActivity;
import com.soldetia.missedcallreminder.constants;
import com.soldetia.receivers.AlarmReceiver;
import com.soldetia.smartcallnotifier.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utilities {

	/**
	 * Sentinel for "no ringer mode saved" under the "volume_state" key.
	 */
	public static int defaultValue = -1;
	
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state.
	 * It returns false when the service is missing, the array is null, or no entry is connected.
	 */
	public static boolean isConnectingToInternet(Context _context) {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * The delete uses a bound "?" argument.
	 */
	public static void DeleteDataFromCallLog(String _id, Context ct) {
		ct.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				android.provider.CallLog.Calls._ID + " = ?",
				new String[] { String.valueOf(_id) });
	}

	public static void DeleteAllCallLog(Context ct) {
		// A delete with null selection and null arguments removes every row of the call log, not
		// just missed calls.
		Uri uriCalllog = Uri.parse("content://call_log/calls");
		ct.getContentResolver().delete(uriCalllog, null, null);
	}

	/**
	 * Compares formatted day strings, so a match means the same calendar day in the device time
	 * zone, whatever the hour. A timestamp of 0 formats as "No date specified", which never
	 * matches, so it is returned as is.
	 */
	static public String getMissedCallDate(long timeStamp) {
		String currentDate = getDate(timeStamp);
		String todayDate = getTodayDate();
		String yesterdayDate = getYesterdayDate();
		if (currentDate.equals(todayDate))
			currentDate = "Today";
		else if (currentDate.equals(yesterdayDate))
			currentDate = "Yesterday";
		return currentDate;
	}

	/**
	 * Any type other than missed, outgoing or incoming, including the 0 used when no row was
	 * found, yields an empty string.
	 */
	public static String getCallType(int type) {
		String callStatus = "";
		if (type == CallLog.Calls.MISSED_TYPE) {
			callStatus = "Missed";
		} else if (type == CallLog.Calls.OUTGOING_TYPE) {
			callStatus = "Outgoing";
		} else if (type == CallLog.Calls.INCOMING_TYPE) {
			callStatus = "Incoming";
		}
		return callStatus;
	}

	/**
	 * Builds a multi-line text block for the call log row with the given _ID, for display or
	 * sharing. The time is shown in 24-hour or 12-hour form depending on the "prefHourFormat"
	 * preference, which defaults to 24-hour.
	 */
	public static String getContactDetailsFromCallLog(String _id, Context ct) {

		String callerDetails = "";
		String Name = "";
		String Number = "";
		String callTime = "";
		String CallDate = "";
		String callDurationStr = "";
		int Type = 0;

		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		boolean m24HourFormat = mSharedPrefs.getBoolean("prefHourFormat", true);
		Cursor c = ct.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, CallLog.Calls._ID + " = ? ", new String[] { _id },
				CallLog.Calls.DATE + " DESC");
		// When no row matches, every field keeps its empty default and Type stays 0, so the block
		// still contains all labels but with blank values and a blank call type.
		if (c.getCount() > 0) {
			c.moveToFirst();
			Name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
			Number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
			long callDuration = c.getLong(c
					.getColumnIndex(CallLog.Calls.DURATION));
			Type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
			long time = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
			CallDate = getMissedCallDate(time);

			callDurationStr = getCallDuration(callDuration);
			// The same DATE column is read again as a string because both time formatters take a
			// string and parse it back to a long.
			String timeInMiliseconds = c.getString(c
					.getColumnIndex(CallLog.Calls.DATE));

			if (m24HourFormat)
				callTime = getDateTimeIn24HrsFormat(timeInMiliseconds);

			else
				callTime = getDateTimeInAMorPMFormat(timeInMiliseconds);

			getCallDuration(callDuration);

		}
		c.close();
		// Name comes from CACHED_NAME, and it or the number can be null in the provider; those
		// lines are dropped rather than printing "null".
		if (Name != null)
			callerDetails += "NAME: " + Name + "\n";
		if (Number != null)
			callerDetails += "NUMBER: " + Number + "\n";
		callerDetails += "CALL TYPE: " + getCallType(Type) + "\n";
		if (CallDate != null)
			callerDetails += "DATE: " + CallDate + " at " + callTime + "\n";
		callerDetails += "CALL DURATION = " + callDurationStr + "\n";
		callerDetails += "------------------------" + "\n ";
		return callerDetails;
	}

	/**
	 * Truncates to the single largest whole unit and discards the remainder. For example, 59 gives
	 * "59 Sec", 125 gives 2 minutes, so "2 Mins", and 3725 gives 62 minutes, which gives "1 Hrs".
	 */
	public static String getCallDuration(long Seconds) {

		String callDuration = "";

		if (Seconds < 60)
			callDuration = String.valueOf(Seconds) + " Sec";
		else {
			long miniutes = Seconds / 60;
			if (miniutes < 60)
				callDuration = String.valueOf(miniutes) + " Mins";
			else {
				long Hrs = miniutes / 60;
				callDuration = String.valueOf(Hrs) + " Hrs";
			}
		}

		return callDuration;

	}

	/**
	 * Stored under the "callwaiting" key and committed synchronously, so a read right after sees
	 * the new value.
	 */
	public static void setPhoneIdleState(boolean state, Context ct) {
		SharedPreferences SharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = SharedPrefs.edit();
		editor.putBoolean("callwaiting", state);
		editor.commit();

	}

	/**
	 * Reports true when the key has never been written.
	 */
	public static boolean getPhoneIdleState(Context ct) {
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		boolean isPhoneIdle = mSharedPrefs.getBoolean("callwaiting", true);
		return isPhoneIdle;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, so
	 * the output can hold only part of the input. Neither stream is closed here; the caller owns
	 * both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The pop-up is on by default when the user has never changed the preference.
	 */
	public static boolean isPopUpRequired(Context ct) {
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		boolean showAlertDialog = true;
		showAlertDialog = mSharedPrefs.getBoolean("prefPopUpState", true);
		return showAlertDialog;

	}

	/**
	 * The interval is stored as a string preference with a default of "5". An empty stored string
	 * yields 0, and a non-numeric one makes Long.parseLong throw NumberFormatException.
	 */
	public static long getAlaramIntervel(Context ct) {
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		long mAlarmIntervel = 0;
		String mAlarmIntervelStr = "5";
		mAlarmIntervelStr = mSharedPrefs.getString("alertdlgintervel",
				mAlarmIntervelStr);
		if (mAlarmIntervelStr != null && mAlarmIntervelStr.length() > 0)
			mAlarmIntervel = Long.parseLong(mAlarmIntervelStr);
		return mAlarmIntervel;
	}

	/**
	 * Restores the ringer only if the saved mode is NORMAL or VIBRATE; a saved SILENT or the -1
	 * sentinel leaves the ringer as it is. The key is always reset to -1 afterwards, so the next
	 * MuteVolume captures the ringer mode current at that time.
	 */
	public static void UnMuteVolume(Context ct) {
		AudioManager am;
		am = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
		int Past_phone_audio_mode;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		Past_phone_audio_mode = prefs.getInt("volume_state",
				defaultValue);

		if (Past_phone_audio_mode == AudioManager.RINGER_MODE_NORMAL) /* Normal mode */
		{
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (Past_phone_audio_mode == AudioManager.RINGER_MODE_VIBRATE) /* Vibrate mode */
		{
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
		Past_phone_audio_mode = defaultValue;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("volume_state", Past_phone_audio_mode);

		editor.commit();
	}

	/**
	 * Saves the current ringer mode only when nothing is saved yet, then sets the ringer to
	 * silent. If this is called twice before UnMuteVolume, the first saved mode is kept. For
	 * example, on NORMAL the first call stores NORMAL, the second still finds NORMAL stored rather
	 * than the SILENT now active, and unmuting brings back NORMAL.
	 */
	public static void MuteVolume(Context ct) {
		AudioManager am;
		am = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);

		int Past_phone_audio_mode;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ct);
		Past_phone_audio_mode = prefs.getInt("volume_state",
				defaultValue);

		if (Past_phone_audio_mode == defaultValue) {
			Past_phone_audio_mode = am.getRingerMode(); /* 0 or 1 or 2 */
		}

		am.setRingerMode(AudioManager.RINGER_MODE_SILENT); /* Ring silently */
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("volume_state", Past_phone_audio_mode);
		editor.commit();
	}

	/**
	 * Only reports existence; a directory at that path also yields true.
	 */
	public static boolean isFileExist(String filePath) {

		File file = new File(filePath);
		return file.exists();

	}

	/**
	 * Replaces a static Typeface field, chosen by its field name, with a font loaded from the app
	 * assets using reflection. Typeface lookups made later in this process get the custom font.
	 * Any failure, such as a missing asset or an unknown field name, is only logged.
	 */
	public static void overrideFont(Context context, String defaultFontNameToOverride,
			String customFontFileNameInAssets) {
		try {
			final Typeface customFontTypeface = Typeface.createFromAsset(
					context.getAssets(), customFontFileNameInAssets);

			final Field defaultFontTypefaceField = Typeface.class
					.getDeclaredField(defaultFontNameToOverride);
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		} catch (Exception e) {
			Log.e("Can not set custom font " + customFontFileNameInAssets
					+ " instead of " + defaultFontNameToOverride,
					customFontFileNameInAssets);
		}
	}

	/**
	 * Prefers the SIM country and falls back to the network country only on non-CDMA phones. The
	 * result is a lowercase two-letter ISO code, or null when neither source gives exactly two
	 * characters or when any exception occurs.
	 */
	public static String getCountryCode(Context ct) {
		try {
			final TelephonyManager tm = (TelephonyManager) ct
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2)
				return simCountry.toLowerCase(Locale.US);
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2)
					return networkCountry.toLowerCase(Locale.US);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Counts leading '0' characters, stopping at the first other character and never counting past
	 * three. For example, "0044..." gives 2, "00012" gives 3, and "123" gives 0.
	 */
	public static int getZeroCount(String number) {
		int count = 0;
		for (int i = 0; i < 3 && i < number.length(); i++) {
			if (number.charAt(i) == '0')
				count++;
			else
				break;
		}
		return count;
	}
	/**
	 * Parses the number against the SIM or network region in upper case and formats it as E.164.
	 * For example, region "in" and "09876543210" give "+919876543210". With a null region,
	 * libphonenumber only parses numbers written with a leading plus. On any parse failure, the
	 * input is returned unchanged.
	 */
	public static String getformatedNumber(Context ct, String number) {

		String locale = getCountryCode(ct);
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {

			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number,
					locale == null ? null : locale.toUpperCase());
			number = phoneUtil.format(numberProto,
					PhoneNumberUtil.PhoneNumberFormat.E164);

		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}
		return number;

	}

	/**
	 * Uses the contacts PhoneLookup filter and takes only the first match. It returns the display
	 * name in slot 0, or null if none is found, and the contact id as a string in slot 1, which is
	 * "0" when nothing matches.
	 */
	public static String[] getContactNameforNumber(String incomingNumber,
			Context ct) {
		String[] result = new String[2];
		String contactName = null;
		long contactID = 0;
		String[] projection = { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(incomingNumber));

		Cursor cursor = ct.getContentResolver().query(contactUri, projection,
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				contactID = cursor.getLong(cursor
						.getColumnIndex(PhoneLookup._ID));

			}
		}
		if (cursor != null) {
			cursor.close();
		}

		result[0] = contactName;
		result[1] = String.valueOf(contactID);
		return result;

	}

	/**
	 * Same lookup as getContactNameforNumber but returns only the id, which is 0 when no contact
	 * matches.
	 */
	public static long getContactIDforNumber(String incomingNumber, Context ct) {

		long ID = 0;
		String[] projection = { PhoneLookup._ID };

		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(incomingNumber));

		Cursor cursor = ct.getContentResolver().query(contactUri, projection,
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				ID = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));

			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return ID;

	}

	/**
	 * Formats epoch milliseconds in 12-hour form with an AM/PM marker, using the default locale
	 * and time zone. A non-numeric string makes parseLong throw.
	 */
	public static String getDateTimeInAMorPMFormat(String miliseconds) {
		SimpleDateFormat TimeFormat = new SimpleDateFormat("hh:mm aa");
		String Timein12hourFormat = TimeFormat.format(new Date(Long
				.parseLong(miliseconds)));
		return Timein12hourFormat;
	}

	/**
	 * Same as the 12-hour formatter but with a 24-hour clock, so an afternoon time such as 3:07 PM
	 * comes out as "15:07".
	 */
	public static String getDateTimeIn24HrsFormat(String miliseconds) {
		SimpleDateFormat TimeFormat = new SimpleDateFormat("HH:mm");
		String Timein12hourFormat = TimeFormat.format(new Date(Long
				.parseLong(miliseconds)));
		return Timein12hourFormat;
	}

	public static String getTodayDate() {
		String todayDate = "";
		long dateTimestamp = System.currentTimeMillis();
		todayDate = getDate(dateTimestamp);
		return todayDate;
	}

	public static long getLastUpdatedTime() {
		long dateTimestamp = System.currentTimeMillis();
		return dateTimestamp;
	}

	/**
	 * Formats as day-month-year with two-digit day and month. A timestamp of exactly 0 is treated
	 * as missing and gives "No date specified".
	 */
	public static String getDate(long dateTimestamp) {
		SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy");
		String datetime = "";
		if (dateTimestamp != 0) {
			Date dateTime = new Date(dateTimestamp);
			datetime = sd.format(dateTime);
		} else {
			datetime = "No date specified";
		}
		return datetime;
	}

	/**
	 * A null text is replaced by a default busy reply. A footer with the store link from resources
	 * is always appended, and the message goes out in a single sendTextMessage call. No sent or
	 * delivery intents are passed, so no result is reported back.
	 */
	public static void sendAutoSMS(String text, String number,
			Context applicationContext) {
		SmsManager smsManager = SmsManager.getDefault();
		
		if(text==null)
			text="I'm busy, i will call you back later. Thank you.";
		
		text+="\n shared from SmartCallNotifier, get it on google play "+applicationContext.getResources().getString(R.string.GOOLGE_PLAY_STORE_URL);
		smsManager.sendTextMessage(number, null, text, null, null);
	}

	public static long getCurrentTimeInMilliSec() {

		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();

	}

	/**
	 * Moves back one calendar day, with Calendar handling month and year boundaries. Pinning the
	 * time to 23:59:59.999 does not change the formatted day string.
	 */
	public static String getYesterdayDate() {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		long millis = cal.getTimeInMillis();
		String yesterdayDate = getDate(millis);

		return yesterdayDate;

	}

	/**
	 * Opens the store URL from resources with ACTION_VIEW; when no activity can handle it, a toast
	 * is shown instead of crashing.
	 */
	public static void LaunchURI(Context dc) {

		Uri uri = Uri.parse(dc.getString(R.string.APP_STORE_URL));

		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			dc.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(dc, R.string.MARKET_LAUNCH_ERROR,
					1000).show();
		}

	}

	/**
	 * Reads the bookkeeping flag from the ALARM_STATE preferences file, which is false if it was
	 * never written. Only RegisterForAlarmEvent sets it, and only CancelAlaram clears it.
	 */
	public static boolean isAlarmRegistered(Context ct) {
		
		boolean triggeredstate = false;
		SharedPreferences AlarmState = ct.getSharedPreferences(
				constants.ALARM_STATE, 0);
		triggeredstate = AlarmState.getBoolean("alaramregistered",
				triggeredstate);
		return triggeredstate;

	}

	/**
	 * The flag is cleared first, even when no pending alarm is later found. A cancel only matches
	 * an alarm if id equals the constants.ALARM_ID used at registration.
	 */
	public static void CancelAlaram(Context ct, int id) {
		SharedPreferences.Editor prefs = ct.getSharedPreferences(
				constants.ALARM_STATE, 0).edit();
		prefs.putBoolean("alaramregistered", false);
		prefs.commit();

		AlarmManager am = (AlarmManager) ct.getSystemService(ct.ALARM_SERVICE);
		Intent intent = new Intent(ct, AlarmReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then there is
		// nothing to cancel. The request code and FLAG_ONE_SHOT must equal those used when
		// registering, or nothing is found to cancel.
		PendingIntent pending = PendingIntent.getBroadcast(ct, id, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		if (pending != null)
			am.cancel(pending);

	}

	/**
	 * Marks the alarm as registered, then schedules a one-shot broadcast to AlarmReceiver at the
	 * current wall-clock time plus intervel milliseconds. RTC alarms do not wake a sleeping
	 * device; they fire when it next wakes.
	 */
	public static void RegisterForAlarmEvent(Context ct, long intervel) {

		Intent intent = new Intent(ct, AlarmReceiver.class);
		SharedPreferences.Editor prefs = ct.getSharedPreferences(
				constants.ALARM_STATE, 0).edit();
		prefs.putBoolean("alaramregistered", true);
		prefs.commit();
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(ct,
				constants.ALARM_ID, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) ct.getSystemService(ct.ALARM_SERVICE);
		Long totalTime = getCurrentTimeinMiliSeconds() + intervel;
		am.set(AlarmManager.RTC, totalTime, mAlarmSender);

	}

	public static long getCurrentTimeinMiliSeconds() {
		long currentTime = System.currentTimeMillis();
		return currentTime;
	}

	/**
	 * Deletes only missed-type rows whose NUMBER equals the given string exactly. A stored number
	 * written differently, for example with a country prefix, is not matched.
	 */
	public static void DeleteMissedCalls(String number, Context ct) {

		String queryString = CallLog.Calls.NUMBER + "=? and type="
				+ CallLog.Calls.MISSED_TYPE;
		Uri UriCalls = Uri.parse("content://call_log/calls");
		ct.getContentResolver().delete(UriCalls, queryString,
				new String[] { String.valueOf(number) });

	}
	/**
	 * Goes back 30 days from the current moment and keeps the time of day.
	 */
	public static long getLastThirthdayBackTimeStamp() {

		Calendar last30days = Calendar.getInstance();
		last30days.add(Calendar.DAY_OF_YEAR, -30);
		long time = 0;
		try {
			time = last30days.getTimeInMillis();
		} catch (Exception e) {
		}
		return time;
	}
	/**
	 * Notification id 100 is the same id ShowNotification posts under, so this removes that
	 * summary.
	 */
	public static void CancelNotification(Context ct) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ct
				.getSystemService(ns);
		mNotificationManager.cancel(100);
		
	}
	
	/**
	 * Shows or clears the single summary notification for unseen missed calls. With no rows, the
	 * notification is cancelled. With one row, the text names the contact, or gives the number
	 * when the name is blank. With more rows, it gives a count. The expanded view lists one line
	 * per call.
	 */
	public static void ShowNotification(Context ct,DatabaseManager DBManager) {
		
		Log.i("CALL LOG CHANGE", "Notification is being displayed");

		Cursor callData = DBManager.getAllUnseenMissedCallsWithoutLimit();

		if(callData.getCount()<=0){
			
			CancelNotification(ct);
			callData.close();
			
		}
		else{
			
		callData.moveToFirst();
		String notifiationText;
		if (callData.getCount() == 1) {

			String contactName = callData.getString(callData
					.getColumnIndex("ContactName"));
			String contactNumber = callData
					.getString(callData
							.getColumnIndex("ContactNumber"));

			if (contactName != null && contactName.trim().length() > 0)
				notifiationText = "Missed call from " + contactName;
			else
				notifiationText = "Missed call from " + contactNumber;
		}

		else {
			notifiationText = "You have " + callData.getCount()
					+ " new missed calls";
		}
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(ct)
				.setAutoCancel(true)
		        .setSmallIcon(R.drawable.ic_action_call_notification)
		        .setContentTitle(ct.getResources().getString(R.string.app_name))
		        .setContentText(notifiationText)
		        .setSmallIcon(R.drawable.ic_missed_call_notification)
		        .setTicker(notifiationText);
		
		// Moves events into the big view
		
		NotificationCompat.InboxStyle inboxStyle =
		        new NotificationCompat.InboxStyle();
		
		inboxStyle.setBigContentTitle("Smart call notifier - New missed calls");
		
		// Rewinds the cursor, because it was already read at the first row to build the collapsed
		// text.
		if (callData.moveToFirst()) {

			do {

				String contactName = callData.getString(callData
						.getColumnIndex("ContactName"));
				String contactNumber = callData
						.getString(callData
								.getColumnIndex("ContactNumber"));


				if (contactName != null && contactName.trim().length() > 0) {
					inboxStyle.addLine(contactName + "   " + contactNumber);
				}
				else
				{
					inboxStyle.addLine(contactNumber );
				}

			} while (callData.moveToNext());

		}
		
		if(callData.getCount()>0)
		{
			inboxStyle.setSummaryText("You have " + callData.getCount()
			+ " new missed calls");			
			
		}
		
		// Moves the big view style object into the notification object.
		mBuilder.setStyle(inboxStyle);
		
		// The cursor is closed once every row is consumed; nothing below reads it.
		callData.close();

		Intent resultIntent = new Intent(ct, MainActivity.class);

		// Tab index 1 is passed so MainActivity can open on the missed-call tab; the flags reuse
		// an existing instance instead of stacking a new one.
		resultIntent.putExtra(constants.TAB_POSITION, 1);

		resultIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ct);

		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(resultIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time a notification is posted.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager) ct
				.getSystemService(ct.NOTIFICATION_SERVICE);

		// Posting under the fixed id 100 replaces any earlier summary, so only one missed-call
		// notification is ever shown.
		mNotificationManager.notify(100, mBuilder.build());
	}
	}
}
