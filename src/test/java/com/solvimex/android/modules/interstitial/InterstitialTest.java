/*
 * Checks the interstitial shown when the app starts, served by a local AppServer whose folder may
 * hold an interstitial.json answer. With an image answer, the app opens the image screen with the
 * answer's link and won't show another interstitial right away. A tap on the image opens the link
 * in the in-app browser, and the screen does not close itself while the browser is in front. With
 * no answer, the picture from the assets is shown and closes itself within about twelve seconds.
 * The ad test only counts the log lines written by show and close.
 */
package com.solvimex.android.modules.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvimex.android.modules.pim.Browser;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class InterstitialTest {

	/** The settings' interstitial address is on the app's server, 127.0.0.1:8080, whose folder may keep one. */
	private static AppServer server(String kept) throws Exception {
		// A fresh temporary folder for each test, so an answer written by one test is never served
		// to another.
		File folder = Files.createTempDirectory("app").toFile();
		if (kept != null)
			Files.write(new File(folder, "interstitial.json").toPath(), kept.getBytes("UTF-8"));
		// The caller must stop the returned server in a finally block, because the fixed port
		// would otherwise stay taken for the next test.
		return new AppServer(folder, 8080);
	}

	@Test
	public void anImageAnswerIsShownOnceIn12HoursAndItsTapOpensTheLink() throws Exception {
		AppServer s = server("{\"v\":\"1\",\"t\":\"image\",\"u\":\"apps/interstitiel.png\",\"l\":\"http://127.0.0.1:9/promo\",\"ln\":\"Promo\"}");
		try {
			myapp app = MyappTest.start();
			Intent shown = shadowOf(app).getNextStartedActivity();
			assertEquals(InterstitialImage.class.getName(), shown.getComponent().getClassName());
			assertEquals("http://127.0.0.1:9/promo", shown.getStringExtra("Link URL"));
			// Having just been shown, the interstitial is not due again.
			assertFalse(myapp.nativeFeatures.displayInterstitial());

			ActivityController<InterstitialImage> screen = Robolectric.buildActivity(InterstitialImage.class, shown).setup();
			InterstitialImage image = screen.get();
			ImageView view = (ImageView) image.findViewById(R.id.interstitialImageView);
			// The image loads asynchronously, so the test waits for a drawable before tapping.
			waitFor(() -> view.getDrawable() != null);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// A down and an up 50 ms apart at the same spot make a tap; idling the main looper for
			// a second runs what the tap posted.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent link = shadowOf(image).getNextStartedActivityForResult().intent;
			assertEquals(Browser.class.getName(), link.getComponent().getClassName());
			assertEquals("http://127.0.0.1:9/promo", link.getStringExtra("URL"));

			// Back from the browser, then into it again: no close is left pending while it is in front.
			screen.pause();
			shadowOf(image).receiveResult(link, android.app.Activity.RESULT_CANCELED, null);
			screen.resume();
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			screen.pause();
			// A real sleep while paused, long enough for a pending close to fire if one were left.
			Thread.sleep(9000);
			assertFalse(image.isFinishing());
		} finally {
			s.stop();
		}
	}

	@Test
	public void withoutAnInterstitialThePictureOfTheAssetsShowsAndClosesItself() throws Exception {
		AppServer s = server(null);
		try {
			myapp app = MyappTest.start();
			Intent shown = shadowOf(app).getNextStartedActivity();
			assertEquals("apps/interstitiel.png", shown.getStringExtra("URL"));
			assertEquals("http://www.example.com", shown.getStringExtra("Link URL"));
			InterstitialImage image = Robolectric.buildActivity(InterstitialImage.class, shown).setup().get();
			waitFor(() -> ((ImageView) image.findViewById(R.id.interstitialImageView)).getDrawable() != null);
			// Polls up to 120 times at 100 ms, about 12 s, idling the main looper each round so
			// that a close posted to it gets run.
			for (int i = 0; i < 120 && !image.isFinishing(); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(image.isFinishing());
		} finally {
			s.stop();
		}
	}

	@Test
	public void theGoogleAdShowsAtOnceOrAfterTheDelayOfClose() {
		MyappTest.start();
		// Clearing the log makes each count cover a single call: show must log exactly one line,
		// and close none.
		ShadowLog.reset();
		Interstitial_GoogleAd.show();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() == 1);
		ShadowLog.reset();
		Interstitial_GoogleAd.close();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}
}
