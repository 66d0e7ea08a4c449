package com.soldetia.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.soldetia.smartcallnotifier.R;

import java.io.InputStream;

/**
 * Shows a contact's photo from the contacts provider, or the no-contact image when the contact
 * id is missing or 0, or the contact has no photo.
 */
public class Imageloader {

	private Context mContext;

	public Imageloader(Context context) {
		mContext = context;
	}

	public void DisplayImage(String contactId, ImageView imageView) {
		Bitmap photo = null;
		if (contactId != null && !contactId.equals("0")) {
			InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					mContext.getContentResolver(), ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			if (photoInputStream != null) {
				photo = BitmapFactory.decodeStream(photoInputStream);
			}
		}
		if (photo != null) {
			imageView.setImageBitmap(photo);
		} else {
			imageView.setImageResource(R.drawable.ic_action_no_contact_image);
		}
	}
}
