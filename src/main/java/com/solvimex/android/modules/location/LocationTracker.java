/*
 * Background service that tracks whether the device is inside a circle, given by a centre and a
 * radius in its start Intent, and reports each change of zone to the app's web page. Location
 * updates only refresh the stored latitude and longitude. Every five minutes a timer posts a
 * message to handlerthread, which runs FindCurrentLocation and DistanceCalculation on the thread
 * that created the service. A zone change builds a JavaScript URL and hands it to
 * myapp.sendHandlerMessage. Each onStartCommand replaces the previous listener and timer, and
 * onDestroy removes both.
 */
package com.solvimex.android.modules.location;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.Timer;
import java.util.TimerTask;

public class LocationTracker extends Service 
{
  private static final String TAG = "MyService";
  public static boolean userOldlocation = false;
  public static boolean newLocation = false;
  LocationManager mlocManager;
  LocationListener mlocListener;
  /**
   * Centre of the zone in degrees, from the start Intent.
   */
  double userLatitide;
  double userLongitude;
  /**
   * Zone radius in metres, compared with Location.distanceTo, which also returns metres.
   */
  double userRadius;
  /**
   * Latest position kept by the listener, where 0,0 is treated as no position yet.
   */
  double latitude;
  double longitude;
  int CHANGE_LOCATION = 1;
  String myEmailid;
  boolean lastInZone = false;
  Timer timer;
  String text;

  /**
   * Stays UNDEFINED until the first check, so the first check always reports either in or out.
   */
  ZoneStatus zoneStatus = ZoneStatus.UNDEFINED;
  enum ZoneStatus { UNDEFINED, INZONE, OUTOFZONE }



  @Override
  public IBinder onBind(Intent intent) 
  {
    return null;
  }

  @Override
  public void onCreate() 
  {
    Account[] list_of_account = AccountManager.get(this).getAccountsByType("com.google");
    if (list_of_account.length > 0) 
    {
      this.myEmailid = list_of_account[0].toString();
    }
  }

  @Override
  public void onDestroy() 
  {
    if (mlocManager != null)
    {
      mlocManager.removeUpdates(mlocListener);
      mlocManager = null;
    }
    if (timer != null)
      timer.cancel();
    super.stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    try 
    {
      userLatitide = intent.getDoubleExtra("latitude", 0);
      userLongitude = intent.getDoubleExtra("longitude", 0);
      // Read as an int extra to match the int that StartMyService puts.
      userRadius = intent.getIntExtra("radius", 0);
    } 
    catch (Exception e) 
    {
      // If the extras cannot be read, for example when a sticky restart passes a null Intent, the
      // earlier registration and timer stay in place.
      return START_STICKY;

    }
    // A new start replaces the listener and the timer of the previous one
    if (mlocManager != null && mlocListener != null)
      mlocManager.removeUpdates(mlocListener);
    if (timer != null)
      timer.cancel();
    mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    mlocListener = new MyLocationListener();
    // Each provider delivers at most one update per 60 s and per 50 m of movement.
    mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000, 50, mlocListener);
    mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000, 50, mlocListener);
    timer = new Timer();
    // The first check runs after 8 s, then every 5 * 60 * 1000 = 300000 ms, that is five minutes.
    timer.scheduleAtFixedRate(new TimerTask() 
    {
      @Override
      public void run() 
      {
        Message m = new Message();
        m.what = CHANGE_LOCATION;
        handlerthread.sendMessage(m);
      }
    }, 8000, 5 * 60 * 1000);
    return START_STICKY;
  }


  public void CalledUrlUpdation(double latitude, double longitude, boolean inRegion) 
  {
    try 
    {
      Log.d("PUSHSTAT","PUSHSTAT : CHangement de Zone");
      try 
      {
        Bundle b = new Bundle();
        b.putBoolean("zone", inRegion);
        Message msg = Message.obtain();
        msg.what = 8;
        // The script stores the push registration id as PIN, then calls updatePIN and
        // notifyZoneUpdate with the zone flag and the same id.
        String url = "javascript:myapp.PIN='"+Params.pushRegistrationId+"';__mainThis.myapp.updatePIN();__mainThis.myapp.notifyZoneUpdate("+inRegion+",'"+Params.pushRegistrationId+"');";
        b.putString("url", url);
        msg.setData(b);
        // send message to specify webview to trigger url
        myapp.myApp.sendHandlerMessage(msg);
      } 
      catch (Exception e) 
      {
        Log.e(TAG, "Error in http connection " + e.toString());
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Straight-line distance in metres from the zone centre to the given point.
   */
  public double getDistanceFromAppLoc(double latitude, double longitude) {
    Location userStaticLocation = new Location("Location A");
    userStaticLocation.setLatitude(userLatitide);
    userStaticLocation.setLongitude(userLongitude);

    Location updateLocation = new Location("Location B");
    updateLocation.setLatitude(latitude);
    updateLocation.setLongitude(longitude);

    return userStaticLocation.distanceTo(updateLocation);
  }


  public void DistanceCalculation(double latitude, double longitude) 
  {
    // 0,0 means no position, so no zone decision is made.
    if (latitude == 0 && longitude == 0)
      return;

    double distance = getDistanceFromAppLoc(latitude, longitude);
    Log.d("ok", "the user radius " + userRadius + "and distance is "+ (distance / 2));
    // The device is inside only when the distance is strictly below the radius: with radius 500
    // and distance 500 it counts as out.
    if (userRadius > distance) 
    {            
      // Only a change of state calls CalledUrlUpdation, so staying in the zone sends nothing
      // further.
      if(zoneStatus != ZoneStatus.INZONE)
      {
        zoneStatus = ZoneStatus.INZONE;

        Log.d(TAG, "Device ENTER the geolocalized Zone");
        CalledUrlUpdation(latitude, longitude, true);
      } 
      else
        Log.d(TAG, "Device still IN the geolocalized Zone");
    } 
    else
    {
      if(zoneStatus != ZoneStatus.OUTOFZONE)
      {
        zoneStatus = ZoneStatus.OUTOFZONE;

        Log.d(TAG, "Device EXIT geolocalized Zone");
        CalledUrlUpdation(latitude, longitude, false);
      } 
      else
        Log.d(TAG, "Device still OUT OF the geolocalized Zone");
    }
  }

  public class MyLocationListener implements LocationListener 
  {
    @Override
    public void onLocationChanged(Location loc) 
    {
      // A GPS fix always replaces the stored position, while a network fix does so only when GPS
      // is disabled.
      if (loc.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) 
      {
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
      } 
      else 
      {
        if (!LocationUtils.isGPSEnable(getApplicationContext())) 
        {
          latitude = loc.getLatitude();
          longitude = loc.getLongitude();
        }
      }
      Log.d(TAG,"LocationListener location changed, new diff (in meters) : "+getDistanceFromAppLoc(latitude, longitude));
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      Log.d(TAG,"LocationListener statuschanged : "+status);
    }

  }

  private Handler handlerthread = new Handler() 
  {
    public void handleMessage(Message msg)
    {
      if (msg.what == CHANGE_LOCATION)
      {
        FindCurrentLocation();
        // Drops any further CHANGE_LOCATION messages still queued, so ticks that piled up lead to
        // a single check.
        handlerthread.removeMessages(CHANGE_LOCATION);
      }
    }
  };

  public void FindCurrentLocation() 
  {
    // No check runs until a push registration id exists, because the report carries that id.
    if(Params.pushRegistrationId != null)
    {
      // Before the listener has stored a fix, the last known GPS fix is used, then the network
      // one; with neither, the check is skipped.
      if (longitude == 0.0 && latitude == 0.0)
      {
        Location loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc == null) 
          loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (loc == null)
          return;
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
      }

      DistanceCalculation(latitude, longitude);
    }
  }

  /**
   * Posts an auto-cancelling notification with id 0, so each call replaces the previous one, and
   * tapping it fires an ACTION_MAIN intent that carries a web address.
   */
  void displayNotification(String title, String Distance) 
  {
    int icon = R.drawable.icon;
    try 
    {
      String url = "http://www.google.com";
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setData(Uri.parse(url));
      PendingIntent launchIntent = PendingIntent.getActivity(this, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      Notification n = new Notification(icon, "NOtification",
          System.currentTimeMillis());
      n.flags = Notification.FLAG_AUTO_CANCEL;
      n.setLatestEventInfo(this, title, Distance, launchIntent);
      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(0, n);
    } 
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
