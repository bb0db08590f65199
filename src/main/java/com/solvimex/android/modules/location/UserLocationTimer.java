/*
 * Timer task that waits for a user location, then reports to Features.updateLocationCallback with
 * the JavaScript callback name and locTask and dismisses a loading dialog. The dialog is built in
 * the constructor, and showProgressDialog displays it while the timer keeps calling run.
 */
package com.solvimex.android.modules.location;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Window;

import com.solvimex.android.modules.Features;
import com.solvimex.android.myappmarlybd.R;

import java.util.TimerTask;

public class UserLocationTimer extends TimerTask
{
	final int MAX_RETRY = 5;
	
	Features features; 
	String jsCallback;
	AsyncTask<Location, Void, Void> locTask;
	int retryNum = 0;
	ProgressDialog progressDialog;
	
	public UserLocationTimer(Features f, String jscb, AsyncTask<Location, Void, Void> locTask)
	{
		features = f;
		jsCallback = jscb;
		this.locTask = locTask;
		progressDialog = new ProgressDialog(features.getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(features.getContext().getString(R.string.gpsLoading));
		progressDialog.setIndeterminate(true);
	}
	
	public void showProgressDialog()
	{
		progressDialog.show();
	}
	
	public void dismissProgressDialog()
	{
		progressDialog.dismiss();
	}
	
	@Override
	public void run()
	{
		// Nothing is checked until Features reports a time above 10 since location updates
		// started.
		if (features.getTimeSinceLocationUpdatesStart() > 10)
			if ((retryNum++ > MAX_RETRY) || features.getUserLocation() != null)
			{
				// Stops further runs of this task before the callback is made.
				cancel();
				features.updateLocationCallback(jsCallback,true,false,locTask);
				progressDialog.dismiss();
			}
	}
}
