/*
 * Shows a map centred on a location passed in the launching intent, with a marker for that place,
 * an animated marker for the device's current position and nineteen toggleable categories of
 * points of interest read from the JSON string in Params. refreshLocation sets up the view, the
 * marker overlays and the quick-action menu. Each menu tap goes through updatePOIs. That method
 * flips the category's AtomicBoolean, builds or empties its overlay through updatePOI and getPOIs,
 * and then setPOIs refills the MapView's overlay list from every non-empty overlay field. Location
 * callbacks and the frame timer in BlinkyPinOnCurrentPosOverlay both replace the current-position
 * overlay and call updatePOIs(QUICKACTION_DEFAULT) to redraw. Tapping a balloon opens an action
 * list (details, route, dial, mail, add contact, picture) built by ListOfItemizedOverlay from the
 * tapped MyOverlayItem.
 */
package com.solvimex.android.modules.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.mapviewballons.BalloonItemizedOverlay;
import com.solvimex.mapviewballons.BalloonOverlayView;
import com.solvimex.quickaction.ActionItem;
import com.solvimex.quickaction.QuickAction;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class mapViewActivity extends MapActivity implements LocationListener {

	/**
	 * Set in refreshLocation from the layout; every overlay constructor below reads it, so it must
	 * be assigned before any ListOfItemizedOverlay is created.
	 */
	protected MapView mapView;
	/**
	 * The MapView's own overlay list, not a copy; setPOIs clears and refills it, so whatever is in
	 * it is what the map holds.
	 */
	protected List<Overlay> mapOverlays;
	/**
	 * Marker for the target location passed in the intent; stays null when either coordinate is
	 * 0.0, and onBackPressed and the POI button use it to close balloons.
	 */
	private ListOfItemizedOverlay overlay_default;
	/**
	 * Drives the four-frame animation of the current-position pin; refreshLocation or onResume
	 * start it, and onPause stops it and sets it to null so the next onResume starts a fresh one.
	 */
	private BlinkyPinOnCurrentPosOverlay blinkyPinOnCurrentPosOverlay;
	/**
	 * Holds at most one item, the device position; setPin assigns a new overlay object on every
	 * animation frame, so read this field each time instead of keeping a reference to it.
	 */
	private ListOfItemizedOverlay overlay_currentPos;
	// POIs
	private ListOfItemizedOverlay overlay_parkings, overlay_toilets,
			overlay_infos, overlay_healthCenter, overlay_atm, overlay_artisan,
			overlay_carbike, overlay_client, overlay_education, overlay_event,
			overlay_food, overlay_hometrading, overlay_hostel,
			overlay_reseller, overlay_restoration, overlay_service,
			overlay_sport, overlay_trading, overlay_welfare;
	/**
	 * Rebuilt on each refreshLocation; its items are added in the same order as the QUICKACTION_
	 * ids 0 to 19, so an action id also equals that item's position in the menu.
	 */
	private QuickAction quickAction;
	/**
	 * True only while every category flag below is true; updatePOIs recomputes it after each
	 * toggle and uses it to decide whether the All item turns everything on or off.
	 */
	private AtomicBoolean STATE_ALL = new AtomicBoolean(false);
	/**
	 * One on/off flag per category, passed by reference into updatePOI, which flips it; a plain
	 * boolean could not be changed there, which is why a mutable holder is used.
	 */
	private AtomicBoolean STATE_PARKING = new AtomicBoolean(false);
	private AtomicBoolean STATE_TOILETS = new AtomicBoolean(false);
	private AtomicBoolean STATE_INFOS = new AtomicBoolean(false);
	private AtomicBoolean STATE_HEALTH_CENTER = new AtomicBoolean(false);
	private AtomicBoolean STATE_ATM = new AtomicBoolean(false);
	private AtomicBoolean STATE_ARTISAN = new AtomicBoolean(false);
	private AtomicBoolean STATE_CARBIKE = new AtomicBoolean(false);
	private AtomicBoolean STATE_CLIENT = new AtomicBoolean(false);
	private AtomicBoolean STATE_EDUCATION = new AtomicBoolean(false);
	private AtomicBoolean STATE_EVENT = new AtomicBoolean(false);
	private AtomicBoolean STATE_FOOD = new AtomicBoolean(false);
	private AtomicBoolean STATE_HOMETRADING = new AtomicBoolean(false);
	private AtomicBoolean STATE_HOSTEL = new AtomicBoolean(false);
	private AtomicBoolean STATE_RESELLER = new AtomicBoolean(false);
	private AtomicBoolean STATE_RESTORATION = new AtomicBoolean(false);
	private AtomicBoolean STATE_SERVICE = new AtomicBoolean(false);
	private AtomicBoolean STATE_SPORT = new AtomicBoolean(false);
	private AtomicBoolean STATE_TRADING = new AtomicBoolean(false);
	private AtomicBoolean STATE_WELFARE = new AtomicBoolean(false);

	// POIs
	private static final int QUICKACTION_DEFAULT = -1;
	/**
	 * Action ids for the quick-action menu; updatePOIs also takes QUICKACTION_DEFAULT (-1) to mean
	 * "only redraw the overlays, toggle nothing".
	 */
	private static final int QUICKACTION_ALL = 0;
	private static final int QUICKACTION_PARKING = 1;
	private static final int QUICKACTION_TOILETS = 2;
	private static final int QUICKACTION_INFOS = 3;
	private static final int QUICKACTION_HEALTH_CENTER = 4;
	private static final int QUICKACTION_ATM = 5;
	private static final int QUICKACTION_ARTISAN = 6;
	private static final int QUICKACTION_CARBIKE = 7;
	private static final int QUICKACTION_CLIENT = 8;
	private static final int QUICKACTION_EDUCATION = 9;
	private static final int QUICKACTION_EVENT = 10;
	private static final int QUICKACTION_FOOD = 11;
	private static final int QUICKACTION_HOMETRADING = 12;
	private static final int QUICKACTION_HOSTEL = 13;
	private static final int QUICKACTION_RESELLER = 14;
	private static final int QUICKACTION_RESTORATION = 15;
	private static final int QUICKACTION_SERVICE = 16;
	private static final int QUICKACTION_SPORT = 17;
	private static final int QUICKACTION_TRADING = 18;
	private static final int QUICKACTION_WELFARE = 19;
	
	
	// POIs JSON keys
	private static final String JSONKEY_PARK = "parking";
	/**
	 * Each category key names a member of the allDatas root object, and that member holds the POIs
	 * of one category.
	 */
	private static final String JSONKEY_WC = "wc";
	private static final String JSONKEY_INFO = "info";
	private static final String JSONKEY_HEALTH = "health";
	private static final String JSONKEY_ATM = "atm";
	private static final String JSONKEY_ARTISAN = "artisan";
	private static final String JSONKEY_CARBIKE = "carbike";
	private static final String JSONKEY_CLIENT = "client";
	private static final String JSONKEY_EDUCATION = "education";
	private static final String JSONKEY_EVENT = "event";
	private static final String JSONKEY_FOOD = "food";
	private static final String JSONKEY_HOMETRADING = "hometrading";
	private static final String JSONKEY_HOSTEL = "hostel";
	private static final String JSONKEY_RESELLER = "reseller";
	private static final String JSONKEY_RESTORATION = "restoration";
	private static final String JSONKEY_SERVICE = "service";
	private static final String JSONKEY_SPORT = "sport";
	private static final String JSONKEY_TRADING = "trading";
	private static final String JSONKEY_WELFARE = "welfare";
	

	/**
	 * Parsed once in onCreate from Params.allGeolocPOIs; if parsing fails it stays null and
	 * getPOIs then returns empty overlays for every category.
	 */
	private JSONObject allDatas;
	String allPOIs = "";

	/**
	 * Marker and menu icons are scaled to this many density-independent pixels in both width and
	 * height by getScaledDrawable.
	 */
	private static final int drawableSize = 30; // en dp

	//Json Keys
	private static final String JSONKEY_LAT = "lat";
	/**
	 * Per-POI fields: getPOIs requires lat and lng, and treats every other field as optional,
	 * using an empty string when it is missing or JSON null.
	 */
	private static final String JSONKEY_LNG = "lng";
	private static final String JSONKEY_TITLE = "title";
	private static final String JSONKEY_DESC = "desc";
	private static final String JSONKEY_TEL = "tel";
	private static final String JSONKEY_MAIL = "mail";
	private static final String JSONKEY_ADDR = "addr";
	private static final String JSONKEY_COM = "com";
	private static final String JSONKEY_IMG = "pictureURL";

	
	// Infostring
	protected String infoTitle;
	protected String infoSnippet;
	protected HashMap<String, String> infoTel;
	protected HashMap<String, String> infoMail;

	// Type d'information donnee en parametre
	public enum TypeInfo {
		/**
		 * The ordinal is what travels in the intent extra and in refreshLocation's int parameter,
		 * so reordering these constants changes what callers' numbers mean.
		 */
		TYPEINFO_NONE, TYPEINFO_NAME_ADDRESS, TYPEINFO_NAME_ADDRESS_INFO, TYPEINFO_CURRENT_POS, TYPEINFO_DYNAMIC, TYPEINFO_DEFAULT;
		
		/**
		 * Overloads the generated valueOf(String) with an ordinal lookup; any out-of-range number
		 * maps to TYPEINFO_NONE, e.g. 5 gives TYPEINFO_DEFAULT but 7 or -1 give TYPEINFO_NONE.
		 */
		public static TypeInfo valueOf(int typeInfo){
			TypeInfo[] all = values();
			if (typeInfo < 0 || typeInfo >= all.length) return TYPEINFO_NONE;
			else return all[typeInfo];
		}
	}
	/**
	 * When true the map runs as its own screen with a close button; when false it is embedded and
	 * back presses are passed to the parent activity.
	 */
	protected boolean fullScreenMap = false;
	public TypeInfo typeInfo = TypeInfo.TYPEINFO_NONE;
	protected TextView mapNoMapText;
	protected MapController mc;
	/**
	 * Target coordinates in degrees; the pair 0.0, 0.0 is the "no location" marker tested by
	 * refreshLocation and zeroLocation.
	 */
	protected double lat = 0.0;
	protected double lng = 0.0;

	
	/**
	 * Reads the target position and display options from the intent, builds the map through
	 * refreshLocation, then parses the POI data; the parse can come after refreshLocation because
	 * refreshLocation only calls updatePOIs with QUICKACTION_DEFAULT, which never reads allDatas.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapview);

		// Get extras from the intent
		try {
			// If the intent has no extras bundle the exception is swallowed and both coordinates
			// stay 0.0, which refreshLocation then treats as "no map".
			lat = getIntent().getExtras().getDouble("latitude");
			lng = getIntent().getExtras().getDouble("longitude");
		} catch (Exception e) {

		}

		// The current field values act as defaults, so missing extras give a non-fullscreen map
		// with TYPEINFO_NONE.
		fullScreenMap = getIntent().getBooleanExtra("fullscreen",
				fullScreenMap);
		// The int extra is an ordinal, converted back with the range-checked
		// TypeInfo.valueOf(int).
		typeInfo = TypeInfo.valueOf(getIntent().getIntExtra("typeinfo", typeInfo.ordinal()));
		infoSnippet = getIntent().getStringExtra("infosnippet");

		{
			// The "" title argument is not used by refreshLocation.
			refreshLocation(lat, lng, fullScreenMap, "", typeInfo.ordinal());
		}

		try {
			// The null check keeps an already parsed object when onCreate runs again on the same
			// instance.
			if (allDatas == null) {
				allDatas = new JSONObject(Params.allGeolocPOIs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a bitmap resource and rescales it to a square of drawableSize dp converted to pixels,
	 * without filtering; the resource must be a bitmap, since the cast to BitmapDrawable fails
	 * otherwise.
	 */
	private Drawable getScaledDrawable(int resID) {
		int drawablePX = Features.dipToPx(drawableSize);
		Bitmap source = ((BitmapDrawable) this.getResources().getDrawable(resID))
				.getBitmap();
		int w = drawablePX;
		int h = drawablePX;
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, false);
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * Rebuilds the whole map screen for the given position: views, close button, marker overlays,
	 * quick-action menu, POI button and location service. It can be called again from outside
	 * through myapp.mapAct, and each call starts from fresh overlay and menu objects.
	 */
	public void refreshLocation(double lat, double lng, boolean fullscreen,
			String title, int typeInfo_ordinal) {
		int typeInfo_local = typeInfo_ordinal;

		// View lookups are repeated on each call so that the method also works when invoked again
		// on an already created activity.
		mapView = (MapView) findViewById(R.id.myapp_mapview);

		mc = mapView.getController();

		mapNoMapText = (TextView) findViewById(R.id.myapp_mapnomap);
		mapOverlays = mapView.getOverlays();

		// Quick action
		quickAction = new QuickAction(this, 1);

		// new overlays
		overlay_default = null;
		// Clearing every category overlay drops the old markers, but the STATE_ flags are not
		// reset here, so they keep their previous values.
		overlay_parkings = null;
		overlay_toilets = null;
		overlay_infos = null;
		overlay_healthCenter = null;
		overlay_atm = null;
		overlay_artisan = null;
		overlay_carbike = null;
		overlay_client = null;
		overlay_education = null;
		overlay_event = null;
		overlay_food = null;
		overlay_hometrading = null;
		overlay_hostel = null;
		overlay_reseller = null;
		overlay_restoration = null;
		overlay_service = null;
		overlay_sport = null;
		overlay_trading = null;
		overlay_welfare = null;

		Button btnClose = (Button) findViewById(R.id.mapClose);
		Button btnShowPOI = (Button) findViewById(R.id.mapShowPOI);

		// Embedded maps register themselves in myapp.mapAct so other code can call refreshLocation
		// on them; fullscreen maps close themselves with the button instead.
		fullScreenMap = fullscreen;
		// If this is the fullscreen version of this map then enable the close button
		if (fullScreenMap) {
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			// Only the embedded map is registered; a fullscreen map leaves any earlier
			// registration in place.
			myapp.mapAct = this;
			btnClose.setVisibility(View.GONE);
		}

		// Do we have valid coordinates to display ?
		if (lat == 0.0 && lng == 0.0) {
			// Both coordinates 0.0 means "no location": the map is hidden, the placeholder text is
			// shown and no menu, marker or location listener is set up.
			Log.e(getString(R.string.app_name),
					"[Location Map] : error while reading coordinates value");
			mapView.setVisibility(View.GONE);
			mapNoMapText.setVisibility(View.VISIBLE);
		} else {
			mapNoMapText.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			// The parameters become the new target, which is also what centerMap reads.
			this.lat = lat;
			this.lng = lng;
			// The int is converted with the range-checked valueOf, so an unknown number gives
			// TYPEINFO_NONE.
			this.typeInfo = TypeInfo.valueOf(typeInfo_local);
			
			// Makes the snippet non-null before it is given to the default marker.
			if (infoSnippet == null)
				infoSnippet = "";

			// Set default zoom
			{
				// Zoom is set before centring so the animation ends at street-level zoom 15 on the
				// target.
				mc.setZoom(15);
				centerMap();
			}

			// new ListOfItemizedOverlay
			{
				// Display the location
				if (lat != 0.0 && lng != 0.0) {
					// Create an OverlayItem to be displayed in the map
					String cTel = null;
					// Only the first value of each Params map is used for the marker item; an
					// empty map throws on next(), which is caught and leaves the field null.
					String cMail = null;
					try { cTel = Params.locationAddressTel.values().iterator().next(); } catch (Exception e) { }
					try { cMail = Params.locationAddressMail.values().iterator().next(); } catch (Exception e) { }
					String cName = Params.locationAddressName;
					
					// Unlike the outer test, this branch needs both coordinates non-zero, so for
					// example lat 0.0 with lng 12.5 shows the map but no target marker.
					MyOverlayItem overlayitem = new MyOverlayItem(lat, lng, cName, infoSnippet, cTel, cMail, "", "", "");
					// Defis the image for the marker
					Drawable drawable = this.getResources().getDrawable(R.drawable.bubble);
					// Create a Customizable instance of the general ListOfItemizedOverlay Class
					overlay_default = new ListOfItemizedOverlay(drawable, TypeInfo.TYPEINFO_DEFAULT);
					// Add the customized OverlayItem object to the custom ListOfItemizedOverlay list
					overlay_default.addOverlay(overlayitem);
					
					// update and set the POIs
					updatePOIs(QUICKACTION_DEFAULT);
				}
				
				// Overlay POI holding current position
				overlay_currentPos = new ListOfItemizedOverlay(getScaledDrawable(R.drawable.mapview_currentloc_on), TypeInfo.TYPEINFO_CURRENT_POS);
				// Blinking animation on current position
				blinkyPinOnCurrentPosOverlay = new BlinkyPinOnCurrentPosOverlay();
				// run() draws a frame and schedules the next one every 250 ms on the UI thread
				// until finish() is called.
				blinkyPinOnCurrentPosOverlay.run();
			} // fin new ListOfItemizedOverlay

			// GoogleMapView configuration
			{
				// Plain map tiles without the traffic layer, with the platform zoom buttons
				// enabled.
				mapView.setSatellite(false);
				mapView.setTraffic(false);

				// ZoomButtons
				mapView.setBuiltInZoomControls(true);
			}

			// init quick action
			{
				// Every item starts with its grey icon and the plain All title; updatePOI and
				// updatePOIs swap in the coloured icon when a category is switched on.
				ActionItem allItem = new ActionItem(QUICKACTION_ALL,
						getString(R.string.mapView_all),
						getScaledDrawable(R.drawable.geoloc_poilist_all_gs));
				ActionItem parkingItem = new ActionItem(QUICKACTION_PARKING,
						getString(R.string.mapView_parking),
						getScaledDrawable(R.drawable.geoloc_poilist_parking_gs));
				ActionItem toiletsItem = new ActionItem(
						QUICKACTION_TOILETS,
						getString(R.string.mapView_toilets),
						getScaledDrawable(R.drawable.geoloc_poilist_wc_gs));
				ActionItem infosItem = new ActionItem(QUICKACTION_INFOS,
						getString(R.string.mapView_infos),
						getScaledDrawable(R.drawable.geoloc_poilist_info_gs));
				 ActionItem healthCenterItem = new ActionItem(QUICKACTION_HEALTH_CENTER,
						 getString(R.string.mapView_healthCenter),
				 getScaledDrawable(R.drawable.geoloc_poilist_health_gs));
				 ActionItem atmItem = new ActionItem(QUICKACTION_ATM,
						 getString(R.string.mapView_atm),
				 getScaledDrawable(R.drawable.geoloc_poilist_atm_gs));
				 ActionItem artisanItem = new ActionItem(QUICKACTION_ARTISAN,
						 getString(R.string.mapView_artisan),
						 getScaledDrawable(R.drawable.geoloc_poilist_artisan_gs));
				 ActionItem carbikeItem = new ActionItem(QUICKACTION_CARBIKE,
						 getString(R.string.mapView_carbike),
						 getScaledDrawable(R.drawable.geoloc_poilist_carbike_gs));
				 ActionItem clientItem = new ActionItem(QUICKACTION_CLIENT,
						 getString(R.string.mapView_client),
						 getScaledDrawable(R.drawable.geoloc_poilist_client_gs));
				 ActionItem educationItem = new ActionItem(QUICKACTION_EDUCATION,
						 getString(R.string.mapView_education),
						 getScaledDrawable(R.drawable.geoloc_poilist_educationl_gs));
				 ActionItem eventItem = new ActionItem(QUICKACTION_EVENT,
						 getString(R.string.mapView_event),
						 getScaledDrawable(R.drawable.geoloc_poilist_event_gs));
				 ActionItem foodItem = new ActionItem(QUICKACTION_FOOD,
						 getString(R.string.mapView_food),
						 getScaledDrawable(R.drawable.geoloc_poilist_food_gs));
				 ActionItem hometradingItem = new ActionItem(QUICKACTION_HOMETRADING,
						 getString(R.string.mapView_hometrading),
						 getScaledDrawable(R.drawable.geoloc_poilist_hometrading_gs));
				 ActionItem hostelItem = new ActionItem(QUICKACTION_HOSTEL,
						 getString(R.string.mapView_hostel),
						 getScaledDrawable(R.drawable.geoloc_poilist_hostel_gs));
				 ActionItem resellerItem = new ActionItem(QUICKACTION_RESELLER,
						 getString(R.string.mapView_reseller),
						 getScaledDrawable(R.drawable.geoloc_poilist_reseller_gs));
				 ActionItem restorationItem = new ActionItem(QUICKACTION_RESTORATION,
						 getString(R.string.mapView_restoration),
						 getScaledDrawable(R.drawable.geoloc_poilist_restoration_gs));
				 ActionItem serviceItem = new ActionItem(QUICKACTION_SERVICE,
						 getString(R.string.mapView_service),
						 getScaledDrawable(R.drawable.geoloc_poilist_service_gs));
				 ActionItem sportItem = new ActionItem(QUICKACTION_SPORT,
						 getString(R.string.mapView_sport),
						 getScaledDrawable(R.drawable.geoloc_poilist_sport_gs));
				 ActionItem tradingItem = new ActionItem(QUICKACTION_TRADING,
						 getString(R.string.mapView_trading),
						 getScaledDrawable(R.drawable.geoloc_poilist_trading_gs));
				 ActionItem welfareItem = new ActionItem(QUICKACTION_WELFARE,
						 getString(R.string.mapView_welfare),
						 getScaledDrawable(R.drawable.geoloc_poilist_welfare_gs));

				// Sticky items leave the menu open after a tap, so several categories can be
				// toggled in one visit.
				allItem.setSticky(true);
				parkingItem.setSticky(true);
				toiletsItem.setSticky(true);
				infosItem.setSticky(true);
				healthCenterItem.setSticky(true);
				atmItem.setSticky(true);
				artisanItem.setSticky(true);
				carbikeItem.setSticky(true);
				clientItem.setSticky(true);
				educationItem.setSticky(true);
				eventItem.setSticky(true);
				foodItem.setSticky(true);
				hometradingItem.setSticky(true);
				hostelItem.setSticky(true);
				resellerItem.setSticky(true);
				restorationItem.setSticky(true);
				serviceItem.setSticky(true);
				sportItem.setSticky(true);
				tradingItem.setSticky(true);
				welfareItem.setSticky(true);
				
				// Items are added in id order, which keeps getActionItem(id) and refresh(id) in
				// updatePOIs pointing at the matching item.
				quickAction.addActionItem(allItem);
				quickAction.addActionItem(parkingItem);
				quickAction.addActionItem(toiletsItem);
				quickAction.addActionItem(infosItem);
				quickAction.addActionItem(healthCenterItem);
				quickAction.addActionItem(atmItem);
				quickAction.addActionItem(artisanItem);
				quickAction.addActionItem(carbikeItem);
				quickAction.addActionItem(clientItem);
				quickAction.addActionItem(educationItem);
				quickAction.addActionItem(eventItem);
				quickAction.addActionItem(foodItem);
				quickAction.addActionItem(hometradingItem);
				quickAction.addActionItem(hostelItem);
				quickAction.addActionItem(resellerItem);
				quickAction.addActionItem(restorationItem);
				quickAction.addActionItem(serviceItem);
				quickAction.addActionItem(sportItem);
				quickAction.addActionItem(tradingItem);
				quickAction.addActionItem(welfareItem);

				// setup the action item click listener
				quickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							@Override
							public void onItemClick(QuickAction source,
									int pos, int actionId) {
								// The item's action id is passed straight on as the category to
								// toggle.
								updatePOIs(actionId);
							}
						});

				// setup on dismiss listener
				quickAction
						.setOnDismissListener(new QuickAction.OnDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
			} // fin init quick action

			// button initialisation
			{

				// The POI button opens the category menu anchored to itself.
				btnShowPOI.setTextColor(Color.BLACK);
				btnShowPOI.setVisibility(View.VISIBLE);// Button visible
				btnShowPOI.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Open balloons on the target marker are closed first so they do not sit
						// over the menu.
						if (overlay_default != null) {
							overlay_default.hideAllBalloons();
						}
						quickAction.show(v);
					}
				});
			} // fin initBouttons

			
			// gestion du GPS
			{
				// Kept in the field so onPause can remove the listener registered in onResume.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// chekc si le gps est allumé
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// With GPS off the user is offered the system location settings; answering
						// no leaves the map running on whatever provider onResume picks.
						AlertDialog.Builder adbGPS = new AlertDialog.Builder(this);
						adbGPS.setMessage(getString(R.string.mapView_enableGPS)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Opens the platform location settings screen on top of this
								// activity.
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mapViewActivity.this.startActivity(intent);
							}
						})
						.setNegativeButton(getString(R.string.no), null)
						.show();
				}
				// set criteria
				Criteria criteria = new Criteria();

				// get provider
				String provider = locationManager.getBestProvider(criteria, false);
				//get last known location
				Location location = locationManager.getLastKnownLocation(provider);
				
				// Shows the last known position straight away instead of waiting for the first
				// update; if there is none, updateLocation catches the resulting exception and
				// leaves the pin hidden.
				updateLocation(location);
			} // fin gestion du GPS
			
		} //fin else
	}
	
	/**
	 * True when the target position is the 0.0, 0.0 "no location" value.
	 */
	public boolean zeroLocation(){
		return (lat == 0.0 && lng == 0.0 );
	}

	/**
	 * Single entry point for menu taps and redraws. QUICKACTION_DEFAULT only rebuilds the overlay
	 * list. A category id toggles that category. QUICKACTION_ALL calls this method again once per
	 * category. Each call with a category or All also refreshes the All item's icon and title.
	 */
	private void updatePOIs(int pos) {

		// Redraw-only calls skip all state changes.
		if (pos != QUICKACTION_DEFAULT) {
			if (pos == QUICKACTION_ALL) {
				// Example: only parking on and STATE_ALL false; the flags are all cleared here, so
				// each of the 19 toggles below turns its category on. If STATE_ALL is true the
				// clear is skipped and the same toggles turn every category off.
				if (!STATE_ALL.get()) {
					// reset the states so that every category gets switched on
					STATE_PARKING.set(false);
					STATE_TOILETS.set(false);
					STATE_INFOS.set(false);
					STATE_HEALTH_CENTER.set(false);
					STATE_ATM.set(false);
					STATE_ARTISAN.set(false);
					STATE_CARBIKE.set(false);
					STATE_CLIENT.set(false);
					STATE_EDUCATION.set(false);
					STATE_EVENT.set(false);
					STATE_FOOD.set(false);
					STATE_HOMETRADING.set(false);
					STATE_HOSTEL.set(false);
					STATE_RESELLER.set(false);
					STATE_RESTORATION.set(false);
					STATE_SERVICE.set(false);
					STATE_SPORT.set(false);
					STATE_TRADING.set(false);
					STATE_WELFARE.set(false);
				}

				// Each nested call toggles one category and redraws the map itself, which is why
				// the outer All call skips setPOIs at the end.
				updatePOIs(QUICKACTION_PARKING);
				updatePOIs(QUICKACTION_TOILETS);
				updatePOIs(QUICKACTION_INFOS);
				updatePOIs(QUICKACTION_HEALTH_CENTER);
				updatePOIs(QUICKACTION_ATM);
				updatePOIs(QUICKACTION_ARTISAN);
				updatePOIs(QUICKACTION_CARBIKE);
				updatePOIs(QUICKACTION_CLIENT);
				updatePOIs(QUICKACTION_EDUCATION);
				updatePOIs(QUICKACTION_EVENT);
				updatePOIs(QUICKACTION_FOOD);
				updatePOIs(QUICKACTION_HOMETRADING);
				updatePOIs(QUICKACTION_HOSTEL);
				updatePOIs(QUICKACTION_RESELLER);
				updatePOIs(QUICKACTION_RESTORATION);
				updatePOIs(QUICKACTION_SERVICE);
				updatePOIs(QUICKACTION_SPORT);
				updatePOIs(QUICKACTION_TRADING);
				updatePOIs(QUICKACTION_WELFARE);
			} else {
				
				// Each case hands the category's overlay, flag, menu id, coloured icon, grey icon,
				// pin image and JSON key to updatePOI and stores the overlay it returns.
				switch (pos) {
					case QUICKACTION_PARKING:
						overlay_parkings = updatePOI(overlay_parkings, STATE_PARKING, pos,
							R.drawable.geoloc_poilist_parking,
							R.drawable.geoloc_poilist_parking_gs,
							R.drawable.geoloc_pin_parking, JSONKEY_PARK);
						break;
					case QUICKACTION_TOILETS:
						overlay_toilets = updatePOI(overlay_toilets, STATE_TOILETS, pos,
							R.drawable.geoloc_poilist_wc,
							R.drawable.geoloc_poilist_wc_gs,
							R.drawable.geoloc_pin_wc, JSONKEY_WC);
						break;
					case QUICKACTION_INFOS:
						overlay_infos = updatePOI(overlay_infos, STATE_INFOS, pos,
							R.drawable.geoloc_poilist_info,
							R.drawable.geoloc_poilist_info_gs,
							R.drawable.geoloc_pin_info, JSONKEY_INFO);
						break;
					case QUICKACTION_HEALTH_CENTER:
						overlay_healthCenter = updatePOI(overlay_healthCenter, STATE_HEALTH_CENTER, pos,
							R.drawable.geoloc_poilist_health,
							R.drawable.geoloc_poilist_health_gs,
							R.drawable.geoloc_pin_health, JSONKEY_HEALTH);
						break;
					case QUICKACTION_ATM:
						overlay_atm = updatePOI(overlay_atm, STATE_ATM, pos,
							R.drawable.geoloc_poilist_atm,
							R.drawable.geoloc_poilist_atm_gs,
							R.drawable.geoloc_pin_atm, JSONKEY_ATM);
						break;
					case QUICKACTION_ARTISAN:
						overlay_artisan = updatePOI(overlay_artisan, STATE_ARTISAN, pos,
							R.drawable.geoloc_poilist_artisan,
							R.drawable.geoloc_poilist_artisan_gs,
							R.drawable.geoloc_pin_artisan, JSONKEY_ARTISAN);
						break;
					case QUICKACTION_CARBIKE:
						overlay_carbike = updatePOI(overlay_carbike, STATE_CARBIKE, pos,
							R.drawable.geoloc_poilist_carbike,
							R.drawable.geoloc_poilist_carbike_gs,
							R.drawable.geoloc_pin_carbike, JSONKEY_CARBIKE);
						break;
					case QUICKACTION_CLIENT:
						overlay_client = updatePOI(overlay_client, STATE_CLIENT, pos,
							R.drawable.geoloc_poilist_client,
							R.drawable.geoloc_poilist_client_gs,
							R.drawable.geoloc_pin_client, JSONKEY_CLIENT);
						break;
					case QUICKACTION_EDUCATION:
						overlay_education = updatePOI(overlay_education, STATE_EDUCATION, pos,
							R.drawable.geoloc_poilist_education,
							R.drawable.geoloc_poilist_educationl_gs,
							R.drawable.geoloc_pin_education, JSONKEY_EDUCATION);
						break;
					case QUICKACTION_EVENT:
						overlay_event = updatePOI(overlay_event, STATE_EVENT, pos,
							R.drawable.geoloc_poilist_event,
							R.drawable.geoloc_poilist_event_gs,
							R.drawable.geoloc_pin_event, JSONKEY_EVENT);
						break;
					case QUICKACTION_FOOD:
						overlay_food = updatePOI(overlay_food, STATE_FOOD, pos,
							R.drawable.geoloc_poilist_food,
							R.drawable.geoloc_poilist_food_gs,
							R.drawable.geoloc_pin_food, JSONKEY_FOOD);
						break;
					case QUICKACTION_HOMETRADING:
						overlay_hometrading = updatePOI(overlay_hometrading, STATE_HOMETRADING, pos,
							R.drawable.geoloc_poilist_hometrading,
							R.drawable.geoloc_poilist_hometrading_gs,
							R.drawable.geoloc_pin_hometrading, JSONKEY_HOMETRADING);
						break;
					case QUICKACTION_HOSTEL:
						overlay_hostel = updatePOI(overlay_hostel, STATE_HOSTEL, pos,
							R.drawable.geoloc_poilist_hostel,
							R.drawable.geoloc_poilist_hostel_gs,
							R.drawable.geoloc_pin_hostel, JSONKEY_HOSTEL);
						break;
					case QUICKACTION_RESELLER:
						overlay_reseller = updatePOI(overlay_reseller, STATE_RESELLER, pos,
							R.drawable.geoloc_poilist_reseller,
							R.drawable.geoloc_poilist_reseller_gs,
							R.drawable.geoloc_pin_reseller, JSONKEY_RESELLER);
						break;
					case QUICKACTION_RESTORATION:
						overlay_restoration = updatePOI(overlay_restoration, STATE_RESTORATION, pos,
							R.drawable.geoloc_poilist_restoration,
							R.drawable.geoloc_poilist_restoration_gs,
							R.drawable.geoloc_pin_restoration, JSONKEY_RESTORATION);
						break;
					case QUICKACTION_SERVICE:
						overlay_service = updatePOI(overlay_service, STATE_SERVICE, pos,
							R.drawable.geoloc_poilist_service,
							R.drawable.geoloc_poilist_service_gs,
							R.drawable.geoloc_pin_service, JSONKEY_SERVICE);
						break;
					case QUICKACTION_SPORT:
						overlay_sport = updatePOI(overlay_sport, STATE_SPORT, pos,
							R.drawable.geoloc_poilist_sport,
							R.drawable.geoloc_poilist_sport_gs,
							R.drawable.geoloc_pin_sport, JSONKEY_SPORT);
						break;
					case QUICKACTION_TRADING:
						overlay_trading = updatePOI(overlay_trading, STATE_TRADING, pos,
							R.drawable.geoloc_poilist_trading,
							R.drawable.geoloc_poilist_trading_gs,
							R.drawable.geoloc_pin_trading, JSONKEY_TRADING);
						break;
					case QUICKACTION_WELFARE:
						overlay_welfare = updatePOI(overlay_welfare, STATE_WELFARE, pos,
							R.drawable.geoloc_poilist_welfare,
							R.drawable.geoloc_poilist_welfare_gs,
							R.drawable.geoloc_pin_welfare, JSONKEY_WELFARE);
						break;
				}
			}
		}

		// update the all icon
		if(pos != QUICKACTION_DEFAULT){
			// Recomputed after every toggle, so switching the last remaining category on by hand
			// also turns the All item on.
			boolean allTrue = (STATE_PARKING.get() && STATE_TOILETS.get()
					&& STATE_INFOS.get() && STATE_HEALTH_CENTER.get()
					&& STATE_ATM.get() && STATE_ARTISAN.get()
					&& STATE_CARBIKE.get() && STATE_CLIENT.get()
					&& STATE_EDUCATION.get() && STATE_EVENT.get()
					&& STATE_FOOD.get() && STATE_HOMETRADING.get()
					&& STATE_HOSTEL.get() && STATE_RESELLER.get()
					&& STATE_RESTORATION.get() && STATE_SERVICE.get()
					&& STATE_SPORT.get() && STATE_TRADING.get() && STATE_WELFARE
					.get());
			// STATE_ALL, the All icon and its title always change together; its title becomes the
			// switch-off label when every category is on.
			if (allTrue) {
				STATE_ALL.set(true);
				quickAction.getActionItem(QUICKACTION_ALL).setIcon(
					getScaledDrawable(R.drawable.geoloc_poilist_all));
				quickAction.getActionItem(QUICKACTION_ALL).setTitle(
					getString(R.string.mapView_all_off));
			} else {
				STATE_ALL.set(false);
				quickAction.getActionItem(QUICKACTION_ALL).setIcon(
					getScaledDrawable(R.drawable.geoloc_poilist_all_gs));
				quickAction.getActionItem(QUICKACTION_ALL).setTitle(
					getString(R.string.mapView_all));
			}
			
			// Repaints both the toggled item and the All item, since a single toggle can change
			// either.
			quickAction.refresh(pos);
			quickAction.refresh(QUICKACTION_ALL);
		}
		
		// Nested category calls have already redrawn the map, so the outer All call does not
		// repeat it.
		if (pos != QUICKACTION_ALL) {
			setPOIs();
		}
	}

	/**
	 * Flips one category. An existing overlay is emptied in place either way. Switching on
	 * replaces it with a new overlay filled from the JSON and shows the coloured icon. Switching
	 * off returns the emptied overlay with the grey icon, which setPOIs then leaves off the map
	 * because it has no items.
	 */
	private ListOfItemizedOverlay updatePOI(ListOfItemizedOverlay loio, AtomicBoolean state, int pos,
			int listON, int listOFF, int pin, String jsonKey) {
		// clear the list if exist
		if (loio != null)
			loio.clear();
		// if state is active then update if not remove
		// from list of currently displayed POIs
		if (state.get()) {
			// The emptied overlay is returned unchanged, so the field keeps a zero-size object
			// rather than null.
			state.set(false);
			quickAction.getActionItem(pos).setIcon(getScaledDrawable(listOFF));
		} else {
			// A new overlay is built on every switch-on, so data changes in allDatas show up after
			// switching off and on again.
			state.set(true);
			loio = getPOIs(jsonKey, pin);
			quickAction.getActionItem(pos).setIcon(getScaledDrawable(listON));
		}
		// The caller must store this result back into its field, or the map keeps showing the old
		// overlay.
		return loio;
	}

	/**
	 * Builds a dynamic overlay for one category, with the given pin image scaled to icon size. The
	 * category member of allDatas is read as an object whose keys are "0", "1", ... up to its
	 * member count minus one, and each value is one POI.
	 */
	private ListOfItemizedOverlay getPOIs(String json_key, int draw) {
		ListOfItemizedOverlay myList = new ListOfItemizedOverlay(getScaledDrawable(draw), TypeInfo.TYPEINFO_DYNAMIC);

		try {

			// With no parsed data the overlay stays empty and is never added to the map.
			if (allDatas != null) {
				Log.e("debugging", "JSON key : " + json_key);
				// A missing category key throws JSONException, which is caught below and yields an
				// empty overlay.
				JSONObject listOfPOI = allDatas.getJSONObject(json_key);
				for (int i = 0; i < listOfPOI.length(); i++) {
					// Example: a member {"0":{...},"1":{...}} has length 2 and is read as keys "0"
					// and "1"; if a key in that range is absent the lookup throws and only the
					// items read before it are kept.
					JSONObject obj = listOfPOI.getJSONObject(String.valueOf(i));
					// lat and lng are required; a POI without them throws, which also ends the
					// loop for the rest of the category.
					Double latitude = obj.getDouble(JSONKEY_LAT);
					Double longitude = obj.getDouble(JSONKEY_LNG);
					String titre = "";
					String description = "";
					String tel = "";
					String mail = "";
					String adresse = "";
					String commentaires = "";
					String s = "";
					// isNull is true for missing keys and for JSON null, so both give an empty
					// string rather than the text "null".
					if (!obj.isNull(JSONKEY_TITLE))
						titre = obj.getString(JSONKEY_TITLE);
					if (!obj.isNull(JSONKEY_DESC))
						description = obj.getString(JSONKEY_DESC);
					if (!obj.isNull(JSONKEY_TEL))
						tel = obj.getString(JSONKEY_TEL);
					if (!obj.isNull(JSONKEY_MAIL))
						mail = obj.getString(JSONKEY_MAIL);
					if (!obj.isNull(JSONKEY_ADDR))
						adresse = obj.getString(JSONKEY_ADDR);
					if (!obj.isNull(JSONKEY_COM))
						commentaires = obj.getString(JSONKEY_COM);
					if (!obj.isNull(JSONKEY_IMG))
						s = obj.getString(JSONKEY_IMG);

					// Each POI becomes one marker; its picture URL later decides whether the image
					// action is offered.
					MyOverlayItem overlayitem = new MyOverlayItem(latitude, longitude, titre, description, tel, mail, adresse, commentaires,s);
					myList.addOverlay(overlayitem);
					
				}

			}
		} catch (JSONException e) {
			// Any parse error only ends reading early; the overlay built so far is still returned.
			e.printStackTrace();
		}
		return myList;
	}

	/**
	 * Rebuilds the map's overlay list from scratch: the current-position pin, then the target
	 * marker, then every category. Null or empty overlays are skipped, so switched-off categories
	 * vanish from the map.
	 */
	private void setPOIs() {
		// Clearing first keeps each overlay in the list at most once, even though this runs on
		// every animation frame.
		mapOverlays.clear();
		// The current-position overlay is re-added by reference, which is how the new object
		// created by setPin replaces the previous one on the map.
		setPOIsByOverlay(overlay_currentPos);
		setPOIsByOverlay(overlay_default);
		setPOIsByOverlay(overlay_parkings);
		setPOIsByOverlay(overlay_toilets);
		setPOIsByOverlay(overlay_infos);
		setPOIsByOverlay(overlay_atm);
		setPOIsByOverlay(overlay_artisan);
		setPOIsByOverlay(overlay_healthCenter);
		setPOIsByOverlay(overlay_carbike);
		setPOIsByOverlay(overlay_client);
		setPOIsByOverlay(overlay_education);
		setPOIsByOverlay(overlay_event);
		setPOIsByOverlay(overlay_food);
		setPOIsByOverlay(overlay_hometrading);
		setPOIsByOverlay(overlay_hostel);
		setPOIsByOverlay(overlay_reseller);
		setPOIsByOverlay(overlay_restoration);
		setPOIsByOverlay(overlay_service);
		setPOIsByOverlay(overlay_sport);
		setPOIsByOverlay(overlay_trading);
		setPOIsByOverlay(overlay_welfare);
		// Requests a redraw so the new overlay set becomes visible.
		mapView.postInvalidate();
	}

	/**
	 * Only overlays holding at least one item are attached to the map.
	 */
	private void setPOIsByOverlay(ListOfItemizedOverlay loio) {
		if (loio != null && loio.size() > 0) {
			mapOverlays.add(loio);
		}
	}

	/**
	 * Registers for position updates at most every 10 seconds with no minimum distance, from GPS
	 * when it is on and from the network provider otherwise, and restarts the pin animation that
	 * onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // Récupérer Un objet locationManager
		// Only the GPS check decides; the network provider is requested without checking whether
		// it is enabled.
		if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 0.0F, this);
		}else{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 0.0F, this);
		}
		// Null after onPause or when refreshLocation skipped setup for a 0.0, 0.0 target; the
		// check prevents two animation loops from running at the same time.
		if(blinkyPinOnCurrentPosOverlay == null){
			blinkyPinOnCurrentPosOverlay = new BlinkyPinOnCurrentPosOverlay();
			blinkyPinOnCurrentPosOverlay.run();
		}
	}


	/**
	 * Required by MapActivity; this map never shows a route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Cycles the current-position pin through four images by replacing its overlay on each tick.
	 * The Handler is created with the object on the UI thread, so every tick runs there as well.
	 */
	private class BlinkyPinOnCurrentPosOverlay implements Runnable{
		Handler blinkPinHandler = new Handler();
		/**
		 * Frames of the animation, shown in this order and then repeated.
		 */
		int[] pinDrawables = { R.drawable.mapview_currentloc_1, 
				R.drawable.mapview_currentloc_2, 
				R.drawable.mapview_currentloc_3, 
				R.drawable.mapview_currentloc_4 };

		int currentImage = 0;

		/**
		 * Draws one frame and reschedules itself; with four frames the delay is 1000 / 4 = 250 ms,
		 * so one full cycle takes a second.
		 */
		public void run() {

			setPin();

			// Each run posts the next one, so the loop continues until finish() removes the
			// pending callback.
			blinkPinHandler.postDelayed(this, 1000 / pinDrawables.length);
		}
		
		/**
		 * Does nothing until a position has been placed in overlay_currentPos, so the animation
		 * only shows once a location is known.
		 */
		void setPin(){
			if (overlay_currentPos != null && overlay_currentPos.size() > 0){ //Si des résultats existe et que le pin à la possition actuelle existe on change l'image
				// if we get to the last image, we should start from the beginning:
				currentImage = (currentImage >= pinDrawables.length )? 0 : currentImage;
				//On sauvegarde les données
				MyOverlayItem tempOverlay = new MyOverlayItem((MyOverlayItem) overlay_currentPos.getItem(0));
				// The open balloon view is moved to the new overlay so an open bubble survives the
				// image swap.
				BalloonOverlayView tempBalloon = overlay_currentPos.getBallonView();
				//On supprime l'ancien ballon
				overlay_currentPos = new ListOfItemizedOverlay(getScaledDrawable(pinDrawables[currentImage]), TypeInfo.TYPEINFO_CURRENT_POS);
				//On applique les données au nouveau
				overlay_currentPos.setBallonView(tempBalloon);
				overlay_currentPos.addOverlay(tempOverlay);
				// Redraw-only call: setPOIs puts the new overlay object on the map in place of the
				// previous one.
				updatePOIs(QUICKACTION_DEFAULT);
				// Index runs 0, 1, 2, 3 and is reset to 0 at the start of the next call once it
				// reaches 4.
				currentImage++;
			}
		}
		
		/**
		 * Removes the pending tick so the animation stops; a stopped instance can still be started
		 * again by calling run().
		 */
		public void finish(){
			blinkPinHandler.removeCallbacks(this);
		}
	}

	/**
	 * The old pin balloon is closed first because updateLocation replaces the item it belongs to.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// suprime la bulle si elle existe
		if (overlay_currentPos != null) {
			overlay_currentPos.hideBalloon();
		}
		updateLocation(location);
	}
	
	/**
	 * Set in refreshLocation and onResume and used by onPause to unregister this listener.
	 */
	LocationManager locationManager;
	/**
	 * Replaces the current-position item with one at the new fix, tagged "currentLoc" so its
	 * snippet and detail text show provider, status and accuracy. Any exception, including a null
	 * location or a null overlay, is swallowed and leaves the map unchanged.
	 */
	private void updateLocation(Location loc){
		try {
			// These locals shadow the target fields, so the target position and centerMap are
			// unaffected by device movement.
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			double accuracy = loc.getAccuracy();

			Log.e("debugging", "Loc updated : " + lat + ", " + lng);
			// The overlay always holds a single item, which setPin and getSnippet read at index 0.
			overlay_currentPos.clear();
			// GeoPoint takes microdegrees, e.g. 48.8566 degrees becomes 48856600; the cast
			// truncates any finer digits.
			MyOverlayItem overlayItem_currentPos = new MyOverlayItem(
					new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)),
					getString(R.string.youarehere), "");
			// These fields are read only by the current-location branch of getMessageHTML; status
			// starts as the "updated" text until onStatusChanged replaces it.
			overlayItem_currentPos.provider = loc.getProvider();
			overlayItem_currentPos.status = getString(R.string.provider_status_upd);
			overlayItem_currentPos.accuracy = accuracy;
			// This tag is what getSnippet and getMessageHTML test to choose the current-position
			// output.
			overlayItem_currentPos.type = "currentLoc";
			overlay_currentPos.addOverlay(overlayItem_currentPos);
			
			// Redraw-only call so the moved pin shows without touching category state.
			updatePOIs(QUICKACTION_DEFAULT);
		} catch (Exception e) {
			// updating currentpos
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Stores the provider status as a constant name that getStatusFormated turns into localised
	 * text; an unknown status code is stored as an empty string and shown as it is.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		String newStatus = "";
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			newStatus = "OUT_OF_SERVICE";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			newStatus = "TEMPORARILY_UNAVAILABLE";
			break;
		case LocationProvider.AVAILABLE:
			newStatus = "AVAILABLE";
			break;
		}
		// Only the item currently in the overlay is updated; the next location fix replaces it
		// with the "updated" status again.
		if (overlay_currentPos != null && overlay_currentPos.size() > 0) {
			((MyOverlayItem) overlay_currentPos.getItem(0)).status = newStatus;
		}
	}

	/**
	 * Stops location updates and the pin animation while the screen is hidden; onResume restarts
	 * both.
	 */
	protected void onPause() {
		super.onPause();

		// Unregisters the listener added in onResume, so no callbacks reach a paused activity.
		locationManager.removeUpdates(this);
		
		// Setting the field to null is what lets onResume start a new animation loop.
		blinkyPinOnCurrentPosOverlay.finish();
		blinkyPinOnCurrentPosOverlay = null;
		System.gc();
	}

	/**
	 * Closes open balloons first, then either finishes this screen when fullscreen or passes the
	 * press to the parent activity that embeds the map.
	 */
	@Override
	// called when system "Back" button is pressed
	public void onBackPressed() {
		Log.d(getString(R.string.app_name), "mapView onBackPressed");
		// The test checks the map's overlay list, not overlay_default itself.
		if (mapOverlays.size() > 0)
			overlay_default.hideAllBalloons(); // close all ballons when back
												// button is pressed
		if (fullScreenMap)
			super.onBackPressed();
		else
			getParent().onBackPressed();
	}

	// called when back from a started subActivity (it gets concerning its return
	// code)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results of the two contact request codes show a toast; any other result
		// is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// The contact adder's and the native contact screen's results are the only ones reacted
		// to. Any other result is ignored.
		if (resultCode == RESULT_OK && requestCode == Features.CONTACT_REQUEST_CODE) {
			int result = data.getExtras().getInt("Result");
			Toast toast = Toast.makeText(this, "Contact Result: "
					+ Integer.toString(result), Toast.LENGTH_SHORT);
			toast.show();
		} else if (resultCode == RESULT_OK && requestCode == Features.NATIVE_CONTACT_REQUEST_CODE) {
			Toast toast = Toast.makeText(this, "Native Contact Result.",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Animates to the stored target position; nothing happens while the map is hidden for a 0.0,
	 * 0.0 target.
	 */
	public void centerMap() {
		if (mapView.getVisibility() != View.GONE) {
			GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mc.animateTo(p);
		}
	}
	
	
	// Return distance in meter from 2 points coordinate
	private double distMeter(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Spherical law of cosines: converts degrees to radians, computes the cosine of the
		// central angle, takes its arc cosine and scales it by the Earth's radius. Example: two
		// points on the equator one degree of longitude apart give an angle of about 0.017453 rad,
		// 60 nautical miles, 69.05 miles, about 111122 m.
		double pi80 = Math.PI / 180;
		double lat1 = lat_a * pi80;
		double lat2 = lat_b * pi80;
		double lng1 = lng_a * pi80;
		double lng2 = lng_b * pi80;
		double t1 = Math.sin(lat1) * Math.sin(lat2);
		double t2 = Math.cos(lat1) * Math.cos(lat2);
		double t3 = Math.cos(lng1 - lng2);
		double t4 = t2 * t3;
		// For identical points t5 is 1, the division gives negative infinity, atan of that is
		// minus pi/2, and the sum with pi/2 gives 0 m.
		double t5 = t1 + t4;
		// arc cosine of t5, written with atan
		double rad_dist = Math.atan(-t5 / Math.sqrt(-t5 * t5 + 1.0)) + 2.0 * Math.atan(1.0);
		// nautical miles -> miles -> kilometres -> metres
		double distM = Math.round(3437.74677 * rad_dist * 1.1508 * 1.6093470878864446 * 1000.0);
		// Rounded to whole metres but returned as a double; getSnippet truncates it to int.
		return distM;
	}

	/*
	 * POPUP ET MARQUEURS
	 */

	public class MyOverlayItem extends OverlayItem {

		// type of the item
		private String type = "default";

		/**
		 * Degree values kept next to the microdegree GeoPoint so route links and distance use full
		 * precision.
		 */
		private double lat = 0.0;
		private double lng = 0.0;
		private String title = "";
		private String description = "";
		private String tel = "";
		private String mail = "";
		private String address = "";
		private String commentaire = "";
		private String imgURL = "";

		// only for currentPos
		private String provider;
		/**
		 * Read only through getProviderFormated and getStatusFormated, whose callers are limited
		 * to the "currentLoc" branch where updateLocation has set them.
		 */
		private String status;
		private double accuracy;

		/**
		 * POI constructor: coordinates in degrees become microdegrees for the GeoPoint, e.g. 2.35
		 * becomes 2350000, while the degree values are also kept unrounded.
		 */
		public MyOverlayItem(double lat, double lng, String title,
				String description, String tel, String mail, String address, String commentaire, String imgURL) {
			super(new GeoPoint((int) (1E6*lat), (int) (1E6*lng)), title, description);

			// lat & lng
			this.lat = lat;
			this.lng = lng;

			// title & description
			this.title = title;
			this.description = description;

			// tel, mail, address and comments
			this.tel = tel;
			this.mail = mail;
			this.address = address;
			this.commentaire = commentaire;
			this.imgURL = imgURL;
		}

		/**
		 * Used for the current position; degrees are recovered from microdegrees, so 48856600
		 * gives 48.8566. Contact fields stay empty and type stays "default" unless the caller sets
		 * them.
		 */
		public MyOverlayItem(GeoPoint p, String title, String snippet) {
			super(p, title, snippet);

			// lat & lng
			lat = p.getLatitudeE6() / 1E6;
			lng = p.getLongitudeE6() / 1E6;

			// title & description
			this.title = title;
			description = snippet;
		}

		/**
		 * Builds from a plain OverlayItem, keeping only point, title and snippet; every other
		 * field keeps its default.
		 */
		public MyOverlayItem(OverlayItem item) {
			super(item.getPoint(), item.getTitle(), item.getSnippet());

			// lat & lng
			lat = item.getPoint().getLatitudeE6() / 1E6;
			lng = item.getPoint().getLongitudeE6() / 1E6;

			// title & description
			title = item.getTitle();
			description = item.getSnippet();
		}

		/**
		 * Full copy, including the current-position fields, used by setPin when it moves the item
		 * to a new overlay.
		 */
		public MyOverlayItem(MyOverlayItem item) {
			super(item.getPoint(), item.getTitle(), item.getSnippet());

			type = item.type; // type of the item

			lat = item.lat;
			lng = item.lng;
			title = item.title;
			description = item.description;
			tel = item.tel;
			mail = item.mail;
			address = item.address;

			commentaire = item.commentaire;

			imgURL = item.imgURL;
			
			 // only for currentPos
			provider = item.provider;
			status = item.status;
			accuracy = item.accuracy;
		}

		/**
		 * For POIs the balloon text becomes the rounded distance to the device position; the
		 * current-position item and any item shown before a fix is known use the stored snippet.
		 */
		@Override
		// Surcharge du snippet : distance jusqu'à la position actuelle
		public String getSnippet() {
			// Distance to itself would be meaningless, so the pin keeps its own snippet.
			if (type.equalsIgnoreCase("currentLoc")) {
				super.getSnippet();
			} else if (overlay_currentPos != null
					&& overlay_currentPos.size() > 0) { // on calcul la distance
														// entre le marqueur cliqué
														// et la position
														// actuelle
				double currentLat = ((MyOverlayItem) overlay_currentPos
						.getItem(0)).lat;
				double currentLng = ((MyOverlayItem) overlay_currentPos
						.getItem(0)).lng;
				// Example: a raw distance of 2347 m rounds up to 2350 m.
				int dist = roundAtNextDecade((int) mapViewActivity.this.distMeter(lat, lng, currentLat,
						currentLng));
				// Above 1000 m it keeps one decimal of kilometres by truncation: 2350 / 100 = 23,
				// then 23 / 10.0 = 2.3 km; exactly 1000 is still shown as 1000 m.
				return getString(R.string.mapView_a) + " " + ((dist > 1000) ? (((double) ((int)(dist/100)))/10 + " km") : (dist + " m"));
			}
			return super.getSnippet(); // texte par défault
		}

		/**
		 * Rounds up to the next multiple of ten using integer division: 123 becomes (132 / 10) *
		 * 10 = 130, while 120 stays 120.
		 */
		public int roundAtNextDecade(int n) {
			int x = n;
			x = ((x + 9) / 10) * 10;
			Log.e("debugging", n + " - " + x);
			return x;
		}

		// retourne la description html du marqueur à afficher par un clique
		public String getMessageHTML() {
			String message = "";
			if (type.equalsIgnoreCase("currentLoc")) {
				// Accuracy is truncated to whole metres; above 1000 it is shown in kilometres with
				// one truncated decimal, e.g. 1530 gives 1530 / 100 = 15, then 1.5 km.
				int acc = (int) accuracy;
				message += "<b>" + getString(R.string.mapView_localisationBy) + " : </b>" + getProviderFormated() + "<br />";
				message += "<b>Status : </b>" + getStatusFormated() + "<br />";
				message += "<b>" + getString(R.string.mapView_precision) + " : </b>" + ((acc > 1000) ? (acc / 100 / 10.0 + " km") : (acc + " m")) + "<br />";
			} else {
				// The POI details always include title and coordinates; description, address,
				// phone, mail and comments are added only when non-empty.
				message += "<b>" + title + "</b>";
				message += (description.length() > 0) ? "<br/>" + description : "";
				message += "<br/>"; // deux saut de ligne
				// Adress
				message += (address.length() > 0) ? "<br/><b>" + getString(R.string.address) + " : </b>" + address : "";
				// GPS coordinates
				message += "<br/><b>" + getString(R.string.coordinates) + " : </b>" + lat + ", " + lng;
				// Phone
				message += (tel.length() > 0) ? "<br/><b>" + getString(R.string.tel) + " : </b>" + tel : "";
				// Mail
				message += (mail.length() > 0) ? "<br/><b>" + getString(R.string.mail) + " : </b>" + mail : "";
				// commentaires
				message += (commentaire.length() > 0) ? "<br/><b>" + getString(R.string.comments) + " : </b>" + commentaire : "";
			}

			return message;
		}

		// format provider to be a string readable
		public String getProviderFormated() {
			// Known provider names are shown in readable or localised form; any other name is
			// returned unchanged.
			String res = provider;
			if (provider.equalsIgnoreCase("gps")) {
				res = "GPS";
			} else if (provider.equalsIgnoreCase("network")) {
				res = getString(R.string.provider_network);
			} else if (provider.equalsIgnoreCase("passive")) {
				res = getString(R.string.provider_passive);
			}
			return res;
		}

		/**
		 * Maps the constant names stored by onStatusChanged to localised text; any other value,
		 * such as the "updated" text set by updateLocation, is returned as it is.
		 */
		public String getStatusFormated() {
			String res = status;
			if (status.equalsIgnoreCase("AVAILABLE")) {
				res = getString(R.string.provider_available);
			} else if (status.equalsIgnoreCase("OUT_OF_SERVICE")) {
				res = getString(R.string.provider_oof);
			} else if (status.equalsIgnoreCase("TEMPORARILY_UNAVAILABLE")) {
				res = getString(R.string.provider_temp_una);
			}
			return res;
		}
	}

	/**
	 * Downloads and decodes one image off the UI thread. It takes the URL string and a listener as
	 * its two execute arguments, in that order, and reports the success flag and bitmap to the
	 * listener on the UI thread.
	 */
	private class LoadBitmapFromUrlAsyncTask extends
			AsyncTask<Object, Void, Boolean> {

		Bitmap b;
		LoadBitmapFromUrlAsyncTaskInterface listener;

		@Override
		protected Boolean doInBackground(Object... params) {
			// Arguments must be exactly a String followed by the listener, or these casts throw.
			String urlStr = (String) params[0];
			listener = (LoadBitmapFromUrlAsyncTaskInterface) params[1];

			// This local flag shadows the bitmap field, which is why the decoded image is stored
			// through this.b.
			Boolean b;
			try {
				URL url = new URL(urlStr);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// The decoded bitmap is kept in the field so onPostExecute can pass it on after
				// the worker thread finishes.
				this.b = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				b = true;
			} catch (IOException e) {
				Log.e("mapViewActivity",
						"LoadBitmapFromUrlAsyncTask - IOException");
				e.printStackTrace();
				b = false;
			}

			// False only after an IOException; the listener then shows a warning icon instead of
			// the picture.
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the listener may touch views directly.
			listener.onImageDownloaded(result, b);
		}

	}

	/**
	 * Callback for LoadBitmapFromUrlAsyncTask; result tells whether the download succeeded before
	 * b is used.
	 */
	public interface LoadBitmapFromUrlAsyncTaskInterface {
		public void onImageDownloaded(boolean result, Bitmap b);
	}

	/*
	 * overlay et popup attenant
	 */
	public class ListOfItemizedOverlay extends
			BalloonItemizedOverlay<MyOverlayItem> {

		/**
		 * Backing list for the itemized overlay; size and createItem read from it, and addOverlay
		 * re-populates after each addition.
		 */
		private ArrayList<MyOverlayItem> m_overlays = new ArrayList<MyOverlayItem>();
		private TypeInfo typeInfo = TypeInfo.TYPEINFO_NONE;
		private Drawable defaultMarker;
		private Context mContext;
		/**
		 * Labels offered when a balloon is tapped; onBalloonTap and its click handler both read
		 * this list, and for dynamic overlays it is replaced on every tap.
		 */
		private ArrayList<String> actions;

		public ListOfItemizedOverlay(Drawable defaultMarker, TypeInfo typeInfo) {
			// The marker is anchored at its bottom centre so the pin tip sits on the coordinate.
			super(boundCenterBottom(defaultMarker), mapView);
			this.defaultMarker = defaultMarker;
			this.typeInfo = typeInfo;
			mContext = mapView.getContext();
			constructor();
		}

		/**
		 * Places the balloon one marker height above the point and prepares the labels for the tap
		 * menu: details and cancel for every overlay, route for all but the current position, and
		 * contact, call and mail entries for the target marker.
		 */
		private void constructor() {
			super.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());

			if (typeInfo != TypeInfo.TYPEINFO_NONE
					|| typeInfo != TypeInfo.TYPEINFO_DYNAMIC) {

				actions = new ArrayList<String>();

				actions.add(getString(R.string.details));
				if (typeInfo != TypeInfo.TYPEINFO_CURRENT_POS)
					actions.add(getString(R.string.route));
				// The target marker gets one call entry per phone key and one mail entry per mail
				// key in Params, so the handler can find the chosen number or address again.
				if (typeInfo == TypeInfo.TYPEINFO_DEFAULT) {
					actions.add(getString(R.string.addContactButtonLabel));
					String sAdd;
					// Example: phone keys "Office" and "" give the entries "call label : Office"
					// and the bare call label; a non-empty key is what the click handler later
					// splits off.
					Iterator<String> iterator = Params.locationAddressTel
							.keySet().iterator();
					while (iterator.hasNext()) {
						String s = iterator.next();
						sAdd = getString(R.string.call);
						if (s.length() > 0)
							sAdd += " : " + s;
						actions.add(sAdd);
					}
					iterator = Params.locationAddressMail.keySet().iterator();
					while (iterator.hasNext()) {
						String s = iterator.next();
						sAdd = getString(R.string.mail);
						if (s.length() > 0)
							sAdd += " : " + s;
						actions.add(sAdd);
					}
				}

				// Cancel is always last, after all other entries.
				actions.add(getString(R.string.cancel));
			}
		}

		/**
		 * populate() makes the base overlay reread size and createItem, so the new marker becomes
		 * visible.
		 */
		public void addOverlay(MyOverlayItem overlay) {
			m_overlays.add(overlay);
			populate();
		}

		/**
		 * Empties the list without re-populating; callers either add an item afterwards, which
		 * populates again, or rely on setPOIs leaving empty overlays off the map.
		 */
		public void clear() {
			m_overlays.clear();
		}

		/**
		 * Called by the itemized overlay during populate, for indices below size().
		 */
		@Override
		protected MyOverlayItem createItem(int i) {
			return m_overlays.get(i);
		}

		@Override
		public int size() {
			return m_overlays.size();
		}

		/*
		 * LISTENNER SUR POPUP Delegué
		 */
		@Override
		protected boolean onBalloonTap(int index, final MyOverlayItem item) {
			// Opens an action list for the tapped marker and returns true so the tap counts as
			// handled; overlays of type TYPEINFO_NONE and null items fall back to the default
			// behaviour.
			if (item == null || typeInfo == TypeInfo.TYPEINFO_NONE)
				return false;

			// Dynamic POIs build their labels per tap, offering call, mail and picture only when
			// the item has a phone, mail or picture URL.
			if (typeInfo == TypeInfo.TYPEINFO_DYNAMIC) {
				actions = new ArrayList<String>();

				actions.add(getString(R.string.details));
				actions.add(getString(R.string.route));

				if (item.tel != null && !"".equals(item.tel)) {
					actions.add(getString(R.string.call));
				}
				if (item.mail != null && !"".equals(item.mail)) {
					actions.add(getString(R.string.mail));
				}
				if (item.imgURL != null && !"".equals(item.imgURL)) {
					actions.add(getString(R.string.mapView_image));
				}

				actions.add(getString(R.string.cancel));
			}

			// The dialog uses the map's context, and its title is the marker title.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(item.getTitle());
			builder.setItems(
					actions.toArray(new String[actions.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is resolved by label text rather than by position, since
							// the list differs per overlay and per item.
							String act = actions.get(which);
							if (act.equals(getString(R.string.details))) { // click sur l'affichage des details du POI
								new AlertDialog.Builder(mContext)
										.setMessage(
												Html.fromHtml(item.getMessageHTML()))
										.setNegativeButton("Ok", null).show();
							}
							// dans le cas d'un click sur l'affichage d'une route pour le POI
							else if (act.equals(getString(R.string.route))) {
								// Opens a maps URL with the marker as destination; the ACTION_VIEW
								// intent lets the system choose the app that handles it.
								String geoURI = "http://maps.google.com/maps?daddr="
										+ item.lat + "," + item.lng;
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW, Uri
												.parse(geoURI));
								startActivity(intent);
							}
							// dans le cas d'un click sur l'ajout d'un contact lié au POI
							else if (act.equals(getString(R.string.addContactButtonLabel))) {
								// Only the target marker offers this entry, so the Params-based
								// name, phone and mail of that marker are used.
								myapp.nativeFeatures.addContactNative(item.title, item.tel, item.mail); // add a contact
							}
							// dans le cas d'un click sur appeler un numero de tel lié au POI
							else if (act.startsWith(getString(R.string.call))) {
								// Splitting "label : key" recovers the key chosen from the Params
								// phone map; a bare label gives an empty key.
								String[] divCall = act.split(" : ");
								String s = "";
								if (divCall.length > 1)
									s = divCall[1];
								// The default location dials the number of the chosen key
								String tel = (typeInfo == TypeInfo.TYPEINFO_DEFAULT && Params.locationAddressTel.containsKey(s)) ? Params.locationAddressTel.get(s) : item.tel;
								// The dial intent only fills in the dialer; no call is placed
								// without the user.
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + tel));
								startActivity(intent);
							}
							// dans le cas d'un click sur redigez un mail à lié au POI
							else if (act.startsWith(getString(R.string.mail))) {
								// Same label parsing as for calls, applied to the Params mail map.
								String[] divMail = act.split(" : ");
								String s = "";
								if (divMail.length > 1)
									s = divMail[1];
								// The default location mails the address of the chosen key
								String mail = (typeInfo == TypeInfo.TYPEINFO_DEFAULT && Params.locationAddressMail.containsKey(s)) ? Params.locationAddressMail.get(s) : item.mail;
								// Opens a new mail with an empty subject and body, addressed to
								// the chosen address.
								myapp.nativeFeatures.createMail("", "", mail);
							} 
							//dans le cas de l'affichage de l'image associé
							else if (act.startsWith(getString(R.string.mapView_image))) {
								//Création du ProgressBar
								final ProgressBar pb = new ProgressBar(mContext);
									// The indeterminate spinner stays visible until the download
									// listener hides it.
									pb.setIndeterminate(true);
								RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
								
								//Création de l'imageVue, placée au-dessus du bouton
								final ImageView iv = new ImageView(mContext);
									iv.setVisibility(View.GONE);
									int ivPadd = Features.dipToPx(15);
									iv.setPadding(0, 0, 0, ivPadd);
									iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									// Keeps the image above the cancel button; the rule names the
									// button by the id it receives below, so both values must stay
									// the same.
									ivParams.addRule(RelativeLayout.ABOVE, 42);
								
								//Création du bouton avec l'id 42
								Button b = new Button(mContext);
									// Id that the image view's ABOVE rule refers to.
									b.setId(42);
									int bPadd = Features.dipToPx(10);
									b.setPadding(0, bPadd, 0, bPadd);
									b.setText(R.string.cancel);
									b.setTextColor(Color.BLACK);
								RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

								//Création du layout et ajout des vues
								RelativeLayout rl = new RelativeLayout(mContext);
									int rlPadd = Features.dipToPx(15);
									rl.setPadding(rlPadd, rlPadd, rlPadd, rlPadd);
									rl.setBackgroundResource(R.drawable.map_view_picture_dialog_background);
									rl.addView(pb, pbParams);
									rl.addView(iv, ivParams);
									rl.addView(b, bParams);
								
								//Création de la dialogue avec un style spécifique
								final Dialog d = new Dialog(mContext, R.style.MapViewPictureStyle);
									// Back closes the picture dialog, but touching outside it does
									// not, so a stray tap does not discard the download.
									d.setCancelable(true);
									d.setCanceledOnTouchOutside(false);
									d.setContentView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								d.show();
								
								//Application du dismiss au bouton (fermé la dialogue)
								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										d.dismiss();
									}
								});
								
								//récupérer l'image dans un autre thread : affiche l'image une fois téléchargée, sinon une image d'erreur
								String url = item.imgURL;
								// The download runs in the background while the dialog shows the
								// spinner; if the dialog has already been closed, the callback
								// only changes detached views.
								new LoadBitmapFromUrlAsyncTask().execute(url,
										new LoadBitmapFromUrlAsyncTaskInterface() {
											@Override
											public void onImageDownloaded(
													boolean result, Bitmap b) {
												// On success the downloaded bitmap replaces the
												// spinner; on failure the warning icon does, so the
												// spinner never stays after the task ends.
												if (result) {
													iv.setImageBitmap(b);
													iv.setVisibility(View.VISIBLE);
													pb.setVisibility(View.GONE);
												} else {
													iv.setImageResource(R.drawable.dlg_warn_icon);
													iv.setVisibility(View.VISIBLE);
													pb.setVisibility(View.GONE);
												}
											}
										});
							} 
							//dans le cas d'un click sur Annuler
							else {
								// cancel the actions
								dialog.dismiss();
							}
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();

			return true;
		}
	}

}
