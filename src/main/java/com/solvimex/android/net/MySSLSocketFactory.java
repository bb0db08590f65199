package com.solvimex.android.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Gives the HttpClient that every request of the app goes through: its default scheme registry
 * serves both http and https URLs.
 */
public class MySSLSocketFactory {

	public static HttpClient getNewHttpClient() {
		// Each call builds a new client with default parameters, so callers share no connection
		// state.
		return getNewHttpClient(new BasicHttpParams());
	}

	public static HttpClient getNewHttpClient(HttpParams params) {
		// DefaultHttpClient's default scheme registry maps http to port 80 and https to port 443.
		return new DefaultHttpClient(params);
	}
}
