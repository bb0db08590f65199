package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Class to open an external URL in the browser, or a .pdf document with a
 * native android intent
 * 
 */
public class LoadurlEvent extends MyappEvent {

	public LoadurlEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		try {
			// Only http: and https: URLs are acted on; anything else, or a failed decode, is
			// silently ignored. The .pdf check is case-sensitive.
			String blankURL = URLDecoder.decode(args[1], "utf-8");
			// Check if the requested url is an external website
			if (blankURL.startsWith("http:") || blankURL.startsWith("https:")) {
				// if this is a .pdf file, open it with Android intent
				if (blankURL.endsWith(".pdf")) {
					myapp.nativeFeatures.openDocument(blankURL);
				} else {
					// Open the url in the browser
					myapp.nativeFeatures.openBrowser(blankURL);
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
	}
}
