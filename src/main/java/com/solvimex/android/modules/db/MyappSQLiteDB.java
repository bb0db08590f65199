/*
 * Wraps an SQLiteDB helper built from a file name, version, creation statements and upgrade
 * script. It forwards inserts, updates, deletes and raw SQL to the database that open() obtains.
 * open() must be called first, since every data method uses that database, and close() releases
 * it.
 */
package com.solvimex.android.modules.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyappSQLiteDB {

	private int VERSION_BDD = 1;
	private String NOM_BDD = "myapp.db";

	private SQLiteDatabase bdd;

	private SQLiteDB maBaseSQLite;

	public MyappSQLiteDB(Context context, String[] createTableSQL,
			String upgradeDB, String dbname, int versionBDD) {
		NOM_BDD = dbname;
		VERSION_BDD = versionBDD;
		maBaseSQLite = new SQLiteDB(context, NOM_BDD, createTableSQL,
				upgradeDB, null, VERSION_BDD);
	}

	/**
	 * Defaults to "myapp.db", version 1 and an empty upgrade script.
	 */
	public MyappSQLiteDB(Context context, String[] createTableSQL) {
		this(context, createTableSQL, "", "myapp.db", 1);
	}

	public MyappSQLiteDB(Context context, String[] createTableSQL, String upgradeDB) {
		this(context, createTableSQL, upgradeDB, "myapp.db", 1);
	}

	public void open() {
		bdd = maBaseSQLite.getWritableDatabase();
	}

	public void close() {
		bdd.close();
	}

	public String getName() {
		return NOM_BDD;
	}

	public SQLiteDatabase getBDD() {
		return bdd;
	}

	/**
	 * A null where clause deletes every row; the table itself stays.
	 */
	public void deleteTable(String table_name) {
		bdd.delete(table_name, null, null);
	}

	/**
	 * insertOrThrow raises SQLException instead of returning -1 when the row cannot be inserted.
	 */
	public void insert(String table_name, ContentValues values) {
		bdd.insertOrThrow(table_name, null, values);
	}

	public void update(String table_name, ContentValues values, String where,
			String[] whereArg) {
		bdd.update(table_name, values, where, whereArg);
	}

	/**
	 * A null args array selects the execSQL overload without bind arguments.
	 */
	public void execQuery(String q, String[] queryArgs) {
		if (queryArgs == null)
			bdd.execSQL(q);
		else
			bdd.execSQL(q, queryArgs);
	}

	public Cursor execQueryResult(String q, String[] queryArgs) {
		return bdd.rawQuery(q, queryArgs);
	}
}
