/*
 * Fetches the user's call history off the main thread and hands it to a CallLogResponse.
 * doInBackground posts the user's numbering, reads the whole reply, and builds one CallLog per
 * element of the "detail" array. onPostExecute then passes the list to the delegate on the UI
 * thread.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.CallLog;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class CallLogTask extends AsyncTask<Void, Void, List<CallLog>> {
	
	/**
	 * Set by the constructor and called in onPostExecute, so it must be non-null when the task
	 * finishes.
	 */
	public CallLogResponse delegate=null;
	private MyApplication myApplication;
	
	public CallLogTask (MyApplication myApplication, CallLogResponse callLogResponse) {
		this.myApplication = myApplication;
		this.delegate = callLogResponse;
	}
	
	@Override
	protected List<CallLog> doInBackground(Void... params) {
		List<CallLog> callLogs = new ArrayList<CallLog>();
		try {
			InputStream is = requestWS(myApplication.getMiddlewareGetCallLog());
			String result = readStringContent(is);
			Log.i("CallLogTask", "CallLogTask Result["+result+"]");
			try {
				// Keeps the text from the first '{' through the last '}'. For example,
				// ok{"detail":[]}x becomes {"detail":[]}. If either brace is missing, substring or
				// the parse throws, and the catch keeps the list built so far.
				result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
				JSONObject jsObj = new JSONObject(result);
				// optJSONArray gives null when "detail" is absent, so the length call throws and
				// the list stays empty.
				JSONArray jsonArray = jsObj.optJSONArray("detail");
				for (int i=0; i<jsonArray.length(); i++) {
					// Each element wraps its fields in a nested "log" object. optString yields ""
					// for a missing field instead of failing.
					JSONObject obj = jsonArray.getJSONObject(i).optJSONObject("log");
					CallLog callLog = new CallLog(obj.optString("start_date").toString(), 
							obj.optString("a_number").toString(), obj.optString("b_number").toString(), 
							obj.optString("duration").toString(), obj.optString("destination_name").toString(),
							obj.optString("price").toString());
					callLogs.add(callLog);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are only printed, so the delegate gets an empty list or the entries parsed
		// before a failure.
		return callLogs;
	}
	
	@Override
    protected void onPostExecute(List<CallLog> result) {
		Log.i("NotificationTask", "Call onPostExecute");
       delegate.processFinish(result);
    }

	/**
	 * Posts one form field, numbering, from the shared UserAccount. Returns the body stream on
	 * HTTP 200, and null for any other status or an exception.
	 */
	private InputStream requestWS(String url) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("numbering", myApplication.getUserAccount().getNumbering()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();;
		}
		return is;
	}

	/**
	 * Joins every line without its terminator and trims the result. A read error returns null, and
	 * the outer loop returns on its first pass.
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
