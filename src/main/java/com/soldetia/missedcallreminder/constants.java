package com.soldetia.missedcallreminder;

/**
 * Names and values shared by the activities, receivers and the database. The preference keys
 * name entries of the default shared preferences, except ALARM_STATE, which names a preference
 * file of its own.
 */
public class constants {

	public static final String DATABASE_NAME = "missedcallreminder.db";
	/** Version 2 added the auto-SMS last-sent column (see DatabaseManager.onUpgrade). */
	public static final int DATABASE_VERSION = 2;

	/** Values of TblMissedCalls.IS_USER_SEEN_MISSED_CALL. */
	public static final int USER_SEEN_MISSEDCALL = 1;
	public static final int USER_NOT_SEEN_MISSEDCALL = 0;

	/** Intent extra: the page MainActivity opens on. */
	public static final String TAB_POSITION = "tabposition";

	/** The free build shows ads. */
	public static final boolean FREEAPP = true;

	/** Request code of the reminder alarm's PendingIntent. */
	public static final int ALARM_ID = 1001;
	public static final String ALARM_STATE = "alarmstate";

	public static final String PHONESTATE = "phonestate";
	public static final String CURRENTUMBER = "currentnumber";
	public static final String CURRENTTIME = "currenttime";
	public static final String WAITLISTNUMBER = "waitlistnumber";
	public static final String DIALED_FROM_ALERT_DLG = "dialedfromalertdlg";

	/** The default auto-SMS replies. */
	public static final String I_M_BUSY = "I'm busy, i will call you back later. Thank you.";
	public static final String I_M_AT_CINEMA = "I'm at the cinema, i will call you back later.";
	public static final String I_M_DRIVING = "I'm driving, i will call you back later.";
	public static final String I_M_IN_MEETING = "I'm in a meeting, i will call you back later.";
	public static final String I_M_ON_MY_WAY = "I'm on my way.";
}
