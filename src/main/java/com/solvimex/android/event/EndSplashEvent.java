/*
 * Posts handler message 3 to the main activity when the event arrives.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

public class EndSplashEvent extends MyappEvent{

	public EndSplashEvent(myapp my) {
		super(my);
	}

	@Override
	public void eventListener(String[] args) {
	
		my.sendHandlerMessage(3);
	}

}
