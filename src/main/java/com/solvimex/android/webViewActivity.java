/*
 * Hosts the app's shared WebView, attaching it as content only when it has no parent, and forwards
 * back presses to the parent activity.
 */
package com.solvimex.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

public class webViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Init de la WebView
        if(myapp.mWebView.getParent() == null)
        	setContentView(myapp.mWebView);
	}

	@Override
	public void onBackPressed()
	{
		Log.d(getString(R.string.app_name), "webView onBackPressed");
		getParent().onBackPressed();
	}


}
