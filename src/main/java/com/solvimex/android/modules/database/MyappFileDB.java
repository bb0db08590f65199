/*
 * Loads a database name and a dictionary of SQL statements from a plist asset, builds an
 * SQLiteOpenHelper from them, and runs raw statements against the opened database. The constructor
 * parses the plist and creates the helper. open() must run before execQuery or execQueryResult,
 * because both use the database it obtains. retrieveQuery reads more statements from the same
 * dictionary and turns their placeholders into bind markers.
 */
package com.solvimex.android.modules.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.IOException;
import java.io.InputStream;

public class MyappFileDB {

	public static final String QUERY_TYPE_DELETE = "delete";
	public static final String QUERY_TYPE_INSERT = "insert";
	public static final String QUERY_TYPE_SELECT = "select";

	private SQLiteDatabase mydb;
	private mainDB maBaseSQLite;

	private String dbName;
	private String dbCreate;

	private Dict dbQuery;

	final String sqliteFilePath = "apps/scripts/sqlite.plist";
	int version = 1;

	/**
	 * The plist root must be a dict holding "database name" and a "query" dict with a "create"
	 * entry. On an IOException the trace is printed and the name, queries and helper stay null.
	 */
	public MyappFileDB(Context context) {

		AssetManager am = context.getAssets();
		try {
			InputStream is = am.open(sqliteFilePath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(is);
			is.close();
			PList pl = handler.getPlist();
			dbName = ((Dict) pl.getRootElement()).getConfiguration(
					"database name").getValue();
			dbQuery = (Dict) ((Dict) pl.getRootElement())
					.getConfigurationObject("query");
			dbCreate = dbQuery.getConfiguration("create").getValue();
			// The helper runs the "create" statement only when the database file is first created,
			// with version fixed at 1.
			maBaseSQLite = new mainDB(context, dbName, dbCreate, null, version);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void open() {
		mydb = maBaseSQLite.getWritableDatabase();
	}

	public void close() {
		mydb.close();
	}

	public void execQuery(String q, String[] queryArgs) {
		if (queryArgs == null)
			mydb.execSQL(q);
		else
			mydb.execSQL(q, queryArgs);
	}

	public Cursor execQueryResult(String q, String[] queryArgs) {
		return mydb.rawQuery(q, queryArgs);
	}

	/**
	 * Looks up the key "type index", so ("select", 2) reads "select 2". A quoted '%@' becomes ?,
	 * then any % plus the character after it does, so "WHERE a='%@' AND b=%d" yields "WHERE a=?
	 * AND b=?".
	 */
	public String retrieveQuery(String type, int index) {
		return dbQuery.getConfiguration(type + " " + index).getValue()
				.replaceAll("'%@'", "?").replaceAll("%.", "?");
	}
}
