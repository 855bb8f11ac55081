/*
 * Refreshes the user's profile from the middleware on a background thread and reports it to a
 * CustomerProfileResponse. doInBackground posts the current numbering and reads the reply. It
 * writes the parsed name, mobile, email and id fields straight into the UserAccount held by
 * MyApplication, so every holder of that object sees the change. The delegate receives that shared
 * object when the status is OK, and null otherwise.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.UserAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CustomerProfileTask extends AsyncTask<Void, Void, UserAccount> {
	
	private String TAG = "CustomerProfileTask";
	
	public CustomerProfileResponse delegate=null;
	private MyApplication myApplication;
	
	public CustomerProfileTask(MyApplication myApplication, CustomerProfileResponse customerProfileResponse) {
		this.delegate = customerProfileResponse;
		this.myApplication = myApplication;
	}
	
	@Override
	protected UserAccount doInBackground(Void... params) {
		
		UserAccount userAccount = null;
		
		try {
			InputStream is = requestWS(myApplication.getMiddlewareGetCustomerProfile());
			String result = readStringContent(is);
			Log.i(TAG, "Result["+result+"]");
			// A null result means the request threw, got a non-200 status, or could not be read.
			// The task then returns null and leaves the stored profile unchanged.
			if (result != null) {
				try {
					// Keeps the first '{' through the last '}', so a reply like x{"status":"OK"}
					// parses as {"status":"OK"}. If either brace is missing, the catch is reached
					// and null is returned.
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
					JSONObject jsonObj = new JSONObject(result);
					// Comparison ignores case, so "ok" counts. A missing status gives "" and takes
					// the else branch.
					if (jsonObj.optString("status").equalsIgnoreCase("OK")) {
						myApplication.getUserAccount().setFirstName(jsonObj.optString("firstname"));
						myApplication.getUserAccount().setLastName(jsonObj.optString("lastname"));
						myApplication.getUserAccount().setMobile(jsonObj.optString("mobile"));
						myApplication.getUserAccount().setEmail(jsonObj.optString("email"));
						myApplication.getUserAccount().setAccountId(jsonObj.optString("account_id"));
						myApplication.getUserAccount().setCustomerId(jsonObj.optString("customer_id"));
						userAccount = myApplication.getUserAccount();
					} else {
						// Any other status blanks all six profile fields to "" while userAccount
						// stays null, so the delegate receives null.
						myApplication.getUserAccount().setFirstName("");
						myApplication.getUserAccount().setLastName("");
						myApplication.getUserAccount().setMobile("");
						myApplication.getUserAccount().setEmail("");
						myApplication.getUserAccount().setAccountId("");
						myApplication.getUserAccount().setCustomerId("");
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userAccount;
	}
	
	@Override
    protected void onPostExecute(UserAccount result) {
		Log.i(TAG, "Call onPostExecute");
       delegate.processFinish(result);
    }
	
	/**
	 * Sends the numbering under the form key "user", UTF-8 encoded. Returns the body stream on
	 * HTTP 200, otherwise null, and logs the URL when the call throws.
	 */
	private InputStream requestWS(String url) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			Log.i(TAG, " Parameter Numbering["+myApplication.getUserAccount().getNumbering()+"]");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
			nameValuePairs.add(new BasicNameValuePair("user", myApplication.getUserAccount().getNumbering()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
		} catch (Exception e) {
			Log.e(TAG, "Can't connect["+url+"]");
		}
		return is;
	}

	/**
	 * Returns null for a null stream or a read error. Otherwise it joins all lines without
	 * terminators and trims them. The while(true) body always returns on its first pass.
	 */
	private String readStringContent(InputStream inputStream) {
		if (inputStream != null) {
			try {
				Reader reader = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(reader);
				StringBuilder builder = new StringBuilder();
				String line;
				while (true) {
					try {
						while ((line = br.readLine()) != null) {
							builder.append(line);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return null;
					}
					return builder.toString().trim();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
