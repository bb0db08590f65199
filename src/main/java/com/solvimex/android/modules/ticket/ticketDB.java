/*
 * Opens the NOM_BDD SQLite database at schema version 1. onCreate builds the tickets table.
 * onUpgrade drops that table and rebuilds it, so every stored row is discarded when VERSION_BDD
 * rises.
 */
package com.solvimex.android.modules.ticket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ticketDB extends SQLiteOpenHelper {
	private static final String NOM_BDD = "tickets.db";

	private static final int VERSION_BDD = 1;

	/**
	 * id is generated automatically; every column except date_create is NOT NULL, so inserts must
	 * supply each of them.
	 */
	private static final String CREATE_BDD = "CREATE TABLE mytbl_tickets ( id INTEGER PRIMARY KEY AUTOINCREMENT, ext_id VARCHAR(254) NOT NULL, type VARCHAR(50) NOT NULL, image TEXT NOT NULL, titre VARCHAR(254) NOT NULL, html TEXT NOT NULL, bouttons TEXT NOT NULL, date_create INTEGER );";
	
	public ticketDB(Context context){
		super(context, NOM_BDD, null, VERSION_BDD);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BDD);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE mytbl_tickets;");
		onCreate(db);
	}
}
