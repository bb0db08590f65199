/*
 * Plain stand-in for AdMob (com.google.ads), an ad service that can't be had.
 */
package com.google.ads;

public interface Ad {

	boolean isReady();

	void stopLoading();
}
