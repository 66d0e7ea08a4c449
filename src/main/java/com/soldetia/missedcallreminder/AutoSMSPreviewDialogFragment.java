/*
 * Shows a dialog that previews an automatic SMS for one contact, with the contact's name, number
 * and photo and an editable message. The dialog reads all of its data from the arguments Bundle,
 * so the caller must set that Bundle before the dialog is shown. newInstance registers the
 * listener as the target fragment. Ok sends the trimmed text and a timestamp as ContentValues to
 * that fragment's updateText with the row id, and Cancel only dismisses.
 */
package com.soldetia.missedcallreminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.interfaces.ICallDetails;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

import java.io.InputStream;

public class AutoSMSPreviewDialogFragment extends DialogFragment {
	AlertDialog.Builder mAlertDlg;
	Button mOkButton, mCancelButton;
	String mContactName, mContactNumber,mDefaultSMSText;
	AlertDialog mAlertDialog;
	View mDlgview, mDialogView = null;
	TextView mContact, mPhone;
	int _mID;
	long contactID;
	ICallDetails mIcallDetails = null;
	MissedcallFragment mMissedCallFragment = null;
	EditText SMSText = null;
	ImageView AutoSMSReciverImage;

	public void setIcallInterfaceObject(ICallDetails icdetails) {
		this.mIcallDetails = icdetails;
	}

	/**
	 * The listener must be a Fragment that implements ICallDetails, because it is cast to Fragment
	 * here and later cast back to ICallDetails when Ok is pressed. It is passed with request code
	 * 1234.
	 */
	public static AutoSMSPreviewDialogFragment newInstance(
			ICallDetails listener) {
		AutoSMSPreviewDialogFragment f = new AutoSMSPreviewDialogFragment();
		// set listener
		f.setTargetFragment((Fragment) listener, 1234);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.overrideFont(getActivity(), "SERIF", "Whitney-Book-Bas.otf");

		// getArguments() must not be null. A missing key yields null for the strings and 0 for the
		// row id and the contact id.
		mContactName = this.getArguments().getString("Arg_Name");
		mContactNumber = this.getArguments().getString("Arg_Number");
		_mID = this.getArguments().getInt("Arg_ID");
		contactID = this.getArguments().getLong("Arg_contact_id");
		mDefaultSMSText = this.getArguments().getString("Arg_Message");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		mDlgview = getActivity().getLayoutInflater().inflate(
				R.layout.auto_sms_custom_text_dialog, null);

		AutoSMSReciverImage=(ImageView)mDlgview.findViewById(R.id.id_auto_sms_receiver_image);
		
		mContact = (TextView) mDlgview.findViewById(R.id.id_contactName);

		mPhone = (TextView) mDlgview.findViewById(R.id.id_contactNumber);

		SMSText = (EditText) mDlgview.findViewById(R.id.id_SMS_content);
		SMSText.setText(mDefaultSMSText);
		// The whole default message is selected, so the first keystroke replaces it instead of
		// adding to it.
		SMSText.selectAll();
		SMSText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is forced visible only once the message field gains focus.
				if (hasFocus) {
					getDialog().getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		mContact.setText(mContactName);
		mPhone.setText(mContactNumber);
	
		// Appending the contact id to the Contacts content URI gives the single-contact URI whose
		// photo is loaded below. For example, id 42 gives .../contacts/42.
		Uri contactPhotoUri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				contactID);
		setBitmapForContact(contactPhotoUri, R.drawable.ic_action_no_contact_image, AutoSMSReciverImage);
		
		builder.setView(mDlgview);

		// Both buttons share one listener, which tells them apart by the which argument.
		builder.setPositiveButton("Ok", mClicklistener);

		builder.setNegativeButton("Cancel", mClicklistener);

		Dialog dlg = builder.create();

		dlg.setTitle("Set Auto SMS To");
		dlg.setCanceledOnTouchOutside(true);

		return dlg;

	}

	private DialogInterface.OnClickListener mClicklistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				insertTextToDatabase();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dismiss();
				break;
			default:
				break;
			}
		}

		private void insertTextToDatabase() {
			// The dialog is dismissed first. The fragment still holds its EditText reference, so
			// the typed text can be read afterwards.
			dismiss();
			String smsText = SMSText.getText().toString().trim();
			long updatedTime = Utilities.getLastUpdatedTime();

			ContentValues cv = new ContentValues();
			// These two keys, together with _mID, are the only data handed to updateText to change
			// the stored message and its modified date.
			cv.put("Message", smsText);
			cv.put("Modifieddate", updatedTime);

			Fragment parentFragment = getTargetFragment();

			((ICallDetails) parentFragment).updateText(cv, _mID);
		}
	};

	private void setBitmapForContact(Uri contactImageuri, int defaultImage,ImageView imageView) {

		InputStream photoInputStream = ContactsContract.Contacts
				.openContactPhotoInputStream(getActivity()
						.getContentResolver(), contactImageuri);
		// openContactPhotoInputStream returns null when the contact has no photo, so the
		// no-contact-image drawable is shown instead.
		if (photoInputStream == null) {
			imageView
					.setImageBitmap(BitmapFactory.decodeResource(getActivity()
							.getResources(),
							R.drawable.ic_action_no_contact_image));
		} else {
			imageView.setImageBitmap(BitmapFactory
					.decodeStream(photoInputStream));
		}

	}

}
