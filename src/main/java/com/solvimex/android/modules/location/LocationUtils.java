package com.solvimex.android.modules.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;
import java.util.HashSet;

/**
 * Keeps the best fix seen from GPS and, unless GPS-only mode is on, network updates.
 */
public class LocationUtils
{
	public static boolean useGPSOnly = false;
	
	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	public Date updateStart;
	Context context;
	/**
	 * Static, so every instance shares and overwrites the same best fix.
	 */
	static Location currentLocation;
	LocationListener locationListener;
	LocationManager locationManager;
	HashSet<String> locationProviders;

	public LocationUtils(Context ctx)
	{
		context = ctx;
		// Define a listener that responds to location updates
		locationListener = new LocationListener() 
		{
			public void onStatusChanged(String provider, int status, Bundle extras) 
			{			
			}

			public void onProviderEnabled(String provider) 
			{
				locationProviders.add(provider);
			}

			public void onProviderDisabled(String provider) 
			{
				locationProviders.remove(provider);
				// With no provider left enabled, the stored fix is dropped instead of going stale.
				if (locationProviders.size() == 0)
					currentLocation = null;
			}

			public void onLocationChanged(Location location)
			{
				if (isBetterLocation(location,currentLocation))
					currentLocation = location;
			}
		};

		// Always false in the constructor, since locationManager has not been assigned yet.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		locationProviders = new HashSet<String>();
	}


	/**
	 * Checks if geoloc is enable on device
	 * @param ctx
	 * @return true is enable, false otherwise
	 */
	public static boolean isLocationCompliant(Context ctx)
	{
		// Only checks that the system service exists, not that any provider is switched on.
		return ((LocationManager)(ctx).getSystemService(Context.LOCATION_SERVICE)) != null;
	}

	public static boolean isGPSEnable(Context ctx)
	{
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkLocationEnable(Context ctx) 
	{
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// GPS-only mode reports network location as off even when the device has it on.
		return (!useGPSOnly)?lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER):false;
	}

	public static void setUseGPSOnly(boolean val)
	{
		useGPSOnly = val;
	}

	/**
	 * Checks if provider is enable on device
	 * @return true is one provider is enable, false otherwise
	 */
	public boolean providerEnable() 
	{
		return (locationProviders.size() > 0);
	}

	public void startLocationUpdates()
	{
		// Clears the shared fix so a reading from an earlier session cannot be returned.
		currentLocation = null;
		locationProviders.clear();
		if (isGPSEnable(context))  
			locationProviders.add(LocationManager.GPS_PROVIDER);
		if (!useGPSOnly)
		{
			if (isNetworkLocationEnable(context))  
				locationProviders.add(LocationManager.NETWORK_PROVIDER);
		}

		// Register the listener with the Location Manager to receive location updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		if (!useGPSOnly)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		updateStart = new Date();
	}

	public void stopLocationUpdates()
	{
		locationManager.removeUpdates(locationListener);
	}
	
	public Location getLocation()
	{
		return currentLocation;
	}

	/**
	 * Check if current location is outdated
	 * @return true is outdated, false otherwise
	 */
	public boolean isOldLocation() 
	{
		// No fix counts as outdated, as does one more than 120000 ms old by the device clock.
		return (currentLocation == null || ((new Date()).getTime() - currentLocation.getTime()) > TWO_MINUTES);
	}

	public long getTimeSinceUpdateStart()
	{
		Date currentDate = new Date();
		// Returns -1 until startLocationUpdates has been called.
		return (updateStart == null)?-1:(currentDate.getTime()-updateStart.getTime());
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) 
	{
		if (currentBestLocation == null)
			// A new location is always better than no location
			return true;

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) 
			return true;
		// If the new location is more than two minutes older, it must be worse
		else if (isSignificantlyOlder) 
			return false;

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Up to 200 m worse is still accepted when newer and from the same provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());
		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) 
			return true;
		else if (isNewer && !isLessAccurate)
			return true;
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
			return true;

		return false;
	}
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) 
	{
		// Two null providers count as the same.
		if (provider1 == null)
			return provider2 == null;
		return provider1.equals(provider2);
	}
}
