package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * Native feature to display a parking place to the user.
 * 
 */
public class ParkingEvent extends MyappEvent {

	public ParkingEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// Both arguments are optional and passed as null when absent.
		myapp.nativeFeatures.opendParkingMap(
				(args.length > 1 ? args[1] : null),
				(args.length > 2 ? args[2] : null));
	}
}
