/*
 * Shows an editable user profile as a locally built HTML form in the inherited web view and saves
 * what the user submits. webViewData fills the form from the MyUserInformations preferences, and
 * the page's script reports clicks to the JavaScriptInterface registered as myapp, joining the
 * arguments with colons. A datepicker event goes to DatepickerEvent with this activity as its
 * message target, and messages posted back through sendHandlerMessage can load a URL into the
 * page. A userinfos event parses the form's JSON, stores it in preferences, updates Params' mail,
 * posts the fields to the server and reports the outcome in a toast.
 */
package com.solvimex.android.modules.params;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solvimex.android.event.DatepickerEvent;
import com.solvimex.android.event.HandlerMessageInterface;
import com.solvimex.android.modules.pim.Browser;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.myapp;
import com.solvimex.android.net.MySSLSocketFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformations extends Browser implements HandlerMessageInterface {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The interface name myapp is what lets the script's myapp.androidEvent calls reach
		// androidEvent; the inherited back button is hidden.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.addJavascriptInterface(new JavaScriptInterface(), "myapp");
		btnBack.setVisibility(View.GONE);
		
		String mime = "text/html";
		String encoding = "utf-8";
		// A null base URL loads the generated HTML directly, so nothing is fetched for the form
		// itself.
		webView.loadDataWithBaseURL(null, webViewData(), mime, encoding, null);
	}
	
	
	@Override
	protected void goToUrl(String url) {
		// Left empty, so any request routed through the parent's goToUrl does nothing on this
		// screen.
		return;
	}
	
	
	protected String webViewData() {
		// Missing keys fall back to empty strings and a birthday of 0, so a first visit shows an
		// empty form.
		SharedPreferences preferences = getSharedPreferences("MyUserInformations", Activity.MODE_PRIVATE);
		String name = preferences.getString("myapp.config.name", "");
		String fname = preferences.getString("myapp.config.fname", "");
		String mail = preferences.getString("myapp.config.mail", "");
		String gender = preferences.getString("myapp.config.gender", "");
		long bday = preferences.getLong("myapp.config.bday", 0);
		String city = preferences.getString("myapp.config.city", "");
		String street = preferences.getString("myapp.config.street", "");
		String zipcode = preferences.getString("myapp.config.zipcode", "");
		String phone = preferences.getString("myapp.config.phone", "");
		
		// Only the stored values m and f preselect a radio button; any other value, including an
		// empty one, leaves both unchecked.
		String genderM = "";
		if (gender.equals("m"))
			genderM = "checked";		
		String genderF = "";
		if (gender.equals("f"))
			genderF = "checked";
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		// The birthday is stored in seconds and Date takes milliseconds, hence the factor 1000.
		// For example, 86400 becomes 86400000 ms, one day after the epoch, and is shown in the
		// device's short date style.
		String formatedDate = df.format(new Date(bday*1000));
		
		// This is a String.format template, so each literal percent in the CSS is written as %%
		// (50%% renders as 50%). __I_native_event URI-encodes every array element and joins them
		// with colons; because encodeURIComponent also encodes colons, the Java side can split on
		// ':' without breaking a value. The birthday button sends datepicker, the callback name,
		// date, 0 and the current timestamp, and __CB_datepicker_userInfo later stores the new
		// timestamp and label. The validate button builds JSON text by hand, quoting strings with
		// JSON.stringify but writing bday as a bare number, and sends it as userinfos.
		String html_format = "<!Doctype>\t" +
			"<html>" +
				"    <head>" +
			       "       <meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />" +
					"\t\t<style>" +
						"\t\t\tbody{" +
							"\t\t\t\tfont-family: arial;" +
							"\t\t\t\tbackground:transparent;" +
						"\t\t\t}" +
						"\t\t\tbutton{" +
							"\t\t\t\tbackground: #ffffff;" +
							"\t\t\t\t-webkit-border-radius: 10px;" +
							"\t\t\t\t-webkit-box-shadow: inset 0 1px 1px 1px #B8B8B8;" +
							"\t\t\t\tborder: 1px solid #CBCBCB;" +
							"\t\t\t\tcolor: #304D84;" +
							"\t\t\t\tfont-size: 14px;" +
							"\t\t\t\tfont-weight: bold;" +
							"\t\t\t\tmin-height: 30px;" +
							"\t\t\t\twidth: 50%%;" +
						"\t\t\t}" +
						"\t\t\t.labelName{" +
							"\t\t\t\tdisplay: inline-block;" +
							"\t\t\t\tfloat: left;" +
							"\t\t\t\twidth: 30%%;" +
						"\t\t\t}" +
					"\t\t</style>" +
				"    </head>" +
				"    <body>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_name\">%s</label>" +
			        "        <input type=\"text\" id=\"userinfo_name\" name=\"userinfo_name\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_fname\">%s</label>" +
			        "        <input type=\"text\" id=\"userinfo_fname\" name=\"userinfo_fname\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label class=\"labelName\" >%s</label>" +
			        "        <label for=\"userinfo_gender_m\">M</label><input type=\"radio\" id=\"userinfo_gender_m\" name=\"userinfo_gender\" value=\"m\" %s />&nbsp;&nbsp;&nbsp;" +
			        "        <label for=\"userinfo_gender_f\">F</label><input type=\"radio\" id=\"userinfo_gender_f\" name=\"userinfo_gender\" value=\"f\" %s />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label for=\"userinfo_bday_btn\">%s&nbsp;<span id=\"userinfo_bday\" timestamp=\"%d\">%s</span></label>" +
			        "        <button id=\"userinfo_bday_btn\" type=\"button\">%s</button>" +
			        "        </p>" +
			        "        <hr/>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_street\">%s</label>" +
			        "        <input type=\"text\" id=\"userinfo_street\" name=\"userinfo_street\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_zipcode\">%s</label>" +
			        "        <input type=\"text\" id=\"userinfo_zipcode\" name=\"userinfo_zipcode\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_city\">%s</label>" +
			        "        <input type=\"text\" id=\"userinfo_city\" name=\"userinfo_city\" value=\"%s\" />" +
			        "        </p>" +
			        "        <hr/>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_phone\">%s</label>" +
			        "        <input type=\"tel\" id=\"userinfo_phone\" name=\"userinfo_phone\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p>" +
			        "        <label class=\"labelName\" for=\"userinfo_email\">%s</label>" +
			        "        <input type=\"email\" id=\"userinfo_email\" name=\"userinfo_email\" value=\"%s\" />" +
			        "        </p>" +
			        "        <p style=\"text-align:center;\">" +
		        	"        <button type=\"button\" id=\"userinfo_validate_btn\">%s</button>" +
			        "        </p>" +
			        "        <script type=\"text/javascript\">" +
						"\t\t\tfunction __I_native_event(event) {" +
							"\t\t\t\tif(event instanceof Array){" +
								"\t\t\t\t\tvar __tmp=\"\";" +
								"\t\t\t\t\tfor(var __i=0;__i<event.length;__i++){" +
									"\t\t\t\t\t\t__tmp+=encodeURIComponent(event[__i])+':';" +
								"\t\t\t\t\t}" +
								"\t\t\t\t\tevent=__tmp.slice(0, -1);" +
								"\t\t\t\t\t__tmp=__i=null;" +
							"\t\t\t\t}" +
							"\t\t\t\ttry{" +
								"\t\t\t\t\tmyapp.androidEvent(event);" +
							"\t\t\t\t}catch(err){" +
								"\t\t\t\t\tconsole.error(err);" +
							"\t\t\t\t}" +
						"\t\t\t}/*end __I_native_event*/" +
						"\t\t\tdocument.getElementById('userinfo_bday_btn').addEventListener('click', function(e){" +
							"\t\t\t\tconsole.log(\"userinfo_bday_btn click event\");" +
							"\t\t\t\t__I_native_event([\"datepicker\", \"__CB_datepicker_userInfo\", \"date\", 0, document.getElementById('userinfo_bday').getAttribute(\"timestamp\")]);" +
						"\t\t\t});" +
						"\t\t\tfunction __CB_datepicker_userInfo(timestamp, dateWellFormatted){" +
							"\t\t\t\tconsole.log(\"__CB_datepicker_userInfo : timestamp(\"+timestamp+\") - dateWellFormatted(\"+dateWellFormatted+\")\");" +
							"\t\t\t\tvar __bday_btn=document.getElementById(\"userinfo_bday\");" +
							"\t\t\t\t__bday_btn.setAttribute(\"timestamp\", timestamp);" +
							"\t\t\t\t__bday_btn.innerText=dateWellFormatted;" +
						"\t\t\t}" +
						"\t\t\tfunction getGender(){" +
							"\t\t\t\tvar __gender=document.getElementsByName(\"userinfo_gender\");" +
							"\t\t\t\tfor (i=0;i<__gender.length;i++){" +
								"\t\t\t\t\tif (__gender[i].checked){" +
								  "\t\t\t\t\t  return __gender[i].value;" +
								"\t\t\t\t\t}" +
							"\t\t\t\t}" +
						"\t\t\t}" +
						"\t\t\tdocument.getElementById('userinfo_validate_btn').addEventListener('click', function(e){" +
							"\t\t\t\tconsole.log(\"userinfo_validate_btn click event\");" +
							"\t\t\t\tvar __gender=document.getElementById('userinfo_gender_m').getAttribute(\"checked\")," +
							"\t\t\t\t__datas='{\"name\":'+JSON.stringify(document.getElementById('userinfo_name').value)+',';" +
							"\t\t\t\t __datas+='\"fname\":'+JSON.stringify(document.getElementById('userinfo_fname').value)+',';" +
							"\t\t\t\t__datas+='\"gender\":'+JSON.stringify(getGender())+',';" +
							"\t\t\t\t__datas+='\"bday\":'+(document.getElementById('userinfo_bday').getAttribute(\"timestamp\"))+',';" +
							"\t\t\t\t__datas+='\"street\":'+JSON.stringify(document.getElementById('userinfo_street').value)+',';" +
							"\t\t\t\t__datas+='\"zipcode\":'+JSON.stringify(document.getElementById('userinfo_zipcode').value)+',';" +
							"\t\t\t\t__datas+='\"city\":'+JSON.stringify(document.getElementById('userinfo_city').value)+',';" +
							"\t\t\t\t__datas+='\"phone\":'+JSON.stringify(document.getElementById('userinfo_phone').value)+',';" +
							"\t\t\t\t__datas+='\"email\":'+JSON.stringify(document.getElementById('userinfo_email').value)+'}';" +
							"\t\t\t\tconsole.log(\"userinfo_validate_btn datas : \");" +
							"\t\t\t\tconsole.log(__datas);" +
							"\t\t\t\t__I_native_event([\"userinfos\", __datas]);" +
						"\t\t\t});" +
			        "        </script>" +
				"\t</body>" +
			"</html>";
		
		// The 22 values must follow template order; %d takes the long bday for the timestamp
		// attribute. Stored user values are HTML-encoded because they sit inside value attributes,
		// so a quote or < cannot break the markup; resource labels and the checked flags are
		// inserted as they are.
		String html = String.format(html_format, getString(R.string.name),
				TextUtils.htmlEncode(name),
				getString(R.string.fname),
				TextUtils.htmlEncode(fname),
				getString(R.string.gender),
				genderM,
				genderF,
				getString(R.string.bday),
				bday,
				formatedDate,
				getString(R.string.chooseYourBirthday),
				getString(R.string.street),
				TextUtils.htmlEncode(street),
				getString(R.string.zipcode),
				TextUtils.htmlEncode(zipcode),
				getString(R.string.city),
				TextUtils.htmlEncode(city),
				getString(R.string.phoneNumber),
				TextUtils.htmlEncode(phone),
				getString(R.string.emailAddress),
				TextUtils.htmlEncode(mail),
				getString(R.string.validate));
		
		return html;
	}

	/********* Handler *********/
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			// Code 8 loads the bundle's url string into the page; every other code is ignored.
			switch(msg.what){ 
			case 8:
			    String url = msg.getData().getString("url");
			    webView.loadUrl(url);
			    break;
			
			default :
				break;
			}
		}
	};
	
	@Override
	public void sendHandlerMessage(Message msg) {
		// Lets helpers such as DatepickerEvent post back to this screen; messages are queued to
		// the handler rather than run at once.
		handler.sendMessage(msg);
	}
	
	
	public class JavaScriptInterface {
        JavaScriptInterface() {
        }
        
        public void androidEvent(String event) {
    		// Each argument arrives URI-encoded by the page script and joined by colons, so
    		// args[0] is the event name and the later entries still need decoding.
    		String[] args = event.split(":");
    		if (args[0].equals("datepicker")) {
    			DatepickerEvent datePickerEvent = new DatepickerEvent(myapp.myApp, UserInformations.this);
    			datePickerEvent.handlerMessage = UserInformations.this;
    			// This activity is passed as handlerMessage, so replies come back through
    			// sendHandlerMessage.
    			datePickerEvent.eventListener(args);
    		} else if (args[0].equals("userinfos")) {
    			// The error text is the default; only a server reply with res true replaces it, so
    			// any failure below ends in the error toast.
    			String toastMessage = getString(R.string.myInformationsError);
    			try {
    				// args[1] is the JSON text from the validate button, with its URI encoding
    				// removed. A parse failure or a missing key throws JSONException here, before
    				// anything is saved.
    				JSONObject json = new JSONObject(URLDecoder.decode(args[1], "utf-8"));
    				
    				// sauvegarde paramètres
    				SharedPreferences preferences = getSharedPreferences("MyUserInformations", Activity.MODE_PRIVATE);
    				SharedPreferences.Editor editor = preferences.edit();
    				editor.putString("myapp.config.name", json.getString("name"));
    				editor.putString("myapp.config.fname", json.getString("fname"));
    				editor.putString("myapp.config.mail", json.getString("email"));
    				editor.putString("myapp.config.gender", json.getString("gender"));
    				editor.putLong("myapp.config.bday", json.getLong("bday"));
    				editor.putString("myapp.config.street", json.getString("street"));
    				editor.putString("myapp.config.zipcode", json.getString("zipcode"));
    				editor.putString("myapp.config.city", json.getString("city"));
    				editor.putString("myapp.config.phone", json.getString("phone"));
    				// The values are committed before the network request, so they stay saved even
    				// if the upload fails.
    				editor.commit();
    				
    				// Keeps Params in step, so its OK button writes this address into the page
    				// config.
    				Params.setMail(json.getString("email"));
    				
    				// envoi au serveur
        			String url = myapp.BASE_URL + "/_mStats.php?uinf=1";
        			HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
        			HttpPost httpPost = new HttpPost(url);
        			// The device ID from TelephonyManager is sent as field u; the other fields
        			// carry the form values under one-letter names.
        			String uid = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        			nameValuePairs.add(new BasicNameValuePair("u", uid));
        			nameValuePairs.add(new BasicNameValuePair("n", json.getString("name")));
        			nameValuePairs.add(new BasicNameValuePair("f", json.getString("fname")));
        			nameValuePairs.add(new BasicNameValuePair("g", json.getString("gender")));
        			nameValuePairs.add(new BasicNameValuePair("b", String.valueOf(json.getLong("bday"))));
        			nameValuePairs.add(new BasicNameValuePair("s", json.getString("street")));
        			nameValuePairs.add(new BasicNameValuePair("c", json.getString("city")));
        			nameValuePairs.add(new BasicNameValuePair("z", json.getString("zipcode")));
        			nameValuePairs.add(new BasicNameValuePair("p", json.getString("phone")));
        			nameValuePairs.add(new BasicNameValuePair("m", json.getString("email")));
        			// Form encoding escapes each value, so spaces or ampersands in an address
        			// reach the server intact.
        			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        			
        			try {
        			    HttpResponse resp = httpClient.execute(httpPost);
        			    JSONObject jsonResp = new JSONObject(EntityUtils.toString(resp.getEntity(), "utf-8"));
        			    // The reply must be a JSON object. For example, {"res":true} gives the
        			    // saved message and {"res":false} keeps the error text; a body that is not
        			    // JSON or has no res throws JSONException, which the outer catch takes
        			    // after the preferences were already written.
        			    if (jsonResp.getBoolean("res")) {
        			    	toastMessage = getString(R.string.myInformationsSaved);
        			    }
        			} catch (ClientProtocolException e) {
        			    // Network errors are only logged; the saved preferences remain and the
        			    // error toast follows.
        			    e.printStackTrace();
        			} catch (IOException e) {
        			    e.printStackTrace();
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    			
    			// Shown on every userinfos path that gets here, whether or not the save succeeded.
    			Toast.makeText(UserInformations.this, toastMessage, Toast.LENGTH_LONG).show();
    		}
        }
    }
}
