/*
 * Fetches an OAuth request token off the UI thread and opens WebViewActivity on the authorization
 * URL it returns, so the user can sign in there. doInBackground makes the network call and
 * launches the activity. onPostExecute then dismisses the caller's progress dialog on the UI
 * thread. A failure is only logged.
 */
package com.twitter.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.twitter.WebViewActivity;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

	final String TAG = getClass().getName();
	private Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	private ProgressDialog progress;

	/**
	 * Constructor for creating instance of this class
	 */
	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider, ProgressDialog progress) {

		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.progress = progress;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			Log.i(TAG, "Retrieving request token from Google servers");

			// Signpost signs the request with the consumer's key, stores the returned token and
			// secret in the consumer, and returns the authorization URL. The second argument is
			// the callback URL used after sign-in.
			final String url = provider.retrieveRequestToken(consumer,
					"PBLV://testing123");

			// Attempting to open new web view
			Intent intent = new Intent(context, WebViewActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_FROM_BACKGROUND);
			intent.putExtra("url", url);
			// NO_HISTORY keeps the login page off the back stack once the user leaves it.
			context.startActivity(intent);

		} catch (Exception ex) {
			Log.e(TAG, "Error during OAUth retrieve request token", ex);
		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		try {

			// Runs even after a failed token fetch, because doInBackground swallows its
			// exceptions. A null dialog falls into the NullPointerException branch.
			progress.dismiss();

		} catch (NullPointerException e) {

			System.out
					.println("Null Pointer Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask "
							+ e.getMessage());

		} catch (ArrayIndexOutOfBoundsException e) {

			System.out
					.println("Array Index Out Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask"
							+ e.getMessage());

		} catch (IllegalArgumentException e) {

			System.out
					.println("Illegal Argument Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask"
							+ e.getMessage());

		} catch (IllegalStateException e) {

			System.out
					.println("Illegal State Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask "
							+ e.getMessage());

		} catch (ClassCastException e) {

			System.out
					.println("Class Cast Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask "
							+ e.getMessage());

		} catch (RuntimeException e) {

			System.out
					.println("Runtime Exception @ onPostExecute pblv.twitmodule.utils OAuthRequestTokenTask "
							+ e.getMessage());

		}

	}

}
