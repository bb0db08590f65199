/*
 * Shows an interstitial screen that finishes itself eight seconds after it resumes, with the image
 * address, link name and link address read from the launching Intent's extras. onResume arms the
 * close timer, and openBrowser cancels it before starting Browser for a result. Coming back from
 * that Browser request arms a fresh countdown.
 */
package com.solvimex.android.modules.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvimex.android.modules.pim.Browser;

import java.util.Timer;
import java.util.TimerTask;

public class Interstitial extends Activity
{
	public static final int BROWSER_REQUEST_CODE = 11;
	
	/**
	 * Milliseconds before the screen finishes itself: 8000 ms is eight seconds.
	 */
	private final int timerDelay = 8000;
	
	protected String linkURL;
	protected String linkName;
	protected String interstitialURL;

	protected Timer closeTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		interstitialURL = getIntent().getStringExtra("URL");
		linkName = getIntent().getStringExtra("Name");
		linkURL = getIntent().getStringExtra("Link URL");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setCloseTimerTask();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Browser request restarts the countdown, and other request codes leave the timer
		// as it is.
		if(requestCode == BROWSER_REQUEST_CODE)
			setCloseTimerTask();
	}
	
	/**
	 * Each call cancels the previous Timer before making a new one, so only one finish() is
	 * pending.
	 */
	private void setCloseTimerTask() 
	{
		if (closeTimer != null)
			closeTimer.cancel();
		closeTimer = new Timer();
		TimerTask tt = new TimerTask()
		{
			@Override
			public void run() 
			{
				finish();
			}
		};
		closeTimer.schedule(tt, timerDelay);
	}
	
	public void openBrowser(String url)
	{
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		closeTimer.cancel();
		Intent intent = new Intent(this, Browser.class);
		intent.putExtra("URL", url);
		startActivityForResult(intent,BROWSER_REQUEST_CODE);
	}
}
