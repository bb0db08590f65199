package com.solvimex.android.modules.coverflow;

import com.solvimex.android.net.MySSLSocketFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Random;

/**
 * Reads a ticket feed: source is the feed's URL, or the feed's JSON text itself. The plain feed
 * is a JSON array of tickets, each an object with "title", "desc", "img" and "id".
 */
public class TicketMapping {

	protected String source;
	protected boolean shuffleData = false;

	public TicketMapping(String source) {
		this.source = source;
	}

	/** The feed's JSON text; null when it can't be fetched. */
	public String getJSONData() {
		String s = source.trim();
		if (s.startsWith("{") || s.startsWith("["))
			return s;
		try {
			return MySSLSocketFactory.getNewHttpClient().execute(new HttpGet(source), new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, String>[] parseSourceData() {
		HashMap<String, String>[] result = new HashMap[0];
		try {
			JSONArray tickets = new JSONArray(getJSONData());
			result = new HashMap[tickets.length()];
			for (int i = 0; i < tickets.length(); i++) {
				JSONObject t = tickets.getJSONObject(i);
				result[i] = new HashMap<String, String>();
				for (String key : new String[] { "title", "desc", "img", "id" })
					if (t.has(key))
						result[i].put(key, t.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (shuffleData)
			shuffleArray(result);
		return result;
	}

	protected void shuffleArray(HashMap<String, String>[] a) {
		Random random = new Random();
		for (int i = a.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			HashMap<String, String> t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}
}
