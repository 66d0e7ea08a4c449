/*
 * Stand-in for the SQLiteCursorLoader of the loaderex library, which no package registry
 * serves: written for this app from the way its fragments call it, with only those members.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a raw query on a SQLiteOpenHelper's database off the main thread. insert, update and
 * delete write to the database on the calling thread, then reload the query on the main thread.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

	private final SQLiteOpenHelper mHelper;
	private final String mRawQuery;
	private final String[] mArgs;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Cursor mCursor;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String rawQuery,
			String[] args) {
		super(context);
		mHelper = helper;
		mRawQuery = rawQuery;
		mArgs = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(mRawQuery, mArgs);
		cursor.getCount(); // fills the cursor window here, off the main thread
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}

	public void insert(String table, String nullColumnHack, ContentValues values) {
		mHelper.getWritableDatabase().insert(table, nullColumnHack, values);
		reload();
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		mHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
		reload();
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		mHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
		reload();
	}

	private void reload() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onContentChanged();
			}
		});
	}
}
