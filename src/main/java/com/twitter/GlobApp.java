package com.twitter;

import android.app.Application;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

/**
 * The app's Application: holds the one OAuth consumer and provider of the Twitter sign-in, whose
 * addresses come from twitter4j's configuration, so that one setting points both at a server.
 */
public class GlobApp extends Application {

	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public OAuthConsumer getConsumer() {
		// Made on first use and kept, so every sign-in step uses the same consumer and its token.
		if (consumer == null)
			consumer = new DefaultOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
		return consumer;
	}

	public OAuthProvider getProvider() {
		if (provider == null) {
			// The three OAuth URLs are read from the current twitter4j configuration on the first
			// call only; later changes to it are not seen.
			Configuration conf = ConfigurationContext.getInstance();
			provider = new DefaultOAuthProvider(conf.getOAuthRequestTokenURL(), conf.getOAuthAccessTokenURL(),
					conf.getOAuthAuthorizationURL());
		}
		return provider;
	}
}
