/*
 * Plays the video whose address comes in the launching intent's "url" extra, full screen with
 * media controls, starting as soon as the activity is created.
 */
package com.solvimex.android.modules.videoviewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solvimex.android.myappmarlybd.R;

public class FullscreenVideo extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     setContentView(R.layout.fullscreen_video);
	     String videoUri = getIntent().getStringExtra("url");
	 	 VideoView vv = (VideoView) findViewById(R.id.fullscreenvideo);
		 // The controller supplies the play, pause and seek bar for the view once
		 // setMediaController attaches it.
		 MediaController mController = new MediaController(this);
	     vv.setMediaController(mController);
	     vv.setVideoURI(Uri.parse(videoUri)); 
	     vv.start();

	}
	
	
}
