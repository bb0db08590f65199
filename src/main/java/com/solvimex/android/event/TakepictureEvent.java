/*
 * Starts photo capture with a decoded JavaScript callback name. It uses the native camera intent
 * when the third argument is exactly "1" and the app's own photo feature otherwise.
 */
package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Take a picture and send the file path to the callback Javascript function
 * 
 */
public class TakepictureEvent extends MyappEvent {

	public TakepictureEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		// Stays empty when the callback is absent or fails to decode.
		String photoCB = "";
		if (args.length > 1) {
			try {
				photoCB = URLDecoder.decode(args[1], "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		if (args.length > 2 && args[2].equals("1")) {
			myapp.nativeFeatures.photoNativeIntent(photoCB);
		} else {
			myapp.nativeFeatures.photo(false, "random", photoCB, true);
		}

	}

}
