package com.soldetia.utilities;

/**
 * A contact checked in the contact picker: its contact id, display name and number.
 */
public class Contact {

	private String mID;
	private String mName;
	private String mNumber;

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}
}
