/*
 * Loads a Google interstitial ad in the application context, using static state shared by every
 * caller. show() starts a load, and the listener displays the ad on arrival only while no close()
 * task is pending, since REPEAT is false. close() schedules a task that, ten seconds later on the
 * UI thread, shows the ad if it is ready and clears task. It then starts a load itself.
 */
package com.solvimex.android.modules.interstitial;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.Timer;
import java.util.TimerTask;

public class Interstitial_GoogleAd 
{
	public static final String GOOGLE_AD_INTERSTITIEL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	public static final boolean REPEAT = false;

	private static AdListener listener = new AdListener()
	{
		@Override
		public void onDismissScreen(Ad ad) 
		{
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
		{
		}

		@Override
		public void onLeaveApplication(Ad ad) 
		{
			// Stop post messages to UI
			if (ad == interstitialAd)
				interstitialAd.stopLoading();
		}

		@Override
		public void onPresentScreen(Ad ad) 
		{
		}

		@Override
		public void onReceiveAd(Ad ad)
		{
			// Ads from an earlier show() call are ignored, because interstitialAd always holds the
			// most recent one.
			if (ad == interstitialAd)
				if (REPEAT || task == null)
					interstitialAd.show();
		}
	};
	private static TimerTask task;
	private static InterstitialAd interstitialAd;
	private static Timer timer;
	private static long delay = 10000;

	public static void show()
	{
		interstitialAd = new InterstitialAd(myapp.myApp, GOOGLE_AD_INTERSTITIEL_UNIT_ID);
		AdRequest adRequest = new AdRequest();
		interstitialAd.setAdListener(listener);
		interstitialAd.loadAd(adRequest);
	}

	public static void close()
	{
		task = new TimerTask()
		{
			@Override
			public void run() 
			{
				myapp.myApp.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						if (interstitialAd.isReady())
							interstitialAd.show();
						// An ad received from now on shows at once.
						task = null;
					}
				});
			}
		};
		// A daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(task,delay);
		show();
	}
}
