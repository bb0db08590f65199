/*
 * Re-enables the menu by closing the loading dialog and then posting handler message 0, whatever
 * arguments arrive.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

public class EnmenuEvent extends MyappEvent{

	public EnmenuEvent(myapp my) {
		super(my);
	}
	
	public void enmenu(){
		dismissLoadingDialog();
        my.sendHandlerMessage(0);
	}

	@Override
	public void eventListener(String[] args) {
		// enable menu and disable loading
		enmenu();	
	}
}
