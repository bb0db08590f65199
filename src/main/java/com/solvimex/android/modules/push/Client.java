/*
 * Activity for registering and unregistering the device with C2DM and listing received push
 * messages. The static `pushRef` exposes the live instance through `getRef`, so other code can
 * call `displayMessage` and `updateStatus`. Both methods post work to `uiHandler`, so list and
 * button changes run on the activity's thread. A register or unregister click disables both
 * buttons until `updateStatus` reports an outcome.
 */
package com.solvimex.android.modules.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.c2dm.C2dm;
import com.solvimex.android.myappmarlybd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 
 * Client activity. Simple interface to let the user register or unregister
 * the C2DM client, and to display a list of received messages.
 * 
 */
public class Client extends Activity implements View.OnClickListener {

	/**
	 * Holds its initial value until `onCreate` loads the sender id resource, so `getPushSenderID`
	 * depends on this screen having been created.
	 */
	private static String SENDER_ID = "";
	static String REG_ID = "";

	// Used by receiver to display a message.
	private SimpleAdapter messages;
	
	// Message handler methods run on UI thread.
	private Handler uiHandler;
	
	// List of messages
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	ListView v = null; Button register = null, unRegister = null; TextView status = null;
	Context c = null;
	//manage C2DM
	C2dm c2dm = null;
	//reference
	private static Client pushRef;
	
	public static String getPushSenderID()
	{
		return SENDER_ID;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//design
		setContentView(R.layout.push);
		//init
		c = this;
		SENDER_ID = getString(R.string.pushSenderId);
		//bind UI
		register = (Button) findViewById(R.id.btn_register);
		unRegister = (Button) findViewById(R.id.btn_unregister);
		register.setOnClickListener(this);
		unRegister.setOnClickListener(this);
		status = (TextView) findViewById(R.id.textview_status);
		v = (ListView) findViewById(R.id.ListView01);
		//manage C2DM
		c2dm = new C2dm();

		// Each map in `list` feeds one row: key "time" goes to `R.id.time` and "message" to
		// `R.id.message`, so `AddMessageTask` must use these same keys.
		messages = new SimpleAdapter(this, list,
				R.layout.main_item_two_line_row,
				new String[] { "time", "message" },
				new int[] { R.id.time, R.id.message });
		v.setAdapter(messages);

		// Created in `onCreate`, so posted tasks run on the activity's own thread.
		uiHandler = new Handler();

		// Publishes this instance; `onDestroy` clears it only if no newer instance has replaced
		// it.
		pushRef = this;
		// The screen starts out assuming the device is not registered.
		register.setEnabled(true);
		unRegister.setEnabled(false);
	}

	/**
	 * Posts a message to the list on the UI thread.
	 */
	public void displayMessage(String data) {
		// May be called from any thread; the list is only touched inside the posted task.
		uiHandler.post(new AddMessageTask(data));
	}

	class AddMessageTask implements Runnable {
		String m;
		AddMessageTask(String data) { 
			m = data; 
		}

		public void run()
		{
			HashMap<String, String> item = new HashMap<String, String>();

	        Calendar c = new GregorianCalendar();
	        StringBuffer b = new StringBuffer();
	        Formatter f = new Formatter(b);
	        // Zero-padded timestamp; `Calendar.MONTH` counts from 0, so January's 0 plus 1 prints
	        // as "01".
	        f.format("%04d/%02d/%02d %02d:%02d:%02d",
	        		c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
	        		c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			
	        item.put("time", new String(b));
	        item.put("message", m);

			// Append to the list
			list.add(item);
			// The adapter shares `list`, so it must be told after each append for the new row to
			// show.
			messages.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

	    
	    // Only the two buttons use this listener, so any other id is treated as unregister.
	    if (v.getId() == R.id.btn_register) {
	    		if(c2dm.registerClient(c, SENDER_ID))
	    			{
	    				// Both buttons stay disabled while the request is pending; `updateUI`
	    				// re-enables the right one.
	    				status.setText("Registering device.....");
	    				register.setEnabled(false);
	    				unRegister.setEnabled(false);
	    			}
	    	} else {
	    		if(c2dm.unRegisterClient(c))
	    			{
	    				status.setText("Unregistering device.....");
	    				register.setEnabled(false);
	    				unRegister.setEnabled(false);
	    			}
	    	}
	    
	}
	
	/**
	 * Returns null before any `onCreate` or after the current instance is destroyed.
	 */
	public static Client getRef() {
		return pushRef;
	}

	@Override
	protected void onDestroy() {
		// A destroyed screen is no longer handed to the push receiver.
		if (pushRef == this)
			pushRef = null;
		super.onDestroy();
	}
	
	public void updateStatus(int what)
	{
		uiHandler.post(new updateUI(what));
	}
	
	class updateUI implements Runnable
	{

		int what = 0;
		
		public updateUI(int what)
		{
			this.what = what;
		}
		
		@Override
		public void run() {
			// Code 1 means registered, 2 unregistered, 3 failure; any other value leaves the
			// screen unchanged.
			if(what ==1)
			{
				status.setText("Device registered");
				register.setEnabled(false);
				unRegister.setEnabled(true);
			}
			if(what ==2)
			{
				status.setText("Device Unregistered");
				register.setEnabled(true);
				unRegister.setEnabled(false);
			}
			if(what ==3)
			{
				
				status.setText("Error whire register.. Please try again");
				register.setEnabled(true);
				unRegister.setEnabled(false);
			}
		}
		
		
		
	}
	
	/**
	 * Returns the first Google account's name, or null when the device has none.
	 */
	public String getAccountName() {
	    Account[] googleAccounts = AccountManager.get(this).getAccountsByType("com.google");
	    if (googleAccounts.length == 0)
	    	return null;
	    Log.e("account",googleAccounts[0].name);
	    return googleAccounts[0].name;
	}
	
	
}
