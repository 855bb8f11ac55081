/*
 * Lists call history from the database and places outgoing voice calls. onCreateView registers the
 * fragment with the application object and loads the list through refresh, which other screens can
 * call to reload it. displayCalling records the call first and then tries to start it, so a record
 * is written even when no call is placed.
 */
package com.torlator.voip.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.entity.Recent;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RecentFragment extends ListFragment {
	private View			rootView;
	private String			TAG = "RecentFragment";
	private Context 		context = null;
	private PortSipSdk		mSipSdk ;
	private MyApplication	myApplication;
	Line[] 					lines = null;
	private SimpleAdapter 	sa;
	private String[] 		strListMore;
	private ArrayList<Recent> recents;
	private DBHelper		dbHelper;
	/**
	 * Line index used for every call from this fragment; nothing in this class changes it from
	 * zero.
	 */
	int _CurrentlyLine		= 0;
	ArrayList<HashMap<String ,String >> list = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			context 		= getActivity();
			myApplication 	= (MyApplication)context.getApplicationContext();
			mSipSdk 		= myApplication.getPortSIPSDK();
			dbHelper		= new DBHelper(context);

			lines 			=  myApplication.getLines();
			myApplication.setRecentFragment(RecentFragment.this);

			refresh();
		}
		catch (Exception ex){
			Log.e(TAG, ex.toString());
		}

		// The parent ListFragment builds the list view, which is what lets onViewCreated reach it
		// to remove the divider.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(null);
    }
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) { 	
		super.onListItemClick(l, v, position, id);
	}

	public void refresh(){
		try {
			recents		= dbHelper.getAllRecent();
			// A new adapter is built on each call, so refresh replaces the shown rows with the
			// current database rows.
			setListAdapter(new RecentsAdapter(context, myApplication, recents));
		}
		catch (Exception ex){
			Log.e(TAG, ex.toString());
		}
	}

	public void displayCalling(String callTo){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			String createDate = sdf.format(new Date());
			String name = callTo;
			// break leaves only the inner loop, so scanning goes on and the last contact with a
			// matching number wins; with no match the raw number stays as the name.
			for(Contact contact : myApplication.getContactsBook()){
				for(String phone : contact.getPhone()){
					if(phone.equalsIgnoreCase(callTo)){
						name = contact.getContactName();
						break;
					}
				}
			}
			// The duration starts as "00:00:00", and the returned row id is kept on the
			// application object.
			int id = dbHelper.insertRecent(name, callTo, createDate, "OUT", "00:00:00");
			myApplication.setRecentID(id);

			Log.i(TAG, "Call to " + callTo);

			if(callTo != null && callTo.length() > 0 )
			{
				Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);

				// Gives up when the line already has a session, is receiving a call, or the SDK
				// has no audio codec; the recent record is already written by then.
				if (currentLine.getSessionState() || currentLine.getRecvCallState() || mSipSdk.isAudioCodecEmpty())
				{
					return;
				}

				mSipSdk.setLoudspeakerStatus(false);
				myApplication.getAm().setSpeakerphoneOn(false);

				// The third argument is false, the slot RecentsAdapter fills with its video flag,
				// so this is a voice call; a positive id means the call started, and any other
				// value leaves the line untouched.
				long sessionId = mSipSdk.call(callTo, true, false);
				if (sessionId > 0)
				{
					currentLine.setSessionId(sessionId);
					currentLine.setSessionState(true);
					currentLine.setVideoState(false);

					// Line state is set before CallingActivity starts, so that screen finds the
					// session already marked active.
					myApplication.setCurrentLine(lines[_CurrentlyLine]);
					myApplication.updateSessionVideo();

					Intent intent = new Intent(context, CallingActivity.class);
					Bundle b = new Bundle();
					b.putString("mobile", callTo);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
		catch (Exception ex){
			Log.e(TAG, ex.toString());
		}
	}
}
