/*
 * Binds each call-history record to a row with a direction icon, a name, a date, and buttons for
 * details, a voice call and a video call. getView reuses row views through a ViewHolder and stores
 * the row position on each button. Click handlers therefore look up the record from items at click
 * time rather than from the shared item field, which every getView overwrites. call records the
 * call in the database first, then places it on line zero through the SIP SDK and opens the video
 * or calling screen. The record is written even when the network status is offline or the line is
 * busy.
 */
package com.torlator.voip.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.entity.Recent;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentsAdapter extends ArrayAdapter<Recent> {
	private Context context;
	private MyApplication myApplication;
	private PortSipSdk mSipSdk;
	private List<Recent> items;
	private DBHelper		dbHelper;

	private String			TAG = "RecentsAdapter";
	private Line[] 			lines = null;
	/**
	 * Never changed in this class, so every call goes on line zero.
	 */
	private int _CurrentlyLine		= 0;
	/**
	 * Shared by all getView calls and overwritten on each one; the click handlers use the button
	 * tags instead of this field.
	 */
	private Recent item;

	public RecentsAdapter(Context context, MyApplication myApplication, List<Recent> items) {
		super(context, R.layout.fragment_recent2,items);
		this.context		= context;
		this.myApplication	= myApplication;
		this.mSipSdk		= myApplication.getPortSIPSDK();
		this.lines 			= myApplication.getLines();
		this.dbHelper 		= new DBHelper(context);
		this.items 			= items;
	}
		
	private static class ViewHolder {
		ImageView 	callType;
		TextView 	contactName;
		TextView 	dialDate;
		ImageButton btnDetail;
		ImageButton btnVoice;
		ImageButton btnVdo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Any exception while binding is logged, and the view is returned with whatever was bound
		// before the failure.
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recent2, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.callType = (ImageView)convertView.findViewById(R.id.call_type);
				viewHolder.contactName  = (TextView)convertView.findViewById(R.id.contact_name);
				viewHolder.dialDate = (TextView)convertView.findViewById(R.id.dial_date);
				viewHolder.btnDetail = (ImageButton) convertView.findViewById(R.id.btnDetail);
				viewHolder.btnVoice = (ImageButton) convertView.findViewById(R.id.btnVoice);
				viewHolder.btnVdo 	= (ImageButton) convertView.findViewById(R.id.btnVdo);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			item = getItem(position);

			// Tags are reset on every bind because recycled views keep the tags of the row they
			// last showed.
			viewHolder.btnDetail.setTag(position);
			viewHolder.btnVoice.setTag(position);
			viewHolder.btnVdo.setTag(position);

			// Types compare ignoring case; a value other than IN, OUT or MISS leaves the icon the
			// recycled view already had.
			if (item.getType().toString().equalsIgnoreCase("IN")) {
				viewHolder.callType.setImageDrawable(context.getResources().getDrawable(R.drawable.incoming_call));
			} else if (item.getType().toString().equalsIgnoreCase("OUT")) {
				viewHolder.callType.setImageDrawable(context.getResources().getDrawable(R.drawable.outgoing_call));
			} else if (item.getType().toString().equalsIgnoreCase("MISS")) {
				viewHolder.callType.setImageDrawable(context.getResources().getDrawable(R.drawable.miss_call));
			}

			if (item.getName() != null) {
				if (!item.getName().toString().equalsIgnoreCase("")) {
					// A stored name is shown with the count; for example a name "Office" with qty
					// 3 shows "Office (3)".
					viewHolder.contactName.setText(item.getName() + " (" + item.getQty() + ")");
				} else {
					// With an empty stored name the number is shown first and then replaced by a
					// matching contact's name; since break ends only the inner loop, the last
					// matching contact wins.
					viewHolder.contactName.setText(item.getMobile());

					for(Contact contact : myApplication.getContactsBook()){
						for(String phone : contact.getPhone()){
							if(phone.equalsIgnoreCase(item.getMobile())){
								viewHolder.contactName.setText(contact.getContactName());
								break;
							}
						}
					}
				}
			}

			viewHolder.dialDate.setText( item.getCreateDate());

			viewHolder.btnDetail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tag set at bind time gives the position, which indexes the same list the
					// adapter was built with.
					int pos = (Integer)v.getTag();
					Recent recent = items.get(pos);
					String phone = recent.getMobile();

					Log.i(TAG, "Detail[" + phone + "]");

					Intent intent = new Intent(context, RecentsDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("mobile", phone);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});

			viewHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					Recent recent = items.get(pos);
					String phone = recent.getMobile();

					Log.i(TAG, "Voice[" + phone + "]");
					call(phone, false);
				}
			});

			viewHolder.btnVdo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					Recent recent = items.get(pos);
					String phone = recent.getMobile();

					Log.i(TAG, "Vdo[" + phone + "]");
					call(phone, true);
				}
			});
		}
		catch (Exception ex){
			Log.e(TAG, ex.toString());
		}

		return convertView;
	}

	private void call(String phone, boolean isVdo){
		try {
			Log.i(TAG, "Call to " + phone);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			String createDate = sdf.format(new Date());
			String name = phone;
			for(Contact contact : myApplication.getContactsBook()){
				for(String tmp : contact.getPhone()){
					if(tmp.equalsIgnoreCase(phone)){
						name = contact.getContactName();
						break;
					}
				}
			}
			// The record uses an empty duration, unlike RecentFragment's "00:00:00", and its row
			// id is stored on the application object before any network or line check.
			int id = dbHelper.insertRecent(name, phone, createDate, "OUT","");
			myApplication.setRecentID(id);

			Log.i("KeypadFragment", "Call to " + phone );

			// The status is compared ignoring case; any value other than "OFFLINE" lets the call
			// go ahead.
			if( !myApplication.getNetworkStatus().equalsIgnoreCase("OFFLINE")) {
				if (phone != null && phone.length() > 0) {
					Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);

					// Goes on only when the line has no session, is not receiving a call, and the
					// SDK has an audio codec; otherwise it returns without calling.
					if (!(!currentLine.getSessionState() && !currentLine.getRecvCallState() && !mSipSdk.isAudioCodecEmpty() )) {
						return;
					}

					mSipSdk.setLoudspeakerStatus(false);
					myApplication.getAm().setSpeakerphoneOn(false);

					// isVdo is passed to the SDK call and also written to the line's video state,
					// so the two agree for the screen that opens.
					long sessionId = mSipSdk.call(phone, true, isVdo);
					if (sessionId > 0) {
						Log.i("KeypadFragment", "SessionID[" + sessionId + "]");
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);
						currentLine.setVideoState(isVdo);

						myApplication.setCurrentLine(lines[_CurrentlyLine]);
						myApplication.updateSessionVideo();

						// Video calls open VdoActivity and voice calls open CallingActivity; both
						// get the number under the "mobile" key.
						if (isVdo) {
							Intent intent = new Intent(context, VdoActivity.class);
							Bundle b = new Bundle();
							b.putString("mobile", phone);
							intent.putExtras(b);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, CallingActivity.class);
							Bundle b = new Bundle();
							b.putString("mobile", phone);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				}
			}
		}
		catch (Exception ex){
			Log.e(TAG, ex.toString());
		}
	}
}
