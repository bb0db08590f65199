/*
 * Opens the native share popup with the decoded event arguments and ignores any failure.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.net.URLDecoder;

/**
 * Native feature to share content using the device default share intent
 * 
 */
public class SimpleshareEvent extends MyappEvent {

	public SimpleshareEvent(myapp mya) {
		super(mya);
	}
	
	@Override
	public void eventListener(String[] args) {
		try {
			// One slot per argument after the first, minimum one; the app name survives in slot 0
			// only when no arguments follow.
			String[] params = new String[Math.max(1, args.length - 1)];
			params[0] = my.getString(R.string.app_name);
			for (int i = 0; i < args.length - 1; ++i) {
				params[i] = URLDecoder.decode(args[i + 1], "utf-8");
			}
			myapp.nativeFeatures.openSharePopUp(params, null);
		} catch (Exception e) {
		}
	}
}
