package com.solvimex.android.modules.push;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class DownloadText {
	// Contents of the page
	String text;
	// Progress dialog
	ProgressDialog dialog;

	public DownloadText()
	{
	}
	/**
	 * Returns the response body, or "ERROR:" on any exception, so callers can test for that
	 * prefix.
	 */
	public String downloadTexts(String device_id, String reg_id) {
		int n;
		String requestUrl;
		URL url;
		// Create a buffer to hold characters
		final int BUFFER_SIZE = 2000;
		char[] inputBuffer = new char[BUFFER_SIZE];

		String name = "testuser";
		// Open up a connection
		try {
			// Only reg_id is URL-encoded here. device_id and the account name are appended as
			// given.
			requestUrl = "http://push.example/c2dm/adddevice.php?dev_name="+device_id+"&acc_name="+name+"&reg_numb="+URLEncoder.encode(reg_id, "UTF-8");
			
			Log.d("ok", requestUrl);
			url = new URL(requestUrl);
			URLConnection urlConnection1 = url
					.openConnection();
			// This sets only the connect timeout, 3 s. No read timeout is set here.
			urlConnection1.setConnectTimeout(3000);
			InputStream in = urlConnection1.getInputStream();
			Log.d("ok","get the input stream");
			// InputStreamReader is a bridge from byte streams to character
			// streams
			InputStreamReader isr = new InputStreamReader(in);
			
			// Initially empty
			text = "";
			
			// Read bytes and to fill buffer
			try {
				// read returns -1 at the end of the stream. Only the first n chars of the buffer
				// are valid on each pass.
				while (((n = isr.read(inputBuffer)) > -1)) {
					// Convert the buffer to a String
					String readString = String
							.copyValueOf(inputBuffer, 0, n);
					// Attach to the rest of the text
					text = text + readString;
					// Reset the buffer
					inputBuffer = new char[BUFFER_SIZE];
				}
			} finally {
				// Closes the stream even when reading throws.
				in.close();
			}
			
			} catch (Exception e) {
			e.printStackTrace();
				return "ERROR:";
		}
		return text;
			
	}
	

}
