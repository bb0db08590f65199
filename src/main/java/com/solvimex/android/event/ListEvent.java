/*
 * Opens a native list-style spinner from a JavaScript event. The value list in args[2] and the
 * optional selected value in args[3] are URL-decoded. The script, URL script and scheme arguments
 * go to the shared native features spinner without decoding. If later arguments are absent, the
 * selection and the URL script are null and the script is empty.
 */
package com.solvimex.android.event;

import com.solvimex.android.modules.Features;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Native Android list wrapper class.
 *
 */
public class ListEvent extends MyappEvent {

	public ListEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		try {
			String value = URLDecoder.decode(args[2], "utf-8");
			String selectedValue = null;
			if (args.length > 3) {
				selectedValue = URLDecoder.decode(args[3], "utf-8");
			}
			String script = "";
			if (args.length > 4) {
				script = args[4];
			}
			String urlScript = null;
			if (args.length > 5) {
				urlScript = args[5];
			}
			String scheme = null;
			if (args.length > 6) {
				scheme = args[6];
			}
			myapp.nativeFeatures.spinner(Features.SpinnerType.LIST, value, selectedValue,
					script, urlScript, scheme);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
