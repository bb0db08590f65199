/*
 * SQLiteOpenHelper that runs one stored creation statement when its database file is first created
 * and does nothing when the version number rises.
 */
package com.solvimex.android.modules.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class mainDB extends SQLiteOpenHelper {
	private String CREATE_DB = "";

	public mainDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	/**
	 * Stores the creation SQL that onCreate later runs; the other constructor leaves it empty.
	 */
	public mainDB(Context context, String name, String createquery,
			SQLiteDatabase.CursorFactory factory, int version) {
		this(context, name, factory, version);
		CREATE_DB = createquery;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
