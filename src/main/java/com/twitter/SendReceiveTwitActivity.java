/*
 * Screen that posts a tweet from a text field. On creation it loads the layout, reads the default
 * shared preferences and reports by toast whether TwitterUtils finds them authenticated. The same
 * preferences are then given to TwitterUtils.sendTweet when the send button is tapped. Runtime
 * exceptions in both steps are printed to standard output instead of crashing the activity.
 */
package com.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvimex.android.myappmarlybd.R;
import com.twitter.utils.TwitterUtils;

import java.util.Date;

public class SendReceiveTwitActivity extends Activity implements View.OnClickListener {

	/**
	 * Default shared preferences, set in onCreate and reused by onClick; they stay null if
	 * onCreate failed before reading them.
	 */
	SharedPreferences prefs;
	TextView login;
	EditText twitmsg;
	Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only printed, so the activity stays open with whatever views and
		// fields were set before it; if the listener was not attached, taps do nothing.
		try{
			setContentView(R.layout.sendreceivetwitlyt);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			login = (TextView)this.findViewById(R.id.login);
			send = (Button)findViewById(R.id.sendtwit);
			twitmsg = (EditText)findViewById(R.id.twitmsg);
			send.setOnClickListener(this);
			// This screen starts no sign-in itself; the toast just reports what TwitterUtils finds
			// in the preferences.
			if(TwitterUtils.isAuthenticated(prefs)){
				Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
			}

		}catch(NullPointerException e){
			System.out.println("Null Pointer Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
		}catch(ArrayIndexOutOfBoundsException e){
			System.out.println("Array Index Out Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity"+ e.getMessage());
		}catch(IllegalArgumentException e){
			System.out.println("Illegal Argument Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity"+ e.getMessage());
		}catch(IllegalStateException e){
			System.out.println("Illegal State Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
		}catch(ClassCastException e){
			System.out.println("Class Cast Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
		}catch(RuntimeException e){
			System.out.println("Runtime Exception @ onCreate pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sendtwit:
			try{
				// The local date and time are appended after a space, so typing "hi" sends "hi "
				// followed by the current locale-formatted timestamp.
				TwitterUtils.sendTweet(this, prefs, twitmsg.getText().toString()+" "+new Date().toLocaleString());
			}catch(NullPointerException e){
				System.out.println("Null Pointer Exception @ onClick pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
			}catch(ArrayIndexOutOfBoundsException e){
				System.out.println("Array Index Out Exception @ onClick pblv.twitmodule SendReceiveTwitActivity"+ e.getMessage());
			}catch(IllegalArgumentException e){
				System.out.println("Illegal Argument Exception @ onClick pblv.twitmodule SendReceiveTwitActivity"+ e.getMessage());
			}catch(IllegalStateException e){
				System.out.println("Illegal State Exception @ onClick pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
			}catch(ClassCastException e){
				System.out.println("Class Cast Exception @ onClick pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
			}catch(RuntimeException e){
				System.out.println("Runtime Exception @ onClick pblv.twitmodule SendReceiveTwitActivity "+ e.getMessage());
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}
