/*
 * Posts a form to a server from a JavaScript event and reports the outcome back to the page. The
 * event first disables the menu with a transmission notice. A background task then decodes the
 * URL, parameters, photo path and callback name and sends them as a multipart POST. On success it
 * removes the matching database record and the photo file. Either result is delivered by loading a
 * javascript: URL into the webview through the app's handler, and the menu is re-enabled once the
 * task finishes.
 */
package com.solvimex.android.event;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.solvimex.android.modules.database.MyappFileDB;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Send a form to a BO server, with an optional attached file
 * 
 */
public class SendformEvent extends MyappEvent {

	public SendformEvent(myapp mya) {
		super(mya);
	}

	/**
	 * Wraps the script as a javascript: URL and posts it to the app handler instead of calling the
	 * webview from the background thread.
	 */
	private void execJS(String js) {
		Message m = new Message();
		Bundle b = new Bundle();
		// Load the script url in the webview
		m.what = 8;
		b.putString("url", "javascript:" + js);
		m.setData(b);
		myapp.myApp.sendHandlerMessage(m);
	}

	@Override
	public void eventListener(String[] args) {
		new DismenuEvent(my).dismenu(true,
				my.getString(R.string.transmissionInProgress));
		new SendFormTask().execute(args);
	}

	private class SendFormTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... args) {
			String url = null, params = null, path = null, cb = null;
			ArrayList<String> paths = new ArrayList<String>();
			try {
				if (args.length > 1) {
					url = URLDecoder.decode(args[1], "utf-8");
				}
				if (args.length > 2) {
					params = URLDecoder.decode(args[2], "utf-8");
				}
				if (args.length > 3) {
					path = URLDecoder.decode(args[3], "utf-8");
				}
				if (args.length > 4) {
					cb = URLDecoder.decode(args[4], "utf-8");
				}

				MultipartEntity mentity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// Insert http post params
				String[] s = params.split(";");
				// Each ;-separated pair is split at its first = only, so "a=1;b=x=y;c" yields a=1
				// and b=x=y, and c, having no =, is skipped.
				for (String pit : s) {
					String[] p = pit.split("=", 2);
					if (p.length > 1) {
						mentity.addPart(p[0], new StringBody(p[1], ContentType.create("text/plain", "UTF-8")));
					}
				}

				HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
				HttpPost httpPost = new HttpPost(url);

				// Insert photo if needed
				if (path != null && path.length() > 0) {
					mentity.addPart("photo", new FileBody(new File(path),
							ContentType.create("image/jpeg"), "photo.jpg"));
				}

				httpPost.setEntity(mentity);
				HttpResponse response = httpClient.execute(httpPost);

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				// Response lines are joined with no separator, so the body is inlined into the
				// callback as one line of script.
				String l, r = "";
				while ((l = reader.readLine()) != null) {
					r += l;
				}
				reader.close();

				// With callback done and body {"ok":1} this builds done(true, {"ok":1}), so the
				// body must be valid JavaScript.
				String jscb = cb + "(true, " + r + ")";

				// Delete record from db and photo file
				MyappFileDB mdb = new MyappFileDB(my);
				mdb.open();
				try {
					String q = mdb.retrieveQuery("delete", 1);
					mdb.execQuery(q, new String[] { path });
				} finally {
					mdb.close();
				}
				new File(path).delete();

				execJS(jscb);

			} catch (Exception e) {
				// Any exception, including split on an absent parameters argument, leads to the
				// callback with false only.
				String jscb = cb + "(false)";
				execJS(jscb);
			}

			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			new EnmenuEvent(my).enmenu();
		}
	}
}
