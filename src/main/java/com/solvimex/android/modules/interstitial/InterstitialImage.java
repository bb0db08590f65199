/*
 * Fills the interstitial with an image read on a background thread. When a link address was
 * supplied, a confirmed single tap on the image opens it in the browser. The image source is tried
 * first as a URL and then as an asset path, and a read failure ends the activity. The close button
 * finishes at once; otherwise the parent's timer closes the screen.
 */
package com.solvimex.android.modules.interstitial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solvimex.android.myappmarlybd.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class InterstitialImage extends Interstitial
{	
	private GestureDetector singleTapDetector;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interstitial_image);
		final ImageView iv = (ImageView) findViewById(R.id.interstitialImageView);
		// Without a link address no touch listener is attached, so taps on the image do nothing.
		if (linkURL != null)
		{
			singleTapDetector = new GestureDetector(new MyTapDetector());
			iv.setOnTouchListener(new View.OnTouchListener()
			{				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					singleTapDetector.onTouchEvent(event);
					// Returning true consumes each touch, so the image keeps receiving the rest of
					// the gesture for the detector.
					return true;
				}
			});
		}
		// The image is read on its own thread, as the UI thread may not use the network.
		new Thread()
		{
			@Override
			public void run()
			{
				try 
				{
					InputStream ims;
					try
					{
						ims = (InputStream) new URL(interstitialURL).getContent();
					}
					catch(Exception e) 
					{
						// Any failure of the URL read, including a malformed address, falls back
						// to an asset with the same name.
						ims = getAssets().open(interstitialURL);
					}
					final Drawable d = Drawable.createFromStream(ims, null);
					ims.close();
					// The drawable is set on the UI thread because views may only be changed
					// there.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							iv.setImageDrawable(d);
						}
					});
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					finish();
				} 
			}
		}.start();
		ImageButton ib = (ImageButton) findViewById(R.id.interstitialCloseButton);
		ib.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
       			InterstitialImage.this.finish();
			}
		});
	}	
	
	// Triggers the OnSingleTapConfirmed callback
	private class MyTapDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			closeTimer.cancel();
			openBrowser(linkURL);
			return false;
		}
	}

}
