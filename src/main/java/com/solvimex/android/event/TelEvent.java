/*
 * Asks the user to confirm before opening the phone dialer. The decoded second argument is shown
 * as the warning text. The number comes from the third argument or, if that is absent, from the
 * first configured location number.
 */
package com.solvimex.android.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.net.URLDecoder;

/**
 * 
 * Event class to handle clicks on tel: links. Show a custom warning dialog
 * before to call the phone number
 * 
 */
public class TelEvent extends MyappEvent {

	public TelEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {

		String tel = "";
		String itel = "";
		try {
			if (args.length > 2) {
				// Used without URL-decoding.
				tel = args[2];
			} else {
				// Takes the first value the map's iterator yields; if the map is empty, the
				// exception is printed and the number stays empty.
				tel = Params.locationAddressTel.values().iterator().next();
			}
			itel = URLDecoder.decode(args[1], "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] b = { my.getString(R.string.call), my.getString(R.string.cancel) };
		CustomDialogOnClickListerner cdocl = new CustomDialogOnClickListerner();
		cdocl.tel = tel;
		myapp.nativeFeatures.warningDialog(itel, "", b, cdocl);

	}

	/**
	 * Custom button onClickListener for dialog implementation
	 * 
	 */
	private class CustomDialogOnClickListerner implements
			DialogInterface.OnClickListener {

		public String tel;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON1:
				// DIAL <tel>
				String uri = "tel:" + tel;
				// ACTION_DIAL only fills in the dialer; the user must still place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
				my.startActivity(intent);
				break;
			case DialogInterface.BUTTON2:
				break;
			}
			dialog.dismiss();
		}
	}
}
