package com.solvimex.android.modules.custom.lazylist;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Copies the whole stream; neither stream is closed. */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1)
			os.write(buffer, 0, n);
	}
}
