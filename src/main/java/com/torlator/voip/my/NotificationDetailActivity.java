/*
 * Shows one notification's text and image from the intent extras, updates its database record, and
 * refreshes the badge count and other screens. The extras "id", "detail" and "image" are the ones
 * NotificationActivity puts on the intent. All work after the text is set runs in one try block,
 * so a failure at any step logs the error and skips every later step.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.myservice.DownloadImageTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationDetailActivity extends Activity {
	private DBHelper		dbHelper;
	private TextView 		lblDetail;
	private MyApplication 	myApplication;
	private String			TAG = "NotificationDetailActivity";
	private Context 		context = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/bangna-new-webfont.ttf")
				.setFontAttrId(R.attr.actionBarItemBackground)
				.build());

		context 		= this;
		myApplication 	= (MyApplication)context.getApplicationContext();

        setContentView(com.portsip.R.layout.activity_notification_detail);
		setTitle(getResources().getString(com.portsip.R.string.notifications));

		dbHelper	= new DBHelper(context);

		lblDetail  	= (TextView) findViewById(com.portsip.R.id.lblDetail);

		Bundle b 	= getIntent().getExtras();
		final String id  	= b.getString("id");
		final String detail = b.getString("detail");
		final String image  = b.getString("image");

		lblDetail.setText(detail + "\n\n");

		try {
			Log.i(TAG, "Image[" + image + "]");
			// The download runs as a task and does not block here; the database update below goes
			// ahead whether or not the image loads.
			new DownloadImageTask((ImageView) findViewById(com.portsip.R.id.notification_image)).execute(image);

			// parseInt throws NumberFormatException for a missing or non-numeric id, which the
			// catch below only logs, so the count and refresh steps are then skipped.
			dbHelper.updateNoti(Integer.parseInt(id));
			// The guard keeps the notification count from going below zero.
			if( myApplication.getBadgeNotificationCount() > 0 ){
				myApplication.setBadgeNotificationCount(myApplication.getBadgeNotificationCount() - 1);
			}

			// The launcher badge shows recent plus notification counts. It is removed only once
			// both counts are zero.
			ShortcutBadger.applyCount(context, myApplication.getBadgeRecentCount() + myApplication.getBadgeNotificationCount());
			if( myApplication.getBadgeRecentCount() + myApplication.getBadgeNotificationCount() == 0 ){
				ShortcutBadger.removeCount(context);
			}

			// Redraws the notification list and the other fragment so they show the updated record
			// and counts.
			myApplication.getNotificationActivity().display();
			myApplication.getMoreFragment().refresh();
		}
		catch(Exception ex){
			Log.e(TAG, ex.toString());
		}

    }
	
	@Override  
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
}
