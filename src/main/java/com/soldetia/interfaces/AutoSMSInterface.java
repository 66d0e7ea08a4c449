package com.soldetia.interfaces;

/**
 * This interface defines auto sms related callbacks
 */
public interface AutoSMSInterface {
	
	/**
	 * Called by the list adapter to open the preview dialog for one entry; ID is the row's _id in
	 * tblAutoSMS and ContactID is carried into the dialog arguments.
	 */
	void AddCustomSMS(String ContactNumber, String ContactName, String MessageText, int ID, long ContactID);

	void AddDefaultSMS(String ContactNumber, String ContactName, int ID, long updatedTime);

	void DeleteContact(int ID);
}
