/*
 * Plain stand-in for Google C2DM (com.google.android.c2dm), a push service that can't be had:
 * registering gives the app a new registration id and delivers it to <package>.C2DMReceiver,
 * as the push service would; unregistering delivers the unregistration.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2dm {

	public boolean registerClient(Context context, String senderId) {
		if (senderId == null || senderId.length() == 0)
			return false;
		Intent intent = receiverIntent(context, C2DMBaseReceiver.REGISTRATION);
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		return context.startService(intent) != null;
	}

	public boolean unRegisterClient(Context context) {
		Intent intent = receiverIntent(context, C2DMBaseReceiver.REGISTRATION);
		intent.putExtra("unregistered", context.getPackageName());
		return context.startService(intent) != null;
	}

	static Intent receiverIntent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".C2DMReceiver");
	}
}
