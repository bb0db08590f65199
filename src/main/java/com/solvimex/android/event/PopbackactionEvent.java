package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

/**
 * Class to remove the last event from stack History
 * 
 */
public class PopbackactionEvent extends MyappEvent {

	public PopbackactionEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// Popping an empty or absent stack is a no-op rather than an EmptyStackException.
		if (myapp.backStack != null) {
			if (!myapp.backStack.empty()) {
				myapp.backStack.pop();
			}
		}
	}
}
