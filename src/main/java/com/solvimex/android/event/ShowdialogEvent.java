/*
 * Shows a native info, warning or error dialog requested by JavaScript and reports the pressed
 * button back to the page. Positional arguments are URL-decoded, and empty or absent ones are left
 * null or given defaults. The callback name, id and extra parameter go to a listener, which builds
 * a script call and posts it to the app handler as a javascript: URL.
 */
package com.solvimex.android.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 
 * Event class to display a custom style alert dialog with personalized
 * buttons
 * 
 */
public class ShowdialogEvent extends MyappEvent {

	public ShowdialogEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		try {
			String message = URLDecoder.decode(args[1], "utf-8");
			String jsCallback = null;
			String jsCallbackId = null;
			String jsCallbackParams = null;
			if (args.length > 2) {
				// An empty argument counts as absent, so a page can skip the callback yet still
				// pass later arguments.
				if (args[2].length() > 0) {
					jsCallback = URLDecoder.decode(args[2], "utf-8");
				}
			}
			if (args.length > 3) {
				if (args[3].length() > 0) {
					jsCallbackId = URLDecoder.decode(args[3], "utf-8");
				}
			}
			if (args.length > 4) {
				if (args[4].length() > 0) {
					jsCallbackParams = URLDecoder.decode(args[4], "utf-8");
				}
			}

			// An absent or empty button list gives a single OK button.
			String[] buttons = null;
			if (args.length > 5) {
				if (args[5].length() > 0) {
					// Labels are split on commas before decoding, so an encoded %2C keeps a comma
					// inside a label.
					String[] b = args[5].split(",");
					buttons = new String[b.length];
					for (int i = 0; i < buttons.length; ++i) {
						buttons[i] = URLDecoder.decode(b[i], "utf-8");
					}
				} else {
					buttons = new String[] { "OK" };
				}
			} else {
				buttons = new String[] { "OK" };
			}

			String type = "info";
			if (args.length > 6) {
				if (args[6].length() > 0) {
					type = URLDecoder.decode(args[6], "utf-8");
				}
			}

			String title = null;
			if (args.length > 7) {
				if (args[7].length() > 0) {
					title = URLDecoder.decode(args[7], "utf-8");
				}
			}
			CustomDialogOnClickListerner cdocl = new CustomDialogOnClickListerner();
			cdocl.jsCallback = jsCallback;
			cdocl.jsCallbackId = jsCallbackId;
			cdocl.jsCallbackParams = jsCallbackParams;
			// Matching ignores case, and any type other than error or warn, including the default
			// info, gets the info dialog.
			if (type.equalsIgnoreCase("error")) {
				myapp.nativeFeatures.errorDialog(message, title, buttons, cdocl);
			} else if (type.equalsIgnoreCase("warn")) {
				myapp.nativeFeatures.warningDialog(message, title, buttons,
						cdocl);
			} else {
				myapp.nativeFeatures.infoDialog(message, title, buttons, cdocl);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Custom button onClickListener for dialog implementation
	 * 
	 */
	private class CustomDialogOnClickListerner implements
			DialogInterface.OnClickListener {

		public String jsCallback;
		public String jsCallbackId;
		public String jsCallbackParams;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Without both a callback and an id no script runs, but the dialog is still dismissed.
			if (jsCallback != null && jsCallbackId != null) {
				// With callback onDlg, id 7, params x and BUTTON2 pressed, the result is
				// onDlg('7', 1,'x');.
				String js = jsCallback + "('" + jsCallbackId + "', ";
				switch (which) {
				case DialogInterface.BUTTON1:
					js += 0;
					break;
				case DialogInterface.BUTTON2:
					js += 1;
					break;
				case DialogInterface.BUTTON3:
					js += 2;
					break;
				}
				if (jsCallbackParams != null) {
					js += ",'" + jsCallbackParams + "'";
				}
				js += ");";
				Log.d(my.getString(R.string.app_name),
						"Execute script in webview : " + js);
				Bundle params = new Bundle();
				params.putString("url", "javascript:" + js);
				Message msg = Message.obtain();
				// Load the script url in the webview
				msg.what = 8;
				msg.setData(params);
				my.sendHandlerMessage(msg);
			}
			dialog.dismiss();
		}
	}

}
