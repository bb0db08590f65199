package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.os.Environment;

import com.solvimex.android.modules.custom.lazylist.Utils;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

/**
 * Builds the server URLs for one image and can download it to storage. Both URLs are computed
 * lazily and cached in fields.
 */
public class Images {

	protected String url;
	protected String thumbUrl;
	private Activity activity;

	public ImageItem imageItem;
	public AlbumItem albumItem;
	public String mimeType;
	public String appName;

	public Images(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/** Set this picture informations.
	 * @param activity
	 * @param appName Application number, can set to null
	 * @param album Album, can set to null
	 * @param image Image
	 */
	public Images(Activity activity, String appName, AlbumItem album, ImageItem image) {
		super();
		this.activity = activity;
		this.appName = appName;
		this.albumItem = album;
		this.imageItem = image;
	}
	
	/** Get URL of this image, built once and then cached. */
	public String getImageURL() {
		try {
			if (url == null) {
				// A non-null id is used as is; only the name fallback is URL-encoded.
				String imageNameEncoded = imageItem.id;
				if(imageNameEncoded == null)
					imageNameEncoded = URLEncoder.encode(imageItem.name, "utf-8");
				// Without an album the image_params template is used, otherwise
				// album_image_params, which also needs ::ALBUMNAME::.
				if (albumItem == null) {
					// replaceAll treats the replacement as a regex replacement, so '$' or '\' in
					// an id would be interpreted.
					url = myapp.BASE_URL + "/" + activity.getResources().getString(R.string.media_url) + "?" + activity.getResources()
							.getString(R.string.image_params)
							.replaceAll("::APPID::", appName == null ? myapp.APP_ID : appName)
							.replaceAll("::IMAGENAME::", imageNameEncoded);
				} else {
					String albumNameEncoded = albumItem.id;
					if(albumNameEncoded == null)
						albumNameEncoded = URLEncoder.encode(albumItem.name, "utf-8");
					url = myapp.BASE_URL + "/" + activity.getResources().getString(R.string.media_url) + "?" + activity.getResources()
							.getString(R.string.album_image_params)
							.replaceAll("::APPID::", appName == null ? myapp.APP_ID : appName)
							.replaceAll("::ALBUMNAME::", albumNameEncoded)
							.replaceAll("::IMAGENAME::", imageNameEncoded);
				}
			}
		} catch (UnsupportedEncodingException e) { }
		return url;
	}

	/** Default thumb size is 100x100 */
	public String getThumbURL() {
		return getThumbURL(100, 100);
	}
	
	/**
	 * The first call fixes thumbUrl, so later calls with other sizes return the first size.
	 * Example: getThumbURL(100, 100) then getThumbURL(50, 50) both give "...&w=100&h=100".
	 */
	public String getThumbURL(int w, int h) {
		if (thumbUrl == null) {
			thumbUrl = getImageURL() + "&w=" + w + "&h=" + h;
		}
		return thumbUrl;
	}
	
	/** Download and save the image to a directory.
	 * @param directory Can be set to null, it will then be saved to the public pictures media directory.
	 * @return Returns the absolute path of the saved file.
	 * @throws Exception */
	public String saveImageToCard(File directory) throws Exception {
		File path, oFile;
		if(directory != null){
			path = directory;
			oFile = new File(path, imageItem.name);
		}else{
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			oFile = new File(path, imageItem.name);
		}
		// A trailing separator makes the prefix check exact, so a sibling like "Pictures2" does
		// not pass for "Pictures".
		String basePath = path.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		// Rejects names such as "../x" that would resolve outside the target directory.
		if (!oFile.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid image file name: " + imageItem.name);
		path.mkdirs();
		HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
		HttpPost httppost = new HttpPost(getImageURL());
		HttpResponse response = httpClient.execute(httppost);
		try {
			// A missing Content-Type header throws on [0], which falls back to "image/jpeg".
			mimeType = response.getHeaders("Content-Type")[0].getValue();
		}catch(Exception e){
			mimeType = "image/jpeg";
		}
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		FileOutputStream ofs = new FileOutputStream(oFile);
		try {
			Utils.CopyStream(is, ofs);
		} finally {
			ofs.close();
			is.close();
		}
		return oFile.getAbsolutePath();
	}
}
