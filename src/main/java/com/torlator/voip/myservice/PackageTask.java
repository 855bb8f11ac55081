/*
 * Background request for the available packages. It posts the account's numbering to the package
 * middleware URL, reads the JSON object in the reply, and turns each entry of its package array
 * into a Package with a name and a price. The delegate receives the list on the main thread.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Package;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class PackageTask extends AsyncTask<Void, Void, List<Package>> {

	private String TAG = "PackageTask";

	public PackageResponse delegate = null;
	private MyApplication myApplication;

	public PackageTask(MyApplication myApplication, PackageResponse packageResponse) {
		this.myApplication = myApplication;
		this.delegate = packageResponse;
	}

	@Override
	protected List<Package> doInBackground(Void... params) {
		// The list starts empty so a failure still delivers a list. A missing package array makes
		// length() throw on null, and the catch keeps only the entries added before the error.
		List<Package> packages = new ArrayList<Package>();
		try {
			String result = readStringContent(requestWS(myApplication.getMiddlewareGetPackage()));
			Log.i(TAG, "Result[" + result + "]");
			// The reply is cut from its first { to its last }, so x{"package":[]}y yields
			// {"package":[]}.
			JSONArray jsonArray = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1)).optJSONArray("package");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// A missing name or price reads as empty text, so an entry with missing fields is
				// still added.
				packages.add(new Package(obj.optString("name"), obj.optString("price")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return packages;
	}

	@Override
	protected void onPostExecute(List<Package> result) {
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
		// A reply other than 200 throws before its body is read and ends as an empty list.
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
