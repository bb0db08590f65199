/*
 * Checks the page's sendform event end to end: a local HTTP server captures what the app posts,
 * and a recorded photo goes out with form fields. The page callback must get true and the server's
 * JSON reply. Afterwards the photo file must be gone and the first tab enabled again. A second
 * send, made after the server has stopped, must call its callback with false.
 */
package com.solvimex.android.event;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static com.solvimex.android.modules.photoviewer.PhotosTest.jpeg;
import static com.solvimex.android.modules.photoviewer.PhotosTest.record;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TabHost;

import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class SendformTest {

	@Test
	public void theFormAndPhotoArePostedThenThePhotoIsForgotten() throws Exception {
		myapp app = MyappTest.start();
		final StringBuilder received = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back from getAddress below;
		// backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Runs on the server's own thread. The whole request body is read into received, then a
		// fixed JSON reply goes back with its exact length, so the client sees a complete
		// response.
		server.createContext("/form", x -> {
			InputStream in = x.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;)
				body.write(b, 0, n);
			received.append(body.toString("UTF-8"));
			byte[] reply = "{\"ok\":1}".getBytes();
			x.sendResponseHeaders(200, reply.length);
			OutputStream out = x.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";

		// The photo is written into the app's files folder and entered with record before the
		// event, because the send is expected to delete it afterwards.
		File photo = new File(app.getFilesDir(), "form.jpg");
		jpeg(photo);
		record(app, photo, "", "");

		TabHost tabs = (TabHost) app.findViewById(R.id.tabhost);
		// The event is colon-separated: url, fields as name=value pairs split by semicolons, photo
		// path and callback name. Each part is Uri-encoded so that the colons in the url and the
		// accented text survive the split.
		pageSends("sendform:" + Uri.encode(url) + ":" + Uri.encode("name=Dupont;city=Marly-lès-Metz") + ":" + Uri.encode(photo.getPath()) + ":sent");
		// A progress dialog is expected to be up as soon as the send starts.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		// The post finishes on another thread, so the test polls for the callback instead of
		// checking at once.
		waitFor(() -> lastUrl().startsWith("javascript:sent"));
		assertEquals("javascript:sent(true, {\"ok\":1})", lastUrl());
		// The body is multipart: each field arrives as a part named after it, and the accented
		// value must come through as UTF-8.
		assertTrue(received.toString().contains("name=\"city\"") && received.toString().contains("Marly-lès-Metz"));
		// The photo part is always named photo.jpg, whatever the local file is called.
		assertTrue(received.toString().contains("filename=\"photo.jpg\""));
		assertFalse(photo.exists());
		waitFor(() -> tabs.getTabWidget().getChildTabViewAt(0).isEnabled());

		server.stop(0);
		// With the server stopped the post fails; the empty field between the last two colons
		// sends no photo.
		pageSends("sendform:" + Uri.encode(url) + ":" + Uri.encode("name=Dupont") + "::failed");
		waitFor(() -> lastUrl().startsWith("javascript:failed"));
		assertEquals("javascript:failed(false)", lastUrl());
	}
}
