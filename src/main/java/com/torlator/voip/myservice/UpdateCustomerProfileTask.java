/*
 * Posts edited profile fields to the middleware off the UI thread and returns the reply's code to
 * a callback. doInBackground gets the response stream from requestWS and turns it into a string
 * with readStringContent. It takes the code from the JSON object inside that string, and
 * onPostExecute passes the code to the delegate on the UI thread. A failure at any step leaves the
 * code null, so the delegate sees null for no connection, a non-200 status or an unparsable body.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.UserAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpdateCustomerProfileTask extends AsyncTask<Void, Void, String> {
	private String TAG = "UpdateCustomerProfileTask";
	
	private MyApplication myApplication;
	public UpdateCustomerProfileResponse delegate = null;
	private UserAccount userAccount;
	
	public UpdateCustomerProfileTask(MyApplication myApplication, UserAccount userAccount, UpdateCustomerProfileResponse response) {
		this.myApplication = myApplication;
		this.delegate = response;
		this.userAccount = userAccount;
	}
	
	@Override
    protected String doInBackground(Void... params) {
		String code = null;
		try {			
			InputStream is = requestWS(myApplication.getMiddlewareUpdateCustomerProfile());
			String result = readStringContent(is);
			Log.i(TAG, "Result["+result+"]");
			
			// readStringContent returns null when the stream is null or reading fails, so parsing
			// is skipped and code stays null.
			if (result != null) {				
				try {
					// Extract the JSON object from the response body
					JSONObject jsonObj = new JSONObject(result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1));
					// optString yields an empty string when the key is absent, so a reply without
					// a code gives "" rather than null. A body with no braces makes substring
					// throw and leaves code null.
					code = jsonObj.optString("code").toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        return code;
    }
	
	@Override
	protected void onPostExecute(String result){
		Log.i(TAG, "Call onPostExecute");
		// delegate is called without a null check, so it must be set before the task finishes.
		delegate.processFinish(result);
	}
	
	private InputStream requestWS(String url) {
		Log.i(TAG, "URL["+url+"]Username["+myApplication.getUserAccount().getUsername()+"]");
		
		InputStream is = null;
		try {	    	
			HttpParams httpParameters = new BasicHttpParams();
			// Connecting may take up to 3000 ms and each wait for data up to 10000 ms. Past either
			// limit an exception ends the request with a null stream.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The username comes from the application's current account, while the other fields
			// come from the UserAccount passed to the constructor.
			nameValuePairs.add(new BasicNameValuePair("username",myApplication.getUserAccount().getUsername()));
			nameValuePairs.add(new BasicNameValuePair("firstname",userAccount.getFirstName()));
			nameValuePairs.add(new BasicNameValuePair("lastname",userAccount.getLastName()));
			nameValuePairs.add(new BasicNameValuePair("mobile",userAccount.getMobile()));
			nameValuePairs.add(new BasicNameValuePair("email",userAccount.getEmail()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				is = httpResponse.getEntity().getContent();
		    }	    	
	    } catch(Exception ex) {
	    	Log.e("NumberingStatusTask", "Can't connect["+url+"]");
	    }
		return is;
	}
	
	private String readStringContent(InputStream inputStream) {
		String resultStr = null;
		InputStreamReader reader = null;
		if (inputStream != null) {
			try {
				reader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(reader);
				StringBuilder builder = new StringBuilder();
				String str;
				
			    while ((str = br.readLine()) != null) {
			       builder.append(str);
			    }	     
			    resultStr = builder.toString().trim();
			    return resultStr;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}        
	    return null;
   }
}
