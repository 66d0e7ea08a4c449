package com.soldetia.missedcallreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.soldetia.database.DatabaseManager;
import com.soldetia.interfaces.UnMuteNumberCallback;
import com.soldetia.missedcallsAdapter.PopupListAdapter;
import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

public class MissedCallAlertsDlg extends Activity implements
		UnMuteNumberCallback {
	Button mOkButton;
	Button mCancelButton;
	Button mSnoozeButton;
	Button mAllMissedCallsButton;

	MediaPlayer mMPlayer = null;
	AlertDialog.Builder mAlertDlg;
	AlertDialog mAlertDialog = null;
	View mDialogView = null;
	Cursor mData = null;
	PopupListAdapter mPopupListAdapter;
	DatabaseManager mDBManager;
	ListView mPopupDlgList;
	View mFirstSeparator;
	private Typeface mCallerNameTextTypeface = null;
	Typeface mDateTextTypeface = null;
	int mSnoozeDuration;
	SharedPreferences mSharedPrefs;
	boolean mDeleteMissedCallLogs;
	ImageButton muteScreenLauncher;

	/**
	 * Called when the alert fires again while this activity already exists. The query is re-run so
	 * that newly missed calls appear, and the tone plays again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("ALERT DIALOG", "onNewIntent is called");
		if (mAlertDialog != null) {
			Log.i("ALERT DIALOG in onNewIntent", "Showing");
			mData = mDBManager.getAllUnseenMissedCalls();
			if (ValidateDBErrors()) {
				Log.i("ALERT DIALOG", "Showing new cursor Data");
				mPopupListAdapter.swapCursor(mData);
				mAlertDialog.show();
				PlayAlarmTone();
			}
		}
	}

	/**
	 * Maps the stored snooze index to a delay. 0 gives 10 minutes, 1 gives 15 and 2 gives 30. Any
	 * other value gives 45 minutes, including the onCreate default of "10".
	 */
	private void snoozeReminder() {
		if (mSnoozeDuration == 0) {
			Utilities.RegisterForAlarmEvent(this,
					(DateUtils.MINUTE_IN_MILLIS * 10));
			Toast.makeText(getApplicationContext(),
					"Missed Calls alert snoozed for 10 minutes",
					Toast.LENGTH_SHORT).show();
		} else if (mSnoozeDuration == 1) {
			Utilities.RegisterForAlarmEvent(this,
					(DateUtils.MINUTE_IN_MILLIS * 15));
			Toast.makeText(getApplicationContext(),
					"Missed Calls alert snoozed for 15 minutes",
					Toast.LENGTH_SHORT).show();
		} else if (mSnoozeDuration == 2) {
			Utilities.RegisterForAlarmEvent(this,
					(DateUtils.MINUTE_IN_MILLIS * 30));
			Toast.makeText(getApplicationContext(),
					"Missed Calls alert snoozed for 30 minutes",
					Toast.LENGTH_SHORT).show();
		} else {
			Utilities.RegisterForAlarmEvent(this,
					(DateUtils.MINUTE_IN_MILLIS * 45));
			Toast.makeText(getApplicationContext(),
					"Missed Calls alert snoozed for 45 minutes",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false when no unseen missed calls remain. In that case this activity has already
	 * finished and the home screen has been opened, so callers must not show the dialog.
	 */
	private boolean ValidateDBErrors() {
		boolean isValidData = true;
		// An empty cursor means there is nothing to alert about. The activity finishes instead of
		// showing an empty popup.
		if (mData.getCount() <= 0) {
			// When the list is empty, directly navigate to the home screen.
			Log.i("ALERT DIALOG", "Cursor returns empty list");
			finish();
			StartHomeScreen(1);
			isValidData = false;
		}

		return isValidData;
	}

	private void PlayAlarmTone() {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			AudioManager am = (AudioManager) this.getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// Silent mode gives neither sound nor vibration. Vibrate mode gives a fixed 2000 ms
			// vibration. Only normal mode plays the tone and uses the vibrate preference.
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				VibratePhone(2000);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				// TODO any particular reason for using a string instead of int
				// value for setting vibrate time in milliseconds ?
				// Set a default tone and vibrate time if no value set in shared
				// prefs.
				String vibrateTime = "0";
				vibrateTime = settings.getString(
						"prefVibrateProfile", vibrateTime);
				String defaultTone = "content://settings/system/notification_sound";
				Uri alarmTonePath = Uri
						.parse(settings.getString(
								"prefnotificationTone",
								defaultTone));
				// A new player is created on each call, once the previous one is stopped and
				// released. A silent or unplayable tone gives no player.
				StopAlarmtone();
				mMPlayer = MediaPlayer.create(getApplicationContext(),
						alarmTonePath);
				final MediaPlayer player = mMPlayer;
				if (player != null)
					player.start();

				int defaultVibrateTimeInmilliSeconds;
				// The preference holds whole seconds, so "3" becomes 3000 ms. The default "0"
				// gives a zero-length vibration.
				defaultVibrateTimeInmilliSeconds = Integer
						.parseInt(vibrateTime) * 1000;

				VibratePhone(defaultVibrateTimeInmilliSeconds);

				// Stop the tone after 30 seconds if it is still playing.
				Handler _handler = new Handler();
				Runnable _runnable = new Runnable() {
					public void run() {
						if (mMPlayer == player) {
							StopAlarmtone();
						}
					}
				};

				// Caps playback at 30000 ms. The runnable runs on the thread that created this
				// Handler and stops the player only if a newer tone has not replaced it.
				_handler.postDelayed(_runnable, 30000);
				break;
			}
		} catch (Exception e) {
			Log.i("Missed call alert dialog", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * To close the missed call alert dialog
	 */
	public void CloseDialog() {
		Log.i("ALERT DIALOG", "Closing dialog and activity");
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ALERT DIALOG", "on create is called");

		Utilities.overrideFont(getApplicationContext(), "DEFAULT",
				"Whitney-Book-Bas.otf");
		Utilities.overrideFont(getApplicationContext(), "SERIF",
				"Whitney-Book-Bas.otf");

		if (null != savedInstanceState) {
			Log.i("ALERT DIALOG", "savedInstanceState is Not NULL");
		}

		mDateTextTypeface = Typeface.createFromAsset(getAssets(),
				"Whitney-Book-Bas.otf");

		// Snooze profile.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultValue = "10";
		// The preference is stored as a string, so it is parsed here. The default "10" is not 0, 1
		// or 2, so it selects the 45-minute snooze.
		mSnoozeDuration = Integer.parseInt(mSharedPrefs.getString(
				"prefSnoozProfile", defaultValue));

		mDBManager = DatabaseManager.getInstance(MissedCallAlertsDlg.this);

		LayoutInflater inflater = MissedCallAlertsDlg.this.getLayoutInflater();
		mCallerNameTextTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Light.ttf");
		mAlertDlg = new AlertDialog.Builder(this);

		mDialogView = inflater.inflate(R.layout.missedcallalertdlg_modified,
				null);
		
		muteScreenLauncher = (ImageButton)mDialogView.findViewById(R.id.id_mute_icon);
		mPopupDlgList = (ListView) mDialogView
				.findViewById(R.id.id_popup_missedcalls);
		
		mAlertDlg.setNegativeButton("View all",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stop the audio player before proceeding.
						StopAlarmtone();
						CloseDialog();

						// Mark missed calls as seen before proceeding.
						mDBManager.UpdateUserSeenMissedCall();

						// Open the home screen.
						StartHomeScreen(1);
					}
				});

		// Cancel marks every unseen call as seen, so the same calls will not be alerted again.
		mAlertDlg.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stop the audio player before proceeding.
						StopAlarmtone();
						// Mark missed calls as seen before proceeding.
						mDBManager.UpdateUserSeenMissedCall();
						CloseDialog();
					}
				});

		// Snooze leaves the calls unseen and reschedules the alert. The same calls reappear when
		// the alarm fires.
		mAlertDlg.setNeutralButton("Snooze",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stop the audio player before proceeding.
						StopAlarmtone();
						// TODO currently snooze is not marking any of the
						// missed
						// calls as seen. Need to think through on the
						// usage of snooze option and how it automatically
						// records new missed call.
						snoozeReminder();
						CloseDialog();
					}
				});
		
		
		// Unlike the dialog buttons, this dismisses the dialog but does not call finish(). The
		// activity stays alive while the home screen opens on top.
		muteScreenLauncher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop the audio player before proceeding.
				StopAlarmtone();
				// Mark missed calls as seen before proceeding.
				mDBManager.UpdateUserSeenMissedCall();
				mAlertDialog.dismiss();
				StartHomeScreen(1);
			}
		});

		mData = mDBManager.getAllUnseenMissedCalls();
		if (ValidateDBErrors()) {
			mPopupListAdapter = new PopupListAdapter(getBaseContext());
			mPopupListAdapter.setUnmuteNumberCallback(MissedCallAlertsDlg.this);
			mPopupListAdapter.swapCursor(mData);
			mPopupDlgList.setAdapter(mPopupListAdapter);
			try {
				mAlertDlg.setView(mDialogView);
				mAlertDlg.setIcon(R.drawable.ic_launcher);
				// The dialog cannot be dismissed with back or an outside touch. The user has to
				// choose View all, Cancel, Snooze, the mute icon or a call from the list.
				mAlertDlg.setCancelable(false);
				mAlertDlg.setInverseBackgroundForced(true);
				mAlertDialog = mAlertDlg.create();
				
				mAlertDialog.show();
				PlayAlarmTone();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * To Vibrate phone
	 */
	public void VibratePhone(int intensity) {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(intensity);
	}

	/**
	 * To stop alarm tone
	 */
	public void StopAlarmtone() {
		if (mMPlayer != null) {
			if (mMPlayer.isPlaying()) {
				mMPlayer.stop();
			}
			mMPlayer.release();
			mMPlayer = null;
		}
	}

	private void initateCall(String phoneNumber) {
		Intent dialIntent = new Intent(android.content.Intent.ACTION_CALL);
		dialIntent.setData(Uri.parse("tel:" + phoneNumber));
		// Needed because the call screen starts in its own task rather than over this finishing
		// activity.
		dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialIntent);
	}

	public void StartHomeScreen(int tabPos) {
		Intent intent = new Intent(MissedCallAlertsDlg.this, MainActivity.class);
		intent.putExtra(constants.TAB_POSITION, 1);
		// Clear any activities above an existing home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * Invoked when user clicks on call button, initiates the call and marks the
	 * number as seen.
	 */
	@Override
	public void UnMuteNumber(String dialedNumber) {
		// Store that the call is from user click action on alert dialog.
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The value read here is discarded. Only the write below has any effect.
		prefs.getBoolean(constants.DIALED_FROM_ALERT_DLG, false);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(constants.DIALED_FROM_ALERT_DLG, true);
		// commit() writes synchronously, so the flag is stored before the call intent below is
		// started.
		edit.commit();

		// update call as seen in db
		mDBManager.UpdateUserSeenMissedCallForNumber(dialedNumber);
		Log.i("Alert dialog", "Dialed number is marked as seen..."
				+ dialedNumber);

		// The dialog and activity close before dialing, so the call screen is not covered by this
		// popup.
		StopAlarmtone();
		CloseDialog();
		initateCall(dialedNumber);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the activity resumes, the list is reloaded and the dialog is shown again if it
		// has been built. If no unseen calls remain, the activity finishes instead. Unlike
		// onNewIntent, no tone is played here.
		if (mAlertDialog != null) {
			Log.i("ALERT DIALOG", "Showing");
			mData = mDBManager.getAllUnseenMissedCalls();
			if (ValidateDBErrors()) {
				Log.i("ALERT DIALOG", "Showing new cursor Data");
				mPopupListAdapter.swapCursor(mData);
				mAlertDialog.show();
			}
		}
	}
}
