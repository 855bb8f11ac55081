/*
 * Shows stored notifications as a list whose rows carry a red "New" badge, and opens a detail
 * screen when a row is tapped. onCreate registers the activity with the application object so
 * other screens can call display again. Each display call reloads the database list into the
 * static notiList and rebinds the list. The nested BadgeAdapter reads two lists by the same
 * position: row count and read flag come from notiList, while subject text and click data come
 * from the application's notification list. Both lists are therefore expected to hold the same
 * items in the same order.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Notification;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends ListActivity {
	private ListView		listView;
	private String			TAG = "NotificationActivity";
	private Context			context = null;
	private MyApplication	myApplication;
	private DBHelper		dbHelper;
	/**
	 * Static so the static nested adapter can read it; display replaces it on each call, and the
	 * adapter reads the new list on its next getCount or getView.
	 */
	private static List<Notification> notiList;
	private ArrayAdapter<String> objAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// initDefault sets a process-wide default font config, so every screen that runs this
		// replaces the same shared setting.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/bangna-new-webfont.ttf")
				.setFontAttrId(R.attr.actionBarItemBackground)
				.build());
        setContentView(com.portsip.R.layout.activity_notification);
		setTitle(getResources().getString(com.portsip.R.string.notifications));

		context 		= NotificationActivity.this;
		myApplication 	= (MyApplication)context.getApplicationContext();
		// Done before display so NotificationDetailActivity can find this instance and ask it to
		// redraw after a notification is opened.
		myApplication.setNotificationActivity(NotificationActivity.this);

		dbHelper	= new DBHelper(context);
		notiList	= new ArrayList<Notification>();

		this.display();
    }
	
	@Override  
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Can be called repeatedly: each call rereads the database, builds a fresh BadgeAdapter and
	 * replaces the click listener.
	 */
	public void display(){
		notiList	= dbHelper.getAllNoti();

		List<String> listDisplay = new ArrayList<String>();
		for(Notification noti : myApplication.getNotis()){
			listDisplay.add(noti.getSubject());
		}

		objAdapter = new ArrayAdapter<String>(NotificationActivity.this, android.R.layout.simple_list_item_1, listDisplay);
		this.listView = getListView();
		BadgeAdapter ba = new BadgeAdapter(NotificationActivity.this);
		this.listView.setAdapter(ba);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the application's list, not notiList; id, detail and
				// image travel as string extras under the keys NotificationDetailActivity reads.
				Notification noti = myApplication.getNotis().get(position);

				Intent intent = new Intent(context, NotificationDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("id",noti.getId());
				b.putString("detail",noti.getDetail());
				b.putString("image",noti.getImage());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	private static class BadgeAdapter extends BaseAdapter {

		// Badge background color
		private static final int badgeRed = Color.parseColor("#DE171A");

		private LayoutInflater mInflater;
		private Context mContext;
		private MyApplication myApplication;

		//Setting up a ViewHolder class
		static class ViewHolder {
			TextView text;
			BadgeView badge;
		}

		//Constructor which we use in our Activity
		public BadgeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			myApplication 	= (MyApplication)context.getApplicationContext();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				//Inflate the built-in android layout for list item
				convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(android.R.id.text1);
				holder.text.setTextSize(18);

				//Initialize our BadgeView and hook it up to the text we see in the list
				holder.badge = new BadgeView(mContext, holder.text );
				holder.badge.setBadgeBackgroundColor(badgeRed);
				holder.badge.setTextColor(Color.WHITE);

				//Attach the ViewHolder pattern to the view so we only have to find the element once
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			// With an empty application list, a row gets no text or badge and keeps whatever it
			// held when inflated or last bound.
			if(myApplication.getNotis().size() != 0) {
				//Retrieve the item at this position
				Notification noti = myApplication.getNotis().get(position);
				Notification dbNoti = notiList.get(position);

				//Set the text to the subject
				holder.text.setText(noti.getSubject());

				// Only a read flag of "N", in any case, shows the badge; any other value hides it,
				// which matters because a recycled view may still show a badge from an earlier
				// row.
				if (dbNoti.getRead().equalsIgnoreCase("N")) {
					//Mark unread notifications
					holder.badge.setText("New");
					holder.badge.show();
				} else {
					holder.badge.hide();
				}
			}
			return convertView;
		}

		public int getCount() {
			// Row count follows the database list, so every position below it must also be valid
			// in the application list for getView to bind it.
			return notiList.size();
		}
		public Object getItem(int position) {
			// The position itself serves as both item and id; nothing reads a notification through
			// these two methods.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
	}
}
