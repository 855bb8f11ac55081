/*
 * Runs the dial-pad screen: it builds the keypad, keeps the typed number in mobileNumber mirrored
 * into lblMobile, and looks up a matching contact name after each edit. Digit keys fire from the
 * touch handler on press, which also passes each key to MyApplication.pressKeypad. Dialing goes
 * through callClick, which logs an outgoing recent entry, checks network and line state, starts
 * the SIP call and opens the audio or video call screen. The fragment hands itself to
 * MyApplication, and most shared state (lines, sessions, contacts, network status, account) is
 * read from there.
 */
package com.torlator.voip.my;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Serves as click and touch listener for the keypad buttons; onClick dispatches by view id.
 */
public class KeypadFragment extends Fragment implements View.OnClickListener,View.OnTouchListener {

	private String TAG="KeypadFragment";
	Context context=null;
	View rootView;
	PortSipSdk mSipSdk;
	MyApplication myApplication;
	TextView lblUsername,lblMobile,lblStatus,lblAccountExpire,lblContactName;
	MediaPlayer mMediaPlayer;
	Button btnOne,btnTwo,btnThree,btnFour,btnFive,btnSix,btnSeven,btnEight,btnNine,btnZero,btnStar,btnSharp,btnDelete,btnCall,btnVdo;
	/**
	 * Characters typed so far, starting empty and cleared on each dial attempt. displayContactName
	 * matches against this field, while callClick reads lblMobile's text instead.
	 */
	String mobileNumber="";
	/**
	 * Index into lines and into the application's sessions, selecting the line used for outgoing
	 * calls.
	 */
	int _CurrentlyLine=0;
	Line[] lines=null;
	private DBHelper dbHelper;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "Call onCreateView");

		super.onCreateView(inflater, container, savedInstanceState);
		context=getActivity();
		myApplication = (MyApplication) context.getApplicationContext();
		mSipSdk = myApplication.getPortSIPSDK();
		lines=myApplication.getLines();
		dbHelper =new DBHelper(context);
		myApplication.setKeypadFragment(this);

		// When a call is active and its calling screen exists, the keypad reopens that screen with
		// the number and "watch" set to "1" instead of staying in front.
		if(myApplication.getQtyOnCall()>0&&myApplication.getCallingActivity() != null)
		{
			Intent intent = new Intent(context, myApplication.getCallingActivity().getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("mobile", myApplication.getCurrentCallNumber());
			b.putString("watch", "1");
			Log.i(TAG,"Test["+myApplication.getCurrentCallWatch()+"]");
			intent.putExtras(b);
			startActivity(intent);
		}
		// This requires the calling screen to be absent, so at most one of these two blocks starts
		// an activity.
		if(myApplication.getQtyOnCall()>0&&myApplication.getWaitingActivity() != null&& myApplication.getCallingActivity() == null)
		{
			Intent intent = new Intent(context, myApplication.getWaitingActivity().getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("mobile", myApplication.getCurrentCall());
			intent.putExtras(b);
			startActivity(intent);
		}

		// Without an account, or with the bare "+66" username, the user is sent to login and
		// nothing is inflated, so rootView keeps its earlier value, null for a fresh fragment.
		if(myApplication.getUserAccount()==null||myApplication.getUserAccount().getUsername().equalsIgnoreCase("+66")){
			Intent intent = new Intent(context,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			rootView = inflater.inflate(R.layout.fragment_keypad, null);
			lblMobile = (TextView) rootView.findViewById(R.id.lblMobile);
			lblContactName = (TextView) rootView.findViewById(R.id.lblContactName);
			lblUsername = (TextView) rootView.findViewById(R.id.lblUsername);
			lblStatus = (TextView) rootView.findViewById(R.id.lblStatus);
			lblAccountExpire=(TextView)rootView.findViewById(R.id.lblAccountExpire);
			btnOne=(Button)rootView.findViewById(R.id.btnOne);
			btnTwo=(Button)rootView.findViewById(R.id.btnTwo);
			btnThree=(Button)rootView.findViewById(R.id.btnThree);
			btnFour=(Button)rootView.findViewById(R.id.btnFour);
			btnFive=(Button)rootView.findViewById(R.id.btnFive);
			btnSix=(Button)rootView.findViewById(R.id.btnSix);
			btnSeven=(Button)rootView.findViewById(R.id.btnSeven);
			btnEight=(Button)rootView.findViewById(R.id.btnEight);
			btnNine=(Button)rootView.findViewById(R.id.btnNine);
			btnZero=(Button)rootView.findViewById(R.id.btnZero);
			btnStar=(Button)rootView.findViewById(R.id.btnStar);
			btnSharp=(Button)rootView.findViewById(R.id.btnSharp);
			btnDelete=(Button)rootView.findViewById(R.id.btnDelete);
			btnCall=(Button)rootView.findViewById(R.id.btnCall);
			btnVdo=(Button)rootView.findViewById(R.id.btnVdo);

			btnOne.setOnClickListener(this);
			btnTwo.setOnClickListener(this);
			btnThree.setOnClickListener(this);
			btnFour.setOnClickListener(this);
			btnFive.setOnClickListener(this);
			btnSix.setOnClickListener(this);
			btnSeven.setOnClickListener(this);
			btnEight.setOnClickListener(this);
			btnNine.setOnClickListener(this);
			btnZero.setOnClickListener(this);
			btnStar.setOnClickListener(this);
			btnSharp.setOnClickListener(this);
			btnDelete.setOnClickListener(this);
			btnCall.setOnClickListener(this);
			btnVdo.setOnClickListener(this);

			// onTouch consumes every event on these buttons, so digits are entered on press
			// through onTouch rather than on release through the click path.
			btnOne.setOnTouchListener(this);
			btnTwo.setOnTouchListener(this);
			btnThree.setOnTouchListener(this);
			btnFour.setOnTouchListener(this);
			btnFive.setOnTouchListener(this);
			btnSix.setOnTouchListener(this);
			btnSeven.setOnTouchListener(this);
			btnEight.setOnTouchListener(this);
			btnNine.setOnTouchListener(this);
			btnZero.setOnTouchListener(this);
			btnStar.setOnTouchListener(this);
			btnSharp.setOnTouchListener(this);
			if(myApplication.getUserAccount()!=null)
			{
				// Builds the status from both flags: expired plus zero balance gives "Account
				// Expired : Zero Balance", zero balance alone gives " Zero Balance" with a leading
				// space, and neither leaves the label empty.
				lblAccountExpire.setText("");
				if(myApplication.getUserAccount().isAccountExpire())
				{
					lblAccountExpire.setText("Account Expired");
				}
				if(myApplication.getUserAccount().isZeroBalance())
				{
					if(myApplication.getUserAccount().isAccountExpire())
					{
						lblAccountExpire.setText(lblAccountExpire.getText()+" : Zero Balance");
					}
					else
					{
						lblAccountExpire.setText(lblAccountExpire.getText()+" Zero Balance");
					}
				}

				lblMobile.setText("");
				lblContactName.setText("");
				lblUsername.setText("LINK : "+ myApplication.getUserAccount().getUsername());
				updateNetworkStatus();
				if(myApplication.isOnline()){
					Log.i(TAG,"myApplication.isOnline");

				}
				// The handler and runnable are shared with the delete button's touch listener so
				// that releasing the button can cancel the pending clear.
				final Handler handler = new Handler();
				// Clears the whole number when delete is held down
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						mobileNumber="";
						lblMobile.setText(mobileNumber);
					}
				};

				// Replaces the fragment as delete's touch listener: a press removes one character
				// at once and schedules a full clear 1000 ms later, which an earlier release
				// cancels. For example, holding on "0812" shows "081" immediately and an empty
				// number after one second. Returning true consumes the touch, so deletion happens
				// here rather than through onClick.
				btnDelete.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View view, MotionEvent motionEvent) {
						switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								if(mobileNumber.length()!=0){
									mobileNumber=mobileNumber.substring(0,mobileNumber.length()-1);
									lblMobile.setText(mobileNumber);
									displayContactName();
								}
								handler.postDelayed(runnable,1000);
								break;
							}
							case MotionEvent.ACTION_UP: {
								handler.removeCallbacks(runnable);
								break;
							}
						}
						return true;
					}
				});
				final Runnable paste = new Runnable() {
					@Override
					public void run() {
						pasteMobileNumber();
					}
				};
				// Holding the number label for 1000 ms opens the copy/paste dialog; lifting
				// earlier removes the pending callback.
				lblMobile.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View view, MotionEvent motionEvent) {
						switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								lblMobile.postDelayed(paste, 1000);
								break;
							}
							case MotionEvent.ACTION_UP: {
								lblMobile.removeCallbacks(paste);
								break;
							}
						}
						return true;
					}
				});
				Log.i(TAG,"lblMobile["+myApplication.getUserAccount().getUsername()+"]");
				// When the stored username equals "LINK : +66", the account goes offline, its
				// credentials are reset to "+66" and an empty password, the tab activity is
				// finished and cleared, and login is opened.
				if(myApplication.getUserAccount().getUsername().equalsIgnoreCase("LINK : +66")){
					myApplication.offline();
					myApplication.getUserAccount().setUsername("+66");
					myApplication.getUserAccount().setPassword("");
					myApplication.getTabActivity().finish();
					myApplication.setTabActivity(null);
					Intent detailIntent = new Intent(context, LoginActivity.class);
					startActivity(detailIntent);
				}

				lblMobile.setText(mobileNumber);
				updateNetworkStatus();
			}
		}
		return rootView;
	}

	/**
	 * Shows the Paste/Copy dialog only when the clipboard holds at least one item; an empty
	 * clipboard does nothing. Any exception while reading the clipboard or building the dialog is
	 * logged and swallowed.
	 */
	private void pasteMobileNumber() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
			final android.content.ClipData clip = clipboard.getPrimaryClip();
			if(clip!=null&&clip.getItemCount()!=0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage("Copy or Paste");
				builder1.setCancelable(true);
				builder1.setPositiveButton("Paste",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only plain digits are accepted, so text with "+", "*", "#" or
								// spaces is rejected, as is an item with no text. The pasted
								// number becomes mobileNumber, so later keys extend it.
								String t=clip.getItemAt(0).coerceToText(context).toString();
								if(t.matches("[0-9]+")){
									mobileNumber=t;
									lblMobile.setText(mobileNumber);
								}else{
									Toast.makeText(context,"Numberic only",Toast.LENGTH_SHORT).show();
								}
								dialog.cancel();
							}
						});

				// Copy puts the label's current text on the clipboard as plain text, replacing
				// whatever was there.
				builder1.setNegativeButton("Copy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								android.content.ClipData clip = ClipData.newPlainText("label", lblMobile.getText());
								clipboard.setPrimaryClip(clip);
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		} catch (Exception ex) {
			Log.e("KeypadFragment",ex.toString());
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Finds the button in rootView by the touched view's id so its text can be tinted orange
		// on press and black on release. The key is entered on ACTION_DOWN through onClick, so one
		// press adds one character.
		Button btn=(Button)rootView.findViewById(view.getId());
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				btn.setTextColor(Color.parseColor("#f37022"));
				onClick(view);
				break;
			}
			case MotionEvent.ACTION_UP: {
				btn.setTextColor(Color.parseColor("#000000"));
				break;
			}
		}
		return true;
	}
	@Override
	public void onClick(View view) {
		// btnVdo and btnCall both go to callClick and differ only in the video flag; an id not
		// listed does nothing.
		switch (view.getId()) {
			case R.id.btnOne:
			{
				oneClick();
				break;

			}
			case R.id.btnTwo:
			{
				twoClick();
				break;
			}
			case R.id.btnThree:
			{
				threeClick();

				break;
			}
			case R.id.btnSix:
			{
				sixClick();
				break;
			}
			case R.id.btnFive:
			{
				fiveClick();

				break;
			}
			case R.id.btnFour:
			{
				fourClick();
				break;
			}
			case R.id.btnSeven:
			{
				sevenClick();
				break;
			}
			case R.id.btnEight:
			{
				eightClick();
				break;
			}
			case R.id.btnNine:
			{
				nineClick();
				break;
			}
			case R.id.btnZero:
			{
				zeroClick();
				break;
			}
			case R.id.btnStar:
			{
				starClick();
				break;
			}
			case R.id.btnSharp:
			{
				sharpClick();
				break;
			}

			case R.id.btnDelete:
			{
				deleteClick();
				break;
			}
			case R.id.btnVdo:
			{
				callClick(true);
				break;
			}
			case R.id.btnCall:
			{
				callClick(false);
				break;
			}
		}
	}

	/**
	 * Copies the application's status text into lblStatus and colours it by case-insensitive
	 * match: green for ONLINE, red for OFFLINE, amber for "Please wait...". Other text keeps the
	 * previous colour. lblStatus is null until the logged-in branch of onCreateView inflates the
	 * view, hence the guard.
	 */
	public void updateNetworkStatus()
	{
		if(lblStatus!=null){
			lblStatus.setText(myApplication.getNetworkStatus());
			if(lblStatus.getText().toString().equalsIgnoreCase("ONLINE"))
			{
				lblStatus.setTextColor(Color.parseColor("#60b73c"));
			}
			else if(lblStatus.getText().toString().equalsIgnoreCase("OFFLINE"))
			{
				lblStatus.setTextColor(Color.parseColor("#ff0900"));
			}
			else if(lblStatus.getText().toString().equalsIgnoreCase("Please wait..."))
			{
				lblStatus.setTextColor(Color.parseColor("#ffc540"));
			}
		}
	}
	/**
	 * Each digit key appends its character, refreshes the label, passes the key value to
	 * pressKeypad and reruns the contact lookup; the keys below differ only in character and
	 * value.
	 */
	private void oneClick()
	{
		mobileNumber+="1";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(1);
		displayContactName();
	}
	private void twoClick()
	{
		mobileNumber+="2";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(2);
		displayContactName();
	}
	private void threeClick()
	{
		mobileNumber+="3";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(3);
		displayContactName();
	}
	private void fourClick()
	{
		mobileNumber+="4";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(4);
		displayContactName();
	}
	private void fiveClick()
	{
		mobileNumber+="5";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(5);
		displayContactName();
	}
	private void sixClick()
	{
		mobileNumber+="6";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(6);
		displayContactName();
	}
	private void sevenClick()
	{
		mobileNumber+="7";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(7);
		displayContactName();
	}
	private void eightClick()
	{
		mobileNumber+="8";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(8);
		displayContactName();
	}
	private void nineClick()
	{
		mobileNumber+="9";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(9);
		displayContactName();
	}
	private void zeroClick()
	{
		mobileNumber+="0";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(0);
		displayContactName();
	}
	/**
	 * pressKeypad gets the face value for digits, 10 for '*' and 11 for '#'.
	 */
	private void starClick()
	{
		mobileNumber+="*";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(10);
		displayContactName();
	}
	private void sharpClick()
	{
		mobileNumber+="#";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(11);
		displayContactName();
	}
	/**
	 * Removes the last character; on an empty number nothing changes, including the contact name.
	 */
	private void deleteClick()
	{
		if(mobileNumber.length()!=0){
			mobileNumber=mobileNumber.substring(0,mobileNumber.length()-1);
			lblMobile.setText(mobileNumber);
			displayContactName();
		}
	}
	/**
	 * Compares the whole typed number case-insensitively with every phone of every contact, so a
	 * partial number shows no name. The break only leaves the inner loop, so when several contacts
	 * share the number the last one in the book wins; no match clears the label.
	 */
	private void displayContactName()
	{
		String name="";
		for(Contact c:myApplication.getContactsBook())
		{
			for(String strPhone:c.getPhone())
			{
				if(strPhone.equalsIgnoreCase(mobileNumber))
				{
					name=c.getContactName();
					break;
				}
			}
		}
		Log.i("Test","displayContactName["+mobileNumber+"]name["+name+"]");
		lblContactName.setText(name);
	}
	/**
	 * With an empty label this does not dial: it fills the label and contact name from the first
	 * entry getAllRecent returns, so a second press dials it. mobileNumber is left unchanged then,
	 * which is why the dial path reads lblMobile's text.
	 */
	private void callClick(boolean isVDO)
	{
		if(lblMobile.getText().toString().equalsIgnoreCase(""))
		{
			List<Recent> list =dbHelper.getAllRecent();
			if(list!=null&&!list.isEmpty())
			{
				Recent r=list.get(0);
				lblMobile.setText(r.getMobile());
				lblContactName.setText(r.getName());
			}
		}
		else {
			// The input is cleared before any check, so a refused or failed call still leaves an
			// empty keypad.
			final String callTo = lblMobile.getText().toString();
			lblMobile.setText("");
			mobileNumber="";
			if(!callTo.equalsIgnoreCase(""))
			{
				SimpleDateFormat   sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
				String createDate = sdf.format(new Date());
				// The recent entry uses the matching contact's name, or the number itself when
				// none matches, with the last match winning as in displayContactName. It is
				// written as "OUT" with a zero duration before the network and line checks, so it
				// exists even if no call starts; its id is kept in the application.
				String name=callTo;
				for (Contact c : myApplication.getContactsBook()) {

					for (final String strPhone : c.getPhone()) {

						if(strPhone.equalsIgnoreCase(callTo))
						{
							name=c.getContactName();
							break;
						}

					}

				}
				int id=dbHelper.insertRecent(name,callTo,createDate,"OUT","00:00:00");
				myApplication.setRecentID(id);
			}
			Log.i(TAG, "Call to " + callTo);
			if(myApplication.getNetworkStatus().equalsIgnoreCase("OFFLINE"))
			{
				showTips("Internet Connection Failed");
			}
			else if (callTo != null && callTo.length() > 0) {
				// The line is busy when it has an active session or a pending incoming call; then
				// no call is placed.
				Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
				if (currentLine.getSessionState() || currentLine.getRecvCallState()) {

					showTips("Current line is busy now, please switch a line.");

				} else {
					// Check audio codec
					if (mSipSdk.isAudioCodecEmpty()) {
						// With no audio codec the method returns without any message to the user.
						return;
					}

					// call returns a session id, and zero or negative counts as failure. The
					// loudspeaker is turned off in both the SDK and the audio manager before that
					// result is checked.
					long sessionId = mSipSdk.call(callTo, true, isVDO);
					mSipSdk.setLoudspeakerStatus(false);
					myApplication.getAm().setSpeakerphoneOn(false);

					if (sessionId <= 0) {
						showTips("Call failure");

					} else {
						Log.i("KeypadFragment", "SessionID[" + sessionId + "]");
						// Marking the session active with its id and video flag before opening the
						// call screen makes the busy check above refuse another call on this line.
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);
						currentLine.setVideoState(isVDO);
						myApplication.setCurrentLine(lines[_CurrentlyLine]);


						// Update session, Make a call
						myApplication.updateSessionVideo();
						// Video calls open VdoActivity and audio calls CallingActivity; both
						// receive the dialed number as "mobile".
						if (isVDO) {
							Intent intent = new Intent(context, VdoActivity.class);
							Bundle b = new Bundle();
							b.putString("mobile", callTo);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context, CallingActivity.class);
							Bundle b = new Bundle();
							b.putString("mobile", callTo);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				}
			} else {
				showTips("The phone number is empty.");

			}
		}
	}
	void showTips(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
