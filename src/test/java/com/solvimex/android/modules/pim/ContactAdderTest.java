/*
 * Checks that a contact request from the app's native features opens ContactAdder with the fields
 * filled in, and that saving inserts rows into the contacts provider. The nested Contacts class is
 * a ContentProvider registered under ContactsContract.AUTHORITY. It keeps every inserted
 * ContentValues in a static list, which the test clears first and reads afterwards.
 */
package com.solvimex.android.modules.pim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.solvimex.android.modules.Features;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class ContactAdderTest {

	/** The contacts provider of the phone: keeps what is inserted. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the test can read what the provider instance made by Robolectric received; it
		 * lives across tests and must be cleared before each use.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned address is the insert address with the new row count appended; the
			// third insert, for example, returns ".../3".
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		/**
		 * Queries, type lookups, deletes and updates do nothing: query and getType return null,
		 * delete and update return 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static ContactAdder open() {
		myapp app = MyappTest.start();
		// addContact must start ContactAdder for a result with Features.CONTACT_REQUEST_CODE; that
		// intent builds the screen.
		myapp.nativeFeatures.addContact("Mairie de Marly", "0387000000", "contact@example.com");
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Features.CONTACT_REQUEST_CODE, started.requestCode);
		return Robolectric.buildActivity(ContactAdder.class, started.intent).setup().get();
	}

	@Test
	public void saveCreatesTheContactOfTheFields() {
		Contacts.rows.clear();
		// Registered before the screen opens, so the inserts made by the save button reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactAdder adder = open();
		assertEquals("Mairie de Marly", ((EditText) adder.findViewById(R.id.contactNameEditText)).getText().toString());
		assertEquals("0387000000", ((EditText) adder.findViewById(R.id.contactPhoneEditText)).getText().toString());
		adder.findViewById(R.id.contactSaveButton).performClick();
		assertTrue(adder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
		// Saving must make four inserts: the second carries the display name and the fourth the
		// e-mail data.
		assertEquals(4, Contacts.rows.size());
		assertEquals("Mairie de Marly", Contacts.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("contact@example.com", Contacts.rows.get(3).getAsString(ContactsContract.CommonDataKinds.Email.DATA));
	}
}
