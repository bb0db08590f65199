package com.solvimex.android.myappmarlybd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.webViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class MyappTest {

	public static myapp start() {
		myapp.backStack.clear();
		myapp.lastDisplayInterstitial = null;
		Features.locationUtils = null;
		Params.setMail("");
		myapp app = Robolectric.buildActivity(myapp.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/** What the page would send through its bridge. */
	public static void pageSends(String event) {
		((myapp.Bridge) shadowOf(myapp.mWebView).getJavascriptInterface("myapp")).androidEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastUrl() {
		return shadowOf(myapp.mWebView).getLastLoadedUrl();
	}

	@Test
	public void startsWithTheWebAppInItsFirstTabAndTheSettingsRead() {
		myapp app = start();
		assertEquals(myapp.START_PAGE, lastUrl());
		assertTrue(app.getLocalActivityManager().getCurrentActivity() instanceof webViewActivity);
		assertNotNull(myapp.mWebView.getParent());
		assertEquals("myappmarlybd", myapp.APP_ID);
		assertEquals("http://127.0.0.1:8080", myapp.BASE_URL);
		assertEquals(49.0647, Params.locationLatitude, 1e-9);
		assertEquals("0387000000", Params.locationAddressTel.get(""));
		assertEquals(2, Params.languages.size());
		assertEquals("contact@example.com", Params.locationAddressMail.get(""));
	}

	@Test
	public void theBridgeRunsTheEventsOfThePage() {
		myapp app = start();
		pageSends("progress:40");
		assertEquals(40, ((ProgressBar) app.findViewById(R.id.progressBar1)).getProgress());

		pageSends("tel:Mairie:0387000001");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Mairie", ((TextView) dialog.findViewById(R.id.dlgText)).getText().toString());

		pageSends("nosuchevent:1");
		pageSends("setbackaction:goBack");
		app.onBackPressed();
		assertEquals("javascript:goBack", lastUrl());
		assertFalse(app.isFinishing());
	}

	@Test
	public void theMenuIsSwitchedOnOffAndCleared() {
		myapp app = start();
		TabHost tabs = (TabHost) app.findViewById(R.id.tabhost);
		pageSends("dismenu");
		assertFalse(tabs.getTabWidget().getChildTabViewAt(0).isEnabled());
		pageSends("enmenu");
		assertTrue(tabs.getTabWidget().getChildTabViewAt(0).isEnabled());
		pageSends("clearmenu");
		assertEquals(0, tabs.getTabWidget().getTabCount());
	}

	@Test
	public void message8LoadsItsUrlAndBackLeavesWithoutBackAction() {
		myapp app = start();
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("url", "javascript:hello()");
		msg.what = 8;
		msg.setData(b);
		app.sendHandlerMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:hello()", lastUrl());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}
}
