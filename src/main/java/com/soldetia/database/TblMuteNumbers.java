/*
 * Names of the mute-list table and its columns, used in DatabaseManager's schema and queries.
 */
package com.soldetia.database;

public class TblMuteNumbers {
	
	
	public static final String MUTE_NO_TABLE = "tblMuteNumbers";
	public static final String CONTACT_NAME = "ContactName";
	public static final String CONTACT_NUMBER = "ContactNumber";
	public static final String CONTACT_ID = "ContactID";
	public static final String MODIFIED_TIME = "Modifieddate";

}
