/*
 * Stores user equalizer presets in a SQLite table of five band values and a name. The constructor
 * only prepares the helper; open must run before any other call because it sets the database
 * handle they all use, and close releases it through the helper.
 */
package com.norsalix.equilmaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved equalizer presets. A row's columns are 0 id, 1 to 5 the five slider values and 6 the
 * name.
 */
public class DBAdapter {

	static final String DATABASE_NAME = "presets.db";
	static final String TABLE = "presets";
	/**
	 * These indexes are the column indexes callers read: insertPreset writes band i under
	 * COLUMNS[i + 1], so reordering this array moves values between columns.
	 */
	static final String[] COLUMNS = { "_id", "b1", "b2", "b3", "b4", "b5", "name" };

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE presets (_id INTEGER PRIMARY KEY AUTOINCREMENT, b1 INTEGER, b2 INTEGER,"
						+ " b3 INTEGER, b4 INTEGER, b5 INTEGER, name TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public long insertPreset(String name, int b1, int b2, int b3, int b4, int b5) {
		ContentValues values = new ContentValues();
		int[] bands = { b1, b2, b3, b4, b5 };
		for (int i = 0; i < bands.length; i++)
			values.put(COLUMNS[i + 1], bands[i]);
		values.put("name", name);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE, null, values);
	}

	public Cursor getAllPresets() {
		return db.query(TABLE, COLUMNS, null, null, null, null, null);
	}

	/** A cursor on the row with this id, already moved to it. */
	public Cursor getPreset(long id) {
		// The id is bound as a query argument rather than pasted into the where clause.
		Cursor cursor = db.query(TABLE, COLUMNS, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public boolean deletePreset(long id) {
		// True only when a row was removed, so an unknown id gives false.
		return db.delete(TABLE, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}
}
