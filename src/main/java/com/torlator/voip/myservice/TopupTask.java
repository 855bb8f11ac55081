/*
 * Posts a top-up request to the middleware off the UI thread and fills the given Topup with the
 * reply. doInBackground has requestWS build a form from the Topup and the application's current
 * user account. It reads the body with readStringContent and copies status and detail from its
 * JSON into that same Topup. onPostExecute then hands the object to the delegate on the UI thread,
 * whether or not the request succeeded.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Topup;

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
import org.json.JSONObject;

public class TopupTask extends AsyncTask<Void, Void, Topup> {
	
	private MyApplication myApplication;
	/**
	 * Receives the result in onPostExecute, which calls it without a null check, so it must be set
	 * before the task finishes.
	 */
	public TopupResponse delegate = null;
	/**
	 * Changed in place by doInBackground and also returned as the result, so the caller's instance
	 * and the delivered one are the same object.
	 */
	private Topup topup;
	
	public TopupTask(MyApplication myApplication, Topup topup, TopupResponse response) {
		this.myApplication = myApplication;
		this.topup = topup;
		this.delegate = response;
	}
	
	@Override
    protected Topup doInBackground(Void... params) {

		try {			
			// requestWS returns null on a non-200 status or any failure. Creating a reader over
			// null then throws, and the outer catch returns the Topup with its fields untouched.
			InputStream is = requestWS(myApplication.getMiddlewareTopup());
			String result = readStringContent(is);
			Log.i("TopupTask", "TopupTask Result["+result+"]");			
			try {
				// Extract the JSON object from the response body
				JSONObject jsonObj = new JSONObject(result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1));
				
				// The substring keeps everything from the first '{' to the last '}', e.g. 'OK
				// {"status":"1","detail":"done"}' yields just the object. With no brace, indexOf
				// gives -1 and substring throws; a missing key makes getString throw. In both
				// cases the inner catch leaves status and description unchanged.
				topup.setStatus(jsonObj.getString("status"));
				topup.setDescription(jsonObj.getString("detail"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        return topup;
    }
	
	@Override
	protected void onPostExecute(Topup result){
		Log.i("TopupTask", "Call onPostExecute");
		delegate.processFinish(result);
	}
	
	private InputStream requestWS(String url) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		
		try{
			
Log.i("TopupTask", "URL["+myApplication.getMiddlewareTopup()+"]txid["+topup.getTxid()+"]ref["+topup.getRef()+"]numbering["+myApplication.getUserAccount().getNumbering()+"]channel["+topup.getChannel()+"]activity["+topup.getActivity()+"]voucher_code["+topup.getVoucherCode()+"]");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("txid",topup.getTxid()));
			nameValuePairs.add(new BasicNameValuePair("ref",topup.getRef()));
			nameValuePairs.add(new BasicNameValuePair("numbering",myApplication.getUserAccount().getNumbering()));
			nameValuePairs.add(new BasicNameValuePair("channel",topup.getChannel()));
			nameValuePairs.add(new BasicNameValuePair("activity",topup.getActivity()));
			nameValuePairs.add(new BasicNameValuePair("amount",topup.getAmount()));
			nameValuePairs.add(new BasicNameValuePair("voucher_code",topup.getVoucherCode()));
			nameValuePairs.add(new BasicNameValuePair("firstname",myApplication.getUserAccount().getFirstName()));
			nameValuePairs.add(new BasicNameValuePair("lastname",myApplication.getUserAccount().getLastName()));
			nameValuePairs.add(new BasicNameValuePair("mobile",myApplication.getUserAccount().getMobile()));
			nameValuePairs.add(new BasicNameValuePair("email",myApplication.getUserAccount().getEmail()));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				is = httpResponse.getEntity().getContent();
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return is;
	}
	
	private String readStringContent(InputStream inputStream) {
		InputStreamReader reader = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder();
		String str;
		
		try {			
		    // readLine drops line breaks, so a multi-line body is joined into one line before
		    // trimming.
		    while ((str = br.readLine()) != null) {
		       builder.append(str);
		    }			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
	    return builder.toString().trim();
   }
}
