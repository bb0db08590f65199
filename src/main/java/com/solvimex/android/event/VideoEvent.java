package com.solvimex.android.event;

import com.solvimex.android.myappmarlybd.myapp;

import java.net.URLDecoder;

/**
 * Native feature that displays an activity to manage looping videos (like
 * carousel)
 * 
 */
public class VideoEvent extends MyappEvent {

	public VideoEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		String videos;
		try {
			// args[1] is the encoded video list; a missing argument or any failure is logged and
			// nothing is shown.
			videos = URLDecoder.decode(args[1], "utf-8");
			myapp.nativeFeatures.videoviewer(videos);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
