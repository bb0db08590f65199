package com.solvimex.android.net;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Fetches a URL and parses its body as a JSON object; null when either fails.
 */
public class jsonRetreiver {

	public JSONObject getJSONObject(String url) {
		try {
			// BasicResponseHandler throws for any status of 300 or more, so an error page never
			// reaches the JSON parser.
			String body = MySSLSocketFactory.getNewHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
			return new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			// Network errors, error statuses and bodies that are not a JSON object all end here,
			// so callers must handle null.
			return null;
		}
	}
}
