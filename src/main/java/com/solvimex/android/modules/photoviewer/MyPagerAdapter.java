/*
 * Pager adapter that shows one remotely loaded image per page. The constructor builds all image
 * URLs up front. instantiateItem creates a page holding a centered MyImageView, records it in
 * myViews and starts a DataLoader for that position. It then prunes loaders, views and bitmaps
 * further than three positions from the new page. Each DataLoader shows a loading animation,
 * downloads and decodes the image on a background thread into myBitmaps, and hands it to the
 * page's view on the UI thread. The three position-keyed maps are the state shared by the adapter
 * and its loaders.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class MyPagerAdapter extends PagerAdapter {

	final String TAG = "MyPagerAdapter";
	Activity myActivity;
	ImageItem[] imagesNames;
	String[] imagesURL;
	/**
	 * Fixed at construction from the length of the image array.
	 */
	int nbImages = 0;
	long availableMegs = 0;
	MyViewPager myPager;
	public Context myContext;
	// The loaders fill and read these maps on their own threads while the UI thread prunes them.
	Map<Integer, Bitmap> myBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
	Map<Integer, View> myViews = new ConcurrentHashMap<Integer, View>();
	Map<Integer, DataLoader> myDataLoaders = new ConcurrentHashMap<Integer, DataLoader>();
	ImageView imageView;
	View view;

	public MyPagerAdapter(Activity activity, Context context, MyViewPager pager, String appName, AlbumItem album, ImageItem[] images) {
		myActivity = activity;
		myContext = context;
		myPager = pager;
		imagesNames = images;
		nbImages = imagesNames.length;
		imagesURL = new String[nbImages];
		// Each URL is built through Images with the same app name and album, so remote and
		// thumbnail URLs follow one scheme.
		for (int i = 0; i < nbImages ; i++) {
			Images temp = new Images(myActivity, appName, album, imagesNames[i]);
			imagesURL[i] = temp.getImageURL();
		}
	}

	@Override
	public int getCount() {
		return nbImages;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		view = new RelativeLayout(myContext);
		view.setBackgroundColor(Color.BLACK);

		view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));
		
		// The ImageView
		MyImageView imageViewNow = new MyImageView(myContext);
		// CENTER applies only until the bitmap arrives; MyImageView.setImageBitmap then switches
		// the view to MATRIX.
		imageViewNow.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams imageViewParams = 
				new RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.WRAP_CONTENT,
		                RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
		imageViewNow.setLayoutParams(imageViewParams);
		((RelativeLayout) view).addView(imageViewNow);
		
		((ViewPager) collection).addView(view);
		// The view must be registered before the loader is created. DataLoader executes from its
		// constructor, and onPreExecute and doInBackground both skip positions missing from
		// myViews.
		myViews.put(position, view);
		myDataLoaders.put(position, new DataLoader(position));

		// DATA LOADERS
		Iterator < Map.Entry<Integer, DataLoader>> iterDL = myDataLoaders.entrySet().iterator();
		while (iterDL.hasNext()) {
			Map.Entry<Integer, DataLoader> entry = iterDL.next();
			// Keeps only a window of seven positions. For position 10 that is 7 through 13.
			// Loaders outside the window are cancelled with interruption and forgotten.
			if(entry.getKey() > position + 3 || entry.getKey() < position - 3) {
				// Cancel and remove DataLoaders more than 3 positions away
				entry.getValue().cancel(true);
				iterDL.remove();
			}
		}
		
		// VIEWS
		Iterator < Map.Entry<Integer, View>> iterV = myViews.entrySet().iterator();
		while (iterV.hasNext()) {
			Map.Entry<Integer, View> entry = iterV.next();
			// Once a view is pruned, its loader's myViews checks fail, so a late download is
			// neither stored nor shown.
			if(entry.getKey() > position + 3 || entry.getKey() < position - 3) {
				// Remove views more than 3 positions away
				iterV.remove();
			}
		}
		
		// BITMAPS
		Iterator < Map.Entry<Integer, Bitmap>> iterB = myBitmaps.entrySet().iterator();
		while (iterB.hasNext()) {
			Map.Entry<Integer, Bitmap> entry = iterB.next();
			// Pruned bitmaps are downloaded again if the user comes back to that page.
			if(entry.getKey() > position + 3 || entry.getKey() < position - 3) {
				iterB.remove();
			}
		}
		// The returned container is the key object that isViewFromObject compares by identity.
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
		// Remote data is not deleted here; it is cleared from the maps in instantiateItem().
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns null when the page was never instantiated or has been pruned. Child 0 is always the
	 * MyImageView added in instantiateItem.
	 */
	public MyImageView getImageView(int position) {
		MyImageView img;
		if(myViews.get(position) != null) {
			img = (MyImageView) ((RelativeLayout) myViews.get(position)).getChildAt(0);
		}
		else {
			Log.d("Debugging", "getImageView NULL");
			img = null;
		}
		return img;
	}

	private void setImageView(int position) {
		// Requires a downloaded bitmap, a live view and its image child. The pager size is passed
		// before the bitmap because setImageBitmap computes the fit matrix from it.
		if(myBitmaps.get(position) != null && myViews.get(position) != null && ((RelativeLayout) myViews.get(position)).getChildAt(0) != null) {
			((MyImageView) ((RelativeLayout) myViews.get(position)).getChildAt(0)).setPagerSize(myPager.getWidth(), myPager.getHeight());
			((MyImageView) ((RelativeLayout) myViews.get(position)).getChildAt(0)).setImageBitmap(myBitmaps.get(position));
		}
	}

	public class DataLoader extends AsyncTask<Void, Void, Void> {

		int position;

		/**
		 * The task starts itself on construction, so each DataLoader runs exactly once; execute
		 * also runs onPreExecute on the calling thread before returning.
		 */
		public DataLoader(int pos) {
			position = pos;
			this.execute();
		}

		@Override
		protected void onPreExecute() {
			// The animated loading drawable stays as background until MyImageView.setImageBitmap
			// clears it.
			if(myViews.containsKey(position)) {
				((MyImageView) ((RelativeLayout) myViews.get(position)).getChildAt(0)).setBackgroundResource(R.drawable.loading);
				((AnimationDrawable) ((MyImageView) ((RelativeLayout) myViews.get(position)).getChildAt(0)).getBackground()).start();
			}
		}

		@Override
		protected void onPostExecute(Void pos) {
			super.onPostExecute(pos);
			// Runs on the UI thread after the download and skips pages pruned in the meantime.
			if(myViews.containsKey(position))
				setImageView(position);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Skips pages already pruned or already holding a cached bitmap.
			if(myViews.containsKey(position) && !myBitmaps.containsKey(position)) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inDither=true;
					// inScaled false keeps the decoded bitmap at the image's own pixel size, with
					// no density scaling.
					options.inScaled = false;
					options.inDither=false;
					options.inPurgeable = true;
					
					// Get HTTP Stream
					HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
					// Fetches the URL precomputed in the constructor for this position.
					HttpPost httppost = new HttpPost(imagesURL[position]);
					HttpResponse response = httpClient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					// decodeStream may return null for undecodable data; nothing is stored, and
					// setImageView then shows nothing.
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
					if (bitmap != null)
						myBitmaps.put(position, bitmap);
				} catch (MalformedURLException e) {
					// On failure nothing is stored, so setImageView does nothing and the loading
					// animation stays visible.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;	
		}
		
		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute once the task is cancelled by pruning, and logs the
			// current map sizes.
			Log.d("MyPagerAdapter", "CANCELLED : " + position);
			Log.d("MyPagerAdapter", "Available memory : " + availableMegs + " Mo");
			Log.d("MyPagerAdapter", "Views    : " + myViews.size());
			Log.d("MyPagerAdapter", "Bitmaps  : " + myBitmaps.size());
			Log.d("MyPagerAdapter", "DataLoad : " + myDataLoaders.size());
		}
	}
}
