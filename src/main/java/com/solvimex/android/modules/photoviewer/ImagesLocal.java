package com.solvimex.android.modules.photoviewer;

import android.app.Activity;

public class ImagesLocal extends Images{
	
	public ImagesLocal(Activity activity, String appName, AlbumItem album, ImageItem image) {
		super(activity, appName, album, image);
		// Set in the constructor so the lazy remote URL building in Images is never reached.
		url = "file://" + image.toString();
	}
	
	/** Returns the file URL of the local image. */
	@Override
	public String getImageURL() { 
		return url;
	}
	
	/** Returns the file URL of the local image. */
	@Override
	public String getThumbURL() {
		return url;
	}
}
