package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * Native feature that shows the photoviewer feature.
 * 
 */
public class PhotoEvent extends MyappEvent {

	public PhotoEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// Arguments are ignored; the viewer always opens for myapp.APP_ID.
		myapp.nativeFeatures.photoviewer(myapp.APP_ID);
	}

}
