package com.solvimex.android.event;

import android.app.ProgressDialog;
import android.view.Window;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

/**
 * 
 * Abstract class for all custom events
 * 
 */
public abstract class MyappEvent {

	/**
	 * Host activity, set by the one-argument constructor; it stays null when the no-argument
	 * constructor is used.
	 */
	myapp my;

	public MyappEvent() {

	}

	public MyappEvent(myapp mya) {
		this();
		this.my = mya;
	}
	
	/**
	 * Method to show a loading progress dialog
	 */
	public synchronized void showLoadingDialog() {
		// Does nothing unless Params.enableLoadingView is set.
		if (Params.enableLoadingView) {
			// Any dialog still showing is dismissed first, so the activity holds at most one
			// loading dialog at a time.
			if (my.mProgressDialog != null) {
				my.mProgressDialog.dismiss();
				my.mProgressDialog = null;
			}
			my.mProgressDialog = new ProgressDialog(my);
			my.mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			my.mProgressDialog.setMessage(my.getString(R.string.loading));
			my.mProgressDialog.setIndeterminate(true);
			my.mProgressDialog.show();
		}
	}

	/**
	 * Method to dismiss a loading progress dialog
	 */
	public synchronized void dismissLoadingDialog() {
		if (Params.enableLoadingView) {
			if (my.mProgressDialog != null) {
				my.mProgressDialog.dismiss();
				my.mProgressDialog = null;
				System.gc();
			}
		}
	}

	/**
	 * Main method of the class to handle a JavaScript event
	 * 
	 * @param args
	 *            Arguments of the event
	 */
	public abstract void eventListener(String[] args);
}
