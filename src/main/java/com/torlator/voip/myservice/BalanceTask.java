/*
 * Background request for the account balance. It posts the account's numbering to the balance
 * middleware URL, parses the JSON object in the reply into a Balance, and sets the zero-balance
 * and expiry flags on the application's shared user account. The delegate receives the result, or
 * null on any failure, on the main thread.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Balance;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BalanceTask extends AsyncTask<Void, Void, Balance> {

	private String TAG = "BalanceTask";

	public BalanceResponse delegate = null;
	private MyApplication myApplication;

	public BalanceTask(MyApplication myApplication, BalanceResponse balanceResponse) {
		this.myApplication = myApplication;
		this.delegate = balanceResponse;
	}

	@Override
	protected Balance doInBackground(Void... params) {
		Balance balance = null;
		try {
			String result = readStringContent(requestWS(myApplication.getMiddlewareGetBalance()));
			Log.i(TAG, "Result[" + result + "]");
			// Only the span from the first { to the last } is kept, so cb({"amount":"5"}) yields
			// {"amount":"5"}. A reply with no { makes substring throw, and the balance stays null.
			JSONObject jsonObj = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));
			balance = new Balance(jsonObj.optString("amount"), jsonObj.optString("expire_date"));
			// A missing key reads as empty text, so each flag is true only for Y in any letter
			// case. Both flags are set after the Balance has been built.
			myApplication.getUserAccount().setZeroBalance(jsonObj.optString("zero_balance").equalsIgnoreCase("Y"));
			myApplication.getUserAccount().setAccountExpire(jsonObj.optString("account_expire").equalsIgnoreCase("Y"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return balance;
	}

	@Override
	protected void onPostExecute(Balance result) {
		Log.i(TAG, "Call onPostExecute");
		delegate.processFinish(result);
	}

	private InputStream requestWS(String url) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("numbering", myApplication.getUserAccount().getNumbering()));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpClient.execute(httpPost);
		// Any status other than 200 throws here, and the catch turns it into a null result.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode() + " from [" + url + "]");
		}
		return response.getEntity().getContent();
	}

	private String readStringContent(InputStream inputStream) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			builder.append(line);
		}
		return builder.toString().trim();
	}
}
