package com.twitter.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import oauth.signpost.OAuth;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

	/**
	 * Returns true whenever a Twitter client accepts the stored token and secret; no request is
	 * sent, so this does not prove the credentials work.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {

		boolean isAuthenticated = false;

		try {

			// Missing preferences come back null, which AccessToken rejects with
			// IllegalArgumentException, yielding false.
			String token = prefs.getString(OAuth.OAUTH_TOKEN, null);
			String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, null);

			AccessToken a = new AccessToken(token, secret);

			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(
					"YOUR_CONSUMER_KEY",
					"YOUR_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(a);
			isAuthenticated = true;

		} catch (IllegalArgumentException e) {

			System.out.println("Illegal argument exception");
			e.printStackTrace();
			isAuthenticated = false;
		}

		return isAuthenticated;

	}

	/**
	 * Posts msg, then prints the user's timeline; failure to post propagates, failure to read the
	 * timeline is only printed.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {

		String token = prefs.getString(OAuth.OAUTH_TOKEN, "");
		String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, "");

		// Create AccessToken object
		AccessToken a = new AccessToken(token, secret);

		// Creates Twitter4j object
		Twitter twitter = new TwitterFactory().getInstance();

		// Setting the OAuth consumer key and secret
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY",
				"YOUR_CONSUMER_SECRET");

		// Setting the OAuth access token
		twitter.setOAuthAccessToken(a);

		// Tweet away! Wheeee...
		twitter.updateStatus(msg);

		
		try {
	          ResponseList<Status> rs=twitter.getUserTimeline();
	          for(Status s:rs){
	            System.out.println(s.getText());
	          }
	        } catch (TwitterException t) {
	          t.printStackTrace();
	        }

	}

	/**
	 * Posts msg on its own thread, as the UI thread may not use the network; a failure to post is
	 * told in a toast.
	 */
	public static void sendTweet(final Activity activity, final SharedPreferences prefs, final String msg) {
		new Thread() {
			public void run() {
				try {
					sendTweet(prefs, msg);
				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity.getApplicationContext(), "Tweet Failed", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}

}
