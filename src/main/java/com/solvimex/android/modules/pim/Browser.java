/*
 * Shows a web page from the "URL" intent extra full screen in a WebView, under a gradient title
 * bar with back and close buttons. An indeterminate progress dialog is shown during onCreate and
 * dismissed by the embedded client when a page finishes loading. Its cancel button and the close
 * button both go through closeBrowser, which stops loading, drops the dialog and finishes the
 * activity. Links followed inside the page load in the same WebView, and both the back button and
 * the back key walk its history.
 */
package com.solvimex.android.modules.pim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvimex.android.modules.custom.base.DrawableGenerator;
import com.solvimex.android.myappmarlybd.R;

public class Browser extends Activity 
{
	protected RelativeLayout rlTitleContainer;
	protected TextView lblTitle;
	protected ImageButton btnBack;
	protected Button btnClose;
	
	protected WebView webView;
	protected ProgressDialog progressDialog = null;
	
	private String url;
	private DrawableGenerator.ColorScheme color;
	/**
	 * Title bar height passed to DrawableGenerator along with the display width.
	 */
	private final int titleSize = 50;
	/**
	 * Held so the anonymous listeners can reach the activity's application context.
	 */
	private Activity myActivity;

	protected Drawable titleGradientDrawable;
	DrawableGenerator titleDrawableGenerator;
	
    protected final String TAG = "PIMBrowser";


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		color = DrawableGenerator.ColorScheme.BLACK;
		myActivity = this;

		// Set FEATURE_NO_TITLE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set pixel format
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Window features have to be requested before the content view is set, so this comes after
		// requestWindowFeature.
		super.setContentView(R.layout.browser);
		
		rlTitleContainer = (RelativeLayout) findViewById(R.id.bwsrTitleBar);
		
		webView = (WebView) findViewById(R.id.bwsrWebView);

		btnBack = (ImageButton) findViewById(R.id.bwsrBtnBack);
		
		btnClose = (Button) findViewById(R.id.bwsrBtnClose);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Lays pages out on a wide viewport and zooms out to fit it, with built-in zoom controls
		// to zoom back in.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		
		// Set custom client
		webView.setWebViewClient(new EmbeddedWebViewClient());

		// Create the progress dialog
		progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		// Cancel closes the whole browser rather than only the dialog.
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.spnCancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				closeBrowser();
			}
		});

		// Shown before loading starts and never shown again, so later navigations load without it.
		progressDialog.show();

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeBrowser();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With no history a toast is shown instead of leaving the browser.
				if (webView.canGoBack())
				{
					webView.goBack();
				}
				else
				{
					Toast toast = Toast.makeText(myActivity.getApplicationContext(), R.string.bwsrNoBackError, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

 		// The gradient is generated for the full display width and the titleSize height, using the
 		// BLACK scheme set above.
 		titleDrawableGenerator = new DrawableGenerator (DrawableGenerator.ViewType.TITLEBAR, color, this.getWindowManager().getDefaultDisplay().getWidth(), titleSize);
 		titleGradientDrawable = titleDrawableGenerator.generateDrawable(getResources());
 		rlTitleContainer.setBackgroundDrawable(titleGradientDrawable);
		
		
		
		// A missing "URL" extra finishes the activity without loading anything.
		url = getIntent().getStringExtra("URL");
		if (url == null) { this.finish(); return; }
		goToUrl(url);
	}

	/**
	 * Close browser dialog
	 */
	public void closeBrowser() 
	{
		// Stops any load in progress before the reference is dropped, then dismisses and clears
		// the dialog so a late onPageFinished skips it.
		webView.stopLoading();
		webView = null;

		if (progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		finish();
	}

	// ////////////////////////////////////////////////////////////
	// Webview management
	// ////////////////////////////////////////////////////////////

	/*
	 * The activity itself has to handles the back-key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back key
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
		{
			// Back is consumed only while there is history; otherwise the default handling closes
			// the activity.
			webView.goBack();
			return true;
		}
		// Default otherwise
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Load simple url
	 */
	protected void goToUrl(String url) 
	{
		webView.loadUrl(url);
	}

	/*
	 * Provide a custom webview client - needed if the web site change URL
	 * within the webview
	 */
	private class EmbeddedWebViewClient extends WebViewClient 
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the URL here and returning true keeps followed links in this WebView instead
			// of handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			// Closing progress dialog
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
			}
		}
	}
}
