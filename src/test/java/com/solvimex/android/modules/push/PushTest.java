/*
 * Tests push messaging through C2DMReceiver; deliver stands in for the push service by running the
 * receiver with a given intent. The tests check that the registration id and the unregistration
 * reach the page as javascript URLs. They also check that a received message posts a notification
 * whose tap reopens myapp with the text, and that the Client screen and AccountSelector behave.
 */
package com.solvimex.android.modules.push;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.modules.photoviewer.PhotosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.C2DMReceiver;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class PushTest {

	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	/** What the push service would deliver to the receiver. */
	private static void deliver(Intent intent) {
		// Each delivery builds a new service instance, creates it and runs a single start command
		// with flags 0 and start id 1.
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theRegistrationIdReachesThePageAndUnregisteringTellsIt() throws Exception {
		// managePush(true) starts the receiver with a registration_id extra; delivering that same
		// intent back completes the registration.
		myapp.nativeFeatures.managePush(true);
		Intent registration = shadowOf(app).getNextStartedService();
		final String id = registration.getStringExtra("registration_id");
		deliver(registration);
		// The id must reach the page as a myapp.PIN assignment followed by updatePIN, and be kept
		// in Params.pushRegistrationId.
		waitFor(() -> ("javascript:myapp.PIN='" + id + "';__mainThis.myapp.updatePIN();").equals(lastUrl()));
		assertEquals(id, Params.pushRegistrationId);

		myapp.nativeFeatures.managePush(false);
		// managePush(false) starts another service intent; delivering it must make the page call
		// unregisterPIN.
		deliver(shadowOf(app).getNextStartedService());
		waitFor(() -> "javascript:myapp.unregisterPIN();".equals(lastUrl()));
	}

	@Test
	public void aMessageIsNotifiedAndItsTapOpensTheApp() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A RECEIVE intent with a "msg" extra; the non-ASCII text must arrive unchanged in the tap
		// intent's "epub" extra.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Fête ce soir"));
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.tickerText.toString());
		// The notification's PendingIntent must open myapp.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(myapp.class.getName(), tap.getComponent().getClassName());
		assertEquals("Fête ce soir", tap.getStringExtra("epub"));
	}

	@Test
	public void theClientScreenRegistersAndTheAccountSelectorReturnsTheTappedAccount() throws Exception {
		final Client client = Robolectric.buildActivity(Client.class).setup().get();
		// No account is known before registering.
		assertNull(client.getAccountName());
		client.findViewById(R.id.btn_register).performClick();
		final TextView status = (TextView) client.findViewById(R.id.textview_status);
		assertEquals("Registering device.....", status.getText().toString());
		Intent registration = shadowOf(client).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		// Delivering the registration must set the status to "Device registered" and enable the
		// unregister button.
		waitFor(() -> "Device registered".equals(status.getText().toString()));
		assertTrue(client.findViewById(R.id.btn_unregister).isEnabled());
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Concert"));
		final ListView messages = (ListView) client.findViewById(R.id.ListView01);
		// Each received message is added to the screen's list.
		waitFor(() -> messages.getAdapter().getCount() == 1);

		// One Google account is added to the shadow AccountManager; the selector must list it, and
		// tapping it must return RESULT_OK with its name in "account".
		shadowOf(AccountManager.get(app)).addAccount(new Account("marie@gmail.com", "com.google"));
		AccountSelector selector = Robolectric.buildActivity(AccountSelector.class).setup().get();
		ListView list = (ListView) selector.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals("marie@gmail.com", shadowOf(selector).getResultIntent().getStringExtra("account"));
	}
}
