package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * Ignores args and only posts handler message 2 to the activity.
 */
public class ClearmenuEvent extends MyappEvent{

	public ClearmenuEvent(myapp my) {
		super(my);
	}

	@Override
	public void eventListener(String[] args) {
		//supprime la liste de bouton du menu
        my.sendHandlerMessage(2);
	}

}
