package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 
 * Class to define in the event stack a custom JavaScript method callback
 * 
 */
public class SetbackactionEvent extends MyappEvent {

	public SetbackactionEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		if (args.length > 1) {
			try {
				String backFunction = URLDecoder.decode(args[1], "utf-8");
				// Pushes only when the stack is empty or the top differs, so repeated calls with
				// the same function add it once.
				if (myapp.backStack.empty()
						|| (backFunction != null && !backFunction
								.equals(myapp.backStack.peek()))) {
					myapp.backStack.push(backFunction);
				}
			} catch (UnsupportedEncodingException e) {
				// Can't push into stack in case of exception
				myapp.backStack.clear();
			}
		} else {
			// No argument clears the whole stack.
			myapp.backStack.clear();
		}
	}

}
