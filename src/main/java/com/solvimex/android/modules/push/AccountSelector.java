/*
 * Lists the names of the device's Google accounts. Tapping one returns that name to the caller as
 * the "account" extra with `RESULT_OK`, then closes the screen.
 */
package com.solvimex.android.modules.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvimex.android.myappmarlybd.R;

import java.util.ArrayList;

public class AccountSelector extends ListActivity {

private ArrayAdapter<String> accountAdapter;	


@Override
public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.accounts);
 
        
        // An empty array here simply yields an empty list.
        Account[] googleAccounts = AccountManager.get(this).getAccountsByType("com.google");
        ArrayList<String> items = new ArrayList<String>();
        for (int i=0;i<googleAccounts.length;i++){
     	   items.add(googleAccounts[i].name);
        }
        accountAdapter = new ArrayAdapter<String>(this, R.layout.account_row, items);
        setListAdapter(accountAdapter);
          
}


	@Override
	protected void onListItemClick (ListView l, View v, int position, long id		) {
		// Names are added in account order, so the clicked position indexes straight into the
		// adapter.
		String accountName = accountAdapter.getItem(position);
		Intent extras = new Intent();
		extras.putExtra("account", accountName);
		setResult(RESULT_OK, extras);
		finish();
		
	}
}
