/*
 * Asks the middleware to create a new account after a payment and loads the returned credentials
 * into the shared UserAccount. The constructor captures MyApplication's UserAccount and the
 * payment details. doInBackground posts them with customer_id, parses the outermost JSON object of
 * the reply, and overwrites the login and profile fields in place. onPostExecute hands that same
 * object to the delegate on the UI thread.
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

public class GetNewAccountTask extends AsyncTask<Void, Void, UserAccount> {

	public GetNewAccountResponse delegate = null; 
	private MyApplication myApplication;
	/**
	 * The instance MyApplication returned at construction. doInBackground mutates it in place, and
	 * it is always the task's result.
	 */
	private UserAccount userAccount;
	/**
	 * These four payment values are sent unchanged as form fields by requestWS.
	 */
	private String txid;
	private String ref;
	private String channel;
	private String amount;
	
	public GetNewAccountTask (MyApplication myApplication, String txid, String ref, String channel, String amount, GetNewAccountResponse getNewAccountResponse) {
		this.myApplication = myApplication;
		this.userAccount = myApplication.getUserAccount();
		this.txid = txid;
		this.ref = ref;
		this.channel = channel;
		this.amount = amount;
		this.delegate = getNewAccountResponse;
	}
	
	@Override
	protected UserAccount doInBackground(Void... params) {
		try {
			InputStream is = requestWS(myApplication.getMiddlewareGetNewAccount());
			String result = readStringContent(is);
			Log.i("GetNewAccountTask", "GetNewAccountTask Result["+result+"]");
			try {
				// Cuts out the outermost object, e.g. x{"user":"a"}y gives {"user":"a"}. A missing
				// brace throws into the catch below.
				result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
				JSONObject jsonObj = new JSONObject(result);
				// getString throws on a missing key, so fields are set in this order until the
				// first missing one. Earlier ones stay changed on the shared account, and later
				// ones keep their old values.
				userAccount.setUsername(jsonObj.getString("user"));
				userAccount.setPassword(jsonObj.getString("password"));
				userAccount.setNumbering(jsonObj.getString("number"));
				userAccount.setFirstName(jsonObj.getString("firstname"));
				userAccount.setLastName(jsonObj.getString("lastname"));
				userAccount.setMobile(jsonObj.getString("mobile"));
				userAccount.setEmail(jsonObj.getString("email"));
				Log.i("GetNewAccountTask", "Username["+userAccount.getUsername()+"]"+
						"Numbering["+userAccount.getNumbering()+"]FirstName["+userAccount.getFirstName()+"]LastName["+userAccount.getLastName()+"]"+
						"Mobile["+userAccount.getMobile()+"]Email["+userAccount.getEmail()+"]");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The delegate receives the shared account whether or not parsing worked. After a failure
		// it holds its previous values plus any fields set before the error.
		return userAccount;
	}
	
	@Override
    protected void onPostExecute(UserAccount result) {
		Log.i("GetNewAccountTask", "Call onPostExecute");
       delegate.processFinish(result);
    }
	
	/**
	 * Posts six UTF-8 form fields: customer_id read from the shared account at call time, the four
	 * payment values, and a fixed activity of app-new. Returns the body stream on HTTP 200,
	 * otherwise null.
	 */
	private InputStream requestWS(String url) {
        InputStream is = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
        	Log.i("GetNewAccountTask", "URL["+url+"]customer_id["+myApplication.getUserAccount().getCustomerId()+"]txid["+txid+"]ref["+ref+"]amount["+amount+"]channel["+channel+"]");
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
        	
            nameValuePairs.add(new BasicNameValuePair("customer_id", myApplication.getUserAccount().getCustomerId()));
            nameValuePairs.add(new BasicNameValuePair("txid", txid));
            nameValuePairs.add(new BasicNameValuePair("ref", ref));
            nameValuePairs.add(new BasicNameValuePair("amount", amount));
            nameValuePairs.add(new BasicNameValuePair("channel", channel));
            nameValuePairs.add(new BasicNameValuePair("activity", "app-new"));
            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
	
	/**
	 * Joins all lines without terminators and trims them. A read error returns null, and the outer
	 * loop returns on its first pass.
	 */
	private String readStringContent(InputStream inputStream) {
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
	}
	
}
