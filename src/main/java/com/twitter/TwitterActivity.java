/*
 * Screen where the user types a tweet. When sign-in is stored, it posts at once. Otherwise it
 * keeps the text in the static message field and starts the OAuth request-token step with the
 * consumer and provider held by GlobApp.
 */
package com.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvimex.android.myappmarlybd.R;
import com.twitter.utils.OAuthRequestTokenTask;
import com.twitter.utils.TwitterUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class TwitterActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static so WebViewActivity can read and post the text after the sign-in flow returns.
	 */
	public static String message = "";
	EditText twitt_msg;
	Button send_button;
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendreceivetwitlyt);
		twitt_msg = (EditText) findViewById(R.id.twitmsg);
		send_button = (Button) findViewById(R.id.sendtwit);
		send_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==send_button.getId()){
			// An empty field only shows a toast; nothing is stored or sent.
			if(twitt_msg.getText().length() > 0){
				message = twitt_msg.getText().toString();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				if(TwitterUtils.isAuthenticated(pref)){
					TwitterUtils.sendTweet(this, pref, message);
				}else{
					// The consumer and provider come from the application object, where
					// WebViewActivity also fetches them for the token exchange.
					consumer=((GlobApp)getApplication()).getConsumer();
					provider =((GlobApp)getApplication()).getProvider();
					ProgressDialog pdig = ProgressDialog.show(TwitterActivity.this, "Authorisation", "");
					new OAuthRequestTokenTask(TwitterActivity.this,consumer,provider,pdig).execute();
				}
			}else{
				Toast.makeText(getApplicationContext(), "PLease write ur twitt", Toast.LENGTH_SHORT).show();
			}
		}
	}	
}
