/*
 * An Activity that shows a downloaded HTML game in a WebView and passes the page's events to
 * native dialogs and score submission. onCreate builds the WebView and a progress dialog, then
 * starts WebzipCheckTask. In the background, that task reads the stored info file. If the unpacked
 * content has expired, it deletes the content and queries the configured URL, whose reply is
 * either a direct zip link or a JSON descriptor; otherwise it starts an update check. The check
 * methods fill shared fields (wzCurID, wzCurVersion, wzipInfoHTML, wzipExternLink), which
 * launchView reads on the UI thread to choose what to load. Background work reports back through
 * the Handler using the MESSAGE_* codes, and page events come in through the "mywebzip" JavaScript
 * interface.
 */
package com.solvimex.android.modules.webzip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.params.Params;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Webzip extends Activity
{
	protected Button 		btnClose;
	protected TextView		viewTitle;
	protected WebView		webView;
	
	/**
	 * Written by saveResults inside the content folder, so it only succeeds once that folder
	 * exists.
	 */
	public static final String DEFAULT_WEBZIP_RESULTS_CONTENT_FILE = "results.saved";
	
	/**
	 * Values of Message.what; each branch of handler tests one of them.
	 */
	private final int	MESSAGE_SUBMIT 			= 1;
	private final int	MESSAGE_SUBMIT_RESULT	= 2;
	private final int	MESSAGE_RESTART_NEW_GAME = 3;
	private final int	MESSAGE_DEL_GAME		= 4;
	

	/**
	 * Status codes returned by the check chain: CHECK_* for a full check, UP_* for update-only
	 * checks, FDOWN_* for getWZContainer; checkNewWZ can return any of these families depending on
	 * the server reply.
	 */
	private final int 	CHECK_DONE		= 1;
	private final int 	CHECK_NOT_TODO	= 2;
	private final int   CHECK_ERROR		= 1000;
	private final int	UP_DONE			= 50;
	private final int 	UP_NO_PROCESS	= 51;
	private final int   UP_REM_DONE     = 51;
	private final int 	UP_ERROR		= 1100;
	private final int 	FDOWN_OK		= 150;
	private final int 	FDOWN_ERROR		= 1200;
	
	private final String DEFAULT_WEBZIP_CONTENT_FOLDER = "webzip";
	private final String DEFAULT_WEBZIP_MAIN_CONTENT_FILE = "index.html";
	private final String DEFAULT_WEBZIP_INFO_CONTENT_FILE = "wzip.info";
	private final String DEFAULT_WEBZIP_INFO_HEADER    = "apps/img/jeu/jeu-prochainement.jpg";
	private final String DEFAULT_WEBZIP_COMMENT_HEADER = "apps/img/jeu/jeu_comment.jpg";
	
	/**
	 * Set by isExpiredWebzip from the info file and compared in checkWZDataV1_1 to detect a new
	 * version of, or removal of, the installed game; both stay null when no readable info file
	 * exists.
	 */
	private String 			wzCurID 	  = null;
	private String 			wzCurVersion  = null;

	private Activity 		myActivity;
	/**
	 * wzipURL and wzipAdditionalData come from the "url" and "additional" intent extras; the
	 * additional data is handed to the page, appended to saved results and sent with submissions,
	 * and restartGame clears it.
	 */
	private String 			wzipURL;
	private String			wzipAdditionalData;
	/**
	 * Written by the check methods on a background thread and read by launchView; each check
	 * resets both first so an earlier value cannot leak into a later launch.
	 */
	private String			wzipExternLink;
	private String			wzipInfoHTML;
	protected WebzipCheckTask wziptask = null;
	protected ProgressDialog progressDialog = null;
	/**
	 * Used only to compute the screen width in dp for the title overlay in showPreviousGameInfo.
	 */
	private int 			screen_width;	
	private float 			screen_density;
	private Features		wzipFeatures;

	
	/**
	 * Events are colon-separated: the first field names the action (compared case-insensitively)
	 * and later fields are URL-encoded arguments, so a colon inside an argument must arrive
	 * encoded or it splits the event; unknown actions are ignored.
	 */
	public void wzipEventManager(String event) {
		String[] evt = event.split(":");
		// Submitting a score needs an e-mail in Params; without one, a warning offers to open the
		// settings via the positive button and nothing is sent.
		if (evt[0].toLowerCase().equals("validgame")) {
			// Score
			if ((Params.getMail() == null) || (Params.getMail().length() == 0)) {
				// No mail
				String[] buttons = new String[] { "OK", getString(R.string.cancel) };
				try {
					wzipFeatures.warningDialog(getString(R.string.wzipMailMsg), getString(R.string.wzipMail), buttons, 
						new DialogInterface.OnClickListener() {
							@Override
								public void onClick(DialogInterface dialog, int id) {
									if ( id == DialogInterface.BUTTON_POSITIVE ) {
										// Open param view
										wzipFeatures.openParams();
									}
									dialog.dismiss();
								}
							}
					);
				}
				catch (Exception e) {
					Log.d("Webzip","#4");
					e.printStackTrace();
				}
			}
			else {
				// Valid the report
				if (progressDialog != null)
					progressDialog.show();
				// The whole split event goes to the submit task; its reply returns as
				// MESSAGE_SUBMIT_RESULT and decides the success or failure dialog.
				new WebzipSubmitTask().execute(new String[][]{evt});
			}
		}
		else
			if (evt[0].toLowerCase().equals("showrules")) {
				String url     = null;
				String rulesurl = URLDecoder.decode(evt[1]);
				if (rulesurl.startsWith("http:") || rulesurl.startsWith("https:")) {
					// URL std
					wzipFeatures.openDocument(rulesurl);
				}
				else {
					if (rulesurl.startsWith("./")) {
						File webzipFolder = new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER);
						if ((webzipFolder != null) && webzipFolder.exists()) {
							File webzipRulesFile = new File(webzipFolder, rulesurl);
							url = "file://" + webzipRulesFile.getAbsolutePath();
							wzipFeatures.openDocument(url);
						}
					}
				}
			}
			else if (evt[0].toLowerCase().equals("weblink")) {
				// Only http and https links are passed to the browser; other schemes are dropped
				// silently.
				String url = URLDecoder.decode(evt[1]);
				if (url.startsWith("http:") || url.startsWith("https:")) {
					wzipFeatures.openBrowser(url);
				}
			}
			else if (evt[0].toLowerCase().equals("additional")) {
				// evt[1] names a page function that is called back with the additional data, or
				// with no argument when there is none.
				String callBack = URLDecoder.decode(evt[1]);
				try {
					String js;
					if (wzipAdditionalData != null) {
						String additional = URLEncoder.encode(wzipAdditionalData,"utf-8");
						// URLEncoder turns spaces into '+', so they are rewritten as %20; e.g.
						// data "a b" encodes to "a+b" and the call becomes cb('a%20b').
						additional = additional.replace("+", "%20");
						js = callBack + "('" + additional + "')";
					}
					else
						js = callBack + "()";
					webView.loadUrl("javascript:"+js);
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else if (evt[0].toLowerCase().equals("showdialog")) {
				try {
					// Fields: 1 message, 2 callback name, 3 callback id, 4 optional callback
					// params, 5 buttons, 6 type, 7 title; fields 1 to 3 are read without a length
					// check, so an event with fewer fields throws an
					// ArrayIndexOutOfBoundsException, which this catch does not cover.
					String message = URLDecoder.decode(evt[1],"utf-8");
					String callback = URLDecoder.decode(evt[2],"utf-8");
					String callbackId = URLDecoder.decode(evt[3],"utf-8");
					String callbackParams = null;
					if (evt.length > 4 && evt[4].length() > 0) {
						callbackParams = URLDecoder.decode(evt[4],"utf-8");
					}
					String[] buttons;
					// Whatever field 5 holds, the dialog gets a single OK button; a non-empty
					// value only adds a log line.
					if (evt.length > 5 && evt[5].length() > 0) {
						Log.e(getString(R.string.app_name), "[wzipEventManager] Les boites de dialogues multi-boutons ne sont pas prises en charge dans cette version !");
						buttons = new String[] { "OK" };
					}
					else {
						buttons = new String[] { "OK" };
					}
					String dlgtype = "info";
					if (evt.length > 6 && evt[6].length() > 0)
						dlgtype = URLDecoder.decode(evt[6],"utf-8");
					String title = null;
					if (evt.length > 7 && evt[7].length() > 0)
						title = URLDecoder.decode(evt[7],"utf-8");

					// The listener carries the page callback data so the chosen button can be
					// reported back to the page.
					CustomDialogOnClickListerner onClickListener = new CustomDialogOnClickListerner();
					
					onClickListener.jsCallback = callback;
					onClickListener.jsCallbackId = callbackId;
					onClickListener.jsCallbackParams = callbackParams;
										
					// The type picks the dialog style: "error", "warn", and anything else
					// (including absent) shows an info dialog.
					if (dlgtype.equalsIgnoreCase("error")) {
						myapp.nativeFeatures.errorDialog(message, title, buttons, onClickListener);
					}
					else if (dlgtype.equalsIgnoreCase("warn")) {
						myapp.nativeFeatures.warningDialog(message, title, buttons, onClickListener);
					}
					else {
						myapp.nativeFeatures.infoDialog(message, title, buttons, onClickListener);
					}
				}
				catch (UnsupportedEncodingException e) {
					
				}
			}
		}

	/**
	 * Background tasks post here so that dialogs and WebView calls run on the thread that created
	 * the activity rather than inside doInBackground.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reload is tied to dismissal rather than to the OK click, so it also runs when
			// the dialog is closed another way.
			if (msg.what == MESSAGE_RESTART_NEW_GAME) {
				String[] buttons = new String[] { "OK" };
				try {
					wzipFeatures.warningDialog(getString(R.string.wzipUpdateGameMsg), getString(R.string.wzipUpdateGame), buttons, 
						new DialogInterface.OnClickListener() {
							@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}, 
						new DialogInterface.OnDismissListener() {
							@Override
								public void onDismiss(DialogInterface dialog) {
									restartGame();
								}
							}
						);
				}
				catch (Exception e) {
					e.printStackTrace();
				}				
			}
			// The server's comment is appended to the standard text; on dismissal the content
			// folder is deleted and the activity finishes, so the removed game cannot be shown
			// again.
			if (msg.what == MESSAGE_DEL_GAME) {
				String m = msg.getData().getString("msg");
				String[] buttons = new String[] { "OK" };
				try {
					wzipFeatures.warningDialog(getString(R.string.wzipRemGameMsg) + m, getString(R.string.wzipRemGame), buttons, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						},	
						new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								removeWebzipFolder();
								closeGame();
							}
						}
					);
				}
				catch (Exception e) {
					e.printStackTrace();
				}				
			}
			if (msg.what == MESSAGE_SUBMIT_RESULT) {
				// Only a reply of 1 counts as a successful submission; any other value shows the
				// failure dialog. Both dialogs close the game when clicked.
				int reply = msg.getData().getInt("rep");
				if (reply == 1) {
					// Score submitted
					String[] buttons = new String[] { "OK" };
					String title = getString(R.string.wzipSubmittedMsg);
					String m = getString(R.string.wzipSubmitted);
					try {
						wzipFeatures.infoDialog(m, title, buttons, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if ( id == 0 ) {
										// Open param view
										wzipFeatures.openParams();
									}
									dialog.dismiss();
									closeGame();
								}
							});
					}
					catch (Exception e) {
						Log.d("Webzip","#2");
					    e.printStackTrace();
					}
					
				}
				else {
					// Error submitting
					String[] buttons = new String[] { "OK" };
					try {
						wzipFeatures.warningDialog(getString(R.string.wzipSubmitFailedMsg), getString(R.string.wzipSubmitFailed), buttons, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									closeGame();
								}
							}
						);
					}
					catch (Exception e) {
						Log.d("Webzip","#3");
						e.printStackTrace();
					}
				}
			}
		}
	};


	/**
	 * Runs the network submission off the UI thread and hands the integer reply to the handler.
	 */
	public class WebzipSubmitTask extends AsyncTask<String[], Void, Void> {

		@Override
		protected Void doInBackground(String[]... params) {
			String[] evt = params[0];
			WebzipSubmit ps = new WebzipSubmit(myActivity);
			int reply = ps.process(evt, wzipAdditionalData);
			Message msg = new Message();
			msg.what = MESSAGE_SUBMIT_RESULT;
			Bundle b = new Bundle();
			b.putInt("rep", reply);
			msg.setData(b);
			handler.sendMessage(msg);
			return null;
		}
		
	}

	/**
	 * Builds a call of the form callback('id', code[, 'params']); using the button constants,
	 * positive gives 0, negative 1 and neutral 2, e.g. positive with callback onDlg, id q1 and
	 * params x gives onDlg('q1', 0,'x');.
	 */
	class CustomDialogOnClickListerner implements  DialogInterface.OnClickListener {
		
		public String jsCallback;
		public String jsCallbackId;
		public String jsCallbackParams;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String js = jsCallback + "('" + jsCallbackId + "', ";
			switch(which) {
				case DialogInterface.BUTTON_NEUTRAL:
					js += "2";
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					js += "1";
					break;
	
				case DialogInterface.BUTTON_POSITIVE:
					js += "0";
					break;
				}
					
			if (jsCallbackParams != null)
				js += ",'" + jsCallbackParams + "'";
			
			js += ");";
					
			webView.loadUrl("javascript:" + js);
			dialog.dismiss();
		}
		
	}


	/**
	 * Only dismisses the dialog; the owner reference is stored but not read.
	 */
	class webzipdialogListener implements DialogInterface.OnClickListener {
		private Webzip owner;
		
		public webzipdialogListener(Webzip owner) {
			this.owner = owner;
		}
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	
    /**
     * Tears down in order: stop loading, drop the WebView reference, cancel the check task without
     * interrupting it, dismiss the progress dialog, then finish.
     */
    public void closeGame()
    {
    	webView.stopLoading();
		webView = null;
		if (wziptask != null)
			wziptask.cancel(false);
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
        finish();
    }
    
    /**
     * Joins the fields with ':', appends the additional data, then strips one trailing colon; e.g.
     * ["validgame","120"] with no data gives "validgame:120", and with data "d" gives
     * "validgame:120:d". Each call overwrites the file, and an IOException is only logged.
     */
    void saveResults(String[] results) {
    	File webzipFolder = new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER);
    	File resultFile = new File(webzipFolder, DEFAULT_WEBZIP_RESULTS_CONTENT_FILE);
    	
    	try {
	    	String savedResult = "";
	    	for (int i=0; i<results.length; i++) {
	    		savedResult += results[i] + ":";
	    	}
	    	if ((wzipAdditionalData != null) && (wzipAdditionalData.length() > 0)) {
	    		savedResult += wzipAdditionalData;
	    	}
	    	if (savedResult.endsWith(":"))
	    		savedResult = savedResult.substring(0,savedResult.length()-1);
	    	Writer w = new BufferedWriter(new FileWriter(resultFile));
	    	w.write(savedResult);
	    	w.close();
    	} catch (IOException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Priority: an unpacked index.html, then the generated info HTML, then the external link on a
     * white background, and finally a freshly built "unavailable" page.
     */
    private void launchView() {
		// Launch view
		File webzipFolder = new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER);
		File webzipIndex = new File(webzipFolder, DEFAULT_WEBZIP_MAIN_CONTENT_FILE);
		String url = null;
		if (webzipIndex.exists()) {
			url = "file://" + webzipIndex.getAbsolutePath();

			webView.setBackgroundColor(0xFF000000);						
			webView.loadUrl(url);
		}
		else {			
			if ((wzipInfoHTML != null) && (wzipInfoHTML.length() > 0)) {
				webView.setBackgroundColor(0xFF000000);						
				// The asset base URL lets the relative image and script paths in the generated
				// HTML resolve from the app's bundled assets.
				webView.loadDataWithBaseURL("file:///android_asset/", wzipInfoHTML, "text/html", "utf-8", null);
			}
			else
				if ((wzipExternLink != null) && (wzipExternLink.length() > 0)) {
					webView.setBackgroundColor(0xFFFFFFFF);						
					webView.loadUrl(wzipExternLink);
				}
				else {
					// Must run before the load below because it is what fills wzipInfoHTML.
					showNoAvailableInfo();
					webView.setBackgroundColor(0xFF000000);						
					webView.loadDataWithBaseURL("file:///android_asset/", wzipInfoHTML, "text/html", "utf-8", null);					
				}
		}		
    }
    
    /**
     * Extras are read before super.onCreate; a title colour of 0 (the default when the extra is
     * absent) keeps the layout's colour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	wzipFeatures = new Features(this);
    	wzipURL = getIntent().getStringExtra("url");
    	wzipAdditionalData = getIntent().getStringExtra("additional");
    	
    	String customTitle = getIntent().getStringExtra("title");
    	int	customTitleColor = getIntent().getIntExtra("titlecolor", 0);
    	
        super.onCreate(savedInstanceState);
        
        myActivity = this;
        
        // Window features must be requested before setContentView, or the request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
     		
		super.setContentView(R.layout.webzip);
		
		// Wire up each button to the proper handler
		viewTitle = (TextView) findViewById(R.id.wzipTitleBar);
		if (customTitle != null)
			viewTitle.setText(customTitle);
		if (customTitleColor != 0)
			viewTitle.setTextColor(customTitleColor);		
		btnClose     	  = (Button) findViewById(R.id.wzipBtnClose);
		
		// Set up the HTML View
		webView = (WebView) findViewById(R.id.wzipWebView);
		// JavaScript is required for the game and the bridge; on API 16 and above, file pages are
		// explicitly denied universal cross-origin access.
		webView.getSettings().setJavaScriptEnabled(true);
	
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		webView.setWebViewClient(new EmbeddedWebViewClient());		
    	
        webView.setWebChromeClient(new WebChromeClient());
        
		// Exposes the bridge as window.mywebzip, so the page sends events with
		// mywebzip.androidEvent("action:arg...").
		webView.addJavascriptInterface(new JavaScriptInterface(), "mywebzip");


		webView.setBackgroundColor(0xFF000000);		

		// Get screen metrics
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screen_width = metrics.widthPixels;
		screen_density = metrics.density;
        
		// Trying to connect to myApp server
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.spnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeGame();
			}
		});
		progressDialog.show();
                
        btnClose.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { closeGame(); } });
		
		// Lancement du thread de telechargement

		wziptask = new WebzipCheckTask(this);
		wziptask.execute();
    }
   
    /**
     * Streams the response body as a zip into the content folder, overwriting same-named files and
     * leaving others in place; it returns FDOWN_OK only when unpacking completes, and any
     * IOException (connection, HTTP error or zip) gives FDOWN_ERROR.
     */
    int getWZContainer(URL url) {
    	int result = FDOWN_ERROR;
    	try {    		
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		InputStream is = conn.getInputStream();
    		ZipEngine zip = new ZipEngine();
    		try {
    			zip.uncompress(is, new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER));
    		} finally {
    			is.close();
    			conn.disconnect();
    		}
    		result = FDOWN_OK;
    	}
    	catch (IOException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Only builds the placeholder page into wzipInfoHTML; the caller must load it.
     */
    void showNoAvailableInfo() {
    	String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\"><meta charset=\"utf-8\"></head><body style=\"margin:0;background:#000;color:#fff;font-family:verdana,arial\">";    	
    	html += "<img style=\"width:100%%;\" src=\"" + DEFAULT_WEBZIP_INFO_HEADER + "\">";
    	html += "<div style=\"font-size:large; top-margin:10px; padding:10px; text-align:center;\">" + getString(R.string.wzipUnavailable) + "</div></body></html>";
    	wzipInfoHTML = html;    	
    }

	/**
	 * The "v" key selects the format: "1.1" goes to the newer parser, while "1.0" or no "v" goes
	 * to the older one; any other version returns CHECK_NOT_TODO and malformed JSON returns
	 * CHECK_ERROR. Only the 1.1 format honours only_update.
	 */
	int checkWZData(String wzData, boolean only_update) {
	    int result = CHECK_NOT_TODO;
	    try {
	    	JSONObject wzipInfo = new JSONObject(wzData);
	    	if (wzipInfo.has("v")) {
	    		String version = wzipInfo.getString("v");
	    		if (version.equals("1.0"))
	    			return checkWZDataV1_0(wzipInfo);
	    		if (version.equals("1.1"))
	    			return checkWZDataV1_1(wzipInfo, only_update);
	    		return CHECK_NOT_TODO;
	    	}
	    	return checkWZDataV1_0(wzipInfo);
	    }
	    catch (JSONException e) {
			e.printStackTrace();
			result = CHECK_ERROR;
		}
	    return result;
    }

    /**
     * The "tr" key selects the action; with no "tr" the check counts as done with nothing to show.
     * A JSONException from a missing field is swallowed and also ends in CHECK_DONE.
     */
    int checkWZDataV1_1(JSONObject wzipInfo, boolean only_update) {
    	wzipExternLink = null;
    	wzipInfoHTML = null;
	    	
    	if (!wzipInfo.has("tr")) 
		return CHECK_DONE;
	    	
	    try {
		String tr = wzipInfo.getString("tr");
		if (tr.equals("new")) {
			// In update mode a "new" entry downloads only when its id equals the installed id and
			// its "vg" differs from the installed version, e.g. installed g1/3 and reply g1/4
			// triggers a download returning UP_DONE or UP_ERROR; otherwise nothing is downloaded
			// and UP_NO_PROCESS is returned.
			if (only_update) {
				String wzID;
				try {
					wzID = wzipInfo.getString("id");
				}
				catch (JSONException e) {
					wzID = null;
				}
					
				String wzVersion;
				try {
					wzVersion = wzipInfo.getString("vg");
				}
				catch (JSONException e) {
					wzVersion = null;
				}			
					
				if ((wzID != null) && wzID.equals(wzCurID) && (wzVersion != null) && !wzCurVersion.equals(wzVersion)) {
					// New version for current game, update it
					try {
						return ((getWZContainer(new URL(wzipInfo.getString("url"))) == FDOWN_OK) ? UP_DONE : UP_ERROR);
						} catch (MalformedURLException e) {
							return UP_ERROR;
						}
				}
				return UP_NO_PROCESS;
				}
				// Download the game
				try {
					return ((getWZContainer(new URL(wzipInfo.getString("url"))) == FDOWN_OK) ? CHECK_DONE : CHECK_ERROR);
					} catch (MalformedURLException e) {}
				return CHECK_ERROR;
			}
			// Needs "j" and "d"; if either is missing, the swallowed exception leaves wzipInfoHTML
			// null, so launchView falls back to the unavailable page unless index.html exists.
			if (tr.equals("next")) {
				if (only_update)
					return UP_NO_PROCESS;
				String wzTitle = wzipInfo.getString("j");
				String wzDate  = wzipInfo.getString("d");
				String wzComment = null;
				String wzBan = null;
				if (wzipInfo.has("c")) wzComment = wzipInfo.getString("c");
					if (wzipInfo.has("b")) wzBan = wzipInfo.getString("b");
				showNextGameInfo(wzDate, wzTitle, wzBan, wzComment);
			}
			if (tr.equals("last")) {
				if (only_update)
					return UP_NO_PROCESS;
				String wzTitle = wzipInfo.getString("t");
				String wzComment = wzipInfo.getString("c");
				showPreviousGameInfo(wzTitle, wzComment);
			}
			// The link is stored for launchView, which loads it only when no index.html is
			// present.
			if (tr.equals("web")) {
				if (only_update)
					return UP_NO_PROCESS;
				wzipExternLink = wzipInfo.getString("link");
			}
			// Removal is acted on only in update mode: a matching id posts MESSAGE_DEL_GAME with
			// the optional comment, while a non-matching id still returns UP_REM_DONE. With no
			// installed id the result is CHECK_NOT_TODO, and in full mode "rem" falls through to
			// CHECK_DONE.
			if (tr.equals("rem")) {
				// Remove intent
				if (only_update) {
					String wzID = wzipInfo.getString("id");
					String wzCom = "";
					if (wzipInfo.has("c"))
						wzCom = wzipInfo.getString("c");
					if (wzCurID == null)
						return CHECK_NOT_TODO;
					if (wzCurID.equals(wzID)) {
						Message msg = new Message();
						msg.what = MESSAGE_DEL_GAME;
						Bundle b = new Bundle();
						b.putString("msg",wzCom);
						msg.setData(b);
						handler.sendMessage(msg);
					}
					return UP_REM_DONE;
				}
			}
		} 
		catch (JSONException e) {}						

		return CHECK_DONE;
    
    }
    
	/**
	 * The older format works by key presence: "url" downloads the package (the download result is
	 * not checked, so the method still returns CHECK_DONE), and "link" sets the external link.
	 * Only when neither key is present does it build an info page: the next-game page if "j" and
	 * "d" exist, else the previous-game page if "t" and "c" exist, else the unavailable page.
	 */
	int checkWZDataV1_0(JSONObject wzipInfo) {
	    int result = CHECK_DONE;
	    boolean showInfo = true;
	    wzipExternLink = null;
	    wzipInfoHTML = null;
	    try {
	    	if (wzipInfo.has("url")) {
	    		getWZContainer(new URL(wzipInfo.getString("url")));
	    		showInfo = false;
	    	}
	    	if (wzipInfo.has("link")) {
	    		wzipExternLink = wzipInfo.getString("link");
	    		showInfo = false; 
	    	}
	    	if (showInfo) {
	    		boolean showNextGame = false;
	    		boolean showPrevGame = false;
	    		if (wzipInfo.has("j") && wzipInfo.has("d")) showNextGame = true;
	    		if (wzipInfo.has("t") && wzipInfo.has("c")) showPrevGame = true;
	    		if (showNextGame) {
	    			String wzTitle = wzipInfo.getString("j");
	    			String wzDate  = wzipInfo.getString("d");
	    			String wzComment = null;
	    			String wzBan = null;
	    			if (wzipInfo.has("c")) wzComment = wzipInfo.getString("c");
	    			if (wzipInfo.has("b")) wzBan = wzipInfo.getString("b");
	    			showNextGameInfo(wzDate, wzTitle, wzBan, wzComment);
	    		}
	    		else
	    			if (showPrevGame) {
	    				String wzTitle = wzipInfo.getString("t");
	    				String wzComment = wzipInfo.getString("c");
	    				showPreviousGameInfo(wzTitle, wzComment);
	    			}
	    			else
	    				showNoAvailableInfo();
	    	}
        }
	    catch (JSONException e) {
	    	e.printStackTrace();
	    	result = CHECK_ERROR;
	    }
	    catch (MalformedURLException e) {
	    	e.printStackTrace();
	    	result = CHECK_ERROR;
	    }
	    return result;
	}
    
    /**
     * The inline script scales the title box by the screen width in dp over the header width; e.g.
     * 1080 px at density 3 gives 360 dp and a factor of about 0.393, so top 7px, left 78px, width
     * 360-78=282px and height 95-14=81px.
     */
    private void showPreviousGameInfo(String wzTitle, String wzComment) {
    	String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\"><meta charset=\"utf-8\"><script type=\"text/javascript\" src=\"common/scripts/jquery-1.5.js\"></script>";
    	html += "</head>";
    	html += "<body style=\"margin:0;background:#000;color:#fff;font-family:verdana,arial\">";
    	html += "<div style=\"display:block;overflow:visible; min_height:100%\"><div><img style=\"width:100%;\" src=\"" + DEFAULT_WEBZIP_COMMENT_HEADER + "\"></div><div id=\"__Title\" style=\"display:none; position:absolute; overflow:hidden; top:0px; left:0px; width:0px; height:0px; font-size:large; text-align:center; color:green;\"><table style=\"height:100%; width:100%;\"><tr><td valign=\"center\" style=\"text-align:center; padding:5px; color:black;\"><b>" + wzTitle + "</b></td></tr></table></div></div>";
    	// Integer division of pixels by density gives dp, rounded, so the script can size in CSS
    	// pixels.
    	int screenWidthDp = Math.round(screen_width / screen_density);
    	html += "<script language=\"javascript\">var __imgW = 916;var __imgH = 244;var __titleTop = 20;var __titleLeft = 200;var __sW = " + screenWidthDp + ";var __factor = (__sW / __imgW);var __elem = document.getElementById(\"__Title\");var __nTop = Math.floor(__titleTop * __factor);var __nLeft = Math.floor(__titleLeft * __factor);var __nW = Math.floor(__imgW * __factor);var __nH = Math.floor(__imgH * __factor);__elem.style.top = __nTop + \"px\";__elem.style.left = __nLeft + \"px\";__elem.style.width = Math.floor(__nW - __nLeft) + \"px\";__elem.style.height = Math.floor(__nH - (2*__nTop)) + \"px\";__elem.style.display = 'block';</script>";
    	html += "<div style=\"display:block; position:static; padding:5px\"><div style=\"text-align:justify;\">" + wzComment + "</div></div>";
    	html += "</body>";
        html += "</html>";
        wzipInfoHTML = html;    	
    }
    
    /**
     * The date is parsed as yyyy-MM-dd HH:mm:ss in the device time zone. A future date adds a
     * jQuery countdown refreshed every second; a past date adds an "available from" line. An
     * unparseable date leaves wzipInfoHTML untouched.
     */
    private void showNextGameInfo(String wzDate, String wzTitle, String wzBan, String wzComment) {
    	String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\"><meta charset=\"utf-8\"><script type=\"text/javascript\" src=\"common/scripts/jquery-1.5.js\"></script>";
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
    		Date wzNewDate = sdf.parse(wzDate);
    		Date now = new Date();
    		if (wzNewDate.after(now)) {
    			// The countdown splits the remaining seconds by successive division, e.g. 90061 s
    			// shows 01 sec, 01 min, 01 hours and 1 day, and it stops at zero once the date
    			// passes.
    			html += "<style type=\"text/css\">.countdown { text-shadow: #d2b419 0px 0px 3px; text-align:center; margin-top:20px; width:100%; } .countdown table { color:#758ac1; width:100%; text-align:center;} .countdown table td { width:25%; text-align:center;} .countdown table td span { font-weight:bold; font-size:xx-large; } </style> <script language=\"javascript\"> function twoCharNum(n) {     s = ((n<10) ? \"0\" : \"\");     return s+n.toString();  } function refreshCountdown() { toD = new Date(" + wzNewDate.getTime() + "); fromD = new Date(); count = Math.floor((toD.getTime() - fromD.getTime())/1000); if (count < 0) {     clearInterval(timer);     count = 0; } $(\"#sec\").text(twoCharNum(count%60)); count=Math.floor(count/60); $(\"#min\").text(twoCharNum(count%60)); count=Math.floor(count/60); $(\"#hours\").text(twoCharNum(count%24)); count=Math.floor(count/24); $(\"#days\").text(count); } jQuery(document).ready(function($) { console.log(\"TOTO 1234567890\");    var timer=setInterval(\"refreshCountdown()\", 1000);  }); </script> ";
    		}
    		html += "</head><body style=\"margin:0;background:#000;color:#fff;font-family:verdana,arial\"><div style=\"display:block;overflow:visible;min_height:100%\">";
	        if (wzBan != null) {
	        		html += "<img src=\"" + wzBan + "\">";
	        }
	        else {
	        		html += "<img style=\"width:100%%;\" src=\"" + DEFAULT_WEBZIP_INFO_HEADER + "\">";
	        }
	        html += "<div style=\"padding:10px\">";
	        html += "<div style=\"font-size:large; margin-bottom:20px; width:100%%; text-align:center;\"><b>" + wzTitle + "</b></div>";
	        if (wzComment != null) {
	        		html += "<div style=\"text-align:justify;\">" +wzComment + "</div>";
	        }
	        // The same "now" is used for both tests, so the countdown and the date line are
	        // mutually exclusive except at the exact instant.
	        if (wzNewDate.before(now)) {
	        		sdf.applyPattern("dd MMMM y");
	        		html += "<br><div style=\"color:#758ac1; text-weight:bold;\">Disponible \u00e0 partir du " + sdf.format(wzNewDate) + ".<br></div>";
	        }
	        else
	        		html += "<div class=\"countdown\"><table><tr><td><span id=\"days\">--</spans></td><td><span id=\"hours\">--</span></td><td><span id=\"min\">--</span></td><td><span id=\"sec\">--</span></td></tr> <tr><td>JOURS</td><td>HEURES</td><td>MIN</td><td>SEC</td></tr> </table></div>";

	        html += "</div></body></html>";	        	
	        wzipInfoHTML = html;
    	}
    	catch (ParseException e) {}
    }
    
    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; failures are not
     * reported.
     */
    private void DeleteRecursive(File fileOrDirectory) 	{
    	if (fileOrDirectory.isDirectory())
    		for (File child : fileOrDirectory.listFiles())
    			DeleteRecursive(child);

    	fileOrDirectory.delete();
    }
    
    /**
     * Memory-maps the whole file read-only and decodes it with the platform default charset; the
     * stream is closed even when mapping or decoding throws.
     */
    private String readStringFromFile(File f) throws IOException {
		FileInputStream stream = new FileInputStream(f);
		try {
			FileChannel fc = stream.getChannel();
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			return Charset.defaultCharset().decode(bb).toString();
		}
		finally {
			stream.close();
		}
    }
    
    void removeWebzipFolder() {
    	File webzipFolder = new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER);
    	if (webzipFolder.exists())
    		DeleteRecursive(webzipFolder);    	
    }
   
    /**
     * Returns false only when the info file parses and its "date" lies in the future. Every other
     * case (missing folder or file, bad JSON, bad date, past date) deletes the folder and returns
     * true. The id and version fields are set as a side effect, even when a later step fails.
     */
    boolean isExpiredWebzip() {
		File webzipFolder = new File(getExternalFilesDir(null), DEFAULT_WEBZIP_CONTENT_FOLDER);
		if ((webzipFolder != null) && webzipFolder.exists()) {
			File webzipInfoFile = new File(webzipFolder, DEFAULT_WEBZIP_INFO_CONTENT_FILE);
			try {
				String jsonString = readStringFromFile(webzipInfoFile);
		    	JSONObject json;
		    	try {
					json = new JSONObject(jsonString);
					this.wzCurID = json.getString("id");
					this.wzCurVersion = json.getString("version");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date expiredDate = sdf.parse(json.getString("date"));
					if (expiredDate.after(new Date())) {
						return false;
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {}
		}
		removeWebzipFolder();
    	return true;
    }
    
    /**
     * Full check whose status is discarded; the caller only relies on the fields and files it
     * leaves behind.
     */
    void checkNewWZ() {
    	checkNewWZ(false);
    }
    
    int checkNewWZ(boolean only_update) {
    	int result = CHECK_ERROR;
    	URL connectURL;
		try {
			connectURL = new URL(wzipURL);
	    	try {
	        	HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
	        	conn.setConnectTimeout(5000);
	        	conn.setReadTimeout(5000);
	        	conn.setDoInput(true);
	        	conn.setDoOutput(true);
	        	conn.setUseCaches(false);
	    		conn.setRequestMethod("GET");
	    		
	    		conn.connect();

	    		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    		StringBuilder response = new StringBuilder();
		    	try { 
		    		String line;
		    		while ((line=reader.readLine()) != null) response.append(line);
		        } catch (IOException e) {
		            e.printStackTrace();
		            return result;
		        }
		    	reader.close();
		    	conn.disconnect();
		    	try {
		    		URL wzipContainerURL = new URL(response.toString());
		    		result = getWZContainer(wzipContainerURL);
		        }
		        catch (MalformedURLException e) {
		        	result = checkWZData(response.toString(), only_update);   	
		        }
	    	}
	    	catch (SocketTimeoutException e) {
	    		e.printStackTrace();
	    	}
			catch (IOException e) {				
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Runs the expiry test off the UI thread. When the content has expired, the new download
     * finishes before launchView runs. When it has not expired, launchView shows the existing
     * content while the update task runs concurrently and may later request a restart.
     */
    private class WebzipCheckTask extends AsyncTask<Void, Void, Void> {

    	private Webzip	owner;
		public WebzipCheckTask(Webzip owner) {
			super();
			this.owner = owner;
		}
		
    	@Override
    	protected Void doInBackground(Void... params) {
    		
    		if (isExpiredWebzip()) {
    			Log.d("Webzip","Game expired ... ");
    			checkNewWZ();
    		}
    		else {
    			Log.d("Webzip","Check update ... ");
    			WebzipUpdateTask updatetask = new WebzipUpdateTask(owner);
    			updatetask.execute();
    		}
            
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		launchView();
    	}
    }

    /**
     * Only an UP_DONE result, meaning a newer package was unpacked, posts the restart message;
     * every other result is ignored.
     */
    private class WebzipUpdateTask extends AsyncTask<Void, Void, Void> {

    	private Webzip	owner;
    	
		public WebzipUpdateTask(Webzip owner) {
			super();
			this.owner = owner;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (checkNewWZ(true) == UP_DONE) {
				// Restart webzip game
				Log.d("Webzip","Update the game ...");
    			Message msg = new Message();
    			msg.what = MESSAGE_RESTART_NEW_GAME;
    			handler.sendMessage(msg);
			}			
			return null;
		}
    }

	/**
	 * Clears the additional data so the restarted game does not receive the previous session's
	 * value, blanks the page, then reloads the content from disk.
	 */
	private void restartGame() {
		Log.d("Webzip","Relaod game ...");
		wzipAdditionalData = null;
		webView.loadUrl("about:blank");
		launchView();
	}

    /**
     * Every finished page load dismisses the progress dialog, including later navigations; nothing
     * else is overridden.
     */
    private class EmbeddedWebViewClient extends WebViewClient {

	    public void onPageFinished(WebView view, String url) {
	    	if (progressDialog != null) {
	    		progressDialog.dismiss();
	    	}
	    }
    };
    
    private class JavaScriptInterface {

    	JavaScriptInterface() {}

		/**
		 * Null or empty events are dropped before dispatch so wzipEventManager always has a first
		 * field to test.
		 */
		public void androidEvent(String event) {
			Log.d(getString(R.string.app_name),"[webzip androidEvent] Receive event ..." + event);
			if ((event == null) || (event.length() == 0)) return;
			wzipEventManager(event);	
		}
    }

    /**
     * dest is the base for checkDirectory; uncompress sets it only when given a non-null
     * destination.
     */
    class ZipEngine {
    	
    	File dest;
    	
    	void checkDirectory(String dir) {
    		File d = new File(dest, dir);
    		if (!d.isDirectory())
    			d.mkdirs();
    	}
    	
    	/**
    	 * Directory entries are created under dest, while file entries are written only when their
    	 * canonical path stays strictly inside the destination, e.g. "../x" is skipped. Parent
    	 * folders of files are not created here, so a file whose directory entry has not appeared
    	 * earlier fails to open and aborts unpacking.
    	 */
    	public void uncompress(InputStream is, File destination) throws IOException {
    		if (destination != null)
    			dest = destination;
    		try {   
    			ZipInputStream zis = new ZipInputStream(is);
    			ZipEntry ze = null;
    			while ((ze = zis.getNextEntry()) != null) { 
    				if (ze.isDirectory()) {
    					checkDirectory(ze.getName());
    				}
    				else {
    					File outFile = new File(destination, ze.getName());
    					// Skip entries that would be written outside the destination folder
    					if ((destination != null) && !outFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
    						zis.closeEntry();
    						continue;
    					}
    					byte buffer[] = new byte[1024];
    					FileOutputStream fo = new FileOutputStream(outFile);
    					int length = 0;
    					try {
    						// read returns -1 at the end of the entry, so the loop copies exactly
    						// the current entry's bytes in 1024-byte chunks.
    						while((length = zis.read(buffer)) > 0) 
    							fo.write(buffer, 0, length);                           
    					} finally {
    						fo.close(); 
    					}
					}
    				zis.closeEntry();                
    			}
    		} catch(IOException e) {
    			e.printStackTrace();
    			// Rethrown after logging so getWZContainer reports FDOWN_ERROR instead of success.
    			throw e;
    		} 
    	} 
     } 
}
