/*
 * Shows one album's images in a full-screen swipe pager, starting at the position given in the
 * launching intent, and lets the user share, email or save the current image. onCreate reads the
 * app id, album, image and a JSON array of image names from the intent extras and builds the pager
 * entries from them. It also sets up a handler and runnable that hide the title bar and share
 * button after five seconds, until a simple tap from MyImageView shows them again. The share
 * button opens a pop-up through Features, whose result returns in onActivityResult and either
 * starts ShareAsyncTask or posts to Facebook. ShareAsyncTask and DataLoader save the image in the
 * field image off the UI thread, then open a mail or tell the media scanner.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.custom.base.CustomWindow;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.modules.custom.lazylist.ImageLoader;
import com.solvimex.android.modules.pim.FBShare;
import com.solvimex.android.modules.push.NetworkCommunication;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class GalleryImage.
 */
public class GalleryImage extends CustomWindow {

	MyViewPager myPager;
	AlbumItem albumItem;
	ImageItem imageItem;
	/**
	 * Pager entries, one per string in the JSONimagesNames extra, or only imageItem when that
	 * extra cannot be parsed; setImage indexes into this array.
	 */
	ImageItem[] imagesNames;
	/**
	 * Image used by the share, save and mail actions; onCreate sets it from imageItem and setImage
	 * replaces it by index.
	 */
	Images image;
	String appId = null;
	Features features;
	ImageLoader imageLoader;
	/**
	 * Built at the end of onCreate; choosing an entry shows progressDialog and runs DataLoader
	 * with that entry's index.
	 */
	AlertDialog imageMenu;
	ProgressDialog progressDialog;
	/**
	 * mHandler receives simple-tap messages and schedules mRunnable, which hides the title bar and
	 * share button when it runs.
	 */
	public Handler mHandler;
	Runnable mRunnable;
	private ImageButton shareButton;

	MyPagerAdapter adapter;
	/**
	 * Created only when a Facebook share result arrives; while non-null, every later activity
	 * result is first passed to its authorizeCallback.
	 */
	private Facebook facebook = null;
	/** The image position. */
	int imagePosition;
	
	final String TAG = "PVGalleryImage";

	/** The my activity. */
	Activity myActivity;

	/**
	 * Instantiates a new myapp image viewer.
	 */
	public GalleryImage() {
		super(DrawableGenerator.ColorScheme.BLACK);
	}

	/**
	 * Sets the image.
	 * 
	 * @param imagePos
	 *            the new image
	 */
	public void setImage(int imagePos) {

		// imagePos must be a valid index into imagesNames, which holds a single item when the JSON
		// extra failed to parse.
		image = new Images(this, appId, albumItem, imagesNames[imagePos]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, data);

		// SHARE_IMAGE_REQUEST_CODE with RESULT_OK is the result of the share pop-up; "Share action button"
		// is read without a null check, so the extra must be present.
		if (requestCode == Features.SHARE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

			// share!!
			String s = data.getStringExtra("Share action button");
			// Both email and album go through ShareAsyncTask, which picks the save target from
			// this same string.
			if (s.equals("email") || s.equals("album")) // share by email or save to album
			{
				new ShareAsyncTask().execute(s);
			} else if (s.equals("facebook")) {
				facebook = new Facebook(getString(R.string.FacebookAppId));
				// The pop-up's extras are reused as the post parameters, with picture and link
				// added and actions removed.
				Bundle f_params = data.getExtras();
				f_params.putString("picture", image.getThumbURL(200, 200));
				String pn = myActivity.getPackageName();
				// The link is application_url plus the last segment of the package name, e.g.
				// package com.solvimex.android.myappmarlybd gives application_url +
				// "/myappmarlybd".
				String url = myActivity.getString(R.string.application_url) + "/"
						+ pn.substring(pn.lastIndexOf('.') + 1, pn.length());
				f_params.putString("link", url);
				f_params.remove("actions");
				FBShare fs = new FBShare(this);
				fs.postFacebook(f_params, facebook, true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvimex.android.modules.custom.base.CustomWindow#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;

		setContentView(R.layout.gallery_pager_layout);
		features = new Features(this);
		// The launching intent must carry extras, since getExtras() is dereferenced directly here
		// and below.
		appId = getIntent().getExtras().getString("AppId");
		if (appId == null) {
			appId = getResources().getString(R.string.defaultAppID);
		}
		String aName = getIntent().getExtras().getString("AlbumName");
		String aId = getIntent().getExtras().getString("AlbumId");
		// An album is built when either its name or its id is present; with both absent albumItem
		// stays null and the title is set to an empty string.
		if (aName == null && aId == null) {
			albumItem = null;
		} else {
			albumItem = new AlbumItem(aId, aName);
		}
		String iName = getIntent().getExtras().getString("ImageName");
		String iId = getIntent().getExtras().getString("ImageId");
		imageItem = new ImageItem(iId, iName);
		
		// Defaults to the first page when no position is passed.
		imagePosition = getIntent().getExtras().getInt("Position", 0);
		String JSONimagesNames = getIntent().getExtras().getString("JSONimagesNames");
		// Any exception from the parse leaves a single-entry list holding imageItem, so the pager
		// shows only the launched image.
		try
		{
			 JSONArray JSONarray = new JSONArray(JSONimagesNames);
			 this.imagesNames = new ImageItem[JSONarray.length()];
			 for (int i = 0; i < JSONarray.length(); i++) {
				 // Each JSON string becomes the name of an ImageItem with a null id, even when
				 // GalleryImages filled the array with ids.
				 this.imagesNames[i] = new ImageItem( null, JSONarray.getString(i));
			 }
		}
		catch (Exception e) {
			e.printStackTrace();
			this.imagesNames = new ImageItem[1];
			this.imagesNames[0] = imageItem;
		}
				
		imageLoader = new ImageLoader(getApplicationContext());

		if (imageItem == null) {
			finish();
		} else {
			Log.d(TAG, "appId: " + appId);
			Log.d(TAG, "albumName: " + ((albumItem != null) ? albumItem.name:"none" ));
			Log.d(TAG, "imageName: " + imageItem.name);
			
			switch (2) {
			case (2):
				//Relayout à faire ici pour que l'image fasse vraiment fullscreen
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)flBodyContainer.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW);
				flBodyContainer.setLayoutParams(lp);
				
				// Hides the status bar so the image page covers the whole screen.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				        WindowManager.LayoutParams.FLAG_FULLSCREEN);
				btnTitleRight.setVisibility(View.GONE);
				// On ajoute le bouton de partage depuis la foto: 
				this.shareButton=(ImageButton)this.findViewById(R.id.shareImageButton);
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The URL is read from image at click time, so it follows whichever image
						// setImage last selected.
						String[] infos = new String[] { getString(R.string.app_name), "", image.getImageURL() };
						features.openShareImagePopUp(infos, null);
					}
				});
				
				// Cree un Handler
				mHandler = new Handler() {
					public void handleMessage( final Message msg ) {
						switch (msg.what) {
						// A simple tap shows the title bar and share button again and restarts the
						// five-second timer; removing the pending hide first keeps only one timer
						// active.
						case MyImageView.MESSAGE_SIMPLETAP_DETECTED:
							mHandler.removeCallbacks(mRunnable);
							rlTitleContainer.setVisibility(View.VISIBLE);
							shareButton.setVisibility(View.VISIBLE);
							mHandler.postDelayed(mRunnable, 5000);
							break;
						default:
							break;
						}
					}
				};
				mRunnable = new Runnable() {
					public void run() {
						rlTitleContainer.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
					}
				};
				// Title bar and share button hide after 5000 ms with no simple tap.
				mHandler.postDelayed(mRunnable, 5000);
				break;
			
			default:
				btnTitleRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						imageMenu.show();
					}
				});
				break;
			}
			
			

			// The adapter is set before setCurrentItem so that imagePosition refers to an existing
			// page.
			myPager = (MyViewPager) findViewById(R.id.viewpager);

			adapter = new MyPagerAdapter(myActivity, this, myPager, appId, albumItem, imagesNames);

			myPager.setAdapter(adapter);
			myPager.setGalleryImage(this);
			myPager.setCurrentItem(imagePosition);
			// Keeps the share button drawn above the pager, which would otherwise cover it.
			if( shareButton !=null)
				shareButton.bringToFront();

			// The first image acted on is imageItem from the extras, not
			// imagesNames[imagePosition].
			image = new Images(this, appId, albumItem, imageItem);
			Log.d(TAG, "ImageUrl: " + image.getImageURL());
				if (albumItem != null)
					setTitle(albumItem.toString());
				else
					setTitle("");
	
				 progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getResources().getString(R.string.pvProgressMessage));
	
				// Menu init.
				CharSequence[] items = new CharSequence[2];
				items[0] = getResources().getString(R.string.pvMenuitemSaveImage);
				items[1] = getResources().getString(R.string.pvMenuitemSendMail);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.pvMenuTitle));
				// The item index (0 save to album, 1 send by mail) becomes DataLoader's menu
				// option.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						progressDialog.show();
						// Lance la tâche en asynchrone
						new DataLoader(myActivity).execute(item);
					};
	
				});
				this.imageMenu = builder.create();
		}
		
		
		
	}

	/**
	 * Notify media about new album image.
	 * 
	 * @param activity
	 *            the activity
	 * @param path
	 *            the path
	 */
	public void notifyMediaAboutNewAlbumImage(Activity activity, String path) {
		// Tell the media scanner about the new file so that it is
		// immediately available to the user.
		MediaScannerConnection.scanFile(activity, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					// Only logs the result; the toast below is shown as soon as the scan is
					// requested, before it completes.
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
		Toast.makeText(activity, getString(R.string.pvImageSavedInAlbum), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Posts the URL to the Google URL shortener API and returns the response's id field; on any
	 * exception or a missing id the input URL is returned unchanged.
	 */
	public String tinyURL(String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("longUrl", url);
			String result = NetworkCommunication.postJSONRequest("https://www.googleapis.com/urlshortener/v1/url", json.toString());
			JSONObject jsonres = new JSONObject(result);
			if (jsonres.has("id"))
				url = jsonres.getString("id");
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * The Class ShareAsyncTask.
	 */
	private class ShareAsyncTask extends AsyncTask<String, Void, Void> {
		
		/** The param. */
		String param;
		/**
		 * Stays empty on failure, which onPostExecute reports with an error toast.
		 */
		String path = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after saving; an empty path means the save failed.
			if (path.length() == 0)
				Toast.makeText(getApplicationContext(), "Erreur image.", Toast.LENGTH_SHORT)
						.show();
			else if (param.equals("email"))
				myapp.nativeFeatures.createMailWithAttachment(null,
						myapp.nativeFeatures.getMailSignature(), null, path, image.mimeType);
			else if (param.equals("album"))
				notifyMediaAboutNewAlbumImage(GalleryImage.this, path);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Anything other than exactly one "email" or "album" argument leaves path empty, so
			// the error toast is shown.
			if (params != null && params.length == 1) {
				param = params[0];
				if (param.equals("email")) {
					try {
						// Email saves into the app's external cache directory, while album passes
						// null to saveImageToCard.
						path = image.saveImageToCard(getExternalCacheDir());
					} catch (Exception e) {
						e.printStackTrace();
						path = "";
					}
				} else if (param.equals("album")) {
					try {
						path = image.saveImageToCard(null);
					} catch (Exception e) {
						path = "";
						Log.d(TAG, "Error while saving image. Path:" + path);
					}
				}
			}
			return null;
		}
	}

	
	/**
	 * Saves the current image for the imageMenu option it receives: 0 for the album, 1 into the
	 * external cache directory for a mail attachment.
	 */
	public class DataLoader extends AsyncTask<Integer, Void, String> {

		private Activity activity;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private int menuOption;

		// Passe l'activitee a l'wuebtache asynchrone
		public DataLoader(Activity act) {
			this.activity = act;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {
			Log.d( TAG, "onPreExecute");
			Log.d( TAG, "Leaving onPreExecute.");
		}

		// Reaffiche l'activity dans le UI Thread
		protected void onPostExecute(String path) {
			progressDialog.dismiss();
			super.onPostExecute(path);
			switch (menuOption) {
			case 0: // save in album
				// A null path means saving threw, so no media scan is requested.
				if( path == null)	
					{
						Toast.makeText(activity, "Error: could not save image.",Toast.LENGTH_SHORT).show();
					}
					else
						notifyMediaAboutNewAlbumImage(activity,path); 
				break;
			case 1: // send by mail
					 features.createMailWithAttachment(null,features.getMailSignature(), null, path, "image/jpeg");
				break;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected String doInBackground(Integer... params) {
			String path   = null;
			// Only params[0] is read; the caller passes a single menu index.
			menuOption = params[0];
			try
			{
				switch (menuOption) {
				case 0:
					path = image.saveImageToCard(null);
					
					break;
				case 1:
					path = image.saveImageToCard(getExternalCacheDir());
					break;
				}
			}
			catch( Exception e)
			{
				// Any save exception returns null, which onPostExecute turns into a toast for the
				// album option.
				Log.d(TAG,"Error while saving image. Path:"+path);
				return null;
			}
			
			progressDialog.dismiss();
			
			return path;
		}

	}

	@Override
	public void onDestroy() {
		// Stops the image loader thread and drops any pending hide runnable or tap message so none
		// of them touch views after the activity is destroyed.
		imageLoader.stopThread();
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
