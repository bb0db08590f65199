/*
 * Holds one list entry: title, description, provider id and provider type. It builds the thumbnail
 * address on demand by putting the id into the videoThumbUrl string resource in place of
 * "::video_id::".
 */
package com.solvimex.android.modules.videoviewer;

import android.app.Activity;

import com.solvimex.android.myappmarlybd.R;

public class Video {
	
	public static final String TYPE_YOUTUBE = "youtube";
	public static final String TYPE_DAILYMOTION = "dailymotion";

	public String type;
    public String title;
	public String description;
	public String id;
	
	private Activity activity;
	/**
	 * Filled by getURL on its first call and returned from then on, so a later change to id is not
	 * reflected.
	 */
	private String url;
	
    public Video(Activity activity, String title, String description, String id, String type) {
		super();
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.id = id;
		this.type = type;
	}

    public Video(Activity activity, String title, String description, String id) {
		super();
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.id = id;
		this.type = TYPE_YOUTUBE;
	}	
    
	/**
	 * Leaves title, description and id null, so id must be set before getURL is first called.
	 */
	public Video(Activity activity) {
		super();

		this.activity = activity;
		this.type = TYPE_YOUTUBE;
	}
	

	public String getURL() {
		if (url == null) {
			url =  activity.getResources().getString(R.string.videoThumbUrl)
					.replaceAll("::video_id::", id);	
		}
		return url;
	}


	
}
