/*
 * Robolectric tests that drive the settings screen the way the web page does: each test starts the
 * app through MyappTest.start, asks the page to send "myparams", and builds the Params activity
 * from the intent the app started. The tests check three things. The OK button turns the switches
 * into one javascript config call and starts the push and location services. The language spinner
 * changes the JVM default Locale. The user information form saves its data locally and reports it
 * to a local AppServer. The default Locale is put back, and the server stopped, in finally blocks,
 * so a failed assertion does not leak them into later tests.
 */
package com.solvimex.android.modules.params;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.ToggleButton;

import appserver.AppServer;

import com.solvimex.android.modules.location.LocationTracker;
import com.solvimex.android.myappmarlybd.C2DMReceiver;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class SettingsTest {

	// The application under test; it is replaced before every test because start is annotated with
	// Before.
	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	// Shared way into the settings screen. The page message must make the app start Params, and
	// that same intent is used to build and set up the activity, so the screen sees whatever
	// extras the app put in it.
	private Params openParams() {
		pageSends("myparams");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Params.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Params.class, started).setup().get();
	}

	@Test
	public void okSavesTheSwitchesInThePageAndAppliesThem() {
		Params params = openParams();
		// The push switch starts unchecked, so checking it here is what makes push=true appear in
		// the config asserted below.
		ToggleButton push = (ToggleButton) params.findViewById(R.id.paramsPushSwitch);
		assertFalse(push.isChecked());
		push.setChecked(true);
		((ToggleButton) params.findViewById(R.id.paramsLocPushSwitch)).setChecked(true);
		// Pressing OK must send the config to the page, finish the screen, and start two services.
		params.findViewById(R.id.paramsOK).performClick();
		// The whole javascript: URL is compared, so any change in the order or value of the mail,
		// push, loc and pl_en assignments, or in the final saveConfig call, fails this test.
		assertEquals("javascript:myapp.config.mail='';myapp.config.push=true;myapp.config.loc=false;myapp.config.pl_en=true;myapp.saveConfig();",
				lastUrl());
		assertTrue(params.isFinishing());
		// Started services are read in start order: the C2DMReceiver registration first, then the
		// LocationTracker. Swapping these two reads would fail.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), registration.getComponent().getClassName());
		// Only the presence of a non-empty registration_id is checked, not its value.
		assertTrue(registration.getStringExtra("registration_id").length() > 0);
		Intent tracker = shadowOf(app).getNextStartedService();
		assertEquals(LocationTracker.class.getName(), tracker.getComponent().getClassName());
		// The default of 0 passed to getIntExtra makes a missing radius extra fail the comparison
		// with 500.
		assertEquals(500, tracker.getIntExtra("radius", 0));
	}

	@Test
	public void aLanguageChoiceChangesTheAppsLanguage() {
		// Locale.getDefault is global to the JVM, so the starting value is kept and restored in
		// finally to keep other tests unaffected.
		Locale before = Locale.getDefault();
		try {
			Params params = openParams();
			Spinner languages = (Spinner) params.findViewById(R.id.languagesSpinner);
			assertEquals(2, languages.getAdapter().getCount());
			// Exactly two languages are listed, but their order is not fixed here, so the index of
			// "French" is looked up rather than assumed.
			int french = "French".equals(languages.getAdapter().getItem(0)) ? 0 : 1;
			languages.setSelection(french);
			// Idling the main looper lets the spinner's selection callback run; the default Locale
			// changes only after it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("fr", Locale.getDefault().getLanguage());

			// With the default already French, reopening the screen must leave the language at
			// "fr", so the spinner's initial selection must not switch it back.
			Locale.setDefault(Locale.FRANCE);
			openParams();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("fr", Locale.getDefault().getLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void myInformationsAreSavedAndSentToTheServer() throws Exception {
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A local AppServer on a free port (0) receives the statistics request, and BASE_URL
		// points the app at it for this test.
		AppServer server = new AppServer(new File(app.getCacheDir(), "none"), 0);
		myapp.BASE_URL = server.url();
		try {
			Params params = openParams();
			params.findViewById(R.id.paramsMyInformations).performClick();
			Intent form = shadowOf(params).getNextStartedActivity();
			assertEquals(UserInformations.class.getName(), form.getComponent().getClassName());
			UserInformations infos = Robolectric.buildActivity(UserInformations.class, form).setup().get();
			android.webkit.WebView web = (android.webkit.WebView) infos.findViewById(R.id.bwsrWebView);
			// The bridge object the page's script calls is fetched from the web view under the
			// name "myapp", so the test can raise androidEvent calls directly.
			UserInformations.JavaScriptInterface page = (UserInformations.JavaScriptInterface) shadowOf(web).getJavascriptInterface("myapp");

			// A datepicker event opens a DatePickerDialog. Confirming a date must make the screen
			// load a call to the callback named in the event. DatePicker months count from 0, so 4
			// here is May.
			page.androidEvent("datepicker:__CB_datepicker_userInfo:date:0:0");
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.getDatePicker().updateDate(1980, 4, 6);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("__CB_datepicker_userInfo("));

			// A valid payload is URI-encoded JSON. On success the saved toast shows,
			// Params.getMail returns the e-mail, the first stats line starts with "uinf=1 " and
			// contains n=<name>, and the name is kept in the "MyUserInformations" preferences
			// under "myapp.config.name".
			String json = "{\"name\":\"Dupont\",\"fname\":\"Marie\",\"gender\":\"f\",\"bday\":326419200,\"street\":\"1 rue\","
					+ "\"zipcode\":\"57155\",\"city\":\"Marly\",\"phone\":\"0387\",\"email\":\"marie@example.com\"}";
			page.androidEvent("userinfos:" + android.net.Uri.encode(json));
			assertEquals(app.getString(R.string.myInformationsSaved), ShadowToast.getTextOfLatestToast());
			assertEquals("marie@example.com", Params.getMail());
			assertTrue(server.stats().get(0).startsWith("uinf=1 ") && server.stats().get(0).contains("n=Dupont"));
			assertEquals("Dupont", infos.getSharedPreferences("MyUserInformations", 0).getString("myapp.config.name", null));

			// This payload is not valid JSON, because of the unescaped quote inside the name, and
			// must produce the error toast instead.
			page.androidEvent("userinfos:" + android.net.Uri.encode("{\"name\":\"Du\"pont\"}"));
			assertEquals(app.getString(R.string.myInformationsError), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopping in finally frees the server's port even when an assertion above fails.
			server.stop();
		}
	}
}
