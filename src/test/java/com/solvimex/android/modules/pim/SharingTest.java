/*
 * Tests the share popup's first two buttons and the tweet screens against a local TwitterServer on
 * port 18089, started before and stopped after every test. sharePopup sends a "simpleshare:"
 * message and builds InfoShare from the intent it starts. signIn acts as the sign-in browser: it
 * requests the authorize address the screen was given, reads the redirect's Location header, hands
 * that callback to the screen's WebViewClient, and waits until the screen finishes. Results are
 * read from the statuses the server received, from the app's preferences and from Robolectric's
 * captured log.
 */
package com.solvimex.android.modules.pim;

import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;
import com.twitter.SendReceiveTwitActivity;
import com.twitter.TwitterActivity;
import com.twitter.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitterserver.TwitterServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class SharingTest {

	private myapp app;
	private TwitterServer twitter;

	@Before
	public void start() throws Exception {
		app = MyappTest.start();
		twitter = new TwitterServer(18089);
	}

	@After
	public void stop() {
		twitter.stop();
	}

	private InfoShare sharePopup() {
		// The shared text is URL-encoded in the message; "Bonne%20nouvelle" reaches the screens as
		// "Bonne nouvelle".
		pageSends("simpleshare:Bonne%20nouvelle");
		return Robolectric.buildActivity(InfoShare.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static boolean logged(String text) {
		// Scans every captured log message; the log keeps entries until ShadowLog.reset.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text))
				return true;
		return false;
	}

	/** Signs in as the page of the authorize address would, then hands the callback to the screen. */
	private WebViewActivity signIn(Intent signInScreen) throws Exception {
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, signInScreen).setup().get();
		HttpURLConnection authorize = (HttpURLConnection) new URL(signInScreen.getStringExtra("url")).openConnection();
		// Redirects are not followed, so the Location header, the callback address, can be read
		// instead.
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		assertTrue(callback.startsWith("PBLV://testing123?"));
		WebView web = (WebView) screen.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		waitFor(() -> screen.isFinishing());
		return screen;
	}

	@Test
	public void facebookSignsInOnceThenPostsTheFeed() {
		sharePopup().findViewById(R.id.shareButton1).performClick();
		MyappTest.pageSends("nothing");
		String token = app.getPreferences(0).getString("fb_access_token", null);
		// The first share must save a token whose expiry time lies in the future.
		assertTrue(token != null && app.getPreferences(0).getLong("fb_access_expires", 0) > System.currentTimeMillis());
		assertTrue(logged("feed dialog would post") && logged("Bonne nouvelle"));

		// The log is cleared so the second post's log line is proven new; the second share must
		// reuse the stored token unchanged.
		ShadowLog.reset();
		sharePopup().findViewById(R.id.shareButton1).performClick();
		MyappTest.pageSends("nothing");
		assertEquals(token, app.getPreferences(0).getString("fb_access_token", null));
		assertTrue(logged("feed dialog would post"));
	}

	@Test
	public void twitterSignsInThenTweetsAndTweetsAtOnceAfter() throws Exception {
		sharePopup().findViewById(R.id.shareButton2).performClick();
		// The sign-in screen is started in the background, hence the wait before reading it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent signInScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), signInScreen.getComponent().getClassName());
		signIn(signInScreen);
		waitFor(() -> twitter.statuses().size() == 1);
		// The first tweet is the shared text followed by " - ".
		assertTrue(twitter.statuses().get(0).startsWith("Bonne nouvelle - "));

		// After signing in once, a second share posts at once: no sign-in screen is read, only the
		// status count is awaited.
		sharePopup().findViewById(R.id.shareButton2).performClick();
		waitFor(() -> twitter.statuses().size() == 2);
	}

	@Test
	public void theTweetScreensPostWithCredentialsOrAskForThem() throws Exception {
		Robolectric.buildActivity(SendReceiveTwitActivity.class).setup();
		// Without stored credentials this screen shows "Login Failed".
		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());

		TwitterActivity tweet = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		((EditText) tweet.findViewById(R.id.twitmsg)).setText("Bonjour");
		tweet.findViewById(R.id.sendtwit).performClick();
		waitFor(() -> shadowOf(tweet).peekNextStartedActivity() != null);
		signIn(shadowOf(tweet).getNextStartedActivity());
		waitFor(() -> twitter.statuses().size() == 1);
		assertEquals("Bonjour", twitter.statuses().get(0));
		// After signing in, the access token is kept in the default shared preferences, starting
		// with "100-access".
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("oauth_token", "").startsWith("100-access"));

		SendReceiveTwitActivity send = Robolectric.buildActivity(SendReceiveTwitActivity.class).setup().get();
		// With that token stored, the same screen now reports success, and its message is posted
		// with extra text after "Salut ".
		assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.twitmsg)).setText("Salut");
		send.findViewById(R.id.sendtwit).performClick();
		waitFor(() -> twitter.statuses().size() == 2);
		assertTrue(twitter.statuses().get(1).startsWith("Salut "));
	}
}
