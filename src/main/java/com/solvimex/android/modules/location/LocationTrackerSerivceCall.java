/*
 * Starts and stops LocationTracker through a static Activity, which the constructor or setContext
 * must set before any call.
 */
package com.solvimex.android.modules.location;

import android.app.Activity;
import android.content.Intent;

/**
 * Used for starting and stopping LocationTracker Function.
 */
public class LocationTrackerSerivceCall {
	public static Activity context;
	public LocationTrackerSerivceCall(Activity context)
	{
		this.context=context;
	
	}
	public static void setContext(Activity act){
	context=act;
	}
	
	public static void StartMyService(double userLatitude, double userLongitude,int userRadius){
		// A 0,0 centre or a radius of zero or less starts nothing, in line with the service
		// treating 0,0 as no position.
		if((userLatitude==0 && userLongitude==0) || userRadius<=0) return;		
		Intent service = new Intent(context, LocationTracker.class);
		service.putExtra("latitude", userLatitude);
		service.putExtra("longitude", userLongitude);
		service.putExtra("radius", userRadius);
	    context.startService(service);
	}
	public  void StopMyservice()
	{
		Intent intent = new Intent(context, LocationTracker.class);
		context.stopService(intent);
	}
	public void RestartMyservice(double userLatitide,double userLongitude,int userRadius)
	{
		// Stops the service, then starts it with the new zone; if StartMyService rejects the new
		// values, the service stays stopped.
		StopMyservice();
		StartMyService(userLatitide,userLongitude,userRadius);
	}
	

}
