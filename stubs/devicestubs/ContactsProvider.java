/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: phone numbers with their display name and contact id over SQLite, and the phone lookup
 * by number. Contacts have no photos. Registered under Robolectric by the start and by the tests,
 * not by the app's manifest.
 */
package devicestubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

public class ContactsProvider extends ContentProvider {

	/** Numbers match when their digits agree, or their last MIN_MATCH digits do. */
	private static final int MIN_MATCH = 7;

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, display_name TEXT, " + Phone.NUMBER + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static boolean isPhones(Uri uri) {
		return uri.getPath().startsWith(Phone.CONTENT_URI.getPath());
	}

	private static boolean isPhoneLookup(Uri uri) {
		return uri.getPath().startsWith(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/");
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	private static boolean sameNumber(String a, String b) {
		String x = digits(a), y = digits(b);
		if (x.equals(y)) {
			return x.length() > 0;
		}
		return x.length() >= MIN_MATCH && y.length() >= MIN_MATCH
				&& x.substring(x.length() - MIN_MATCH).equals(y.substring(y.length() - MIN_MATCH));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (isPhones(uri)) {
			Cursor cursor = mHelper.getReadableDatabase().query("phones", projection, selection,
					selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), Phone.CONTENT_URI);
			return cursor;
		}
		if (isPhoneLookup(uri)) {
			// The contacts whose number matches the looked-up one: _id is the contact id.
			String[] columns = projection != null ? projection
					: new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
			MatrixCursor result = new MatrixCursor(columns);
			Cursor phones = mHelper.getReadableDatabase().query("phones",
					new String[] { "contact_id", "display_name", Phone.NUMBER }, null, null, null,
					null, "_id");
			while (phones.moveToNext()) {
				if (!sameNumber(phones.getString(2), uri.getLastPathSegment())) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = columns[i].equals(PhoneLookup._ID) ? phones.getLong(0)
							: columns[i].equals(PhoneLookup.DISPLAY_NAME) ? phones.getString(1)
							: columns[i].equals(PhoneLookup.NUMBER) ? phones.getString(2) : null;
				}
				result.addRow(row);
			}
			phones.close();
			return result;
		}
		return null; // no photos and no other tables
	}

	/** Inserts into Phone.CONTENT_URI: contact_id, display_name and the number. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert("phones", null, values);
		getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
