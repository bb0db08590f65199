package com.solvimex.android.event;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import com.solvimex.android.modules.videoviewer.FullscreenVideo;
import com.solvimex.android.myappmarlybd.myapp;

import java.net.URLDecoder;

/**
 * Native feature that plays a video stream in a fullscreen native player, or
 * opens it in the browser when the stream can't be read. The parameter of this
 * event is the video source.
 * 
 */
public class PlayvideoEvent extends MyappEvent {

	public PlayvideoEvent(myapp mya) {
		super(mya);
	}

	@Override
	public void eventListener(String[] args) {
		if (args.length > 1) {
			// Decoded with the platform default charset, since this URLDecoder overload takes
			// none.
			String blankURL = URLDecoder.decode(args[1]);
			// Before to play a video we create a MediaPlayer to check if the
			// URL of the video is good.
			CheckVideoTask cvt = new CheckVideoTask();
			cvt.execute(blankURL);
		}
	}

	/**
	 * Probes the URL off the UI thread, while the loading dialog is shown and dismissed on the UI
	 * thread around it.
	 */
	private class CheckVideoTask extends AsyncTask<String, Void, Boolean> {

		String url;

		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... _url) {
			url = _url[0];
			// MediaPlayer.create returns null when the source can't be prepared; that sends the
			// URL to the browser instead of the player.
			MediaPlayer mp = MediaPlayer.create(my, Uri.parse(url));
			if (mp == null) {
				return false;
			}
			// Only used for the check, nothing is played
			mp.release();
			return true;
		}

		protected void onPostExecute(Boolean result) {
			dismissLoadingDialog();
			if (result) {
				Intent i = new Intent(my, FullscreenVideo.class);
				i.putExtra("url", url);
				my.startActivity(i);
			} else {
				myapp.nativeFeatures.openBrowser(url);
			}
		}
	}
}
