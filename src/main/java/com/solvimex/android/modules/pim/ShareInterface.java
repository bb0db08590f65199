/*
 * Base activity that posts to Facebook in two steps. `shareFB` lazily creates one `Features`
 * object bound to this activity and its handler, then asks it to add a Facebook post. When a
 * message with code 4 comes back to the handler, it builds a Facebook client from the app id
 * resource. It then passes the message's data bundle to `FBShare` for posting.
 */
package com.solvimex.android.modules.pim;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.facebook.android.Facebook;
import com.solvimex.android.modules.Features;
import com.solvimex.android.myappmarlybd.R;

public abstract class ShareInterface extends Activity
{
	private Features nativeFeatures = null;
	private Facebook facebook = null;
	/*--------------------------------------LISTENERS-----------------------------------*/
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Code 4 is the only message handled; all others are ignored.
				case 4:
					facebook = new Facebook(getString(R.string.FacebookAppId));
					//post in FB
					new FBShare(ShareInterface.this).postFacebook(msg.getData(), facebook, true);
					break;
			}
		}
	};
	/*--------------------------------------FUNCTIONS-----------------------------------*/
	public void shareFB(String subject, String message, String[] ids, String url)
	{
		//create new object
		if(nativeFeatures == null) nativeFeatures = new Features(this, handler);
		//call native function
		nativeFeatures.addFacebook(subject,message,ids,url);
	}
}
