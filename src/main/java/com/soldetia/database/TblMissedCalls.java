/*
 * Names of the missed-call table and its columns, which DatabaseManager creates in onCreate, then
 * reads and writes; the seen flag holds values from constants.
 */
package com.soldetia.database;

public class TblMissedCalls {
	
	
	public static final String MISSED_CALL_TABLE = "tblmissedcalls";
	public static final String CONTACT_NAME = "ContactName";
	public static final String CONTACT_NUMBER = "ContactNumber";
	public static final String IS_USER_SEEN_MISSED_CALL = "UserHasSeenMissedCall";
	public static final String MISSED_CALL_COUNT = "MissedCallCount";
	public static final String MISSED_CALL_TIME = "MissedCallTime";
	public static final String IS_MUTE_ENABLED = "isCallMuteEnabled";
	public static final String CONTACT_ID = "ContactID";

}
