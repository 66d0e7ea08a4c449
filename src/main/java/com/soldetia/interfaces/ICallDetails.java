package com.soldetia.interfaces;

import android.content.ContentValues;

/**
 * This interface defines call details fragment related callbacks
 */
public interface ICallDetails {

	/**
	 * Writes cv into the tblAutoSMS row whose _id equals ID.
	 */
	void updateText(ContentValues cv, int ID);

	void updateList();
}
