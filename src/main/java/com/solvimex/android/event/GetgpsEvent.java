package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Event called when the JavaScript application want a GPS position and return
 * it into the callback function.
 *
 */
public class GetgpsEvent extends MyappEvent {

	public GetgpsEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		String script;
		try {
			// args[1] carries the percent-encoded callback script; if UTF-8 decoding is
			// unsupported, the raw argument is passed on unchanged.
			script = URLDecoder.decode(args[1], "utf-8");
		} catch (UnsupportedEncodingException e) {
			script = args[1];
		}
		myapp.nativeFeatures.getUserLocationWithCallback(script);
	}

}
