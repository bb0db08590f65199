/*
 * Plain stand-in for Google Maps v1 (com.google.android.maps): the activity that holds a
 * MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
