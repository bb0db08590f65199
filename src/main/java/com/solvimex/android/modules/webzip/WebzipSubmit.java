/*
 * Posts a form to a server and, if that fails, saves it under external storage for a later retry.
 * process decodes a URL and name:value pairs from its parts, adds the stored mail and reads the
 * reply's JSON "rep" field. Failures go to processFailed, which writes results.saved.
 * processPending reads that file, deletes it and replays it through process. processAsyncPendings
 * runs that replay in the background and shows a dialog on success.
 */
package com.solvimex.android.modules.webzip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebzipSubmit {

	Context context;

	public WebzipSubmit(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Joins parts with colons and appends additional URL-encoded, so its own colons cannot split
	 * it. Example: parts {"e","u","k"} with no additional gives "e:u:k" once the trailing colon is
	 * dropped. The file is overwritten, so only the latest failure is kept.
	 */
	protected void processFailed(String[] parts, String additional) {
		File webzipFolder = new File(context.getExternalFilesDir(null),
				"webzip");
		
		File resultFile = new File(webzipFolder, "results.saved");
		try {
			String savedResult = "";
			for (int i = 0; i < parts.length; i++) {
				savedResult = savedResult + parts[i] + ":";
			}
			if ((additional != null) && (additional.length() > 0)) {
				savedResult = savedResult
						+ URLEncoder.encode(additional, "utf-8");
			}
			if (savedResult.endsWith(":")) {
				savedResult = savedResult.substring(0,
						savedResult.length() - 1);
			}
			Writer writer = new BufferedWriter(new FileWriter(resultFile));
			writer.write(savedResult);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * evt[0] is not read; evt[1] is the encoded target URL and each later element an encoded
	 * name:value pair. Returns 1 when rep is 1, 0 for any other rep, -1 on any exception and -2
	 * when no mail is set. Cases 0 and -1 save evt for retry; -2 does not.
	 */
	public int process(String[] evt, String additional) {
		int status = 0;
		String url;
		if ((Params.getMail() == null) || (Params.getMail().length() == 0)) {
			status = -2;
		} else {
			try {
				url = URLDecoder.decode(evt[1], "utf-8");

				HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
				HttpPost httppost = new HttpPost(url);

				// decode the name:value pairs that follow the url
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				int index = 2;
				while (index < evt.length) {
					// A saved additional value comes back as the last element and is parsed here
					// like any other pair.
					String[] mygData = URLDecoder.decode(evt[index], "utf-8")
							.split(":");
					pairs.add(new BasicNameValuePair(mygData[0], URLDecoder
							.decode(mygData[1], "utf-8")));
					index++;
				}
				pairs.add(new BasicNameValuePair("mail", Params.getMail()));
				// url-encode pairs and add it into the httppost
				httppost.setEntity(new UrlEncodedFormEntity(pairs));

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String result = httpclient.execute(httppost, responseHandler);

				JSONObject test = new JSONObject(result);

				if (test.getInt("rep") == 1) {
					status = 1;
				} else {
					processFailed(evt, additional);
					status = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				processFailed(evt, additional);
				status = -1;
			}
		}
		return status;
	}

	public int processPending() {
		int calcRet;
		File webzipFolder = new File(context.getExternalFilesDir(null),
				"webzip");
		File resultFile = new File(webzipFolder, "results.saved");

		String[] p;
		if (resultFile.exists()) {
			BufferedReader reader;
			StringBuilder res = new StringBuilder();
			try {
				reader = new BufferedReader(new FileReader(resultFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					res.append(line);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			p = res.toString().split(":");
			resultFile.delete();
			calcRet = process(p, null);
			// process saves nothing when no mail is set, so the deleted file is rewritten here to
			// keep the submission pending.
			if (calcRet == -2)
				processFailed(p, null);
		} else {
			calcRet = 0;
		}

		return calcRet;
	}

	public void processAsyncPendings() {
		WebzipSubmitAsynctask task = new WebzipSubmitAsynctask();
		task.execute();
	}

	class WebzipSubmitAsynctask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return processPending();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Only a successful replay shows the dialog; its listener opens the params screen when
			// called with id 0.
			if (ret == 1) {
				String[] b = new String[1];
				String title = context.getString(R.string.wzipSubmittedMsg);
				String msg = context.getString(R.string.wzipSubmitted);
				b[0] = "OK";
				myapp.nativeFeatures.infoDialog(msg, title, b,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								if (id == 0) {
									myapp.nativeFeatures.openParams();
								}
								dialog.dismiss();
							}
						});
			}
		}

	}
}
