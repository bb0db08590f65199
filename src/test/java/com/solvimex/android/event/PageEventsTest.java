/*
 * Robolectric tests of how the app reacts to events its page sends: dialing, mail, a contact menu,
 * calendar entries, dialogs with a JavaScript callback, opening links and sharing. Each test
 * starts the app through MyappTest.start and feeds an event string with pageSends, or a URL
 * through the WebView client. It then presses dialog buttons or menu rows and checks the next
 * started intent, the last loaded URL or the latest toast. The helpers idle the main looper after
 * each step, so work posted to it runs before the assertions.
 */
package com.solvimex.android.event;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.solvimex.android.modules.pim.Browser;
import com.solvimex.android.modules.pim.InfoShare;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class PageEventsTest {

	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	// Runs what is queued on the main looper, then takes the next intent the app started, or null
	// when none was started.
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	// Asserts the intent is a chooser and returns the intent wrapped in it.
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void click(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void telAsksThenDialsTheNumberOrTheSettingsOne() {
		// A label and a number after tel: ask first, then dial only the number.
		pageSends("tel:Accueil:0387000001");
		click(DialogInterface.BUTTON_POSITIVE);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0387000001", dial.getDataString());

		// With a label alone, the app still dials, using its fallback number.
		pageSends("tel:Mairie");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:0387000000", next().getDataString());

		pageSends("tel:Mairie:0387000001");
		// The negative button starts no activity at all.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, next());

		// A tel: link loaded in the web view goes through the same confirmation dialog.
		shadowOf(myapp.mWebView).getWebViewClient().shouldOverrideUrlLoading(myapp.mWebView, "tel:0387555666");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:0387555666", next().getDataString());
	}

	@Test
	public void aMailtoLinkWritesTheMail() {
		shadowOf(myapp.mWebView).getWebViewClient().shouldOverrideUrlLoading(myapp.mWebView,
				"mailto:contact@example.com?subject=Bonjour%20!&body=Un%20mot");
		// Subject and body arrive percent-decoded, and the address is the first entry of the
		// EXTRA_EMAIL array.
		Intent mail = chosen(next());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Bonjour !", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Un mot", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void theContactMenuMailsDialsOrSaysItCannot() {
		// Each label=target pair, with its target percent-encoded, gives a menu row; these three
		// pairs give the four rows counted below.
		String event = "contact:E-mail=mailto%3Aa%40b.fr,Appeler=tel%3A0387000002,Autre=zz%3Anothing";
		pageSends(event);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		assertEquals("a@b.fr", chosen(next()).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		pageSends(event);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0387000002", dial.getDataString());

		// With activity checking on, an intent that no activity resolves cannot start, so the zz:
		// row ends in the unknownaction toast.
		shadowOf(app.getApplication()).checkActivities(true);
		pageSends(event);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(app.getString(R.string.unknownaction), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calendarEditsAnEventWithItsTimesOrNowForAnHour() {
		// The fields after calendar: are title, begin and end in seconds, and location; 1700000000
		// s becomes 1700000000000 ms in beginTime.
		pageSends("calendar:R%C3%A9union:1700000000:1700003600:Mairie");
		Intent e = next();
		assertEquals(Intent.ACTION_EDIT, e.getAction());
		assertEquals("Réunion", e.getStringExtra("title"));
		assertEquals(1700000000000L, e.getLongExtra("beginTime", 0));
		assertEquals(1700003600000L, e.getLongExtra("endTime", 0));
		assertEquals("Mairie", e.getStringExtra("eventLocation"));

		long now = System.currentTimeMillis();
		// With no times, the event begins now and lasts an hour; the 5000 ms slack covers the time
		// the test itself takes.
		pageSends("calendar:Rappel");
		e = next();
		long begin = e.getLongExtra("beginTime", 0);
		assertTrue(Math.abs(begin - now) < 5000);
		assertEquals(begin + 3600000L, e.getLongExtra("endTime", 0), 5000);

		// A begin with no end lasts one hour: 1700000000 s plus 3600 s ends at 1700003600000 ms.
		pageSends("calendar:Demain:1700000000");
		assertEquals(1700003600000L, next().getLongExtra("endTime", 0));
	}

	@Test
	public void showdialogRunsTheCallbackOfTheButtonOrGivesOK() {
		// The fields are message, callback, id, parameter, button labels, warn and title. Pressing
		// the second button, Non, calls back with index 1.
		pageSends("showdialog:Continuer%20%3F:answer:q1:p:Oui,Non:warn:Question");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Question", shadowOf(d).getTitle().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("javascript:answer('q1', 1,'p');", lastUrl());

		// A message alone gets a single OK button and the default information title.
		pageSends("showdialog:Fini");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.dlgInfoTitle), shadowOf(d).getTitle().toString());
	}

	@Test
	public void loadurlOpensTheBrowserOrTheDocumentViewer() {
		// An ordinary page opens the in-app Browser, with the decoded URL in the URL extra.
		pageSends("loadurl:" + android.net.Uri.encode("http://127.0.0.1:9/page.html"));
		Intent b = next();
		assertEquals(Browser.class.getName(), b.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/page.html", b.getStringExtra("URL"));

		// A .pdf address is instead wrapped in the online document viewer's embed URL.
		pageSends("loadurl:" + android.net.Uri.encode("http://127.0.0.1:9/doc.pdf"));
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://127.0.0.1:9/doc.pdf", next().getStringExtra("URL"));

		Browser browser = Robolectric.buildActivity(Browser.class, b).setup().get();
		// A fresh Browser has no history, so Back only shows the bwsrNoBackError toast; Close then
		// finishes the activity.
		browser.findViewById(R.id.bwsrBtnBack).performClick();
		assertEquals(browser.getString(R.string.bwsrNoBackError), ShadowToast.getTextOfLatestToast());
		((Button) browser.findViewById(R.id.bwsrBtnClose)).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void simpleshareMailsOrTextsTheText() {
		pageSends("simpleshare:Bonne%20nouvelle");
		Intent popup = next();
		assertEquals(InfoShare.class.getName(), popup.getComponent().getClassName());

		InfoShare share = Robolectric.buildActivity(InfoShare.class, popup).setup().get();
		// shareButton3 writes a mail through a chooser whose text carries the shareMailSignature
		// string.
		share.findViewById(R.id.shareButton3).performClick();
		Intent mail = chosen(next());
		assertEquals("Bonne nouvelle", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(app.getString(R.string.shareMailSignature)));

		share = Robolectric.buildActivity(InfoShare.class, popup).setup().get();
		// shareButton4 opens the SMS composer with the title, a colon and the text; an empty text
		// leaves the title followed by " : ".
		share.findViewById(R.id.shareButton4).performClick();
		Intent sms = next();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Bonne nouvelle : ", sms.getStringExtra("sms_body"));

		pageSends("simpleshare:Bonne%20nouvelle:Il%20fait%20beau");
		share = Robolectric.buildActivity(InfoShare.class, next()).setup().get();
		share.findViewById(R.id.shareButton4).performClick();
		assertEquals("Bonne nouvelle : Il fait beau", next().getStringExtra("sms_body"));
		// An event with no fields still opens the share popup.
		pageSends("simpleshare");
		assertEquals(InfoShare.class.getName(), next().getComponent().getClassName());
	}
}
