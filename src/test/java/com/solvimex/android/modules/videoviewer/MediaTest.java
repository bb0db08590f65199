/*
 * Tests the video list, stream playback and ticket carousel screens, each opened from a page
 * message. The feeds helper starts a JDK HttpServer on a free loopback port whose paths answer
 * fixed bodies, and url builds addresses to it. The carousel test also points myapp.BASE_URL at an
 * AppServer that records statistics requests. Both servers are stopped in finally.
 */
package com.solvimex.android.modules.videoviewer;

import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.solvimex.android.modules.coverflow.CoverFlow;
import com.solvimex.android.modules.coverflow.Ticket;
import com.solvimex.android.modules.pim.Browser;
import com.solvimex.android.modules.pim.InfoShare;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class MediaTest {

	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	/** A feed server answering each path with the given body. */
	static HttpServer feeds(final String... pathsAndBodies) throws Exception {
		// Port 0 picks a free port; a backlog of 0 makes the server use the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Arguments come in path and body pairs, so the index steps by two and the count must be
		// even.
		for (int i = 0; i < pathsAndBodies.length; i += 2) {
			final byte[] body = pathsAndBodies[i + 1].getBytes("UTF-8");
			server.createContext(pathsAndBodies[i], x -> {
				// Each request gets status 200 with the body's exact length. For the empty body
				// the length is 0, which this server API treats as chunked encoding; closing the
				// stream then ends an empty response.
				x.sendResponseHeaders(200, body.length);
				OutputStream out = x.getResponseBody();
				out.write(body);
				out.close();
			});
		}
		server.start();
		return server;
	}

	static String url(HttpServer s, String path) {
		return "http://127.0.0.1:" + s.getAddress().getPort() + path;
	}

	@Test
	public void videosAreListedAndOpenInTheirApp() {
		// Each video entry is title, description and id; a fourth item names another host. An
		// entry without one gets a YouTube thumbnail and watch address.
		pageSends("video:" + Uri.encode("[[\"Fête\",\"Le feu d'artifice\",\"abc123\"],[\"Match\",\"Résumé\",\"x2yz\",\"dailymotion\"]]"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoList.class.getName(), started.getComponent().getClassName());
		VideoList videos = Robolectric.buildActivity(VideoList.class, started).create().get();
		ListView list = (ListView) videos.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://img.youtube.com/vi/abc123/default.jpg", ((Video) list.getAdapter().getItem(0)).getURL());

		list.performItemClick(null, 0, 0);
		// While no installed app handles the vnd.youtube scheme, a tap opens the web watch page;
		// once the package manager resolves that intent, the same tap opens the vnd.youtube:
		// address.
		assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(videos).getNextStartedActivity().getDataString());
		Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abc123"));
		ResolveInfo youtube = new ResolveInfo();
		youtube.activityInfo = new android.content.pm.ActivityInfo();
		youtube.activityInfo.packageName = "com.example.videos";
		youtube.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(app, youtube);
		list.performItemClick(null, 0, 0);
		assertEquals("vnd.youtube:abc123", shadowOf(videos).getNextStartedActivity().getDataString());
		list.performItemClick(null, 1, 1);
		// The second entry's fourth item sends its tap to the Dailymotion video address.
		assertEquals("http://www.dailymotion.com/video/x2yz", shadowOf(videos).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPlayableStreamPlaysFullScreenAndAnotherOpensInTheBrowser() throws Exception {
		Uri stream = Uri.parse("http://127.0.0.1:9/live.mp4");
		// The stream is registered with media info of duration 1000 and preparation delay 0, so
		// the player can prepare it; the page address has no such entry and must go to Browser.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
		pageSends("playvideo:" + Uri.encode(stream.toString()));
		// The choice of screen is made in the background, hence the wait.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(stream.toString(), play.getStringExtra("url"));
		Robolectric.buildActivity(FullscreenVideo.class, play).setup();

		pageSends("playvideo:" + Uri.encode("http://127.0.0.1:9/page.html"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Browser.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCarouselShowsTheFeedsTicketsAndCountsViewsAndShares() throws Exception {
		AppServer stats = new AppServer(new File(app.getCacheDir(), "none"), 0);
		myapp.BASE_URL = stats.url();
		// Three feeds: a JSON array of tickets, a JSON object of labels keyed by numbers, and an
		// empty body.
		HttpServer feed = feeds("/promos", "[{\"id\":\"t1\",\"title\":\"Soldes\",\"desc\":\"-50%\"},{\"id\":\"t2\",\"title\":\"Brocante\",\"desc\":\"Dimanche\"}]",
				"/geric", "{\"c\":{\"7\":{\"label\":{\"1\":\"Promo\",\"2\":\"\",\"3\":\"Pain\",\"5\":\"1 euro\",\"9\":\"\",\"10\":\"\"}}}}",
				"/empty", "");
		try {
			// The carousel message carries the encoded feed address, the feed type and an optional
			// third value; "agr1" appears later in the stats as agr=agr1.
			pageSends("carousel:" + Uri.encode(url(feed, "/promos")) + ":promos:agr1");
			Intent started = shadowOf(app).getNextStartedActivity();
			Ticket ticket = Robolectric.buildActivity(Ticket.class, started).setup().get();
			CoverFlow flow = (CoverFlow) ticket.findViewById(R.id.coverFlow1);
			assertEquals(2, flow.getAdapter().getCount());
			MyappTest.pageSends("nothing");
			// After the next page message, the title shows the first ticket's title.
			assertEquals("Soldes", ((TextView) ticket.findViewById(R.id.ticketTitle)).getText().toString());
			ticket.findViewById(R.id.btnTicketButton1).performClick();
			Intent share = shadowOf(app).getNextStartedActivity();
			assertEquals(InfoShare.class.getName(), share.getComponent().getClassName());
			assertEquals("Soldes", share.getStringArrayExtra("Information")[0]);
			// Stats requests are sent in the background; at least three are awaited before
			// checking two of them.
			waitFor(() -> stats.stats().size() >= 3);
			assertTrue(stats.stats().toString().contains("agr=agr1&action=1"));
			assertTrue(stats.stats().toString().contains("agr=t1&action=1025"));

			pageSends("carousel:" + Uri.encode(url(feed, "/geric")) + ":geric");
			ticket = Robolectric.buildActivity(Ticket.class, shadowOf(app).getNextStartedActivity()).setup().get();
			MyappTest.pageSends("nothing");
			// For the second feed type, the title comes from the label keyed "1".
			assertEquals("Promo", ((TextView) ticket.findViewById(R.id.ticketTitle)).getText().toString());

			pageSends("carousel:" + Uri.encode(url(feed, "/empty")) + ":promos");
			// The empty feed must open no screen and show an alert dialog instead.
			assertEquals(null, shadowOf(app).getNextStartedActivity());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			feed.stop(0);
			stats.stop();
		}
	}
}
