package com.solvimex.android.modules.pim;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solvimex.android.myappmarlybd.R;

import java.util.ArrayList;

/**
 * Creates a contact from the "Name", "Number" and "Email" extras, in the account chosen; returns
 * RESULT_OK once the contact is saved.
 */
public class ContactAdder extends Activity {

	private static final int[] PHONE_TYPES = { Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_OTHER };
	private static final int[] EMAIL_TYPES = { Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_MOBILE, Email.TYPE_OTHER };

	private EditText nameText, phoneText, emailText;
	private Spinner phoneType, emailType, accountSpinner;
	private Account[] accounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_adder);
		setTitle(R.string.addContactTitle);

		nameText = (EditText) findViewById(R.id.contactNameEditText);
		phoneText = (EditText) findViewById(R.id.contactPhoneEditText);
		emailText = (EditText) findViewById(R.id.contactEmailEditText);
		phoneType = (Spinner) findViewById(R.id.contactPhoneTypeSpinner);
		emailType = (Spinner) findViewById(R.id.contactEmailTypeSpinner);
		accountSpinner = (Spinner) findViewById(R.id.accountSpinner);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nameText.setText(extras.getString("Name"));
			phoneText.setText(extras.getString("Number"));
			emailText.setText(extras.getString("Email"));
		}

		ArrayList<String> labels = new ArrayList<String>();
		for (int t : PHONE_TYPES)
			labels.add(getString(Phone.getTypeLabelResource(t)));
		phoneType.setAdapter(adapter(labels));
		labels = new ArrayList<String>();
		for (int t : EMAIL_TYPES)
			labels.add(getString(Email.getTypeLabelResource(t)));
		emailType.setAdapter(adapter(labels));
		accounts = AccountManager.get(this).getAccounts();
		labels = new ArrayList<String>();
		for (Account a : accounts)
			labels.add(a.name);
		accountSpinner.setAdapter(adapter(labels));

		findViewById(R.id.contactSaveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (createContact()) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ContactAdder.this, R.string.contactCreationFailure, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private ArrayAdapter<String> adapter(ArrayList<String> labels) {
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

	/** Inserts the raw contact (in the chosen account, or a local one) with its name, phone and e-mail. */
	private boolean createContact() {
		Account account = accounts.length > 0 ? accounts[accountSpinner.getSelectedItemPosition()] : null;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
				.withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, nameText.getText().toString()).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phoneText.getText().toString())
				.withValue(Phone.TYPE, PHONE_TYPES[phoneType.getSelectedItemPosition()]).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				.withValue(Email.DATA, emailText.getText().toString())
				.withValue(Email.TYPE, EMAIL_TYPES[emailType.getSelectedItemPosition()]).build());
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
