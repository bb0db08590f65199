/*
 * Image variant of the InfoShare popup: after the parent's onCreate it drops the parent's
 * listeners on the email, SMS and Facebook buttons and installs its own on Facebook, email and an
 * album button. Each new listener puts a "Share action button" extra of "facebook", "email" or
 * "album" on the launching intent, returns it with RESULT_OK and finishes, leaving the share
 * itself to the calling activity. The SMS button is left with no listener.
 */
package com.solvimex.android.modules.pim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

public class ImageShare extends InfoShare
{
	View btnAlbum;

    protected final String TAG = "ImageSharePopup";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		btnAlbum = findViewById(R.id.shareButton4);
		
		if (btnEmail != null) btnEmail.setOnClickListener(null);
		if (btnSMS != null) btnSMS.setOnClickListener(null);
		if (btnFacebook != null) btnFacebook.setOnClickListener(null);

		if (btnFacebook != null)
		{
			btnFacebook.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					
					Bundle fbBundle = null;
					String link = null;
					
					// The third entry, when present, is passed on as the link; the first two
					// always go to facebookBundle.
					if (information.length > 2)
					{
						link = information[2];
					} 
					
					Intent intentData = getIntent().putExtra("Share action button", "facebook");					
					fbBundle = myapp.nativeFeatures.facebookBundle(information[0], information[1], null, link);
					// The Facebook bundle's values are merged into the result intent's extras.
					setResult(RESULT_OK, intentData.putExtras(fbBundle));
					
					finish();
				}
			});
		}

		if (btnEmail != null)
		{
			btnEmail.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					
					Intent intentData = getIntent().putExtra("Share action button", "email");
					setResult(RESULT_OK, intentData);
					finish();
				}
			});
		}
		
		if (btnAlbum != null)
		{
			// Themes 0 and 1 use a plain Button label, theme 2 sets an icon and label inside the
			// view, and any other theme leaves the view unchanged.
			switch(Params.sharePopupTheme)
			{
			case 0:
			case 1:
				((Button)btnAlbum).setText(R.string.shareAlbum);
				break;
			case 2:
				((ImageView) btnAlbum.findViewById(R.id.shareButtonImage)).setImageResource(R.drawable.album_2);
				((TextView) btnAlbum.findViewById(R.id.shareButtonLabel)).setText(R.string.shareAlbum);
				break;
			default:
				break;
			}
			
			btnAlbum.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					
					Intent intentData = getIntent().putExtra("Share action button", "album");
					setResult(RESULT_OK, intentData);
					finish();
				}
			});
		}
	}
}
