/*
 * Shows the sign-in page given by the "url" intent extra and waits for it to redirect to the
 * callback address. On that redirect, the oauth_verifier from the query is exchanged for an access
 * token on a background thread, using the consumer and provider fetched from GlobApp in onStart.
 * Back on the UI thread, the token and secret are saved in the default shared preferences, the
 * text kept in TwitterActivity.message is posted, and the screen closes. If the exchange fails, a
 * toast reports it and the screen closes without posting.
 */
package com.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solvimex.android.myappmarlybd.R;
import com.twitter.utils.TwitterUtils;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class WebViewActivity extends Activity {
	
	WebView wb; 
	SharedPreferences prefs;
	/**
	 * Fetched from GlobApp in onStart and used by the callback thread, so they must be set before
	 * the redirect arrives.
	 */
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On failure wb stays null; onStart then throws on its first use and only prints the
		// error.
		try{
			setContentView(R.layout.webviewactivitylyt);

			wb = (WebView)findViewById(R.id.webView1);
		}catch(NullPointerException e){
			System.out.println("Null Pointer Exception @ onCreate pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(ArrayIndexOutOfBoundsException e){
			System.out.println("Array Index Out Exception @ onCreate pblv.twitmodule WebViewActivity"+ e.getMessage());
		}catch(IllegalArgumentException e){
			System.out.println("Illegal Argument Exception @ onCreate pblv.twitmodule WebViewActivity"+ e.getMessage());
		}catch(IllegalStateException e){
			System.out.println("Illegal State Exception @ onCreate pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(ClassCastException e){
			System.out.println("Class Cast Exception @ onCreate pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(RuntimeException e){
			System.out.println("Runtime Exception @ onCreate pblv.twitmodule WebViewActivity "+ e.getMessage());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			String url = getIntent().getStringExtra("url");	
			
			wb.setVerticalScrollBarEnabled(true);
			wb.setHorizontalScrollBarEnabled(true);
			// The custom client must be set before loadUrl so the callback redirect reaches
			// shouldOverrideUrlLoading instead of being loaded.
			wb.setWebViewClient(new MyWebViewClient());
			wb.getSettings().setJavaScriptEnabled(true);
			wb.loadUrl(url);
			
			// Running in onStart, this fetch repeats each time the screen returns to the
			// foreground.
			consumer=((GlobApp)getApplication()).getConsumer();
			provider =((GlobApp)getApplication()).getProvider();
			
			// These checks only print; nothing stops the flow when either is null.
			if(consumer instanceof OAuthConsumer)System.out.println("consumer is proper instace");
			if(provider instanceof OAuthProvider)System.out.println("provider is proper instance");
			if(consumer==null)System.out.println("consumer is null");
			if(provider==null)System.out.println("provider is null");

		}catch(NullPointerException e){
			System.out.println("Null Pointer Exception @ onResume pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(ArrayIndexOutOfBoundsException e){
			System.out.println("Array Index Out Exception @ onResume pblv.twitmodule WebViewActivity"+ e.getMessage());
		}catch(IllegalArgumentException e){
			System.out.println("Illegal Argument Exception @ onResume pblv.twitmodule WebViewActivity"+ e.getMessage());
		}catch(IllegalStateException e){
			System.out.println("Illegal State Exception @ onResume pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(ClassCastException e){
			System.out.println("Class Cast Exception @ onResume pblv.twitmodule WebViewActivity "+ e.getMessage());
		}catch(RuntimeException e){
			System.out.println("Runtime Exception @ onResume pblv.twitmodule WebViewActivity "+ e.getMessage());
		}
	}
	 
	/**
	 * Only the callback URL is handled specially; the page-event overrides just pass through to
	 * the default client.
	 */
	public class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
		
		/**
		 * Reads the default preferences again, so it sees the token just committed; the toast and
		 * post happen only when TwitterUtils reports the stored credentials as authenticated.
		 */
		public void SendTwitt(String twittmsg){
        	prefs = PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this);
			if(TwitterUtils.isAuthenticated(prefs)){
				Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
				TwitterUtils.sendTweet(WebViewActivity.this, prefs, twittmsg);
			}else{
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
			}
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
				// Any other URL, and any URL after a caught exception, falls through to the
				// default handling at the end.
				if (url.startsWith("PBLV://testing123")) {

					final String auth_verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					System.out.println("auth verifier " + auth_verifier);

					// The access token is asked on its own thread, as the UI thread may not use the
					// network; the screen goes on on the UI thread, and closes either way.
					new Thread() {
						public void run() {
							// Set only after retrieveAccessToken returns without throwing.
							boolean signedIn = false;
							try{
								provider.retrieveAccessToken(consumer, auth_verifier);
								signedIn = true;
							}catch(OAuthMessageSignerException e){
								e.printStackTrace();
							}catch(OAuthNotAuthorizedException e){
								e.printStackTrace();
							}catch(OAuthExpectationFailedException e){
								e.printStackTrace();
							}catch(OAuthCommunicationException e){
								e.printStackTrace();
							}
							// Copied to a final local because the anonymous Runnable can capture
							// only final variables.
							final boolean exchanged = signedIn;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!exchanged) {
										Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
										WebViewActivity.this.finish();
										return;
									}
									// Store the access token and secret in the shared preferences
									SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor edit = pref.edit();
									// After a successful exchange the consumer holds the access
									// token and secret, which are what get stored here.
									edit.putString(OAuth.OAUTH_TOKEN, consumer.getToken());
									edit.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret());
									// commit writes synchronously, so the values read back below
									// are the ones just stored.
									edit.commit();


									String token  = pref.getString(OAuth.OAUTH_TOKEN, "");
									String secret = pref.getString(OAuth.OAUTH_TOKEN_SECRET, "");

									// The consumer is reset from the stored values, so it holds
									// exactly what was written to the preferences.
									consumer.setTokenWithSecret(token, secret);
									
									// Posts the text saved by TwitterActivity, then closes this screen.
									SendTwitt(TwitterActivity.message);
							        WebViewActivity.this.finish();
								}
							});
						}
					}.start();
					// true stops the WebView loading the callback URL.
					return true;
				}
			}catch(NullPointerException e){
				System.out.println("Null Pointer Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient "+ e.getMessage());
			}catch(ArrayIndexOutOfBoundsException e){
				System.out.println("Array Index Out Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient"+ e.getMessage());
			}catch(IllegalArgumentException e){
				System.out.println("Illegal Argument Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient"+ e.getMessage());
			}catch(IllegalStateException e){
				System.out.println("Illegal State Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient "+ e.getMessage());
			}catch(ClassCastException e){
				System.out.println("Class Cast Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient "+ e.getMessage());
			}catch(RuntimeException e){
				System.out.println("Runtime Exception @ shouldOverrideUrlLoading pblv.twitmodule WebViewActivity.MyWebViewClient "+ e.getMessage());
			}
			// Returning the default result lets the WebView load the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
