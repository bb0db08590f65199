/*
 * Reads the latest date_create from the tickets table and then calls jsonRetreiver.getJSONObject
 * on a fixed address. updateTicketsList runs this on the caller's thread. backgroundUpdate starts
 * a new thread, unless the volatile backProc flag shows a background run is active.
 */
package com.solvimex.android.modules.ticket;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.jsonRetreiver;

public class ticketProcess implements Runnable{
	private myapp owner;
	private volatile boolean backProc = false;
	
	public ticketProcess(myapp own) {
		owner = own;
	}

	/**
	 * Returns true when a thread was started, and false when backProc was already set.
	 */
	public boolean backgroundUpdate() {
		boolean ret = false;
		
		if(!backProc) {
			backProc = true;
			Thread thread = new Thread(this, "Ticket Thread ..."); 
			thread.start();			
			ret = true;

		}
		
		return ret;
	}
	
	public void updateTicketsList() {
		getListOfAvaibleTickets(false);
	}
		
	public void run() {
		getListOfAvaibleTickets(true);
	}
	
	private void getListOfAvaibleTickets(boolean back) {
		// A foreground run clears the flag, so backgroundUpdate can start another thread
		// afterward.
		if(back) backProc = true;
		else backProc = false;
		
		// Each run has its own helper and handle, so a foreground and a background run do not share them
		ticketDB mySQLite = new ticketDB(owner);
		SQLiteDatabase bdd = mySQLite.getWritableDatabase(); 
		Cursor c = bdd.rawQuery("SELECT max(date_create) FROM mytbl_tickets", null);
		
		if(c.getCount() == 0) {
			
		}
		else {
			c.moveToFirst();
			int lCreate = c.getInt(0);
		}
		c.close();
		
		jsonRetreiver j = new jsonRetreiver();
		j.getJSONObject("http://203.0.113.121/__m/testjson.php");

		bdd.close();
		// Only a background run clears the flag at the end, which lets the next backgroundUpdate
		// start.
		if(back) backProc = false;
	}
}
