/*
 * Fetches photo album data from the server as JSON, turns it into AlbumItem and ImageItem objects,
 * and builds the album list, album image list and single image URLs from string resource
 * templates. getAlbumList and getAlbumImageList post to a URL from the matching builder and read
 * the optional "v" field to choose among three response layouts. On an empty response,
 * getAlbumList and getAlbumImageList return null, and on any exception they return null too. The
 * activity, used for resources, and appID, which replaces the ::APPID:: placeholder, are fixed at
 * construction. An album with a null id is addressed by its URL-encoded name instead, which is how
 * albums from the oldest layout are reached.
 */
package com.solvimex.android.modules.photoviewer;

import android.app.Activity;
import android.util.Log;

import com.solvimex.android.modules.push.NetworkCommunication;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class manage the transference of data from the server. It is
 * responsible to communicate with the server and build the Java data
 * structures used to carry data beteween the client and the server.
 */
public class DataSource {
	/**
	 * Used only to read string resources: the default app id and the URL templates.
	 */
	private Activity activity;
    private String appID;

    /*
     * Class constructor for the photo viewer data source.
     * 
     * @param a Instance of the activity running this object. Needed to access resources.
     */
    public DataSource(Activity a) {
        this.activity = a;
        // Without an explicit id, the defaultAppID string resource is used.
        this.appID = a.getResources().getString(R.string.defaultAppID);
    };

    public DataSource(Activity a, String appID) {
        this.activity = a;
        this.appID = appID;
    };

    private static final String TAG = "DataSource";

    public AlbumItem[] getAlbumList() {
        Log.d(TAG, "Inside getAlbumList().");
        JSONObject j;
        AlbumItem[] items = null;

        try {
            HashMap<String,String> header = new HashMap<String,String>();
            header.put("my_sys", myapp.APP_SYS);

            // A response that is not valid JSON throws here and ends in the catch, giving null.
            j = new JSONObject(NetworkCommunication.postJSONRequest(getAlbumListUrl(), null, header));

            if (j != null && j.length() != 0) {
                String v = null;

                // A missing "v" leaves v null, which selects the oldest layout below.
                if (j.has("v"))
                {
                    v = j.getString("v");
                }

                ArrayList<AlbumItem> tmpList = new ArrayList<AlbumItem>();
                String k;
                // Versions compare as strings, character by character: "1.1.38" is at least
                // "1.1.05" because '3' beats '0' at the fifth character, so it takes the array
                // layout; "1.1.10" takes the keyed-object layout; no "v" or "1.0.99" takes the
                // oldest.
                if (v != null  && v.compareTo("1.1.05")>=0)
                {
                    if (v != null  && v.compareTo("1.1.38")>=0) {
                        // Array layout: data is a list of album objects, each with id, name and a
                        // pics object mapping picture ids to objects that hold a name.
                        JSONArray data = j.getJSONArray("data");
                        for (int i=0; i<data.length(); i++)
                        {
                            JSONObject albumObj = data.getJSONObject(i);
                            AlbumItem ai = new AlbumItem(albumObj.getString("id"), albumObj.getString("name"));

                            JSONObject picsObj = albumObj.getJSONObject("pics");
                            // Add each picture of the album
                            Iterator<String> pictIterator = picsObj.keys();

                            while (pictIterator.hasNext())
                            {
                                String picsK = pictIterator.next();
                                ai.addImageItem(picsK,picsObj.getJSONObject(picsK).getString("name"));

                            }

                            // Sorting parses each picture id as an integer, so a non-numeric key
                            // throws and the catch discards the whole list.
                            ai.sortImages();
                            tmpList.add(ai);
                        }
                    }
                    else {
                        // Keyed layout: data maps album ids to album objects, so each key becomes
                        // the album id.
                        JSONObject data = j.getJSONObject("data");
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            k = iterator.next();

                            JSONObject albumObj = data.getJSONObject(k);
                            AlbumItem ai = new AlbumItem(k, albumObj.getString("name"));

                            JSONObject picsObj = albumObj.getJSONObject("pics");
                            // Add each picture of the album
                            Iterator<String> pictIterator = picsObj.keys();

                            while (pictIterator.hasNext())
                            {
                                String picsK = pictIterator.next();
                                ai.addImageItem(picsK,picsObj.getJSONObject(picsK).getString("name"));

                            }

                            ai.sortImages();
                            tmpList.add(ai);
                        }
                    }
                }
                else
                {
                    // Oldest layout: every top-level key is an album name whose value is an array
                    // of image names; albums and images get null ids, so later URLs use encoded
                    // names.
                    Iterator<String> iterator = j.keys();
                    while (iterator.hasNext()) {
                        k = iterator.next();
                        AlbumItem ai = new AlbumItem(null, k);
                        // A key whose value is not an array throws, and the whole result becomes
                        // null.
                        for (int i=0; i<j.getJSONArray(k).length(); i++){
                            ai.addImageItem(null,j.getJSONArray(k).getString(i));
                        }
                        tmpList.add(ai);
                    }

                }
                // Album order follows the JSON array in the newest layout and key iteration order
                // otherwise; albums themselves are not sorted.
                items = tmpList.toArray(new AlbumItem[tmpList.size()]);
            }
            else
            {
                // An empty JSON object is treated the same as no data.
                items = null;
                Log.d(TAG, "No data received from server.");
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            items = null;
        }

        return items;
    }

    /**
     * Fetches the images of one album using the same three layouts as getAlbumList. It may write
     * album.name: filled from the response when null in the newer layouts, or replaced by the
     * first response key when the oldest layout has no array under the current name. Returns an
     * empty array when the response does not hold exactly one album.
     */
    public ImageItem[] getAlbumImageList(AlbumItem album) {
        Log.d(TAG, "Inside getAlbumImageList().");
        JSONObject j;
        ImageItem[] items=null;

        HashMap<String,String> header = new HashMap<String,String>();
        // The my_sys header is sent only for albums that have an id, that is, not for albums from
        // the oldest layout.
        if (album.id != null )
        header.put("my_sys", myapp.APP_SYS);

        try {
            j = new JSONObject(NetworkCommunication.postJSONRequest(getAlbumImageListUrl(album), null, header));

            if (j != null && j.length() != 0) {
                String v = null;

                if (j.has("v"))
                {
                    v = j.getString("v");
                }
                ArrayList<ImageItem> tmpList = new ArrayList<ImageItem>();

                if (v != null  && v.compareTo("1.1.05")>=0)
                {
                    JSONObject alb = null;

                    if (v != null  && v.compareTo("1.1.38")>=0) {
                        JSONArray data = j.getJSONArray("data");
                        // Only a single-album response is used; with zero or several entries alb
                        // stays null and an empty array is returned.
                        if (data.length() == 1) {
                            alb = data.getJSONObject(0);
                        }
                    }
                    else {
                        JSONObject data = j.getJSONObject("data");
                        if (data.length() == 1) {
                            // getJSONObject throws if the single key is not album.id, so the catch
                            // returns null.
                            alb = data.getJSONObject(album.id);
                        }
                    }

                    if (alb != null) {
                        if (album.name==null)
                        {
                            if (alb.has("name"))
                            {
                                album.name = alb.getString("name");
                            }
                            else
                            {
                                // A missing name becomes an empty string, so name is not left null
                                // here.
                                album.name = "";
                            }
                        }

                        JSONObject pics = alb.getJSONObject("pics");

                        Iterator<String> pictIterator = pics.keys();

                        while (pictIterator.hasNext())
                        {
                            String picsK = pictIterator.next();
                            tmpList.add(new ImageItem(picsK,pics.getJSONObject(picsK).getString("name")));

                        }

                        // Same integer ordering as AlbumItem.sortImages: ids "10", "2", "1" end as
                        // 1, 2, 10 rather than in string order.
                        Collections.sort(tmpList, new Comparator<ImageItem>() {
                            @Override
                            public int compare(ImageItem lhs, ImageItem rhs) {
                                return Integer.valueOf(lhs.id).compareTo(Integer.valueOf(rhs.id));
                            }
                        });
                    }
                }
                else
                {
                    JSONArray imgArr = j.optJSONArray(album.name);

                    if (imgArr==null)
                    {
                        // The response is non-empty here, so next() finds a key, and the album is
                        // renamed to it.
                        album.name = j.keys().next();
                        imgArr = j.optJSONArray(album.name);
                    }

                    // Images are kept only when the response has exactly one key; otherwise the
                    // array stays empty.
                    if (j.length() ==1 && imgArr!=null) {
                        for (int i = 0; i < imgArr.length(); i++) {
                            tmpList.add(new ImageItem(null,imgArr.optString(i)));

                            Log.d(TAG, "ImageName:" + imgArr.optString(i));
                        }
                    }
                }

                items = tmpList.toArray(new ImageItem[tmpList.size()]);
            }
            else
            {
                items = null;
                Log.d(TAG, "No data received from server.");
            }
        }
        catch (Exception e) {
            // items is assigned only after parsing succeeds, so an exception returns null.
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Joins BASE_URL, the media_url resource, "?" and the album_list_params template with
     * ::APPID:: replaced.
     */
    public String getAlbumListUrl() {
    	String url = myapp.BASE_URL+"/"+activity.getResources().getString(R.string.media_url)+"?";

    	String params = activity.getResources().getString(R.string.album_list_params);

        params = params.replaceAll("::APPID::", appID);

        url = url+params;
    	Log.d(TAG, "AlbumListUrl: " +url);
    	return url;
    }
    
    public String getAlbumImageListUrl(AlbumItem album) {
    	String url = null,albumNameEncoded = null;

		try {
            // A non-null id is inserted as is; only a name is URL-encoded, with spaces becoming
            // "+".
            albumNameEncoded = album.id;
            if (albumNameEncoded==null)
			albumNameEncoded = URLEncoder.encode(album.name,"utf-8");
			url = myapp.BASE_URL+"/"+activity.getResources().getString(R.string.media_url)+"?";

			String params = activity.getResources().getString(R.string.album_images_list_params);

            params = params.replaceAll("::APPID::", appID);

            params = params.replaceAll("::ALBUMNAME::", albumNameEncoded);

			url = url+params;
	    	Log.d(TAG, "AlbumImageListUrl: " +url);
		} catch (UnsupportedEncodingException e) {
		}
    	
    	// If UTF-8 encoding fails, url is still null and null is returned.
    	return url;
    }

    /**
     * Builds one image's URL from album_image_params, replacing the app id, album and image
     * placeholders; album and image each use their id when present, otherwise their URL-encoded
     * name.
     */
    public String getAlbumImageUrl(AlbumItem album, ImageItem image) {
        String url = null,albumNameEncoded = null;

        try {
            albumNameEncoded = album.id;
            if (albumNameEncoded==null)
                albumNameEncoded = URLEncoder.encode(album.name,"utf-8");
            String imageNameEncoded = image.id;
            if (imageNameEncoded==null)
                imageNameEncoded = URLEncoder.encode(image.name,"utf-8");

            url = myapp.BASE_URL+"/"+activity.getResources().getString(R.string.media_url)+"?";

            String params = activity.getResources().getString(R.string.album_image_params);

            params = params.replaceAll("::APPID::", appID);

            params = params.replaceAll("::ALBUMNAME::", albumNameEncoded);

            params = params.replaceAll("::IMAGENAME::", imageNameEncoded);

            url = url+params;
            Log.d(TAG, "AlbumImageUrl: " +url);
        } catch (UnsupportedEncodingException e) {
        }

        // Null when encoding throws, as in getAlbumImageListUrl.
        return url;
    }
}
