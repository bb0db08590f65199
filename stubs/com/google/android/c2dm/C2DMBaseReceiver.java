/*
 * Plain stand-in for Google C2DM (com.google.android.c2dm), a push service that can't be had:
 * the service that receives what C2dm delivers and hands registration, unregistration, errors
 * and messages to the app's subclass.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public C2DMBaseReceiver(String senderId) {
		super(senderId == null ? "C2DMBaseReceiver" : senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!REGISTRATION.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (intent.getStringExtra("error") != null) {
			onError(this, intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(this);
		} else {
			onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}
}
