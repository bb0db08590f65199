package com.solvimex.android.modules.push;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.solvimex.android.net.MySSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The network utility class, which communicates with the REST
 * service to perform various tasks on the service.
 *
 */
public class NetworkCommunication {

    private static String TAG = "NetworkCommunication";
    
    private static final String REGISTER_DEVICE = "http://push.example/c2dm/adddevice.php";
    private static final String UNREGISTER_DEVICE = "http://push.example/c2dm/removedevice.php";
    
    //in milliseconds
    private static final int REGISTRATION_TIMEOUT = 30 * 1000;

    /**
     * Shared by every registerDevice call and created on first use. Each response entity is
     * consumed so the client's connection is released for the next call.
     */
    private static DefaultHttpClient httpClient = null;

    
      
    /**
     * Send the device and account ids to the 3rd party server. 
     * This method calls the 3rd party server on the configured
     * url and sends the device and account id as form parameters.
     */
    public static boolean sendRegistrationId(Account account, Context context, String registrationId) {
        // Both overloads ignore context. The account name is passed as device_id, so the server
        // receives it in the deviceId field.
        String accountName = account.name;

        return registerDevice(accountName, registrationId);
    }
    
    /**
     * Send the device and account ids to the 3rd party server. 
     * This method calls the 3rd party server on the configured
     * url and sends the device and account id as form parameters.
     */
    
    public static boolean sendRegistrationId(String account, Context context, String registrationId) {
        String accountName = account;

        return registerDevice(accountName, registrationId);
    }
    
    /**
     * Asks the 3rd party server to remove the device registered
     * for the given account.
     */
    public static boolean unRegisterDevice(String account) {

        boolean registered = false;
        try {
            // The account name is URL-encoded into the query. sendRequest sends this URL as a POST
            // with no body.
            String Url =  UNREGISTER_DEVICE + "?acc_name=" +
            URLEncoder.encode(account, "UTF-8");
            
            String response = sendRequest(Url);
            
            Log.i(TAG, response);
            
            // Success means the response contains no "ERROR:" anywhere. sendRequest's own failure
            // text contains it, so connection errors also give false.
            if(response.indexOf("ERROR:") > -1)
            {
            	return registered;
            }
            
            registered = true;
            
        } catch(Exception e) {
            // Any exception leaves the result false.
            Log.e(TAG, e.getLocalizedMessage());
        } 

        return registered;
    }
    
    /**
     * Hits the POST method on the third party server to register
     * the device and account id for receiving the c2dm messages.
     *
     * @return Returns false on error, true on success.
     */
    public static boolean registerDevice(String device_id, String reg_numb) 
    {
        // Sends deviceId and token as a form-encoded POST body. The result is true only on HTTP
        // 200. Runtime exceptions are not caught here and reach the caller.
        boolean registered = false;
        try {
        	maybeCreateHttpClient();
        	
        	//make POST request to the given URL
        	HttpPost httpPost = new HttpPost(REGISTER_DEVICE);
        	
        	//set parameters
        	ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        	parameters.add(new BasicNameValuePair("deviceId", device_id));
        	parameters.add(new BasicNameValuePair("token", reg_numb));
        	httpPost.setEntity(new UrlEncodedFormEntity(parameters));
            HttpResponse response = httpClient.execute(httpPost);
            //log response
            Log.e(TAG, "registrationId-"+reg_numb);
 	        Log.e(TAG,"Status Code-"+String.valueOf(HttpStatus.SC_OK));
            //log result
            registered = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
            // Frees the shared client's connection for the next registration
            if (response.getEntity() != null)
            	response.getEntity().consumeContent();

        } catch(UnsupportedEncodingException ex) {
            Log.e(TAG, "UnsupportedEncodingException", ex);
        } catch(IOException ex) {
            Log.e(TAG, "IOException", ex);
        }

        return registered;
    }
    
    /**
     * Builds the client once. The 30 s timeout applies to connecting, to socket reads and to
     * waiting for a pooled connection.
     */
    private static void maybeCreateHttpClient() {
    	//create client
    	if (httpClient == null) {
    		httpClient = new DefaultHttpClient();
    		HttpParams params = httpClient.getParams();
    		//extend timeout
    		HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
    		HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
    		ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
    	}
    }
    
    /**
     * The query-string variant: all three values are URL-encoded, and the same "ERROR:" check
     * decides the result.
     */
    public static boolean registerDevice1(String acc_name, String dev_name, String reg_numb) {

        boolean registered = false;
        try {
            String Url =  REGISTER_DEVICE + 
                          "?dev_name=" + URLEncoder.encode(dev_name, "UTF-8") +
                          "&acc_name=" + URLEncoder.encode(acc_name, "UTF-8") + 
                          "&reg_numb=" + URLEncoder.encode(reg_numb, "UTF-8");
            
            String response = sendRequest(Url);
            
            Log.i(TAG, response);
            
            if(response.indexOf("ERROR:") > -1)
            {
            	return registered;
            }
            
            registered = true;
            
        } catch(Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        } 

        return registered;
    }
    
    /**
     * Uses a new client per call and shuts it down afterwards, with 10 s connect and read
     * timeouts. Returns the body as a string. BasicResponseHandler throws for status codes of 300
     * and above.
     */
    public static String postJSONRequest(String Url, String json, HashMap<String, String> headers) throws Exception {

    	HttpParams hp = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(hp, 10000); 
		HttpConnectionParams.setSoTimeout(hp, 10000);
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient(hp);
		
		HttpPost httppost = new HttpPost(Url);
    	
    	httppost.setHeader("Accept", "application/json");
    	
    	// Content-type is set only when a body is sent. Accept is always application/json.
    	if(json != null)
    	{
    		httppost.setHeader("Content-type", "application/json");
    		StringEntity se = new StringEntity(json, "UTF-8");
    	    httppost.setEntity(se);    		
    	}
    	
    	// Extra headers are applied last, so setHeader lets them replace Accept or Content-type.
    	if(headers != null)
    	{
    		for (String key : headers.keySet()) {
    		   httppost.setHeader(key, headers.get(key));
    		}
    	}
    	
    	ResponseHandler<String> responseHandler = new BasicResponseHandler();
    	
    	String result = httpclient.execute(httppost, responseHandler);
    	httpclient.getConnectionManager().shutdown();

    	return result;
    	
    }
    
    public static String postJSONRequest(String Url, String json) throws Exception {
    	return postJSONRequest(Url, json, null);
    }

       
    /**
     * Never throws. Returns the response body, or "ERROR: Connection failed" if the request
     * throws, which the "ERROR:" checks treat as failure.
     */
    public static String sendRequest(String Url) {
    	String res = null;
    	String s = null;
        try {
            res = postJSONRequest(Url, null);
	        s = res;
	        
       } catch (Exception e) {
            Log.e(TAG, "Unable to connect to REST service due to " + e.getMessage());
            
            // Display default error message to user, log trace
            s = "ERROR: Connection failed";
            
            e.printStackTrace();
           
       }
       
       return s;
    }
    
    /**
     * Reads until the end of the stream and always closes it. On an error, including running out
     * of memory, it returns whatever was read so far.
     */
    public static String streamToString(InputStream in) {

    	InputStreamReader isr = new InputStreamReader(in);
    	
		StringBuilder sb = new StringBuilder();

		try {

		    char[] buf = new char[10000];

		    int len;

		    while ((len = isr.read(buf)) != -1) {

		        sb.append(buf, 0, len);

		    }

		}
		catch (OutOfMemoryError me) {

			System.err.println("Out of memory when downloading information");
			me.printStackTrace();

		}catch (Exception e) {

			System.err.println("Error converting in function streamToString");
			e.printStackTrace();

		}finally {

		    try {

		        in.close();

		    } catch (IOException e) {

		    	System.err.println("Error closing stream in function streamToString");
		        e.printStackTrace();

		    }

		}
		return sb.toString();
   }

       


}
