package com.solvimex.android.modules.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The create statements run in array order, so a table that others reference must come first.
 */
public class SQLiteDB extends SQLiteOpenHelper {

	protected final String[] CREATE_DB;
	protected final String UPGRADE_DB;
	private Context _context;
	private String dbName;

	public SQLiteDB(Context context, String dbname, String[] createquery, String upgradeSQL,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbname, factory, version);
		dbName = dbname;
		CREATE_DB = createquery;
		UPGRADE_DB = upgradeSQL;
		this._context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A null create array makes this loop throw a NullPointerException on first creation.
		for (int i = 0; i < CREATE_DB.length; i++) {
			db.execSQL(CREATE_DB[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An SQLException from the upgrade script is thrown on, so the version is not raised and
		// the upgrade is tried again at the next open.
		db.execSQL(UPGRADE_DB);
	}
	
	public String getDatabasePath() {
		return _context.getDatabasePath(dbName).toString();
	}

}
