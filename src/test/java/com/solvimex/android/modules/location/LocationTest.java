/*
 * Exercises location features through page events and the screens they open: the settings' place
 * on the map with its balloon actions, the no-map case, points of interest toggled by category,
 * getgps with location off and then on, the geo-fence tracker service, and the map tab's back
 * action. Fixes are injected through Robolectric's location manager shadow. The main looper is
 * idled by hand so that posted work runs. The helpers count markers over all overlays, tap views
 * with down/up pairs, search the view tree by class, and pick balloon menu entries by label.
 */
package com.solvimex.android.modules.location;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class LocationTest {

	private myapp app;
	private ShadowLocationManager locations;

	@Before
	public void start() {
		app = MyappTest.start();
		// This shadow is used to switch providers on and off and to inject fixes.
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A GPS fix at 5 m accuracy, stamped now on both the wall clock and the elapsed clock so that
	// it reads as current.
	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private mapViewActivity openMap(String event) {
		pageSends(event);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(mapViewActivity.class.getName(), map.getComponent().getClassName());
		return Robolectric.buildActivity(mapViewActivity.class, map).setup().get();
	}

	// Casts every overlay to the activity's itemized overlay and sums their item counts.
	private static int markers(MapView map) {
		int n = 0;
		for (Overlay o : map.getOverlays())
			n += ((mapViewActivity.ListOfItemizedOverlay) o).size();
		return n;
	}

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Depth-first search, root included, that returns the first view that is an instance of c, or
	// null if none is found.
	private static View findByClass(View v, Class<?> c) {
		if (c.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findByClass(((ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the action of the balloon's menu that reads the label. */
	private static void choose(String label) {
		// Clicks every entry of the latest alert dialog whose adapter item equals the label.
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < actions.getListView().getAdapter().getCount(); i++)
			if (label.equals(actions.getListView().getAdapter().getItem(i)))
				shadowOf(actions).clickOnItem(i);
	}

	@Test
	public void theSettingsPlaceHasAMarkerWhoseBalloonListsItsActions() {
		// A phone number and a mail address stored under a name add a Call entry and a Mail entry
		// for that name to the balloon menu.
		Params.locationAddressTel.put("Urgences", "0387999999");
		Params.locationAddressMail.put("Urgences", "urgences@example.com");
		mapViewActivity map = openMap("geoloc");
		MapView mapView = (MapView) map.findViewById(R.id.myapp_mapview);
		assertEquals(View.VISIBLE, mapView.getVisibility());
		assertEquals(1, markers(mapView));

		// GeoPoint takes microdegrees: 49064700 and 6153600 are 49.0647 and 6.1536, the
		// destination the route check expects.
		Point p = mapView.getProjection().toPixels(new com.google.android.maps.GeoPoint(49064700, 6153600), new Point());
		// The tap lands two pixels above the marker's projected point.
		tap(mapView, p.x, p.y - 2);
		View balloon = findByClass(mapView, com.solvimex.mapviewballons.BalloonOverlayView.class);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// With the two extra entries added, the balloon menu is expected to hold eight actions.
		assertEquals(8, actions.getListView().getAdapter().getCount());

		// Item 1 is the route, which opens a maps URL with the place as its destination.
		shadowOf(actions).clickOnItem(1);
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=49.0647,6.1536", route.getDataString());

		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		// Item 2 adds a contact. That intent is started through the app, so it is read from the
		// app's shadow rather than the map's.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent contact = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Mairie de Marly", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));

		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		choose(app.getString(R.string.call));
		assertEquals("tel:0387000000", shadowOf(map).getNextStartedActivity().getDataString());
		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		choose(app.getString(R.string.call) + " : Urgences");
		assertEquals("tel:0387999999", shadowOf(map).getNextStartedActivity().getDataString());
		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		choose(app.getString(R.string.mail) + " : Urgences");
		// The mail goes through a chooser, so the message intent is the chooser's EXTRA_INTENT.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("urgences@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		map.findViewById(R.id.mapClose).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void noCoordinatesShowNoMap() {
		// 0,0 counts as no position: the map view is hidden and the no-map view is shown instead.
		mapViewActivity map = openMap("geoloc:0,0");
		assertEquals(View.GONE, map.findViewById(R.id.myapp_mapview).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.myapp_mapnomap).getVisibility());
	}

	@Test
	public void pointsOfInterestAreShownAndHiddenByCategory() {
		// Points of interest are sent before the map opens; categories are keyed by name and their
		// points by index.
		pageSends("geolocpoi:" + Uri.encode("{\"parking\":{\"0\":{\"lat\":49.07,\"lng\":6.15,\"title\":\"P1\"},"
				+ "\"1\":{\"lat\":49.06,\"lng\":6.16,\"title\":\"P2\"}},\"wc\":{\"0\":{\"lat\":49.05,\"lng\":6.14}}}"));
		// Here the coordinates come as longitude,latitude: 6.1702,49.0811 becomes GeoPoint
		// 49081100, 6170200. The name and address are joined with " - " into the balloon snippet.
		mapViewActivity map = openMap("geoloc:6.1702,49.0811:1:" + Uri.encode("Salle des f\u00eates") + ":" + Uri.encode("2 rue Test"));
		MapView mapView = (MapView) map.findViewById(R.id.myapp_mapview);
		assertEquals(1, markers(mapView));
		Point p = mapView.getProjection().toPixels(new com.google.android.maps.GeoPoint(49081100, 6170200), new Point());
		tap(mapView, p.x, p.y - 2);
		assertEquals("Salle des f\u00eates - 2 rue Test", ((android.widget.TextView) mapView.findViewById(R.id.balloon_item_snippet)).getText().toString());

		map.findViewById(R.id.mapShowPOI).performClick();
		// The POI button opens a popup holding one view per entry in its tracks group.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Index 1 toggles a two-point category (1 + 2 = 3 markers, then back to 1). Index 0 then
		// brings in every category at once: 1 + 2 + 1 = 4.
		items.getChildAt(1).performClick();
		assertEquals(3, markers(mapView));
		items.getChildAt(1).performClick();
		assertEquals(1, markers(mapView));
		items.getChildAt(0).performClick();
		assertEquals(4, markers(mapView));
	}

	@Test
	public void getgpsSendsThePositionOrAsksToSwitchLocationOn() throws Exception {
		// With both providers off, getgps cannot locate and instead shows a dialog asking to
		// switch location on.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		pageSends("getgps:here");
		assertEquals(app.getString(R.string.gpsWarning), ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.dlgText)).getText().toString());

		// Reset so the next requests don't reuse the helper made while the providers were off.
		com.solvimex.android.modules.Features.locationUtils = null;
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// engps records in the page's config that location is allowed.
		pageSends("engps");
		assertEquals("javascript:myapp.config.loc=true;myapp.saveConfig();", lastUrl());
		locations.simulateLocation(fix(49.1, 6.2));
		idle();
		Thread.sleep(30);
		pageSends("getgps:here");
		// The answer arrives asynchronously, so the test polls up to 100 times at 50 ms, idling
		// the looper each round, until the callback shows up.
		for (int i = 0; i < 100 && !lastUrl().contains("here("); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("javascript:myapp.localization.status=MY_GPS_POSITION;myapp.localization.longitude=6.2;"
				+ "myapp.localization.latitude=49.1;here();", lastUrl());

		// With no known position and the retries used up (MAX_RETRY + 1), one run of the timer
		// reports no position to the callback.
		LocationUtils.currentLocation = null;
		UserLocationTimer noFix = new UserLocationTimer(myapp.nativeFeatures, "nofix", null);
		noFix.retryNum = noFix.MAX_RETRY + 1;
		noFix.run();
		idle();
		assertEquals("javascript:myapp.localization.status=MY_GPS_NO_POSITION;nofix();", lastUrl());
	}

	@Test
	public void theGeoFenceTellsThePageOnceAtEachCrossing() {
		// A 0,0 centre counts as unset, so no tracker service starts.
		myapp.nativeFeatures.registerGPSPush(0, 0, 500);
		assertNull(shadowOf(app).getNextStartedService());
		myapp.nativeFeatures.registerGPSPush(49.0647, 6.1536, 500);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationTracker.class.getName(), started.getComponent().getClassName());

		Params.setPushRegistrationId("pin1");
		// Two start commands are sent; the second must not add another GPS listener.
		ServiceController<LocationTracker> c = Robolectric.buildService(LocationTracker.class, started).create().startCommand(0, 1);
		LocationTracker tracker = c.get();
		int listening = locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
		c.startCommand(0, 2);
		assertEquals(listening, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.simulateLocation(fix(49.0648, 6.1537));
		idle();
		// The fix lies inside the 500 m zone, so the first check reports entering, with the push
		// id passed as the PIN.
		tracker.FindCurrentLocation();
		idle();
		String in = "javascript:myapp.PIN='pin1';__mainThis.myapp.updatePIN();__mainThis.myapp.notifyZoneUpdate(true,'pin1');";
		assertEquals(in, lastUrl());
		// Blanking the page shows that a second check still inside the zone sends nothing.
		myapp.mWebView.loadUrl("about:blank");
		tracker.FindCurrentLocation();
		idle();
		assertEquals("about:blank", lastUrl());
		// Two minutes of looper time pass. The fix that follows lies many kilometres away and is
		// reported once as leaving.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
		locations.simulateLocation(fix(49.2, 6.3));
		idle();
		tracker.FindCurrentLocation();
		idle();
		assertEquals(in.replace("(true,", "(false,"), lastUrl());

		// Unregistering stops the tracker service; the controller then destroys it.
		myapp.nativeFeatures.unregisterGPSPush();
		assertEquals(LocationTracker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		c.destroy();
	}

	@Test
	public void theMapTabRegistersItselfAndHandsBackToTheApp() {
		TabHost tabs = (TabHost) app.findViewById(R.id.tabhost);
		// Tab 1 hosts the map activity, which the test expects to be stored as myapp.mapAct.
		tabs.setCurrentTab(1);
		idle();
		assertSame(app.getLocalActivityManager().getCurrentActivity(), myapp.mapAct);
		// Robolectric's activity shadow answers getParent() itself, not from what the
		// LocalActivityManager gave the activity.
		shadowOf(myapp.mapAct).setParent(app);
		// setbackaction sets the script that the map's Back runs on the app's page.
		pageSends("setbackaction:mapBack");
		myapp.mapAct.onBackPressed();
		assertEquals("javascript:mapBack", lastUrl());
	}
}
