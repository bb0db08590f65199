package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * 
 * Class to handle events on mailto: links
 * 
 */
public class MailToEvent extends MyappEvent {

	public MailToEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// MailTo
		if (args.length > 1) {
			myapp.nativeFeatures.createMailFromURL(args[0] + ":" + args[1]);
		}
	}

}
