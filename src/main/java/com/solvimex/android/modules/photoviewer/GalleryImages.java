package com.solvimex.android.modules.photoviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.custom.base.CustomWindow;
import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * The Class GalleryImages.
 */
public class GalleryImages extends CustomWindow implements AdapterView.OnItemClickListener,
		AlbumListLoader.AlbumListAdapter {

	/** The progress dialog. */
	ProgressDialog progressDialog;

	/** The grid. */
	GridView grid;

	ViewPager pager;

	private int selectedPageIndex = 0;

	/** The adapter. */
	GalleryAdapter adapter;

	/** The features. */
	Features features;

	/** The Constant TAG. */
	final String TAG = "PVGalleryImages";

	/** The app id. */
	String appId;

	AlbumItem albumItem;

	boolean fullScreen = true;

	List<AlbumItem> pageArray;

	int layoutTheme = 0;
	String JSONimagesNames = null;

	public GalleryImages() {
		super(DrawableGenerator.ColorScheme.BLACK);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvimex.android.modules.custom.base.CustomWindow#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		Log.d(getString(R.string.app_name), "galleryImages onBackPressed");
		if (this.fullScreen) {
			// on passe dans onBackPressed de CustomWindow
			super.onBackPressed();
		} else {
			// on va chercher l'ActivityGroup pour avoir son comportement au
			// backPressed
			getParent().onBackPressed();
		}

	}

	// Context
	private Context ctx;

	/** {@inheritDoc} */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		ctx = this;
		super.onCreate(savedInstanceState);

		// Theme 2 shows an album pager above the grid; the album comes later from AlbumListLoader.
		// Other themes take one album from the intent.
		switch (Params.galleryTheme) {
		case (2):
			super.setContentView(R.layout.gallery_album_images_2);
			pager = (ViewPager) findViewById(R.id.galleryPager);

			if (Params.galleryTitle != null)
				setTitle(Params.galleryTitle);
			btnTitleRight.setVisibility(View.GONE);

			break;
		default:
			super.setContentView(R.layout.gallery_ablum_images);
			String aId = getIntent().getExtras().getString("AlbumId");
			String aName = getIntent().getExtras().getString("AlbumName");

			// finish() does not return, so albumItem is still built with a null name and the rest
			// of onCreate runs.
			if (aName == null) {
				finish();
			}

			albumItem = new AlbumItem(aId, aName);

			break;
		}

		// Grid
		grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(Params.galleryColumnsNumber);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				Params.galleryThumbSize, metrics);
		// Leftover width split into columns+1 gaps; 320 px wide, 3 columns of 90 px gives
		// (320-270)/4 = 12 px.
		int space = (metrics.widthPixels - (Params.galleryColumnsNumber * thumbSize))
				/ (Params.galleryColumnsNumber + 1);
		grid.setVerticalSpacing(space);
		grid.setHorizontalSpacing(space);

		grid.setOnItemClickListener(this);

		features = new Features(this);
		this.fullScreen = getIntent().getExtras().getBoolean("fullscreen", this.fullScreen);
		appId = getIntent().getExtras().getString("AppId");
		if (appId == null) {
			appId = getResources().getString(R.string.defaultAppID);
		}

		// When embedded (not full screen), back is delegated to the parent ActivityGroup, so the
		// left title button is removed.
		if (!this.fullScreen) {
			btnTitleLeft.setOnClickListener(null);
			btnTitleLeft.setVisibility(View.GONE);
		}

		// Progress Bar creation
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.pvProgressMessage));

		// Data Loader
		Log.d(TAG, "Starting data load task.");

		// Only an album from the intent loads images directly; otherwise the album list is fetched
		// first and setAlbumListAdapter starts the load.
		if (albumItem != null && albumItem.name != null) {

			// Album names starting with "%%%%" get the generic title "Photos".
			if (albumItem.name.startsWith("%%%%")) {
				setTitle("Photos");
			} else {
				setTitle(albumItem.name);
			}
			btnTitleRight.setVisibility(View.GONE);
			if (Params.enableLoadingView) {
				progressDialog.show();
			}
			// The pictures may come as local paths (the archive) instead of from the server.
			String[] local = getIntent().getExtras().getStringArray("Images");
			if (local != null) {
				ImageItem[] items = new ImageItem[local.length];
				for (int i = 0; i < local.length; i++)
					items[i] = new ImageItem(null, local[i]);
				setListAdapter(items);
			} else
			new DataLoader(this).execute(albumItem);
		} else {
			new AlbumListLoader(this, appId, this, progressDialog).execute();

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvimex.android.modules.custom.base.CustomWindow#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the list adapter.
	 * 
	 * @param imglist
	 *            the new list adapter
	 */
	protected void setListAdapter(ImageItem[] imglist) {
		Images[] images = new Images[imglist.length];
		for (int i = 0; i < imglist.length; i++) {
			images[i] = new Images(this, appId, albumItem, imglist[i]);
		}

		this.adapter = new GalleryAdapter(this, images);
		grid.setAdapter(this.adapter);
	}

	/**
	 * Sets the list adapter.
	 * 
	 * @param images
	 *            the new list adapter
	 */
	private void setListAdapter(Images[] images) {
		this.adapter = new GalleryAdapter(this, images);
		grid.setAdapter(this.adapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView ,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AlbumItem alb = this.albumItem;
		Images image = adapter.getItem(position);
		Log.d(TAG, "Image Clicked: " + image.imageItem.name);

		// In pager mode the album is the page currently selected.
		if (alb == null)
			alb = pageArray.get(this.selectedPageIndex);
		// The name list is built once for the album and reused on later clicks.
		if( this.JSONimagesNames == null)
		{
			int nbImages = adapter.getCount();
			String[] imagesNames = new String[nbImages];
			ImageItem imgItem;
			for(int i = 0; i < nbImages;i++)
			{
				imgItem  = adapter.getItem(i).imageItem; 
				// The id is preferred; the name is used for images that have no id.
				if (imgItem.id != null) {
					imagesNames[i] = imgItem.id;
				}
				else { // old images tables compatibility
					imagesNames[i] = imgItem.name;
				}


			}

			JSONArray JSONarr = new JSONArray( Arrays.asList(imagesNames));

			this.JSONimagesNames = JSONarr.toString();
		}

		this.features.photoviewer(this.appId, alb, image.imageItem, JSONimagesNames, position);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {

			adapter.imageLoader.stopThread();
			grid.setAdapter(null);
		}
		super.onDestroy();
	}

	/**
	 * The Class GalleryPagerAdapter.
	 */
	private class GalleryPagerAdapter extends PagerAdapter {

		/** The page adapter array. */
		private List<AlbumItem> pageAdapterArray;

		/**
		 * Instantiates a new gallery pager adapter.
		 * 
		 * @param pArray
		 *            the arrayList of AlbumItem
		 */
		public GalleryPagerAdapter(List<AlbumItem> pArray) {
			this.pageAdapterArray = pArray;
		}

		/**
		 * {@inheritDoc}.
		 * 
		 * @return the count
		 */
		@Override
		public int getCount() {
			// Counts the activity's pageArray, not the list given to the constructor; both are the
			// same list when set by setAlbumListAdapter.
			return pageArray.size();
		}

		/**
		 * Instantiate item.
		 * 
		 * @param container
		 *            the container
		 * @param position
		 *            the position
		 * @return the object
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			TextView tv = new TextView(ctx);
			// The tag is the page index, used to find the label again when the selection changes.
			tv.setTag(position);
			tv.setText(this.pageAdapterArray.get(position).name);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);

			if (Params.menuBarSeletedColor != null && position == selectedPageIndex)
				tv.setBackgroundColor(Color.parseColor(Params.menuBarSeletedColor));

			container.addView(tv);

			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Params.menuBarSeletedColor != null
							&& selectedPageIndex != getItemPosition(v)) {
						int itemIndex = (Integer) v.getTag();
						loadImageGalleryWithAlbumIndex(itemIndex);
					}
				}
			});
			return tv;
		}

		public float getPageWidth(int position) {
			// Each album label takes half the pager width, so two show at once.
			return 0.5f;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int,
		 * java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * {@inheritDoc}.
		 * 
		 * @param view
		 *            the view
		 * @param object
		 *            the object
		 * @return true, if is view from object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	
	/**
	 * Data load Task.
	 */
	public class DataLoader extends AsyncTask<AlbumItem, Void, Images[]> {

		/** The activity. */
		private Activity activity;

		/**
		 * Instantiates a new data loader.
		 * 
		 * @param act
		 *            the act
		 */
		public DataLoader(Activity act) {
			this.activity = act;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param result
		 *            the result
		 */
		// Reaffiche l'activity dans le UI Thread
		@Override
		protected void onPostExecute(Images[] result) {
			if (result == null) {
				Log.d(TAG, "onPostExecute. No data received.");
				// A null result, meaning no list could be loaded, shows a message and an empty
				// grid.
				result = new Images[0];
				Toast mToast = Toast.makeText(activity, R.string.pvNoImagesInGallery,
						Toast.LENGTH_LONG);
				mToast.show();
			} else {
				Log.d(TAG, "onPostExecute. Data received. Image Count:" + Integer.toString(result.length));
			}
			super.onPostExecute(result);
			if (Params.enableLoadingView) {
				try {
					// Dismissal may fail if the dialog is no longer attached; the error is
					// ignored.
					progressDialog.dismiss();
				} catch (Exception e) {

				}
			}
			setListAdapter(result);

		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param albums
		 *            the albums
		 */
		@Override
		protected Images[] doInBackground(AlbumItem... albums) {

			Log.d(TAG, "Loading Data.");
			DataSource ds = new DataSource(activity, appId);

			ImageItem[] listArray = ds.getAlbumImageList(albums[0]);
			Images[] imagesList;

			if (listArray == null) {
				imagesList = null;
			} else {
				imagesList = new Images[listArray.length];
				for (int i = 0; i < listArray.length; i++) {
					imagesList[i] = new Images(activity, appId, albums[0], listArray[i]);
				}
			}

			return imagesList;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvimex.android.modules.photoviewer.AlbumListLoader.AlbumListAdapter#setAlbumListAdapter
	 * (com.solvimex.android.modules.photoviewer.AlbumItem[])
	 */
	@Override
	public void setAlbumListAdapter(AlbumItem[] album) {
		if (pager != null && album != null) {
			// Starts with the page at selectedPageIndex, 0 at first; an empty array would throw on
			// get.
			pageArray = Arrays.asList(album);
			pager.setAdapter(new GalleryPagerAdapter(pageArray));
			grid.setAdapter(null);
			new DataLoader(this).execute(pageArray.get(selectedPageIndex));
		}
	}

	public void loadImageGalleryWithAlbumIndex(int index) {
		if (index != selectedPageIndex) {

			if (Params.menuBarSeletedColor != null) {
				ViewPager vp = (ViewPager) findViewById(R.id.galleryPager);
				// A label the pager has destroyed is not found; instantiateItem colours it again.
				View selectedLabel = vp.findViewWithTag(selectedPageIndex);
				if (selectedLabel != null)
					selectedLabel.setBackgroundColor(Color.TRANSPARENT);

				vp.findViewWithTag(index).setBackgroundColor(Color
						.parseColor(Params.menuBarSeletedColor));
			}
			this.selectedPageIndex = index;
			// The grid and the name list are cleared while the new album loads.
			grid.setAdapter(null);
			this.JSONimagesNames = null;
			pager.getAdapter().notifyDataSetChanged();
			new DataLoader(this).execute(pageArray.get(index));
		}
	}
}
