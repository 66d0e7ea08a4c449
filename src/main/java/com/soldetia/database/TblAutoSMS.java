/*
 * Names of the auto-reply SMS table and its columns, which DatabaseManager uses to create the
 * table, add the last-sent column on upgrade, and query it.
 */
package com.soldetia.database;

public class TblAutoSMS {
	
	
	public static final String AUTO_SMS_TABLE = "tblAutoSMS";
	public static final String CONTACT_NAME = "ContactName";
	public static final String CONTACT_NUMBER = "ContactNumber";
	public static final String AUTO_SMS_MESSAGE = "Message";
	public static final String CONTACT_ID = "ContactID";
	public static final String MODIFIED_TIME = "Modifieddate";
	public static final String LAST_SMS_SENT_TIME = "tblLastSMSsentTime";
	
	

}
