package com.solvimex.android.modules.custom.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solvimex.android.myappmarlybd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread: the stub shows until the picture, downloaded once into the
 * file cache and decoded scaled near the size asked, is set on the UI thread. Decoded pictures
 * stay in a memory cache.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "lazylist");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, float size, Activity activity, ImageView imageView) {
		DisplayImage(url, (int) size, activity, imageView);
	}

	public void DisplayImage(final String url, final int size, final Activity activity, final ImageView imageView) {
		wanted.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		loader.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, size);
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The view may have been recycled for another picture meanwhile.
						if (url.equals(wanted.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, int size) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(f);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), bounds);
			BitmapFactory.Options scaled = new BitmapFactory.Options();
			scaled.inSampleSize = 1;
			while (bounds.outWidth / (scaled.inSampleSize * 2) >= size && bounds.outHeight / (scaled.inSampleSize * 2) >= size)
				scaled.inSampleSize *= 2;
			return BitmapFactory.decodeFile(f.getPath(), scaled);
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	public void stopThread() {
		loader.shutdownNow();
	}
}
