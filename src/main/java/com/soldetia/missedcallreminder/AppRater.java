/*
 * Counts launches in the "apprater" preference file and, from the sixth counted launch on, shows a
 * rating dialog whose buttons write to that same file through the editor opened for the count. "No
 * thanks" sets a flag that ends counting and prompting; "Later" resets the count to zero.
 */
package com.soldetia.missedcallreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.soldetia.smartcallnotifier.R;
import com.soldetia.utilities.Utilities;

/**
 * Counts the app's launches in the "apprater" preferences, which MainActivity's back-press
 * offer also reads, and offers to rate the app once enough launches have passed, until the user
 * picks "No thanks".
 */
public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 6;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, the count is neither read nor raised.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		editor.commit();

		// With the threshold at 6, a fresh install prompts on its sixth launch; "Rate now" changes
		// neither key, so the prompt comes back on each later launch.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.RATE_US);
		builder.setMessage(R.string.RATE_MESSAGE);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setNegativeButton(R.string.RATE_NOW, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Utilities.LaunchURI(context);
			}
		});
		builder.setPositiveButton(R.string.RATE_NO_THANKS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});
		// "Later" starts the launch count again.
		builder.setNeutralButton(R.string.RATE_LATER, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putLong("launch_count", 0);
				editor.commit();
				dialog.dismiss();
			}
		});
		// Not cancelable, so the dialog closes only through one of its three buttons.
		builder.setCancelable(false);
		builder.create().show();
	}
}
