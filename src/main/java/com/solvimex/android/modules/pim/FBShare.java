/*
 * Posts to the Facebook feed dialog using a Facebook object supplied by the caller. postFacebook
 * first restores a saved access token and expiry from the activity's private preferences. When
 * sharereg is set and the session is not valid, it runs authorize with no extra permissions, saves
 * the new token and expiry on success and then opens the dialog; otherwise it opens the dialog at
 * once. All dialog and authorization callbacks other than the successful authorization do nothing.
 */
package com.solvimex.android.modules.pim;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

public class FBShare
{

	private Facebook facebook;

	private Activity activity;
	private SharedPreferences mPrefs;

	public FBShare(Activity activity)
	{
		this.activity = activity;
	}

	private void sendFacebookMessage(Bundle params, Facebook facebook)
	{
		// Uses the facebook field set by postFacebook.
		this.facebook.dialog(activity, "feed", params, new DialogListener()
		{

			public void onFacebookError(FacebookError e)
			{
			}

			public void onError(DialogError e)
			{
			}

			public void onComplete(Bundle values)
			{
			}

			public void onCancel()
			{
			}
		});

	}

	public void postFacebook(Bundle params, Facebook facebook, boolean sharereg)
	{
		this.facebook = facebook;

		mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("fb_access_token", null);
		long expires = mPrefs.getLong("fb_access_expires", 0);
		if (access_token != null)
		{
			this.facebook.setAccessToken(access_token);
		}
		// 0 means no expiry was saved, so none is applied.
		if (expires != 0)
		{
			this.facebook.setAccessExpires(expires);
		}

		if (sharereg && !this.facebook.isSessionValid()) 
		{
			String[] permissionsList = new String[] {};
			this.facebook.authorize(activity, permissionsList, new DialogListener()
			{

				public void onComplete(Bundle values)
				{
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("fb_access_token", FBShare.this.facebook.getAccessToken());
					editor.putLong("fb_access_expires", FBShare.this.facebook.getAccessExpires());
					editor.commit();
					
					sendFacebookMessage(params, facebook);
				}

				public void onFacebookError(FacebookError error)
				{
				}

				public void onError(DialogError e)
				{
				}

				public void onCancel()
				{
				}
			});

		}
		else
		{
			sendFacebookMessage(params, facebook);
		}
	}
}
