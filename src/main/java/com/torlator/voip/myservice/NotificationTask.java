/*
 * Downloads the current notifications, records each id through DBHelper, and passes the list to a
 * NotificationResponse. doInBackground posts an empty form and builds a Notification from the
 * nested "Notification" object of each "notification" array element. Database inserts run on the
 * background thread, one per parsed item, before onPostExecute hands the list over on the UI
 * thread.
 */
package com.torlator.voip.myservice;

import android.os.AsyncTask;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Notification;
import com.torlator.voip.my.DBHelper;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationTask extends AsyncTask<Void, Void, List<Notification>> {

	public NotificationResponse delegate=null;
	private MyApplication myApplication;
	/**
	 * Used only inside doInBackground, so insertNoti runs off the main thread.
	 */
	private DBHelper dbHelper;
	
	public NotificationTask (MyApplication myApplication, DBHelper dbHelper, NotificationResponse notificationResponse) {
		this.myApplication = myApplication;
		this.dbHelper = dbHelper;
		this.delegate = notificationResponse;
	}
	
	@Override
	protected List<Notification> doInBackground(Void... params) {
		List<Notification> notis = new ArrayList<Notification>();
		
		try {
			InputStream is = requestWS(myApplication.getMiddlewareGetNotification());
			String result = readStringContent(is);
			Log.i("NotificationTask", "NotificationTask Result["+result+"]");
			try {
				// Keeps the first '{' through the last '}'. A missing brace throws and leaves the
				// list empty.
				result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
				JSONObject jsObj = new JSONObject(result);
				// A missing "notification" array makes optJSONArray return null, so the length
				// call throws.
				JSONArray jsonArray = jsObj.optJSONArray("notification");
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i).optJSONObject("Notification");
					// Every notification built here gets "N" as its fifth field.
					Notification noti = new Notification (obj.optString("id").toString(), obj.optString("subject").toString(), 
							obj.optString("detail").toString(), obj.optString("image").toString(), "N");
					notis.add(noti);
					// The insert happens as each item is added. If a later element fails to parse,
					// earlier ids are already stored and the list holds just those items.
					dbHelper.insertNoti(noti.getId());	
				}	
				for (Notification noti: notis) {
					Log.i("NotificationTask", "Noti id["+noti.getId()+"]subject["+noti.getSubject()+"]detail["
							+noti.getDetail()+"]image["+noti.getImage()+"]");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Exceptions are only printed, so a failed request or parse reaches the delegate as an
		// empty or partial list.
		return notis;
	}
	
	@Override
    protected void onPostExecute(List<Notification> result) {
		Log.i("NotificationTask", "Call onPostExecute");
       delegate.processFinish(result);
    }

	/**
	 * Posts a form with no fields. Returns the body stream on HTTP 200, otherwise null.
	 */
	private InputStream requestWS(String url) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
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
	 * Joins all lines without terminators and trims them. A read error returns null, and the loop
	 * returns on its first pass.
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
