/*
 * Shows a share popup and wires its buttons to sharing actions. The layout depends on a theme
 * setting. The launching intent supplies a title, a description and an optional URL. Each button
 * present in the layout gets a listener that passes these strings to `myapp.nativeFeatures` and
 * then closes the screen. The Facebook button is the exception: when the static `shareInterface`
 * has been set, it shares through that object instead.
 */
package com.solvimex.android.modules.pim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

public class InfoShare extends Activity
{		
	protected final String TAG = "InfoSharePopup";
	/*--------------------------------------INTERFACE----------------------------------------*/
	public static ShareInterface shareInterface = null;
	/*------------------------------------HTML ELEMENTS--------------------------------------*/	
	@SuppressWarnings("unused")
	View btnCancel,btnFacebook,btnTwitter,btnEmail,btnSMS;
	String[] information;	//title,description,url
	String[] buttons;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		//display buttons
	    switch (Params.sharePopupTheme)
	    {
		// Theme value 2 selects the alternate layout; every other value falls back to the standard
		// one.
		case 2:	
	    	super.setContentView(R.layout.share_popup_2);
			break;

		default:
			super.setContentView(R.layout.share_popup);
			break;
		}
	    
	    //set elements
		btnCancel 		= findViewById(R.id.shareBtnCancel);
		// The `findViewById` results are null-checked below, so a layout may leave out any of
		// these buttons.
		btnFacebook		= findViewById(R.id.shareButton1);
		btnTwitter		= findViewById(R.id.shareButton2);
		btnEmail 		= findViewById(R.id.shareButton3);
		btnSMS 			= findViewById(R.id.shareButton4);
		information		= getIntent().getExtras().getStringArray("Information");
		//make sure there are at least a title and a description
		if(information.length<2)
		{
			// Pads the array to two entries so every handler can read index 0 and 1, e.g. {"News"}
			// becomes {"News",""} and an empty array becomes {"",""}.
			String[] i = new String[2];
			if(information.length>0)i[0]=information[0];
			else i[0]="";
			i[1]="";
			information = i;
		}
		buttons			= getIntent().getExtras().getStringArray("Buttons");
		
		if(btnCancel != null)
		{
        	btnCancel.setOnClickListener
        	(
        		new View.OnClickListener() 
        	    {
        			@Override
        			//close the popup
        	    	public void onClick(View v) { finish(); }
        		}
        	);
		}
		if(btnFacebook != null)
		{
        	btnFacebook.setOnClickListener
        	(
        		new View.OnClickListener() 
        	    {
        			@Override
        	    	public void onClick(View v) 
        			{ 
        				String url = null;
        				// The URL is optional and stays null when the array has only title and
        				// description.
        				if(information.length>2) url=information[2];
        				// A registered `shareInterface` takes precedence over the app-wide native
        				// features for Facebook.
        				if(InfoShare.shareInterface!=null) InfoShare.shareInterface.shareFB(information[0], information[1], null, url);
        				else myapp.nativeFeatures.addFacebook(information[0], information[1], null, url);
        				finish(); 
        			}
        		}
        	);
		}
		if(btnTwitter != null)
		{
        	btnTwitter.setOnClickListener
        	(
        		new View.OnClickListener() 
        	    {
        			// Twitter gets title and description joined by " - ", e.g. "Sale" and "Half
        			// price" become "Sale - Half price".
        			@Override
        			//post in twitter & close the popup
        	    	public void onClick(View v) { String url=null; if(information.length>2) url=information[2]; myapp.nativeFeatures.addTwitter(information[0] + " - " + information[1], null, url); finish(); }
        		}
        	);
		}
		if(btnEmail != null)
		{
        	btnEmail.setOnClickListener
        	(
        		new View.OnClickListener() 
        	    {
        			// Email receives the title as subject and the description as body, with no URL
        			// even when one was supplied.
        			@Override
        			//open mail client & close the popup
        	    	public void onClick(View v) { myapp.nativeFeatures.addMail(information[0], information[1], null); finish(); }
        		}
        	);
		}
		if(btnSMS != null)
		{
        	btnSMS.setOnClickListener
        	(
        		new View.OnClickListener() 
        	    {
        			// SMS sends only title and description; any URL is not passed on.
        			@Override
        			//open sms client & close the popup
        	    	public void onClick(View v) { myapp.nativeFeatures.addSMS(information[0], information[1]); finish(); }
        		}
        	);
		}
		
    }
}
