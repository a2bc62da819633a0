/*
 * Keeps the saved login accounts in one SQLite table keyed by name. insertOrUpdate writes a row,
 * and queryAllUserName lists the names for the saved-account list. queryPasswordByName gives back
 * a password only for rows whose remember flag is 1, and cleanup closes the database when the
 * caller is done.
 */
package com.ml.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts saved on this device for the account login list: name, password and whether the
 * password is remembered.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ml_users.db";

	public DBHelper(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising this number keeps the old table as
		// it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (name TEXT PRIMARY KEY, password TEXT, remember INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertOrUpdate(String name, String password, int remember) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		values.put("remember", remember);
		// name is the primary key, so saving an existing name replaces its password and flag
		// rather than adding a second row.
		getWritableDatabase().insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String[] queryAllUserName() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM users ORDER BY name", null);
		// Sized from the row count, so with no accounts this is an empty array, never null.
		String[] names = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			names[i] = cursor.getString(0);
		}
		cursor.close();
		return names;
	}

	/**
	 * The saved password, or "" when the account is unknown or its password is not remembered.
	 */
	public String queryPasswordByName(String name) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT password FROM users WHERE name = ? AND remember = 1", new String[] { name });
		String password = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return password;
	}

	public void cleanup() {
		close();
	}
}
