package com.solvimex.android.modules.webzip;

import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class GameTest {

	private myapp app;
	private HttpServer server;
	/** What the game's server answers, by path; and the scores it received. */
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	private final List<String> scores = Collections.synchronizedList(new ArrayList<String>());
	/** While set, the game's address is answered only once it is counted down. */
	private volatile java.util.concurrent.CountDownLatch hold;

	@Before
	public void start() throws Exception {
		app = MyappTest.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			if (x.getRequestURI().getPath().equals("/score"))
				scores.add(new java.util.Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			try {
				if (hold != null && x.getRequestURI().getPath().equals("/game"))
					hold.await(5, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {}
			byte[] b = answers.get(x.getRequestURI().getPath());
			x.sendResponseHeaders(200, b.length);
			OutputStream out = x.getResponseBody();
			out.write(b);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void game(String id, String version, String expires) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("img/"));
		z.putNextEntry(new ZipEntry("index.html"));
		z.write(("<html><body>" + id + " v" + version + "</body></html>").getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("wzip.info"));
		z.write(("{\"id\":\"" + id + "\",\"version\":\"" + version + "\",\"date\":\"" + expires + "\"}").getBytes("UTF-8"));
		z.close();
		answers.put("/game.zip", zip.toByteArray());
		answers.put("/game", ("{\"v\":\"1.1\",\"tr\":\"new\",\"id\":\"" + id + "\",\"vg\":\"" + version + "\",\"url\":\"" + url("/game.zip") + "\"}").getBytes("UTF-8"));
	}

	private Webzip open() throws Exception {
		pageSends("game:" + Uri.encode(url("/game")) + ":" + Uri.encode("key:" + Uri.encode("ref:123")));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Webzip.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Webzip.class, started).setup().get();
	}

	private static WebView web(Webzip w) {
		return (WebView) w.findViewById(R.id.wzipWebView);
	}

	private static boolean dialogSays(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.findViewById(R.id.dlgText) != null
				&& text.equals(((TextView) d.findViewById(R.id.dlgText)).getText().toString());
	}

	private File folder() {
		return new File(app.getExternalFilesDir(null), "webzip");
	}

	@Test
	public void theGameIsDownloadedShownAndItsScoreSent() throws Exception {
		game("g1", "1", "2099-01-01 00:00:00");
		hold = new java.util.concurrent.CountDownLatch(1);
		final Webzip w = open();
		final File index = new File(folder(), "index.html");
		hold.countDown();
		for (int i = 0; i < 200 && !new File(folder(), "wzip.info").exists(); i++)
			Thread.sleep(25);
		Thread.sleep(300);
		assertNull(shadowOf(web(w)).getLastLoadedUrl()); // loaded on the main thread alone
		assertFalse(web(w).getSettings().getAllowUniversalAccessFromFileURLs());
		waitFor(() -> ("file://" + index.getAbsolutePath()).equals(shadowOf(web(w)).getLastLoadedUrl()));

		Object page = shadowOf(web(w)).getJavascriptInterface("mywebzip");
		java.lang.reflect.Method event = page.getClass().getMethod("androidEvent", String.class);
		event.setAccessible(true);
		event.invoke(page, "additional:got");
		assertEquals("javascript:got('ref%3A123')", shadowOf(web(w)).getLastLoadedUrl());

		Params.setMail("");
		String score = "validgame:" + Uri.encode(url("/score")) + ":" + Uri.encode("score:" + Uri.encode("42"));
		event.invoke(page, score);
		assertTrue(dialogSays(w.getString(R.string.wzipMailMsg)));

		Params.setMail("marie@example.com");
		answers.put("/score", "{\"rep\":0}".getBytes("UTF-8"));
		event.invoke(page, score);
		waitFor(() -> scores.size() == 1 && new File(folder(), Webzip.DEFAULT_WEBZIP_RESULTS_CONTENT_FILE).exists());
		assertEquals("score=42&mail=marie%40example.com", scores.get(0));
		waitFor(() -> dialogSays(w.getString(R.string.wzipSubmitFailedMsg)));

		answers.put("/score", "{\"rep\":1}".getBytes("UTF-8"));
		Robolectric.buildActivity(myapp.class).setup();
		waitFor(() -> scores.size() == 2 && !new File(folder(), Webzip.DEFAULT_WEBZIP_RESULTS_CONTENT_FILE).exists());
		assertEquals("score=42&ref=123&mail=marie%40example.com", scores.get(1));
		waitFor(() -> dialogSays(app.getString(R.string.wzipSubmitted)));
	}

	@Test
	public void aNewerVersionReplacesTheGameAndAnExpiredOneIsAskedAgain() throws Exception {
		game("g1", "1", "2099-01-01 00:00:00");
		Webzip w = open();
		waitFor(() -> new File(folder(), "wzip.info").exists());
		game("g1", "2", "2099-01-01 00:00:00");
		open();
		waitFor(() -> dialogSays(w.getString(R.string.wzipUpdateGameMsg)));
		waitFor(() -> new String(java.nio.file.Files.readAllBytes(new File(folder(), "index.html").toPath())).contains("v2"));

		game("g2", "1", "2000-01-01 00:00:00");
		new File(folder(), "wzip.info").delete();
		answers.put("/game", "{\"v\":\"1.1\",\"tr\":\"next\",\"j\":\"Quiz\",\"d\":\"2099-01-01 00:00:00\"}".getBytes("UTF-8"));
		final Webzip next = open();
		waitFor(() -> !folder().exists() && shadowOf(web(next)).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web(next)).getLastLoadDataWithBaseURL().data.contains("Quiz"));

		byte[] big = new byte[20000];
		new java.util.Random(1).nextBytes(big);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("big.bin"));
		z.write(big);
		z.close();
		answers.put("/cut.zip", java.util.Arrays.copyOf(zip.toByteArray(), 5000));
		folder().mkdirs();
		assertEquals(1200, next.getWZContainer(new java.net.URL(url("/cut.zip"))));
	}
}
