/*
 * Handles C2DM push events for the app: the base receiver is built with the sender id from Params
 * and calls back into this class. A registration id is saved in Params and handed to the native
 * layer, and unregistering is reported to that layer too. Each pushed "msg" becomes a status-bar
 * notification that opens myapp. When a Client instance exists, each event also goes to it: status
 * 1, 2 or 3 on registration, unregistration and error, and the text of each message.
 */
package com.solvimex.android.myappmarlybd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.modules.push.Client;

import java.util.Random;

public class C2DMReceiver extends C2DMBaseReceiver {	
	private static final String TAG = "C2DMReceiver";
	
	public C2DMReceiver(){
		super(Params.pushSenderId);
	}
	
	@Override
	public void onRegistered(Context context, String registration) {
		Log.e(TAG, "Registeration ID->"+registration);
		Log.e(TAG, "Device ID->"+getDeviceID());
		Params.setPushRegistrationId(registration);
		myapp.nativeFeatures.sendPushToken(registration);
		if (Client.getRef() != null)
			Client.getRef().updateStatus(1);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.e(TAG, "unRegisteration");
		myapp.nativeFeatures.unregisterPush();
		if (Client.getRef() != null)
			Client.getRef().updateStatus(2);
	}

	@Override
	public void onError(Context context, String errorId) {
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
		if (Client.getRef() != null)
			Client.getRef().updateStatus(3);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		// Extract the payload from the message
		Bundle extras = intent.getExtras();
		Log.d(TAG, "onMessage");
		if( extras != null )
        {
        	String message 	= extras.getString("msg");
        	String title 	= getString( R.string.app_name );
        	
        	Log.d(TAG, "onMessage : [" + title + "] : " + message );
        	// The app name is passed as both the ticker text and the title; the pushed text
        	// becomes the body and the "epub" extra.
        	displayNotification( title, title, message );
        	if (Client.getRef() != null)
        		Client.getRef().displayMessage(message);
        }
	}

	public String getDeviceID(){
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        String uid = tManager.getDeviceId();
        return uid;
	}
	
    /**
     * Unseeded, so a new process does not repeat the ids of notifications still shown.
     */
    static Random rand = new Random(); 

	void displayNotification(String message, String title, String notification)
    {
		int iconsId = R.drawable.icon;
		
		try
		{
			Intent contentIntent = new Intent(Intent.ACTION_MAIN);
			contentIntent.setClass( this, myapp.class );
			contentIntent.putExtra( "epub", notification );
			
			// The notification's id is the request code, so each notification keeps its own
			// PendingIntent and extras.
			int id = rand.nextInt();
			PendingIntent contentPending = PendingIntent.getActivity( this, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			
		    Notification n = new Notification(iconsId, message, System.currentTimeMillis());
		   
		    // OR-ing keeps any defaults already set, while the next line replaces all flags so the
		    // notification is cleared when tapped.
		    n.defaults |= Notification.DEFAULT_SOUND;
		    n.flags = Notification.FLAG_AUTO_CANCEL;
			
			n.setLatestEventInfo(this, title, notification, contentPending);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
			notificationManager.notify(id, n); // immediately display
		}
		catch ( Exception e )
		{
			// Any failure while building or posting the notification is printed and swallowed, so
			// onMessage still goes on to Client.
			e.printStackTrace();
		}
    }
	
}
