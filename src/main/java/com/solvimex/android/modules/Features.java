/*
 * Connects an Activity to many app screens and system intents: galleries, a video list, an in-app
 * browser, mail, SMS, calendar, contacts, camera, maps, share popups, pickers and alert dialogs,
 * plus location lookups and an interstitial screen. Most methods put the caller's values into
 * Intent extras and start an activity, some for a result under the request codes declared below.
 * The sharing methods instead post Bundles to the Activity's Handler under message codes 4 to 7.
 * The web-facing methods post a "javascript:" URL under code 8 through
 * myapp.myApp.sendHandlerMessage. State shared across instances lives in static fields: the
 * LocationUtils instance, the camera temp file path rewritten by each constructor, and the pending
 * image-chooser callback name.
 */
package com.solvimex.android.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2dm;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.solvimex.android.modules.camera.AndroidCamera;
import com.solvimex.android.modules.coverflow.Ticket;
import com.solvimex.android.modules.dynamicmap.ParkingViewActivity;
import com.solvimex.android.modules.dynamicmap.dynamicMapView;
import com.solvimex.android.modules.interstitial.InterstitialImage;
import com.solvimex.android.modules.location.LocationTrackerSerivceCall;
import com.solvimex.android.modules.location.LocationUtils;
import com.solvimex.android.modules.location.UserLocationTimer;
import com.solvimex.android.modules.location.mapViewActivity;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.modules.params.UserInformations;
import com.solvimex.android.modules.photoviewer.AlbumItem;
import com.solvimex.android.modules.photoviewer.GalleryIDP;
import com.solvimex.android.modules.photoviewer.GalleryImage;
import com.solvimex.android.modules.photoviewer.GalleryImages;
import com.solvimex.android.modules.photoviewer.GalleryList;
import com.solvimex.android.modules.photoviewer.ImageItem;
import com.solvimex.android.modules.pim.Browser;
import com.solvimex.android.modules.pim.Calendar;
import com.solvimex.android.modules.pim.ContactAdder;
import com.solvimex.android.modules.pim.ImageShare;
import com.solvimex.android.modules.pim.InfoShare;
import com.solvimex.android.modules.pim.ShareInterface;
import com.solvimex.android.modules.spinner.Spinner;
import com.solvimex.android.modules.spinner.SpinnerList;
import com.solvimex.android.modules.videoviewer.VideoList;
import com.solvimex.android.modules.webzip.Webzip;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Features {

	/**
	 * Static, so one LocationUtils serves every Features instance. It stays null until
	 * startLocationUpdates or getUserLocationWithCallback creates it, and getUserLocation and
	 * updateLocationCallback dereference it without a null check.
	 */
	public static LocationUtils locationUtils;

	private Activity activity;
	
	/**
	 * Receives the Bundles built by addFacebook, addFacebookfromParams, addTwitter, addMail and
	 * addSMS. Only the two- and three-argument constructors set it, so those methods need an
	 * instance built with one of them.
	 */
	private Handler activityHandler;
	
	/**
	 * Only the three-argument constructor sets this. sendPushToken, unregisterPush and
	 * updateLocationCallback do nothing while it is null, even though they post their script
	 * through myapp.myApp rather than through this view.
	 */
	private WebView mainWebView;

	/**
	 * Request codes handed to startActivityForResult. All values in this block differ, which lets
	 * the hosting Activity tell the returning results apart; keep them distinct when adding one.
	 */
	public final static int CAMERA_REQUEST_CODE = 22;
	public final static int CAMERA_REQUEST_CODE_NEW_VERSION = 220;
	
	public final static int DYNMAP_REQUEST_CODE = 21;

	public final static int SPLASH_REQUEST_CODE = 20;

	public final static int SPINNER_REQUEST_CODE = 19;

	public final static int SHARE_IMAGE_REQUEST_CODE = 30;

	public final static int ARCHIVE_REQUEST_CODE = 23;

	public final static int NATIVE_CONTACT_REQUEST_CODE = 14;

	public final static int CONTACT_REQUEST_CODE = 3;

	/**
	 * Chooses the picker screen in spinner: LIST opens SpinnerList, and WHEEL (or anything else)
	 * opens Spinner.
	 */
	public enum SpinnerType {
		WHEEL,
		LIST
	}
	
	/**
	 * Every constructor rewrites the static camera temp path to a fixed file name inside the app's
	 * external files directory. photoNativeIntent depends on at least one instance having been
	 * constructed first.
	 */
	public Features(Activity _activity) {
		activity = _activity;
	    Features.IMAGE_CHOOSER_cameraTempImgName = _activity.getExternalFilesDir(null).getAbsolutePath();
	    Features.IMAGE_CHOOSER_cameraTempImgName += "/Pièce_jointe.jpg";
	}
	
	public Features(Activity _activity, Handler _activityHandler) {
		activity = _activity;
		activityHandler = _activityHandler;
	    Features.IMAGE_CHOOSER_cameraTempImgName = _activity.getExternalFilesDir(null).getAbsolutePath();
	    Features.IMAGE_CHOOSER_cameraTempImgName += "/Pièce_jointe.jpg";
	}
	
	public Features(Activity _activity, Handler _activityHandler, WebView _webview) {
		activity = _activity;
		activityHandler = _activityHandler;
		mainWebView = _webview;
	    Features.IMAGE_CHOOSER_cameraTempImgName = _activity.getExternalFilesDir(null).getAbsolutePath();
	    Features.IMAGE_CHOOSER_cameraTempImgName += "/Pièce_jointe.jpg";
	}
	public Context getContext() {
		return activity;
	}
	
	/**
	 * Uses the application's display metrics and truncates toward zero with the int cast; at a
	 * density factor of 1.5, 15 dips give 22.5 and the method returns 22.
	 */
	public static int dipToPx(int dips) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, myapp.myApp.getResources().getDisplayMetrics());
	}
	
	/**
	 * The cast requires a BitmapDrawable, otherwise it throws ClassCastException. Scaling ignores
	 * aspect ratio and uses no filtering (the false argument), and the new drawable takes ctx's
	 * resources for its density.
	 */
	public static Drawable resize(Context ctx, Drawable image, int size_x, int size_y) {
        Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, size_x, size_y, false);
       	Drawable d = new BitmapDrawable(ctx.getResources(), bitmapResized);
        return d;
	}

	/**
	 * GalleryIDP answers under ARCHIVE_REQUEST_CODE; the caller's callback name rides along as the
	 * Callback extra so it can be matched with that result.
	 */
	public void archivePhotoviewver(String appId, String albumName, String[] imgs, String cb) {
		Intent intent = new Intent(activity,GalleryIDP.class);
		intent.putExtra("AppId", appId);
		intent.putExtra("AlbumName", albumName);
		intent.putExtra("Images", imgs);
		intent.putExtra("Callback", cb);
		activity.startActivityForResult(intent, ARCHIVE_REQUEST_CODE);
		
	}
	
	public void photoviewer(String appId) {
		Intent intent;
		// A gallery theme of 2 goes straight to the image screen; any other value opens the album
		// list first.
		switch(Params.galleryTheme) {
		case 2:
			intent = new Intent(activity, GalleryImages.class);
			break;

		default:
			intent = new Intent(activity, GalleryList.class);
		}
			intent.putExtra("AppId", appId);
			activity.startActivity(intent);
	}
	
	public void photoviewerImages(String appId, AlbumItem album, ImageItem images[]) {
		Intent intent = new Intent(activity, GalleryImages.class);
		
		intent.putExtra("AlbumId",album.id);
		intent.putExtra("AlbumName",album.name);
		intent.putExtra("AppId", appId);
		
		activity.startActivity(intent);

	}
	
	public void photoviewer(String appId, AlbumItem album) {
		Intent intent = new Intent(activity, GalleryImages.class);
		intent.putExtra("AppId", appId);
		intent.putExtra("AlbumId", album.id);
		intent.putExtra("AlbumName", album.name);
		activity.startActivity(intent);
	}
	
	/**
	 * The album is optional here and only adds its id and name when present, while image must be
	 * non-null. The five-argument variant below dereferences both album and image.
	 */
	public void photoviewer(String appId, AlbumItem album, ImageItem image) {
		Intent intent = new Intent(activity, GalleryImage.class);
		intent.putExtra("AppId", appId);
		if (album != null) {
			intent.putExtra("AlbumId", album.id);
			intent.putExtra("AlbumName", album.name);
		}
		intent.putExtra("ImageId", image.id);
		intent.putExtra("ImageName", image.name);
		activity.startActivity(intent);
	}

	/**
	 * Also passes the JSON text of image names and the start position, so the image screen can
	 * page through the album from that index.
	 */
	public void photoviewer(String appId, AlbumItem album, ImageItem image, String images, int position) {
		Intent intent = new Intent(activity, GalleryImage.class);
		intent.putExtra("AppId", appId);
		intent.putExtra("AlbumId", album.id);
		intent.putExtra("AlbumName", album.name);
		intent.putExtra("ImageId", image.id);
		intent.putExtra("ImageName", image.name);
		intent.putExtra("JSONimagesNames", images);
		intent.putExtra("Position", position);
		activity.startActivity(intent);
	}
	
	/**
	 * The JSON text is passed unparsed as the JsonString extra.
	 */
	public void videoviewer(String jsonData) {
		Intent intent = new Intent(activity, VideoList.class);
		intent.putExtra("JsonString", jsonData);
		activity.startActivity(intent);
	}
	
	public void videoviewer(String jsonData, String headerColors[]) {
		Intent intent = new Intent(activity, VideoList.class);
		intent.putExtra("JsonString", jsonData);
		intent.putExtra("HeaderColors", headerColors);
		activity.startActivity(intent);
	}
	
	public void openBrowser(String url) {
		if (!url.startsWith("http://") && ! url.startsWith("https://"))
			url = "http://" + url;
		Intent intent = new Intent(activity, Browser.class);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}

	public void openUserInformations() {
		Intent intent = new Intent(activity, UserInformations.class);
		intent.putExtra("URL", "");
		activity.startActivity(intent);
	}

	public void createMailFromURL(String uri) {
		String to = null, subject = null, body = null, attachement = null;
		String mime = null;
		try {
			// With an empty address part, to stays null and the recipient array below holds a
			// single null entry.
			String[] mailtoData = uri.substring("mailto:".length()).split("\\?");
			if (mailtoData[0].length() > 0)
				to = URLDecoder.decode(mailtoData[0], "utf-8");
			if (mailtoData.length > 1) {
				String[] mailtoProp = mailtoData[1].split("&");
				for (String propMailtoData:mailtoProp) {
					String[] mailtoP = propMailtoData.split("=");
					if (mailtoP.length > 1) {
						if (mailtoP[0].equals("subject")) 
							subject = URLDecoder.decode(mailtoP[1],"utf-8");
						else if (mailtoP[0].equals("body")) 
							body = URLDecoder.decode(mailtoP[1],"utf-8");
						else if (mailtoP[0].equals("attachement"))
							attachement =  URLDecoder.decode(mailtoP[1],"utf-8");
					}
				}
			}
			// The MIME type is only looked up when an attachment was given, so a plain mailto:
			// passes null for both attachment arguments.
			if (attachement != null)
				mime = Features.getMimeType(attachement);
			createMailWithAttachment(subject, body, new String[] {to}, attachement, mime );
		} catch (Exception e) {};
	}
	
	
	/**
	 * Looks up the type from the extension of the URL, so "photo.jpg" gives "image/jpeg". The
	 * result is null when there is no extension or no registered type for it.
	 */
	public static String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
	    }
	    return type;
	}
	
	/**
	 * A null number opens a generic SMS compose view with the body prefilled; otherwise an smsto:
	 * URI addresses that number directly.
	 */
	public void createSMS(String message, String number) {
		
		if (number == null) {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", message);
			sendIntent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(sendIntent);
		} else {
			Uri uri = Uri.parse("smsto:" + number);   
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
			it.putExtra("sms_body", message);   
			activity.startActivity(it); 
		}
	}
		
	public void createMail(String subject, String message, String receipient) {
		String[] to_list = null;
		if (receipient != null)
			to_list = new String[] {receipient};
		createMailWithAttachment(subject,message,to_list,null,null);
	}
	
	/**
	 * Builds an ACTION_SEND intent and always shows a chooser titled "Email:". If no app can
	 * handle it, a toast is shown instead of propagating ActivityNotFoundException.
	 */
	public void createMailWithAttachment(String subject, String message, String[] receipient, String attachmentPath, String attachmentMimeType) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String attachMimeType = null; 
		String LOG_TAG = "PIMMail";
		// Without an attachment the type is message/rfc822 and no stream is attached.
		if (attachmentPath == null) {
			emailIntent.setType("message/rfc822");
		} else {
			// This lookup is handed the whole path rather than just the extension. Whenever it
			// yields null, the caller's attachmentMimeType is used instead.
			attachMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachmentPath);
			
			if (attachMimeType == null) attachMimeType = attachmentMimeType;
			emailIntent.setType(attachMimeType);
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
		}
		if (receipient!=null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receipient);
		if (subject != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The message is treated as HTML: Html.fromHtml turns tags into styled text before it
		// becomes EXTRA_TEXT.
		if (message != null)
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		Log.d(LOG_TAG, "Attachment MimeType: " + attachMimeType);
		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		} catch (android.content.ActivityNotFoundException ex) {
			// Couldn't find a mail client...
			Toast toast = Toast
					.makeText(activity, "Mail client not found.",
							Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}

	/**
	 * Fills the calendar's event editor. beginTime is always set, and locationURL is not put into
	 * the intent.
	 */
	public void addEvent(String title, String location, long dtstart, long dtend, String locationURL) {

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", title);
		if (location != null)
			intent.putExtra("eventLocation", location);
		intent.putExtra("beginTime", dtstart);
		// An end after the start sets endTime; an end equal to the start marks the event all-day;
		// an end before the start sets neither, leaving the editor's defaults.
		if (dtend > dtstart)
			intent.putExtra("endTime", dtend);
		else if (dtend == dtstart)
			intent.putExtra("allDay", true);
		activity.startActivity(intent);
	}

	public void addContact(String name, String phone, String email) {
		Intent intent = new Intent(activity, ContactAdder.class);
		intent.putExtra("Name", name);
		intent.putExtra("Number", phone);
		intent.putExtra("Email", email);
		activity.startActivityForResult(intent,CONTACT_REQUEST_CODE);
	}

	/**
	 * Opens the system contact insert screen and adds only the non-null fields. The result arrives
	 * under NATIVE_CONTACT_REQUEST_CODE, while addContact uses ContactAdder and
	 * CONTACT_REQUEST_CODE.
	 */
	public void addContactNative(String name, String phone, String email) {
		Intent contactIntent = new Intent(Intent.ACTION_INSERT);

		contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		if (name != null)
			contactIntent.putExtra(Intents.Insert.NAME, name);
		if (phone != null)
			contactIntent.putExtra(Intents.Insert.PHONE, phone);
		if (email != null)
			contactIntent.putExtra(Intents.Insert.EMAIL, email);

		activity.startActivityForResult(contactIntent, NATIVE_CONTACT_REQUEST_CODE);
	}
	
	public void getCalendarList() {
		Calendar cal = new Calendar(activity);
		cal.logCalendarList();
	}

	/**
	 * Registering sends the sender id from the pushSenderId string resource; unregistering needs
	 * only the activity.
	 */
	public void managePush(boolean register) {
		if (register) {
			C2dm start = new C2dm();
			start.registerClient(activity, activity.getResources().getString(R.string.pushSenderId));
		} else {
			C2dm stop = new C2dm();
			stop.unRegisterClient(activity);
		}
	}
	
	/**
	 * Bounds are inclusive, so a latitude of exactly 90 passes while 90.5 gets the toast and
	 * nothing starts. distance is passed through unchecked.
	 */
	public void registerGPSPush(double lat, double lng,int distance) {
		
		// Both coordinates are checked together, so a single out-of-range value blocks the whole
		// registration.
		if ((lat < -90) || (lat >90) || (lng < -180) || (lng > 180)) {
			Toast.makeText(activity, "Please enter Correct latitude and Longitude", Toast.LENGTH_SHORT).show();
		}
		else
		{
			LocationTrackerSerivceCall.setContext(activity);
			LocationTrackerSerivceCall.StartMyService(lat, lng, distance);
		}
		
		
	}
	
	
	/**
	 * A new LocationTrackerSerivceCall is built from this activity to stop the service;
	 * registerGPSPush keeps no instance to reuse.
	 */
	public void unregisterGPSPush() {
		LocationTrackerSerivceCall locationTrackerSerivceCall = new LocationTrackerSerivceCall(activity) ;
		locationTrackerSerivceCall.StopMyservice();
		}

	/**
	 * Posts message code 4 with the bundle from facebookBundle to activityHandler. The Activity's
	 * handler decides how to share it.
	 */
	public void addFacebook(String subject, String message, String[] imageURL, String appURL) {
		Message m = Message.obtain();
		m.what = 4;
		m.setData(facebookBundle(subject,message, imageURL, appURL));
		activityHandler.sendMessage(m);

	}
	
	/**
	 * Same as addFacebook, except that the "name" entry is replaced by the app name, overriding
	 * the subject.
	 */
	public void addFacebookfromParams(String subject, String message, String[] imageURL, String appURL) {
		Message m = Message.obtain();
		m.what = 4;
		Bundle p = facebookBundle(subject,message, imageURL, appURL);
		p.putString("name", activity.getString(R.string.app_name));
		m.setData(p);
		activityHandler.sendMessage(m);

	}

	
	/**
	 * Builds the share parameters: name is the subject, or "" when it is null, and caption is the
	 * signature text plus the app name. description is the message with its HTML markup stripped.
	 */
	public Bundle facebookBundle(String subject, String message, String[] imageURL, String appURL) {
		String name = "";
		if (subject != null)
			name = subject;
		
		String caption = activity.getString(R.string.shareMailSignature) + " " + activity.getString(R.string.app_name);
		String linkURL = appURL;
		if (linkURL == null) {
			String p = activity.getPackageName();
			// The default link appends the last dot-separated segment of the package name to
			// application_url; for a package "a.b.shop" the link ends in "/shop".
			linkURL = activity.getString(R.string.application_url) + "/" + p.substring(p.lastIndexOf('.') + 1, p.length());
		}
		// Html.fromHtml(...).toString() keeps only the text, so "<b>Hi</b>" becomes "Hi".
		String description = Html.fromHtml(message).toString();

			
		Bundle params = new Bundle();
		params.putString("link", linkURL);
		params.putString("name",name);
		params.putString("caption", caption);
		params.putString("description", description);
		return params;

	}
	
	public void addMediaToFacebook(String name, String[] media, String getAppURL) {
	}

	/**
	 * Posts message code 5 with the message as plain text and the same default link rule as
	 * facebookBundle when appURL is null.
	 */
	public void addTwitter(String message,  String[] imageURL, String appURL) {
		String twit = Html.fromHtml(message).toString();
		String linkURL = appURL;
		if (linkURL == null) {
			String p = activity.getPackageName();
			linkURL = activity.getString(R.string.application_url) + "/" + p.substring(p.lastIndexOf('.') + 1, p.length());
		}
		Bundle params = new Bundle();
		params.putString("message", twit);
		params.putString("url",linkURL);
		Message m = Message.obtain();
		m.what = 5;
		m.setData(params);
		activityHandler.sendMessage(m);

	}
	
	/**
	 * Returns an HTML signature that links to the app page, followed by the about text or the
	 * publisher link.
	 */
	public String getMailSignature() {
		String p = activity.getPackageName();
		String linkURL = activity.getString(R.string.application_url) + "/" + p.substring(p.lastIndexOf('.') + 1, p.length());
		String sig = "<br><br><font size='-1'>" + activity.getString(R.string.shareMailSignature)
		+ " <a href='" + linkURL + "'>" + activity.getString(R.string.app_name) + "</a> - <a href='"+ linkURL +"'>" + linkURL.substring("http://".length()) + "</a></font><br>";
		
		// Params.aboutSignature is keyed by language and supports firstKey, so it is a sorted map.
		// The current language's entry wins, the first key's entry is the fallback, and an empty
		// map falls back to the publisher link.
		if (Params.aboutSignature.size() > 0) {
			String localeAboutSig = Params.aboutSignature.get(Locale.getDefault().getLanguage());
			if ( localeAboutSig == null)
				localeAboutSig = Params.aboutSignature.get(Params.aboutSignature.firstKey());
			sig += localeAboutSig;
		}
		else
			sig += "<a href='http://" + activity.getString(R.string.publisher_url) + "'>" + activity.getString(R.string.publisher) + "</a> - <a href='http://" + 
		activity.getString(R.string.publisher_url) + "'>" + activity.getString(R.string.publisher_url) + "</a>";
		return sig;
	}

	
	/**
	 * Posts message code 6. A null mail becomes "" before the signature is appended, so "message"
	 * is always present; "to" and "subject" are set only when given.
	 */
	public void addMail(String subject, String mail, String recipient) {
		Message m = Message.obtain();
		m.what = 6;
		Bundle params = new Bundle();
	
		if (mail == null) mail = "";
		// The HTML signature is appended to the body here, so the handler receives it as part of
		// the message.
		mail += getMailSignature();
		if (recipient != null)
			params.putString("to", recipient);
		if (subject != null)
			params.putString("subject",subject);
		if (mail != null) 
			params.putString("message", mail);
		m.setData(params);
		activityHandler.sendMessage(m);
	}
	
	/**
	 * Posts message code 7. A subject "Sale" with message "<b>50%</b> off" gives the body "Sale :
	 * 50% off".
	 */
	public void addSMS(String subject, String message) {

		String sms = 	  (subject != null? subject + " : " : "") 
						+ (message != null ? Html.fromHtml(message).toString() : "");
		Message m = Message.obtain();
		m.what = 7;
		Bundle params = new Bundle();
		// The body is tied to message alone: a subject with a null message sends an empty bundle.
		if (message != null)
			params.putString("body", sms);
		m.setData(params);
		activityHandler.sendMessage(m);

	}
	
	
	/**
	 * Opens the chosen picker for a result under SPINNER_REQUEST_CODE. The list, selection,
	 * callback and ids are passed as given.
	 */
	public void spinner(SpinnerType type, String list, String selected, String callback, String groupid, String id) {
		Intent intent;
		
		switch (type) {
		case LIST:
			intent = new Intent(activity, SpinnerList.class);
			break;
		default:
			intent = new Intent(activity, Spinner.class);

		}
		intent.putExtra("Items",list);
		intent.putExtra("Selected",selected);
		intent.putExtra("Callback",callback);
		intent.putExtra("GroupId",groupid);
		intent.putExtra("Id", id);
		activity.startActivityForResult(intent,SPINNER_REQUEST_CODE);
	}
	
	public void openSharePopUp(String[] info, String[] sites) {
		openSharePopUp(info, sites, null);
	}

	/**
	 * InfoShare reads its listener from a static field, so the listener is stored before the popup
	 * launches.
	 */
	public void openSharePopUp(String[] info, String[] sites, ShareInterface listener) {


		// Passing null clears any earlier listener. Because the field is static, only the most
		// recent popup's listener is ever held.
		InfoShare.shareInterface = listener;
		Intent intent = new Intent(activity, InfoShare.class);
		intent.putExtra("Information", info);
		intent.putExtra("Buttons", sites);
		activity.startActivity(intent);

	}
	
	public void openShareImagePopUp(String[] info, String imageData) {
		Intent intent = new Intent(activity, ImageShare.class);
		intent.putExtra("Information", info);
		activity.startActivityForResult(intent, SHARE_IMAGE_REQUEST_CODE);

	}

	/**
	 * Shows a cancelable message with a single OK button. Any exception from create or show is
	 * printed and dropped.
	 */
	public void simpleDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
               .setCancelable(true);
           
        builder.setPositiveButton(activity.getResources().getString(R.string.dlgOK), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	              dialog.dismiss();
	         }
         });
        try {
        	AlertDialog alert = builder.create();
        
        	alert.show();
        } catch(Exception e)
        {
        	e.printStackTrace();
        }
		
	}
	
	
	public void customDialog(String msg, String[] btnsLabel, String img, String title, DialogInterface.OnClickListener listener)
	{
		customDialog(msg, btnsLabel, img, title, listener, null) ;
	}


	/**
	 * A null msg shows nothing. img names a drawable resource that is looked up by name at run
	 * time.
	 */
	public void customDialog(String msg, String[] btnsLabel, String img, String title, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dlgListener)
	{
		
		if (msg != null) {
			
			// With no buttons, image or title, the plain dialog is used instead, and dlgListener
			// is then ignored.
			if (btnsLabel == null && img == null && title == null) {
				simpleDialog(msg);
				return;
			}
			LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,(ViewGroup) activity.findViewById(R.id.dlgContainer));  
	
			TextView text = (TextView) layout.findViewById(R.id.dlgText);
			ImageView image = (ImageView) layout.findViewById(R.id.dlgImage);
	
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(layout);
			builder.setCancelable(true);
			if (title != null)
				builder.setTitle(title);
			text.setText(msg);
			
			// A null image name hides the icon view entirely. A name that matches no drawable
			// gives resource id 0.
			if (img == null)
				image.setVisibility(View.GONE);
			else {
				int resID = activity.getResources().getIdentifier(img, "drawable", activity.getPackageName());
				image.setImageResource(resID);				
			}
		
			// A null label array shows no buttons, so the dialog can only be closed by cancelling
			// it.
			if (btnsLabel != null)
				switch(btnsLabel.length)
				{
				// The cases fall through on purpose: 3 labels set neutral, negative and positive;
				// 2 set negative and positive; 1 sets only positive. Any other length, including 0
				// or more than 3, adds no buttons.
				case 3:
					builder.setNeutralButton(btnsLabel[2], listener);
				case 2:
					builder.setNegativeButton(btnsLabel[1], listener);
				case 1:
					builder.setPositiveButton(btnsLabel[0], listener);
					break;
				}
			
			AlertDialog alertDialog = builder.create();
			
			if (dlgListener != null)
				alertDialog.setOnDismissListener(dlgListener);
			
			alertDialog.show();
		}
		
	}
	
	
	
	/**
	 * Shows a single OK button with the info icon. A null title simply leaves the dialog untitled.
	 */
	public void simpleInfoDialog(String msg, String title)
	{
		String[] button = { "OK" };
		customDialog(msg, button, "dlg_info_icon", title, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
			    dialog.dismiss();
			   }
			  });
		
	}

	/**
	 * A null title is replaced by the dlgInfoTitle resource. Because the icon and title are then
	 * always set, a null btnsLabel still yields a custom dialog, just without buttons; the warning
	 * and error variants below follow the same rule.
	 */
	public void infoDialog(String msg, String title, String[] btnsLabel, DialogInterface.OnClickListener listener)
	{
		customDialog(msg, btnsLabel, "dlg_info_icon", title == null ? activity.getResources().getString(R.string.dlgInfoTitle) : title, listener);
		
	}

	public void warningDialog(String msg, String title, String[] btnsLabel, DialogInterface.OnClickListener listener)
	{
		customDialog(msg, btnsLabel,"dlg_warn_icon", title == null ? activity.getResources().getString(R.string.dlgWarningTitle) : title, listener);
		
	}


	public void warningDialog(String msg, String title, String[] btnsLabel, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dlgListener)
	{
		customDialog(msg, btnsLabel,"dlg_warn_icon", title == null ? activity.getResources().getString(R.string.dlgWarningTitle) : title, listener, dlgListener);
		
	}

	public void errorDialog(String msg, String title, String[] btnsLabel, DialogInterface.OnClickListener listener)
	{
		customDialog(msg, btnsLabel,"dlg_error_icon", title == null ? activity.getResources().getString(R.string.dlgErrorTitle) : title, listener);
		
	}

	
	/**
	 * Stores the token in Params first, then sets myapp.PIN in the page and calls updatePIN. The
	 * script is sent as a "javascript:" URL under message code 8.
	 */
	public void sendPushToken(String token) {
		if (mainWebView != null) {
			// A null or empty token is ignored entirely, so nothing is stored and no script runs.
			if (token != null && token.length() > 0) {
				Params.setPushRegistrationId(token);
				String call = "myapp.PIN='" + token + "';";
				call += "__mainThis.myapp.updatePIN();";
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.what = 8;
				data.putString("url", "javascript:" + call);
				msg.setData(data);
				myapp.myApp.sendHandlerMessage(msg);
			}
		}
	}
	
	/**
	 * Only runs the page's unregisterPIN script; it does not stop the push registration itself.
	 */
	public void unregisterPush() {
		if (mainWebView != null) {
			String call = "myapp.unregisterPIN();";
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 8;
			data.putString("url", "javascript:" + call);
			msg.setData(data);
			myapp.myApp.sendHandlerMessage(msg);
		}
	}
	
	
	public boolean isGPSEnable() {
		return LocationUtils.isGPSEnable(activity);
	}
	
	public boolean isNetworkLocationEnable() {
		return LocationUtils.isNetworkLocationEnable(activity);
	}
	
	/**
	 * Creates the shared instance on first use; later calls reuse it and start its updates again.
	 */
	public void startLocationUpdates() {
		if (locationUtils == null)
			locationUtils = new LocationUtils(activity);
		locationUtils.startLocationUpdates();
	}
	
	/**
	 * Returns -1 when updates were never started on the shared instance.
	 */
	public long getTimeSinceLocationUpdatesStart() {
		return (locationUtils == null ? -1 : locationUtils.getTimeSinceUpdateStart());
	}
	
	public void stopLocationUpdates() {
		if (locationUtils != null)
			locationUtils.stopLocationUpdates();
	}
	
	/**
	 * Precondition: updates must have been started, otherwise locationUtils is null and this
	 * throws NullPointerException.
	 */
	public Location getUserLocation() {
			return locationUtils.getLocation();
	}
	
	public void updateLocationCallback(String callback, boolean geoloc, boolean isNew) {
		updateLocationCallback(callback, geoloc, isNew, null) ;
	}

	// Escapes a value placed inside a single-quoted JavaScript string
	public static String escapeJS(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Needs locationUtils to exist as well as mainWebView. Status, longitude and latitude are
	 * written into the page's localization object, followed by an optional call to the named
	 * callback.
	 */
	public void updateLocationCallback(String callback, boolean geoloc, boolean isNew, AsyncTask<Location, Void, Void> callbackTask) {
		if (mainWebView != null) {
			Location l = locationUtils.getLocation();
			String call;

			if (l == null) call = "myapp.localization.status=MY_GPS_NO_POSITION;";
			else {
				call = "myapp.localization.status=MY_GPS_POSITION;";
				call += "myapp.localization.longitude=" + l.getLongitude() + ";";
				call += "myapp.localization.latitude=" + l.getLatitude() + ";";
			}



			// For example, with callback "cb", geoloc on, a location at 48.85, 2.35 and a resolved
			// address, the script ends "cb('12 Main St','','75001','Paris');". Without geoloc,
			// location or address, the call becomes "cb();".
			if (callback != null ) {
				call +=  callback + "(";
				if (geoloc && l != null) {
					Address a = getAddressFromCoordinates(l.getLatitude(),l.getLongitude());
					if (a != null) {
						String tho  = (a.getFeatureName() == null ? "" : a.getFeatureName()) +
								(a.getThoroughfare() == null ? "" : " " + a.getThoroughfare());

						String zip = a.getPostalCode();
						String cty = a.getLocality();
						// The second argument is always an empty string. Each value passes through
						// escapeJS because it sits inside single quotes.
						call += "'" + escapeJS(tho) + "','',";
						call += "'" + escapeJS(zip != null? zip:"")+"',";
						call += "'" + escapeJS(cty != null? cty:"")+"'";
					
					}
				}
				call += ");";
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 8;
			data.putString("url", "javascript:" + call);
			msg.setData(data);
			myapp.myApp.sendHandlerMessage(msg);
			// The task receives the same location that was reported to the page, possibly null,
			// after the script has been posted.
			if (callbackTask != null)
				callbackTask.execute(l);
		}
	}
	
	public void getUserLocationWithCallback(String callback) {
		getUserLocationWithCallback(callback, false);
	}
	
	public void getUserLocationWithCallback(String callback, boolean forceCallbackExec) {
		getUserLocationWithCallback(callback, forceCallbackExec, null);
	}
	
	
	/**
	 * Creates location updates on demand. When no provider is enabled, it either warns the user
	 * or, if forced, calls the callback with no arguments. Otherwise a timer polls for the
	 * position.
	 */
	public void getUserLocationWithCallback(String callback, boolean forceCallbackExec, AsyncTask<Location, Void, Void> callbackTask) {
		if (locationUtils == null) startLocationUpdates();
		if (!locationUtils.providerEnable()) {
			
			// Without a forced callback, ask the user to enable location instead
			if (!forceCallbackExec) {
				String[] buttons = new String[]{ "OK", activity.getString(R.string.cancel) };
				String warnmsg = "";
				if (LocationUtils.useGPSOnly)
					warnmsg = activity.getString(R.string.gpsOnlyWarning);
				else 
					warnmsg = activity.getString(R.string.gpsWarning);
				this.warningDialog(warnmsg, activity.getString(R.string.dlgWarningTitle), buttons, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch(id) {
						case AlertDialog.BUTTON_POSITIVE:
							activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							break;
						}
						dialog.dismiss();
					}

				});
				// Without a forced callback, the task still runs, with a null location, so callers
				// are not left waiting. The dialog's positive button opens the location settings
				// screen.
				if (callbackTask != null)
					callbackTask.execute((Location[])null);
			}
		} else {
			// The timer task runs at once and then every 8000 ms. This method keeps no reference
			// to the Timer, so any cancellation has to come from the scheduled task.
			UserLocationTimer uloctimer = new UserLocationTimer(this, callback, callbackTask);
				uloctimer.showProgressDialog();
				
				Timer timer = new Timer("UserlocationTimer");
				timer.schedule(uloctimer, 0,8000);
			// Clearing the flag on the timer path keeps the forced call below from also firing. On
			// every path callbackTask is executed at most once, which matters because an AsyncTask
			// can only be executed once.
			forceCallbackExec = false;
		}
		
		// Reached only when no provider is enabled and the caller forced execution; the callback
		// is then called as "cb()" and the task gets a null location.
		if (forceCallbackExec) {
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 8;
			data.putString("url", "javascript:" + callback + "()");
			msg.setData(data);
			myapp.myApp.sendHandlerMessage(msg);
			if (callbackTask != null)
				callbackTask.execute((Location[])null);
		}
	}
	
	/**
	 * Asks the Geocoder for at most one result in the default locale. It returns that result, or
	 * null on IOException or an empty list.
	 */
	public Address getAddressFromCoordinates(double lat, double lng) {
		
		try {
			Geocoder gcd = new Geocoder(activity, Locale.getDefault());
			List<Address> addresses;
			addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			Log.e("Features","getAddressFromCoordinates - IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the map screen at the given position, with an info snippet only when a title is given.
	 */
	public void openMapview(double lat, double lng, mapViewActivity.TypeInfo typeinfo, boolean fullscreen, String infoTitle) {
		Intent intent = new Intent(activity, mapViewActivity.class);
		intent.putExtra("latitude",lat);
		intent.putExtra("longitude",lng);
		// Only the ordinal of typeinfo is sent, so the declaration order of
		// mapViewActivity.TypeInfo is part of this contract.
		intent.putExtra("typeinfo", typeinfo.ordinal());
		intent.putExtra("fullscreen", fullscreen);
		if (infoTitle != null)
			intent.putExtra("infosnippet", infoTitle);
		activity.startActivity(intent);
	}

	public void openParams() {
		Intent intent = new Intent(activity, Params.class);
		activity.startActivity(intent);
	}

	public void openDynMap(String mapid) {
		Intent intent = new Intent(activity, dynamicMapView.class);
		intent.putExtra("mapid", mapid);
		activity.startActivityForResult(intent, DYNMAP_REQUEST_CODE );
	}
	
	public void opendParkingMap(String carPosition, String userPosition) {
		Intent intent = new Intent(activity, ParkingViewActivity.class);
		intent.putExtra("carposition", carPosition);
		intent.putExtra("userposition", userPosition);
		activity.startActivity(intent);
	}

	
	/**
	 * Sets both the JVM default locale and the base context's resource configuration, so resources
	 * resolved afterwards use the new language.
	 */
	public void changeLocale(String theLang) {
		Locale myLocale = new Locale(theLang);
		  Locale.setDefault(myLocale);
		  Configuration config = activity.getBaseContext().getResources().getConfiguration();
		  config.locale = myLocale;
		  activity.getBaseContext().getResources().updateConfiguration(config,
		    activity.getBaseContext().getResources().getDisplayMetrics());
	}
	
	public void openDocument(String url) {
		String doc = "http://docs.google.com/gview?embedded=true&url="+url;
		
		openBrowser(doc);
	}
	
	/**
	 * Opens AndroidCamera for a result under CAMERA_REQUEST_CODE, passing the album, callback and
	 * folder choices as extras.
	 */
	public void photo(boolean photoAlbum, String albumName, String photoCallback, boolean privateFolder) {
		Intent intent = new Intent(activity, AndroidCamera.class);
		intent.putExtra("PhotoAlbum", photoAlbum);
		intent.putExtra("AlbumName", albumName);
		intent.putExtra("PhotoCallback", photoCallback);
		intent.putExtra("PrivateFolder", privateFolder);
		activity.startActivityForResult(intent,CAMERA_REQUEST_CODE );
	}
	
	/**
	 * Holds the callback name of the latest photoNativeIntent call, and stays "void" until the
	 * first call.
	 */
	public static String IMAGE_CHOOSER_callback = "void";
	/**
	 * Set by every constructor to the fixed temp file that the system camera writes into.
	 */
	public static String IMAGE_CHOOSER_cameraTempImgName;
	
	/**
	 * The camera writes the full image to the temp file given as EXTRA_OUTPUT, and the result
	 * returns under CAMERA_REQUEST_CODE_NEW_VERSION. The callback is kept statically until then,
	 * so a second call before the first result replaces it.
	 */
	public void photoNativeIntent(String callback) {
		Features.IMAGE_CHOOSER_callback = callback;
		Intent contactIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(new File(Features.IMAGE_CHOOSER_cameraTempImgName));
		contactIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(Intent.createChooser(contactIntent, null), CAMERA_REQUEST_CODE_NEW_VERSION );
	}
    
    /**
     * Opens a read-only descriptor through the content resolver, decodes it and closes it. The
     * result is null if the file is missing, an I/O error occurs, or decoding fails.
     */
    public static Bitmap getBitmapFromUri(Activity activity, Uri uri) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (FileNotFoundException e) {
			Log.e("Features","getBitmapFromUri - FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
			Log.e("Features","getBitmapFromUri - IOException");
            e.printStackTrace();
        }
        return null;
    }
	
    /**
     * Writes the image as JPEG to filePath + fileName + ".jpg". filePath is joined without a
     * separator, so it needs a trailing one; an empty filePath writes a relative name and creates
     * no directories. A quality outside 0 to 100 makes compress throw IllegalArgumentException,
     * which is logged.
     */
    public static void saveBitmapToStorage(Activity activity, Bitmap image, String filePath, String fileName, int maxSize, int quality) {
    	try {
    		int width = image.getWidth();
    		int height = image.getHeight();
    		// Scales only when maxSize is positive and one side exceeds it, keeping the aspect
    		// ratio. For example, 2000x1000 with maxSize 800 gives ratio 2.5 and 800x400, while
    		// 1000x3000 with maxSize 1500 gives ratio 2 and 500x1500.
    		if ((maxSize > 0) && ((maxSize < width) || (maxSize < height))) {
    			if (width > height) {
    				float ratio =	(float)width/(float)maxSize;
    				width = maxSize;
    				height = (int)((float)height/ratio);
    			} else {
    				float ratio =	(float)height/(float)maxSize;
    				height = maxSize;
    				width = (int)((float)width/ratio);
    			}
    			image = Bitmap.createScaledBitmap(image, width, height, false);
    		}
    		// mkdirs builds any missing parent folders. The output stream is closed in finally
    		// even when compress throws.
    		if (filePath.length()>0) {
    			File some = new File(filePath);
                some.mkdirs();
    		}
            FileOutputStream out = new FileOutputStream(filePath + fileName + ".jpg");
            try {
            	image.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
            	out.close();
            }
        } catch (IllegalArgumentException e) {
			Log.e("Features","saveBitmapToStorage - IllegalArgumentException. Quality:"+quality+" - Out:" + filePath + fileName + ".jpg");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
			Log.e("Features","saveBitmapToStorage - FileNotFoundException. Out:" + filePath + fileName + ".jpg");
            e.printStackTrace();
        } catch (IOException e) {
			Log.e("Features","saveBitmapToStorage - IOException. Out:" + filePath + fileName + ".jpg");
            e.printStackTrace();
        }
    }

    /**
     * Each extra is added only when its value is non-null.
     */
    public void coverflow(String coverURL, String menuURL, String AGRId) {
		Intent intent = new Intent(activity, Ticket.class);
		if (menuURL != null)
			intent.putExtra("mapping", menuURL);
		if (coverURL != null)
			intent.putExtra("source", coverURL);
		if (AGRId != null)
			intent.putExtra("agr", AGRId);
		activity.startActivity(intent);
    }


    /**
     * Opens Webzip with the game title string and a fixed title colour, adding the URL and
     * reference only when given.
     */
    public void game(String url, String gameRefId) {
		Intent intent = new Intent(activity, Webzip.class);
		if (url != null)
			intent.putExtra("url", url);
		if (gameRefId != null)
			intent.putExtra("additional",gameRefId);
		intent.putExtra("title", activity.getString(R.string.game));
		intent.putExtra("titlecolor", 0xFF758AC1);
		activity.startActivity(intent);
    }


    /**
     * Returns true only when it starts an interstitial screen. The remote definition is preferred;
     * a bundled image is the fallback.
     */
    public boolean displayInterstitial() {
    	AssetManager am = activity.getAssets();
	    	String interstitialURL = null;
    	Intent intent = null;
    	String linkURL = null;
    	String linkName = null;
    	
    	// Shows the interstitial at most once every 1000*60*60*12 = 43,200,000 ms. After a display
    	// at 08:00, calls return false until 20:00 that day.
    	if (myapp.lastDisplayInterstitial != null) {
    		Date checkDate = new Date(myapp.lastDisplayInterstitial.getTime() + 1000*60*60*12);
    		if (checkDate.after(new Date()))
    			return false;
    	}
		
    	
    	try {
	        // The asset plist must contain an Interstitial dictionary with a URL entry. If either
	        // is missing, the resulting exception reaches the outer catch and the method returns
	        // false.
	        InputStream is = am.open("apps/scripts/menu_def.plist");
	        PListXMLParser parser = new PListXMLParser();
	        PListXMLHandler handler = new PListXMLHandler();
	        parser.setHandler(handler);
	        parser.parse(is);
	        is.close();
	        PList pl = handler.getPlist();
	        // d is reused by the fallback below for its Link URL and Name entries.
	        Dict d = (Dict) ((Dict) pl.getRootElement()).getConfigurationObject("Interstitial");
			interstitialURL = d.getConfiguration("URL").getValue();
			if (interstitialURL != null) {
				// POSTs to the configured URL and reads JSON: "u" replaces the image URL, "l" and
				// "ln" give the link and its name, and "t" gives the type.
				HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
				
		        HttpPost httppost = new HttpPost(interstitialURL);
		         ResponseHandler<String> responseHandler = new BasicResponseHandler();
		            try {
		            	String data = httpclient.execute(httppost, responseHandler);
		            	JSONObject jdata = new JSONObject(data);
		            	@SuppressWarnings("unused")
						String version = jdata.getString("v");
		            	String type = jdata.getString("t");
		            	interstitialURL = jdata.getString("u");
		            	linkURL = jdata.getString("l"); //"Link URL";
		            	linkName = jdata.getString("ln")	; //"Name";
		            	if (jdata.has("s")) {
		            		JSONArray sizes = jdata.getJSONArray("s");
		            		int[] size = new int[sizes.length()];
		            		for (int i = 0; i < sizes.length(); i++)
		            			size[i] = sizes.getInt(i);
		            	}
		            	// Only the type "image", compared case-insensitively, creates an intent. A
		            	// JSONException is swallowed and leaves intent null so the bundled
		            	// fallback can run, while network errors go to the outer catch and return
		            	// false.
		            	if (type.equalsIgnoreCase("image"))
		            		intent = new Intent(activity, InterstitialImage.class);
		            } catch (JSONException ex) {
		            	
		            }
			}
			
	    	// The fallback needs an interstitiel.png or interstitiel.jpg in the apps assets
	    	// folder, and takes its link and name from the plist.
	    	if (intent == null)
	    		if ((Arrays.asList(activity.getAssets().list("apps")).contains("interstitiel.png")) ||
	    		        (Arrays.asList(activity.getAssets().list("apps")).contains("interstitiel.jpg"))														)
			{
			linkURL = d.getConfiguration("Link URL").getValue();

			linkName = d.getConfiguration("Name").getValue();
	
			// When both images exist, the PNG wins.
			if (Arrays.asList(activity.getAssets().list("apps")).contains("interstitiel.png"))
				interstitialURL = "apps/interstitiel.png";
			else
				interstitialURL = "apps/interstitiel.jpg";
			intent = new Intent(activity, InterstitialImage.class);
		}
		if (intent != null) {
    		intent.putExtra("URL", interstitialURL);
    		if (linkURL != null) intent.putExtra("Link URL", linkURL);
    		if (linkName != null) intent.putExtra("Name", linkName);
        	
    		activity.startActivity(intent);
        		// The timestamp is recorded only after a screen starts, so failed attempts do not
        		// begin the twelve-hour wait.
        		myapp.lastDisplayInterstitial = new Date();
        	return true;
    	}
    	return false;
    	} catch (Exception e) {
    		 e.printStackTrace();
    		return false;
    		
    	}
    	
    }



}
