/*
 * Queries the middleware for an account result string and reports it to a HasAccountResponse.
 * requestWS posts type=normal through a client with connect and read timeouts. doInBackground
 * pulls the "result" field from the outermost JSON object of the reply. onPostExecute hands that
 * string to the delegate on the UI thread.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;


import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HasAccountTask extends AsyncTask<Void, Void, String> {
	
	public HasAccountResponse delegate=null;
	private MyApplication myApplication;
	
	public HasAccountTask (MyApplication myApplication, HasAccountResponse hasAccountResponse) {
		this.myApplication = myApplication;
		this.delegate = hasAccountResponse;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// Replaced only when the reply parses, and optString never yields null, so the delegate
		// always gets a string, "" on any failure.
		String hasAccount = "";
		try {
			InputStream is = requestWS(myApplication.getMiddlewareHasAccount());
			String result = readStringContent(is);
			Log.i("HasAccountTask", "HasAccountTask Result["+result+"]");
			if (result != null) {
				try {
					// Keeps the first '{' through the last '}', e.g. z{"result":"Y"} becomes
					// {"result":"Y"}. A missing brace throws and leaves "".
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
					JSONObject jsObj = new JSONObject(result);
					// optString gives "" when "result" is absent. Non-string values come back as
					// their text form.
					hasAccount = jsObj.optString("result").toString();
					Log.i("HasAccountTask", "Test["+hasAccount+"]");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasAccount;
	}
	
	@Override
    protected void onPostExecute(String result) {
		Log.i("NotificationTask", "Call onPostExecute");
       delegate.processFinish(result);
    }

	private InputStream requestWS(String url) {
		InputStream is = null;
		try {
			HttpParams params = new BasicHttpParams();
			// 3000 ms to open the connection and 10000 ms of waiting for data. Exceeding either
			// throws into the catch, which returns null.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(params,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(params);
			// The registry holds only https on port 443, and the second client uses it through a
			// single-connection manager. The URL must therefore be https, and other schemes end in
			// the catch.
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager mgr = new SingleClientConnManager(
					client.getParams(), registry);
			HttpClient httpClient = new DefaultHttpClient(mgr,
					client.getParams());
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The only form field is the fixed pair type=normal. No user data is sent.
			nameValuePairs.add(new BasicNameValuePair("type", "normal"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
		} catch (Exception e) {
			Log.e("HasAccountTask", "Can't connect["+url+"]");
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Returns null for a null stream, which doInBackground treats as no answer. Otherwise it joins
	 * all lines without terminators and trims them.
	 */
	private String readStringContent(InputStream inputStream) {
		if (inputStream != null) {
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
		return null;
	}
}
