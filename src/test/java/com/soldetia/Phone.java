package com.soldetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldetia.database.DatabaseManager;
import com.soldetia.missedcallreminder.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/** The phone the tests drive: its call log, contacts and calls, and the app's screens on it. */
public final class Phone {

	public static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * A new phone: the device stand-ins registered and the app's database not yet opened. Alarms
	 * go off only when a test fires them.
	 */
	public static void install() throws Exception {
		ShadowAlarmManager.setAutoSchedule(false);
		// the app's singletons would outlive the phone they were made on
		for (Class<?> singleton : new Class<?>[] { DatabaseManager.class, LocalBroadcastManager.class }) {
			Field instance = singleton.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppStart.installDevice();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static DatabaseManager db() {
		return DatabaseManager.getInstance(context());
	}

	/** The mute flag of the number's recorded missed call. */
	public static int muteFlag(String number) {
		Cursor row = db().getReadableDatabase().rawQuery(
				"SELECT isCallMuteEnabled FROM tblmissedcalls WHERE ContactNumber = ?",
				new String[] { number });
		row.moveToFirst();
		int flag = row.getInt(0);
		row.close();
		return flag;
	}

	public static void addCall(String number, String name, long date, long duration, int type) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.DURATION, duration);
		call.put(CallLog.Calls.TYPE, type);
		context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
	}

	public static void addContact(long contactId, String name, String number) {
		ContentValues phone = new ContentValues();
		phone.put("contact_id", contactId);
		phone.put("display_name", name);
		phone.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		context().getContentResolver().insert(
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
	}

	/** Numbers in the call log, in the log's own order. */
	public static List<String> callLogNumbers() {
		List<String> numbers = new ArrayList<>();
		android.database.Cursor c = context().getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, "_id");
		while (c.moveToNext()) {
			numbers.add(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
		}
		c.close();
		return numbers;
	}

	/**
	 * Runs the main looper, with time passing, until the background loads and tasks are done and
	 * what they handed back has run.
	 */
	public static void settle() {
		try {
			Executor loaders = (Executor) Class.forName("android.support.v4.content.ModernAsyncTask")
					.getField("THREAD_POOL_EXECUTOR").get(null);
			int quiet = 0;
			long done = -1;
			for (int i = 0; i < 1000 && quiet < 6; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// A task a worker has just taken is neither queued nor active yet; the count of
				// finished tasks shows it once it ends.
				long finished = finished(AsyncTask.THREAD_POOL_EXECUTOR) + finished(loaders);
				if (busy(AsyncTask.THREAD_POOL_EXECUTOR) || busy(loaders) || finished != done) {
					quiet = 0;
					done = finished;
					Thread.sleep(10);
				} else {
					quiet++;
					Thread.sleep(5);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static long finished(Executor executor) {
		return ((ThreadPoolExecutor) executor).getCompletedTaskCount();
	}

	private static boolean busy(Executor executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	public static MainActivity launch() {
		return launch(new Intent(context(), MainActivity.class));
	}

	private static ActivityController<MainActivity> screen;

	public static MainActivity launch(Intent intent) {
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return screen.get();
	}

	/** The phone is turned: the launched screen is built again and keeps its retained pages. */
	public static MainActivity rotate() {
		screen.recreate();
		settle();
		return screen.get();
	}

	/** A phone state broadcast, as the telephony service sends it. */
	public static void phoneState(String state, String incomingNumber) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		if (incomingNumber != null) {
			intent.putExtra("incoming_number", incomingNumber);
		}
		context().sendBroadcast(intent);
		settle();
	}

	/** A call that rings and stops unanswered. */
	public static void missedCall(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	public static void outgoingCall(String number) {
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		context().sendBroadcast(intent);
		settle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	public static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		T value = (T) field.get(owner);
		return value;
	}

	/** Picks an item of the page's selection (action) mode. */
	public static void actionItem(Fragment page, int itemId) throws Exception {
		ActionMode mode = field(page, "mActionMode");
		mode.getMenu().performIdentifierAction(itemId, 0);
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog shown with this title. */
	public static AlertDialog dialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Presses a button of the dialog shown last. */
	public static void press(int whichButton) {
		press(latestDialog(), whichButton);
	}

	public static void press(AlertDialog dialog, int whichButton) {
		dialog.getButton(whichButton).performClick();
		settle();
	}

	/** The row views the list shows now. */
	public static List<View> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	public static void clickRow(ListView list, int position) {
		View row = rows(list).get(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	public static void longClickRow(ListView list, int position) {
		View row = rows(list).get(position);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		listener.onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		settle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Texts of one text view in each row, e.g. the names. */
	public static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(list)) {
			if (row.findViewById(id) != null) {
				texts.add(text(row, id));
			}
		}
		return texts;
	}

	public static void clickView(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

}
