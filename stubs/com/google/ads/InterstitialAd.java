/*
 * Plain stand-in for AdMob (com.google.ads), an ad service that can't be had: loadAd receives
 * an empty ad at once, and show() presents it (it only logs; nothing is drawn).
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {

	private final String adUnitId;
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ready = true;
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready)
			return;
		ready = false;
		Log.i("InterstitialAd", "stand-in shows an empty ad of " + adUnitId);
		if (listener != null)
			listener.onPresentScreen(this);
	}

	public void stopLoading() {
	}
}
