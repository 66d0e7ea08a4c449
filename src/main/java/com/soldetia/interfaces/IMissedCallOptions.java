/*
 * Callbacks through which a missed-call entry asks its host to call, add or edit a contact, send
 * an SMS, or turn muting on or off for a number.
 */
package com.soldetia.interfaces;

/**
 * This interface defines missed call options related callbacks
 */
public interface IMissedCallOptions {

    void CallContact(String Number);

    void AddorEditContacts(String Number);

    void sendSMS(String number);

    void EnableMuteforNumber(String Number, String Name, int ID,
                             long ContactID, long UpdatedTime);

    void disableMuteforNumber(String Number, String Name, int ID, long ContactID);
}
