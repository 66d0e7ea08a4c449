/*
 * Stores missed calls, muted numbers and per-number auto-reply SMS texts in a local SQLite
 * database of three tables, and offers the queries the rest of the app runs on them. A single
 * instance from getInstance is bound to the application context, while onCreate builds the schema
 * and onUpgrade patches older versions. An incoming missed call goes through
 * UpdateIncomingCallDetails, which raises a per-number count or adds a row, and an outgoing call
 * to that number goes through UpdateOutgoingCallDetails, which removes it again. Methods that
 * return a Cursor leave closing it to the caller, while the boolean, string and long lookups close
 * their own cursor. No table has a unique constraint on the number, so single-value lookups by
 * number read only the first matching row.
 */
package com.soldetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.soldetia.missedcallreminder.constants;
import com.soldetia.utilities.Utilities;

public class DatabaseManager extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call; the constructor is public, so other instances can
	 * still be made directly.
	 */
	private static DatabaseManager mInstance = null;
	/**
	 * Used by UpdateIncomingCallDetails to look up contact names; getInstance supplies the
	 * application context.
	 */
	Context mContext = null;

	Cursor mcursorForFilter = null;

	public DatabaseManager(Context context) {
		super(context, constants.DATABASE_NAME, null, constants.DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declaring _id INTEGER PRIMARY KEY makes it an alias of the SQLite row id, so inserts get
		// it assigned. The number column has no unique constraint, so one number can have several
		// rows.
		String CREATE_MISSEDCALL_TABLE = "CREATE TABLE " + TblMissedCalls.MISSED_CALL_TABLE + "("
				+ "_id INTEGER PRIMARY KEY," + TblMissedCalls.CONTACT_NAME + " TEXT,"
				+ TblMissedCalls.CONTACT_NUMBER + " TEXT," + TblMissedCalls.IS_USER_SEEN_MISSED_CALL
				+ " INTEGER," + TblMissedCalls.MISSED_CALL_COUNT + " INTEGER,"
				+ TblMissedCalls.MISSED_CALL_TIME + " UNSIGNED BIGINT,"
				+ TblMissedCalls.IS_MUTE_ENABLED + " INT DEFAULT 0, " + TblMissedCalls.CONTACT_ID
				+ " UNSIGNED BIGINT" + ")";
		db.execSQL(CREATE_MISSEDCALL_TABLE);

		// Mute list table; Modifieddate is 0 unless a value is supplied.
		String CREATE_MUTE_NOTIFICATION_TABLE = "CREATE TABLE " + TblMuteNumbers.MUTE_NO_TABLE
				+ "(" + "_id INTEGER PRIMARY KEY," + TblMuteNumbers.CONTACT_NAME + " TEXT,"
				+ TblMuteNumbers.CONTACT_NUMBER + " TEXT, " + TblMuteNumbers.CONTACT_ID
				+ " UNSIGNED BIGINT, " + TblMuteNumbers.MODIFIED_TIME
				+ " UNSIGNED BIGINT DEFAULT 0" + ")";
		db.execSQL(CREATE_MUTE_NOTIFICATION_TABLE);

		// The last-sent column defaults to 0, which is what getLastSMSsentTime reports for a
		// number that has never had an SMS sent.
		String CREATE_AUTO_SMS_TABLE = "CREATE TABLE " + TblAutoSMS.AUTO_SMS_TABLE + "("
				+ "_id INTEGER PRIMARY KEY," + TblAutoSMS.CONTACT_NAME + " TEXT,"
				+ TblAutoSMS.CONTACT_NUMBER + " TEXT," + TblAutoSMS.AUTO_SMS_MESSAGE + " TEXT, "
				+ TblAutoSMS.CONTACT_ID + " UNSIGNED BIGINT, " + TblAutoSMS.MODIFIED_TIME
				+ " UNSIGNED BIGINT DEFAULT 0, " + TblAutoSMS.LAST_SMS_SENT_TIME
				+ " UNSIGNED BIGINT DEFAULT 0" + ")";
		db.execSQL(CREATE_AUTO_SMS_TABLE);
	}

	/**
	 * The first call fixes the instance, so ctx on later calls is ignored; a null ctx on the first
	 * call throws NullPointerException.
	 */
	public static DatabaseManager getInstance(Context ctx) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new DatabaseManager(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The last-sent column came with version 2, which onCreate already builds, so only an
		// older database gets it here. One from before the table existed would make this fail.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + TblAutoSMS.AUTO_SMS_TABLE + " ADD COLUMN "
					+ TblAutoSMS.LAST_SMS_SENT_TIME + " UNSIGNED BIGINT DEFAULT 0");
		}

	}

	/**
	 * If the number has a missed-call row, every row for it is deleted. When the
	 * prefDeleteMissedCallLogs preference is on, Utilities.DeleteMissedCalls is also called for
	 * the number; the preference is read only when a row exists.
	 */
	public void UpdateOutgoingCallDetails(String number, Context ct) {
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
		Cursor cursor = getMissedCallsDetails(number);
		if (cursor.moveToFirst()) {
			DeleteMissedCallFromTable(number);

			boolean mDeleteMissedCallLogs = mSharedPrefs.getBoolean("prefDeleteMissedCallLogs",
					false);
			if (mDeleteMissedCallLogs) {
				Utilities.DeleteMissedCalls(number, ct);
			}

		}
		cursor.close();

	}

	/**
	 * Cursor column 0 is _id and column 1 is the count, from getMissedCallsDetails' projection. A
	 * row with count 2 is rewritten with 3, the new time and the unseen flag; with no row, one
	 * with count 1 is inserted. contactDetails[1] must parse as a long, or Long.valueOf throws
	 * NumberFormatException.
	 */
	public void UpdateIncomingCallDetails(String incomingNumber, long updateddatetimelong) {
		ContentValues cv = new ContentValues();
		String contactDetails[] = Utilities.getContactNameforNumber(incomingNumber, mContext);
		Cursor cursor = getMissedCallsDetails(incomingNumber);
		if (cursor.moveToFirst()) {
			int ID = cursor.getInt(0);
			int count = cursor.getInt(1);
			count++;
			// Contact exists, update the call details
			cv.put(TblMissedCalls.CONTACT_NAME, contactDetails[0]);
			cv.put(TblMissedCalls.CONTACT_ID, Long.valueOf(contactDetails[1]));
			cv.put(TblMissedCalls.IS_USER_SEEN_MISSED_CALL, constants.USER_NOT_SEEN_MISSEDCALL);
			cv.put(TblMissedCalls.MISSED_CALL_COUNT, count);
			cv.put(TblMissedCalls.MISSED_CALL_TIME, updateddatetimelong);
			// Only the first matching row is updated, even if the number has several.
			UpdateMissedCallsTable(cv, ID);
		} else {
			// Contact does not exist, insert new entry
			cv.put(TblMissedCalls.CONTACT_NAME, contactDetails[0]);
			cv.put(TblMissedCalls.CONTACT_ID, Long.valueOf(contactDetails[1]));
			cv.put(TblMissedCalls.CONTACT_NUMBER, incomingNumber);
			cv.put(TblMissedCalls.IS_USER_SEEN_MISSED_CALL, constants.USER_NOT_SEEN_MISSEDCALL);
			cv.put(TblMissedCalls.MISSED_CALL_COUNT, 1);
			cv.put(TblMissedCalls.MISSED_CALL_TIME, updateddatetimelong);
			InsertIntoMissedCallsTable(cv);

		}
		cursor.close();

	}

	// get number of missedcalls for a particular number
	public Cursor getMissedCallsDetails(String number) {
		// The caller must close the returned cursor. String.valueOf turns a null number into the
		// text "null", which is then what gets matched.
		Cursor cursor = getReadableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id", TblMissedCalls.MISSED_CALL_COUNT },
				TblMissedCalls.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) },
				null, null, null, null);
		return cursor;
	}

	public void UpdateMissedCallsTable(ContentValues cv, int ID) {
		// The id is concatenated into the where clause, so no selection arguments are needed.
		getWritableDatabase().update(TblMissedCalls.MISSED_CALL_TABLE, cv, "_id=" + ID, null);
	}

	public void InsertIntoMissedCallsTable(ContentValues cv) {
		// Naming CONTACT_NUMBER as the null-column hack lets an empty ContentValues still insert a
		// row, with a null number.
		getReadableDatabase().insert(TblMissedCalls.MISSED_CALL_TABLE, TblMissedCalls.CONTACT_NUMBER, cv);
	}

	public void InsertIntoAutoSMSTable(ContentValues cv) {

		getReadableDatabase().insert(TblAutoSMS.AUTO_SMS_TABLE, TblAutoSMS.CONTACT_NUMBER, cv);
	}

	public void DeleteMissedCallFromTable(String number) {
		// Removes every row for the number, not just the first.
		getReadableDatabase().delete(TblMissedCalls.MISSED_CALL_TABLE,
				TblMissedCalls.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) });
	}

	/**
	 * Applies the caller's values to the missed-calls table by row id; the overload below does it
	 * by number and then touches every row of that number.
	 */
	public void SetMuteForNumber(ContentValues cv, int ID) {
		getWritableDatabase().update(TblMissedCalls.MISSED_CALL_TABLE, cv, "_id=" + ID, null);
	}

	public void SetMuteForNumber(ContentValues cv, String number) {
		getWritableDatabase().update(TblMissedCalls.MISSED_CALL_TABLE, cv,
				TblMissedCalls.CONTACT_NUMBER + "=?", new String[] { String.valueOf(number) });
	}

	/**
	 * Marks every unseen missed call as seen in a single update.
	 */
	public void UpdateUserSeenMissedCall() {
		ContentValues cv = new ContentValues();
		cv.put(TblMissedCalls.IS_USER_SEEN_MISSED_CALL, constants.USER_SEEN_MISSEDCALL);
		getWritableDatabase().update(
				TblMissedCalls.MISSED_CALL_TABLE,
				cv,
				TblMissedCalls.IS_USER_SEEN_MISSED_CALL + " = "
						+ constants.USER_NOT_SEEN_MISSEDCALL, null);
	}

	/**
	 * Same as UpdateUserSeenMissedCall, limited to the rows of one number.
	 */
	public void UpdateUserSeenMissedCallForNumber(String number) {
		ContentValues cv = new ContentValues();
		cv.put(TblMissedCalls.IS_USER_SEEN_MISSED_CALL, constants.USER_SEEN_MISSEDCALL);
		getWritableDatabase().update(TblMissedCalls.MISSED_CALL_TABLE, cv,
				TblMissedCalls.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) });
	}

	/**
	 * LIMIT 3 is appended to the selection text, so at most three unseen rows come back. With no
	 * ORDER BY, SQLite decides which three.
	 */
	public Cursor getAllUnseenMissedCalls() {
		Cursor cursor = getReadableDatabase().query(
				TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id", TblMissedCalls.CONTACT_NAME, TblMissedCalls.CONTACT_NUMBER,
						TblMissedCalls.CONTACT_ID, TblMissedCalls.MISSED_CALL_TIME },
				TblMissedCalls.IS_USER_SEEN_MISSED_CALL + " = "
						+ constants.USER_NOT_SEEN_MISSEDCALL + " LIMIT 3", null, null, null, null,
				null);
		return cursor;
	}

	/**
	 * Same projection as getAllUnseenMissedCalls, returning every unseen row.
	 */
	public Cursor getAllUnseenMissedCallsWithoutLimit() {
		Cursor cursor = getReadableDatabase().query(
				TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id", TblMissedCalls.CONTACT_NAME, TblMissedCalls.CONTACT_NUMBER,
						TblMissedCalls.CONTACT_ID, TblMissedCalls.MISSED_CALL_TIME },
				TblMissedCalls.IS_USER_SEEN_MISSED_CALL + " = "
						+ constants.USER_NOT_SEEN_MISSEDCALL, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Reads the mute table, not the missed-calls table, and returns an empty string when no row
	 * has that id.
	 */
	public String getContactNumberforID(int _id) {
		String storedContactNumber = "";
		Cursor cursor = getWritableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE,
				new String[] { TblMuteNumbers.CONTACT_NUMBER }, "_id = " + _id, null, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			storedContactNumber = cursor.getString(cursor
					.getColumnIndex(TblMuteNumbers.CONTACT_NUMBER));
		}
		cursor.close();
		return storedContactNumber;
	}

	/**
	 * True only when the first matching row's number equals the argument exactly.
	 */
	public boolean isNumberExistInMissedCallsTable(String number) {
		boolean state = false;
		Cursor cursor = getWritableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id", TblMissedCalls.CONTACT_NUMBER },
				TblMissedCalls.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) },
				null, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getString(1).equals(number))
				state = true;
		}
		cursor.close();
		return state;
	}

	/**
	 * True when no row has this number with exactly this time. For example, a stored row (number,
	 * 1000) makes a call at 1000 not new, but one at 1001 new. The time goes into the SQL as a
	 * literal.
	 */
	public boolean isNewMissedCallFound(String number, long time) {
		Cursor cursor = getWritableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id", TblMissedCalls.CONTACT_NUMBER },
				TblMissedCalls.CONTACT_NUMBER + " = ?" + " AND "
						+ TblMissedCalls.MISSED_CALL_TIME + " = " + time,
				new String[] { String.valueOf(number) }, null, null, null, null);
		boolean state;

		if (cursor.moveToFirst()) {
			state = false;
		} else
			state = true;
		cursor.close();
		return state;
	}

	/**
	 * Same first-row test as isNumberExistInMissedCallsTable, run against the mute table.
	 */
	public boolean isNumberExistInMuteNumberTable(String number) {

		boolean state = false;
		Cursor cursor = getWritableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE,
				new String[] { "_id", TblMuteNumbers.CONTACT_NUMBER },
				TblMuteNumbers.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) },
				null, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getString(1).equals(number))
				state = true;
		}
		cursor.close();
		return state;
	}

	/**
	 * Returns the message of the first row for the number, or an empty string when none exists.
	 */
	public String getAutoSMSText(String number) {
		String autoSMSMessage = "";
		Cursor cursor = getWritableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE,
				new String[] { "_id", TblAutoSMS.AUTO_SMS_MESSAGE },
				TblAutoSMS.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) }, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			autoSMSMessage = cursor.getString(cursor.getColumnIndex(TblAutoSMS.AUTO_SMS_MESSAGE));
		}
		cursor.close();
		return autoSMSMessage;
	}

	/**
	 * Builds display text as name, newline, number, two newlines; name X and number 123 give
	 * "X\n123\n\n". A null name becomes "No name", and an unknown id gives an empty string.
	 */
	public String getContactDetailsAt(int id) {

		Cursor cursor = getWritableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { TblMissedCalls.CONTACT_NAME, TblMissedCalls.CONTACT_NUMBER },
				"_id =" + id, null, null, null, null, null);
		String contactDetails = "";

		if (cursor.moveToFirst()) {
			contactDetails = cursor.getString(cursor.getColumnIndex(TblMissedCalls.CONTACT_NAME));
			if (contactDetails == null) {
				contactDetails = "No name" + "\n";
			} else
				contactDetails += "\n";

			contactDetails += cursor.getString(cursor.getColumnIndex(TblMissedCalls.CONTACT_NUMBER))
					+ "\n\n";
		}
		cursor.close();

		return contactDetails;

	}

	/**
	 * Counts the matches instead of comparing the first row, so any row for the number gives true.
	 */
	public boolean isNumberExistInAutoSMSTable(String number) {

		Cursor cursor = getWritableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE,
				new String[] { "_id" }, TblAutoSMS.CONTACT_NUMBER + " = ?",
				new String[] { String.valueOf(number) }, null, null, null, null);

		boolean state;

		if (cursor.getCount() > 0) {
			state = true;
		} else
			state = false;
		cursor.close();
		return state;
	}

	/**
	 * The where clause is passed as raw SQL with no arguments; a null clause deletes every row of
	 * the table.
	 */
	public void DeleteContents(String tableName, String whereClause) {
		getWritableDatabase().delete(tableName, whereClause, null);
	}

	public void InsertIntoMuteNoTable(ContentValues cv) {
		getReadableDatabase().insert(TblMuteNumbers.MUTE_NO_TABLE, TblMuteNumbers.CONTACT_NUMBER, cv);
	}

	public Cursor getAllContactNumbersOfMuteList() {
		Cursor cursor = getWritableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE,
				new String[] { TblMuteNumbers.CONTACT_NUMBER }, null, null, null, null, null, null);
		return cursor;

	}

	public Cursor getAllContactsOfMissedCallList() {
		Cursor cursor = getWritableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE,
				new String[] { "_id" }, null, null, null, null, null, null);
		return cursor;

	}

	/**
	 * Sets the time on every auto-SMS row for the number. A number with no row is left as it is,
	 * and nothing is inserted.
	 */
	public void UpdateLastSMSSentTime(long time, String number) {
		ContentValues cv = new ContentValues();
		cv.put(TblAutoSMS.LAST_SMS_SENT_TIME, time);
		getWritableDatabase().update(TblAutoSMS.AUTO_SMS_TABLE, cv,
				TblAutoSMS.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) });
	}

	/**
	 * Returns 0 when the number has no row, or when reading the column throws, since the exception
	 * is swallowed.
	 */
	public long getLastSMSsentTime(String number) {
		Cursor cursor = getWritableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE,
				new String[] { TblAutoSMS.LAST_SMS_SENT_TIME },
				TblAutoSMS.CONTACT_NUMBER + " = ?", new String[] { String.valueOf(number) }, null,
				null, null, null);
		long smsSentTime = 0;
		try {
			if (cursor.moveToFirst()) {
				smsSentTime = cursor
						.getLong(cursor.getColumnIndex(TblAutoSMS.LAST_SMS_SENT_TIME));
			}
		} catch (Exception e) {
		}
		cursor.close();

		return smsSentTime;
	}

	public Cursor getAllContactIDOfAutoSMSList() {
		Cursor cursor = getWritableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE,
				new String[] { "_id" }, null, null, null, null, null, null);
		return cursor;

	}

	/**
	 * The first cursor is closed and replaced when it is empty. The returned cursor is already
	 * positioned on its first row when the name matched.
	 */
	public Cursor getMissedCallsBasedOnContactName(String name) {

		Cursor cursor = null;

		// The argument is wrapped in % for a substring match, and any % or _ inside it also act as
		// LIKE wildcards.
		cursor = getReadableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE, null,
				TblMissedCalls.CONTACT_NAME + " like ?", new String[] { "%" + name + "%" }, null,
				null, null, null);

		// fall back to matching the number when no name matches
		if (!cursor.moveToFirst()) {
			cursor.close();
			// This fallback cursor is returned unmoved, unlike the name-matched one.
			cursor = getReadableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE, null,
					TblMissedCalls.CONTACT_NUMBER + " like ?", new String[] { "%" + name + "%" },
					null, null, null, null);
		}

		return cursor;

	}

	public Cursor getAllMissedCalls() {

		// Newest missed call first; the caller closes the cursor.
		Cursor cursor = getReadableDatabase().query(TblMissedCalls.MISSED_CALL_TABLE, null, null,
				null, null, null, TblMissedCalls.MISSED_CALL_TIME + " DESC", null);

		return cursor;

	}

	public Cursor getAllMuteNumbersBasedOnContactName(String name) {

		Cursor cursor = null;
		cursor = getReadableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE, null,
				TblMuteNumbers.CONTACT_NAME + " like ?", new String[] { "%" + name + "%" }, null,
				null, null, null);

		// Same name-then-number fallback as the missed-call search; only the name-matched cursor
		// comes back already positioned.
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = getReadableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE, null,
					TblMuteNumbers.CONTACT_NUMBER + " like ?", new String[] { "%" + name + "%" },
					null, null, null, null);
		}

		return cursor;

	}

	public Cursor getAllMuteNumbers() {
		Cursor cursor = getReadableDatabase().query(TblMuteNumbers.MUTE_NO_TABLE, null, null,
				null, null, null, null, null);
		return cursor;
	}

	public Cursor getAllAutoSMSNumbersBasedOnContactName(String name) {

		Cursor cursor = null;
		cursor = getReadableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE, null,
				TblAutoSMS.CONTACT_NAME + " like ?", new String[] { "%" + name + "%" }, null, null,
				null, null);

		// Falls back to matching the number, as the other two searches do.
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = getReadableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE, null,
					TblAutoSMS.CONTACT_NUMBER + " like ?", new String[] { "%" + name + "%" }, null,
					null, null, null);
		}

		return cursor;

	}

	public Cursor getAllAutoSMSNumbers() {
		Cursor cursor = getReadableDatabase().query(TblAutoSMS.AUTO_SMS_TABLE, null, null, null,
				null, null, null, null);
		return cursor;

	}

	public void ClearOneMonthOldData() {
		// Deletes missed-call rows whose time is before the cutoff from Utilities, keeping mute
		// and auto-SMS rows. The cutoff is concatenated into the SQL as a number literal.
		long last30daysBacktime = Utilities.getLastThirthdayBackTimeStamp();

		getWritableDatabase().delete(TblMissedCalls.MISSED_CALL_TABLE,
				TblMissedCalls.MISSED_CALL_TIME + "<" + last30daysBacktime, null);
	}
}
