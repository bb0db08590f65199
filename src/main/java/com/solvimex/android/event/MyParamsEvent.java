package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * Event called when the JavaScript application want to display the parameter
 * activity form.
 *
 */
public class MyParamsEvent extends MyappEvent {

	public MyParamsEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// Arguments are ignored; the parameter form opens the same way on every call.
		myapp.nativeFeatures.openParams();
	}

}
