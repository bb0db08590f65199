/*
 * Shows the settings screen and keeps the app's settings in static fields, which other code reads
 * and writes through the setters. onCreate picks a layout by paramsTheme, fills an optional
 * language spinner whose choice is sent to myapp.myApp as a message, and shows the push, location
 * and location-push flags on their toggles. Pressing OK copies the toggles back into those flags
 * and passes them, with the mail address, to the page in myapp.mWebView as a javascript: URL that
 * ends by calling myapp.saveConfig; reloadParams then applies the flags to myapp.nativeFeatures. A
 * lazily made Features object, built with this screen's handler, opens the user-information page
 * and Facebook sharing, and onActivityResult forwards results to the Facebook client that the
 * handler creates.
 */
package com.solvimex.android.modules.params;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;
import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.modules.pim.FBShare;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

public class Params extends Activity {
	
	/**
	 * Maps language codes to names; onCreate overwrites each value with the code's display name in
	 * the device's default locale, and the spinner lists those values.
	 */
	public static HashMap<String, String> languages = new HashMap<String, String>();
	public static String menuBarSeletedColor = null;
	
	public static boolean enableLoadingView = true;
	
	public static int sharePopupTheme = 2;
	
	/**
	 * Only 2 has its own layout (params2) in onCreate; every other value uses params.
	 */
	public static int paramsTheme = 0;
		
	public static int galleryTheme = 0;
	public static String galleryTitle = null;
	public static String galleryBackgroundColor="#000000";
	public static float galleryThumbSize = 75.0f;
	public static int galleryColumnsNumber = 4;
	
	public static int progressBarPosition = 6;
	
	public static TreeMap<String, String> aboutSignature = new TreeMap<String, String>();
	
	
	
	public static HashMap<String, String> locationAddressMail = null;
	public static HashMap<String, String> locationAddressTel = null;
	public static String locationAddressName = null,
						locationAddressCountry = null,
						locationAddressCity = null,
						locationAddressCode = null,
						locationAddressStreet = null;
	public static double locationLatitude;
	public static double locationLongitude;
	
	public static String locPushURL = null;
	public static String pushRegistrationId = null,
			pushSenderId = null;
	public static JSONObject dynmapGrid = null, dynmapItems = null, dynmapData = null;
	
	/**
	 * Mail address written into the page config when OK is pressed; set through setMail, for
	 * example by UserInformations after a save.
	 */
	protected static String mail;
	
	/**
	 * Current switch states; onCreate shows them on the toggles, and the OK button writes them
	 * back before reloadParams acts on them.
	 */
	protected static boolean enablePush=false,
							enableLocation=false,
							enableLocPush=false;
	
	public static int hearderBackgroundColor = Color.WHITE;
	public static int headerColor = Color.WHITE;
	
	/**
	 * Circle for location push: the centre and radius reach registerGPSPush only through
	 * reloadParams while enableLocPush is true, so the setters alone change nothing until then.
	 */
	protected static int radiusMeter = 5000;
	protected static double centerLatitude = 0, 
							centerLongitude = 0;
	
	DrawableGenerator titleDrawableGenerator;
	
	public static String allGeolocPOIs = "";
	
	protected Button btnOK, btnMyInformations;
	protected ToggleButton pushButton,
							locationButton,
							locPushButton;
	protected LinearLayout focusLayout;
	protected RelativeLayout rlTitleContainer;
	protected Drawable titleGradientDrawable;
	
	protected View btnFacebook, btnTwitter;

	/**
	 * Created on first use by the information or Facebook button and then shared by both, so one
	 * Features object and this screen's handler serve every later click.
	 */
	private Features nativeFeatures = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (Params.paramsTheme) {
		case 2:
			super.setContentView(R.layout.params2);
			break;
		default:
			super.setContentView(R.layout.params);
			break;
		}
		
		RelativeLayout langLayout = (RelativeLayout)findViewById(R.id.LanguagesLayout);
		if (langLayout != null) {
			// With zero or one language the row is hidden and no spinner is set up, since there is
			// nothing to choose.
			if (Params.languages.size() > 1) {
				for (String k : Params.languages.keySet()) {
					Params.languages.put(k, new Locale(k).getDisplayName());
				}
				// The names are sorted case-insensitively, so the spinner order follows the
				// display names, not the order of the map's keys.
				final String[] langs = Params.languages.values().toArray(new String[Params.languages.size()]);
				Arrays.sort(langs, new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareToIgnoreCase(rhs);
					}
				});
				Spinner sp = (Spinner) findViewById(R.id.languagesSpinner);
		        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, langs);
		        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        sp.setAdapter(aa);
				// Preselects the entry equal to the display name of the default locale's language,
				// as the keys are bare language codes. If none matches, the spinner stays on index 0.
				for (int i = 0; i < langs.length; i++) {
					if (langs[i].equals(new Locale(Locale.getDefault().getLanguage()).getDisplayName())) {
						sp.setSelection(i);
						break;
					}
				}
				sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						String selectedLang = (String)parent.getItemAtPosition(pos);
						// Maps the chosen display name back to its code; the first key in
						// iteration order is the fallback, and if two codes share a name the first
						// one found wins.
						String lang = Params.languages.keySet().iterator().next();
						for (String l : Params.languages.keySet()) {
							if (Params.languages.get(l).equals(selectedLang)) {
								lang = l;
								break;
							}
						}
						// The code goes to the app's handler as message 16 with a lang entry; this
						// screen does not change its own locale.
						Bundle params = new Bundle();
						params.putString("lang", lang);
						Message msg = Message.obtain();
						msg.what = 16;
						msg.setData(params);
						myapp.myApp.sendHandlerMessage(msg);			
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			else
				langLayout.setVisibility(View.GONE);
		}		
		
		btnOK = (Button) findViewById(R.id.paramsOK);
		btnMyInformations = (Button) findViewById(R.id.paramsMyInformations);
		pushButton = (ToggleButton) findViewById(R.id.paramsPushSwitch);
		locationButton = (ToggleButton) findViewById(R.id.paramsLocationSwitch);
		locPushButton = (ToggleButton) findViewById(R.id.paramsLocPushSwitch);
		focusLayout = (LinearLayout) findViewById(R.id.paramslinearLayout_focus);
		btnFacebook = findViewById(R.id.shareButton1);
		btnTwitter = findViewById(R.id.shareButton2);
		
		pushButton.setChecked(Params.enablePush); 
		locationButton.setChecked(Params.enableLocation);
		// Layouts may lack this toggle; then location push is forced off, so a later reloadParams
		// unregisters GPS push.
		if (locPushButton != null)
			locPushButton.setChecked(Params.enableLocPush);
		else {
			Params.enableLocPush = false;
		}
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags must be updated first, because both the script below and reloadParams
				// read the static fields.
				Params.enablePush = pushButton.isChecked();
				Params.enableLocation = locationButton.isChecked();
				if (locPushButton != null) {
					Params.enableLocPush = locPushButton.isChecked();
				}
				String js = "myapp.config.mail='" + escapeJsString(Params.mail) + "';myapp.config.push=" + Params.enablePush +
						";myapp.config.loc=" + Params.enableLocation +
						";myapp.config.pl_en=" + Params.enableLocPush +
						";myapp.saveConfig();";
				myapp.mWebView.loadUrl("javascript:" + js);
				Params.reloadParams();
				
				// By this point the settings live in the static fields and in the page config, so
				// the screen can close.
				finish();
			}
		});
		
		btnMyInformations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nativeFeatures == null)
					nativeFeatures = new Features(Params.this, handler);
				nativeFeatures.openUserInformations();
			}
		});
		
		DrawableGenerator.ColorScheme color = DrawableGenerator.ColorScheme.BLACK;
		
		rlTitleContainer = (RelativeLayout) findViewById(R.id.paramsTitleBar);
		
		// The title-bar background is generated in code in the BLACK scheme, at the display's full
		// width and a height of 50.
		titleDrawableGenerator = new DrawableGenerator(DrawableGenerator.ViewType.TITLEBAR, color, getWindowManager().getDefaultDisplay().getWidth(), 50);
		titleGradientDrawable = titleDrawableGenerator.generateDrawable(getResources());
		rlTitleContainer.setBackgroundDrawable(titleGradientDrawable);

		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (nativeFeatures == null)
						nativeFeatures = new Features(Params.this, handler);
					// Only a message text, the share text followed by the app name, is passed; the
					// other three arguments are null.
					nativeFeatures.addFacebookfromParams(null, 
							getString(R.string.shareAppText) + " " + getString(R.string.app_name), 
							null, 
							null);
				}
			});
		}
		if (btnTwitter != null) {
			btnTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Twitter goes through the app-wide myapp.nativeFeatures rather than this
					// screen's lazily made Features, so this screen's handler is not involved.
					myapp.nativeFeatures.addTwitter(getString(R.string.shareAppText) + " " + 
							getString(R.string.app_name), 
							null, 
							null);
					
				}
			});
		}

	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebook stays null until the handler receives message 4, so results that arrive before
        // then go only to the superclass.
        if (facebook != null)
			
        	facebook.authorizeCallback(requestCode, resultCode, data);
    }
	
    /********************* Facebook *******************************/
    private Facebook facebook = null;
	/**************************************************************/
	@Override
	public void onResume() {
		super.onResume();
	    // Runs on every return to the front and moves focus to focusLayout.
	    focusLayout.requestFocus();
	}
	
    /**
     * Handles messages sent to it, such as those from the Features object built with it. Only code
     * 4 is handled: each time it creates a new Facebook client, which replaces the one
     * onActivityResult uses, and posts the message's bundle through FBShare.
     */
    private Handler handler = new Handler() {
    	@Override 
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 4:
					facebook = new Facebook(Params.this.getString(R.string.FacebookAppId));
					new FBShare(Params.this).postFacebook(msg.getData(), facebook, true);
				break;
			} 
		}
	};
	
    
	/**
	 * Static lifecycle hooks: pausing stops location updates whenever native features exist, while
	 * resumeParams restarts them only if location is enabled, so a disabled setting stays off
	 * after a resume.
	 */
	public static void pauseParams(){
		if (myapp.nativeFeatures != null)
			myapp.nativeFeatures.stopLocationUpdates();
	}
	
	public static void resumeParams() {
	    if (enableLocation && myapp.nativeFeatures != null) {
	    	myapp.nativeFeatures.startLocationUpdates();
	    }
	}
	
	
	/**
	 * Applies all three flags at once. Unlike the pause and resume hooks it does not check
	 * myapp.nativeFeatures for null, so that object must exist. Location push uses the centre and
	 * radius last given to the setters, which start at 0,0 and 5000.
	 */
	public static void reloadParams() {
		myapp.nativeFeatures.managePush(enablePush);
	    if (enableLocation)
	    	myapp.nativeFeatures.startLocationUpdates();
	    else
	    	myapp.nativeFeatures.stopLocationUpdates();
	    if (enableLocPush)
	    	myapp.nativeFeatures.registerGPSPush(centerLatitude, centerLongitude, radiusMeter);
	    else
	    	myapp.nativeFeatures.unregisterGPSPush();
	}
	
	public static String getMail(){
		return Params.mail;
	}
	
	private static String escapeJsString(String s) {
		// String.valueOf turns a null mail into the text null, so the script always receives a
		// literal.
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '@' || c == '.' || c == '_' || c == '-')
				sb.append(c);
			else
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
		}
		return sb.toString();
	}
	
	
	/**
	 * Changes only the static field; the page config receives it the next time OK is pressed.
	 */
	public static void setMail(String maddr) {
		Params.mail = maddr;  
	}

	
	public static void setLocPushURL(String url) {
		Params.locPushURL = url;
	}
	
	
	public static void setPushRegistrationId(String regid) {
		Params.pushRegistrationId =  regid;
	}
	
	
	public static void setPush(boolean enable){
		Params.enablePush = enable;
	}
	
	
	public static void setLocation(boolean enable){
		Params.enableLocation = enable;
	}
	
	
	public static void setLocPush(boolean enable) {
		Params.enableLocPush = enable;
	}
	
	
	public static void setGPSPushCoordinates(double latitude, double longitude) {
		centerLatitude = latitude;
		centerLongitude = longitude;
	}
	
	
	public static void setGPSPushRadius(int radius){
		Params.radiusMeter = radius;
	}
}
