/*
 * Holds process-wide state for the screens and receives the SIP engine's events. onCreate seeds
 * default settings in the database on first run, loads them, applies the language, builds the user
 * account from the stored username, reads phone contacts, makes one SIP profile from resources and
 * eight call lines, creates the PortSip engine with this object as listener and listens for
 * connectivity changes. register starts a registration whose outcome comes back through
 * onRegisterSuccess or onRegisterFailure; call callbacks then update the lines, tones, missed-call
 * records and badges. Screens register themselves through setters, and every forward to a screen
 * here first checks that it is set.
 */
package com.torlator.voip;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.SurfaceView;

import com.portsip.PortSipEventListener;
import com.portsip.PortSipSdk;
import com.portsip.R;
import com.torlator.voip.entity.Call;
import com.torlator.voip.entity.Config;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.entity.Notification;
import com.torlator.voip.entity.SipProfile;
import com.torlator.voip.entity.UserAccount;
import com.torlator.voip.my.AddCallActivity;
import com.torlator.voip.my.AddCallContactActivity;
import com.torlator.voip.my.CallingActivity;
import com.torlator.voip.my.ContactFragment;
import com.torlator.voip.my.DBHelper;
import com.torlator.voip.my.KeypadFragment;
import com.torlator.voip.my.LoginActivity;
import com.torlator.voip.my.MainActivity;
import com.torlator.voip.my.MoreFragment;
import com.torlator.voip.my.NotificationActivity;
import com.torlator.voip.my.RecentFragment;
import com.torlator.voip.my.SplashScreenActivity;
import com.torlator.voip.my.UpdateReceiver;
import com.torlator.voip.my.VdoActivity;
import com.torlator.voip.my.WaitingActivity;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Application state shared by every screen: config, account, the SIP engine and its call lines,
 * audio, contacts, badges and the screens that are open.
 */
public class MyApplication extends Application implements PortSipEventListener {
	private String TAG = "MyApplication";
	/**
	 * Size of the lines array; when all eight lines are busy or ringing, onIncomingCall refuses
	 * the new call.
	 */
	public static final int MAX_LINES = 8;
	// RTP payload types of the audio codecs offered: PCMU, PCMA
	private static final int[] AUDIO_CODECS = { 0, 8 };

	private DBHelper dbHelper;
	private Config config;
	private UserAccount userAccount;
	/**
	 * onCreate adds one profile from string resources, and register reads only index 0.
	 */
	private List<SipProfile> sips = new ArrayList<SipProfile>();

	private PortSipSdk mPortSipSdk;
	private Line[] lines = new Line[MAX_LINES];
	/**
	 * The line the screens act on; starts as lines[0] and moves to each newly ringing line.
	 */
	private Line currentLine;
	private AudioManager am;
	private SurfaceView localSurfaceView;
	private SurfaceView remoteSurfaceView;
	/**
	 * Set only while the incoming-call ringtone plays; stopRingtone clears it.
	 */
	private Ringtone ringtone;
	/**
	 * At most one generator exists at a time: startTone releases the previous one before making a
	 * new one.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Null whenever the proximity lock is not held.
	 */
	private PowerManager.WakeLock proximityWakeLock;

	/**
	 * Set true only by onRegisterSuccess; failure, offline and exit clear it.
	 */
	private boolean online = false;
	private boolean logon = false;
	private boolean exit = false;
	private boolean conference = false;
	private boolean vdo = false;
	/**
	 * Set here to "Please wait..." during register, then to "ONLINE" or "OFFLINE".
	 */
	private String networkStatus = "OFFLINE";
	/**
	 * Number of the latest incoming caller; onCallClosed uses it to name and record a missed call.
	 */
	private String currentCall = "";
	private String currentCallNumber = "";
	private long currentCallWatch = 0;
	private int recentID = 0;
	private int switchNetworkTime = 0;
	/**
	 * Missed calls counted in onCallClosed; added to badgeNotificationCount for the launcher
	 * badge.
	 */
	private int badgeRecentCount = 0;
	private int badgeNotificationCount = 0;
	private List<Notification> notis = new ArrayList<Notification>();
	private ArrayList<Contact> contactsBook = new ArrayList<Contact>();
	private List<Call> tempMobiles = new ArrayList<Call>();
	private Intent serviceIntent;
	private UpdateReceiver updateReceiver;

	/**
	 * Screens and fragments registered through the setters below; any may be null, and each use in
	 * this class checks for that first.
	 */
	public LoginActivity loginActivity;
	private MainActivity tabActivity;
	private KeypadFragment keypadFragment;
	private RecentFragment recentFragment;
	private ContactFragment contactFragment;
	private MoreFragment moreFragment;
	private CallingActivity callingActivity;
	private WaitingActivity waitingActivity;
	private VdoActivity vdoActivity;
	private AddCallActivity addCallActivity;
	private AddCallContactActivity addCallContactActivity;
	private NotificationActivity notificationActivity;
	private SplashScreenActivity splashScreenActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		dbHelper = new DBHelper(this);
		// Defaults are written only when the default config is missing, so values saved later
		// survive restarts.
		if (!dbHelper.hasDefaultConfig()) {
			dbHelper.insertConfig("ONLINE", "N");
			dbHelper.insertConfig("USERNAME", "+66");
			dbHelper.insertConfig("PASSWORD", "");
			dbHelper.insertConfig("CALL_FORWARD", "N");
			dbHelper.insertConfig("CALL_FORWARD_TO", "");
			dbHelper.insertConfig("CALL_FORWARD_TYPE", "");
			dbHelper.insertConfig("LANG", "en");
			dbHelper.insertConfig("AUTO_STARTUP", "Y");
			// getVersion yields an empty string if the package lookup fails.
			dbHelper.insertConfig("VERSION", getVersion());
			// Day/month/year with 24-hour time, formatted with Locale.US so the digits do not
			// follow the device locale.
			dbHelper.insertConfig("LAST_UPDATE",
					new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
		}
		// Read after seeding so the defaults are present; applyLanguage and the account below
		// depend on it.
		config = dbHelper.getAllConfig();
		applyLanguage();

		userAccount = new UserAccount();
		userAccount.setUsername(config.getUSERNAME());
		userAccount.setPassword(config.getPASSWORD());
		// Both values come from the username by replacing every occurrence of the text:
		// "+66812345678" gives numbering "66812345678" and display name "0812345678".
		userAccount.setNumbering(config.getUSERNAME().replace("+", ""));
		userAccount.setDisplayName(config.getUSERNAME().replace("+66", "0"));
		// Must be filled before calls arrive, since onCallClosed looks up caller names in
		// contactsBook.
		phoneBook();

		// The port stays text here and is parsed to an int in register.
		sips.add(new SipProfile(getString(R.string.sip_profile), getString(R.string.sip_outbound),
				getString(R.string.sip_port), getString(R.string.sip_domain), getString(R.string.sip_transport)));

		for (int i = 0; i < MAX_LINES; i++) {
			lines[i] = new Line("Line " + (i + 1));
		}
		currentLine = lines[0];

		mPortSipSdk = new PortSipSdk();
		// The listener is attached before any register call, so registration and call callbacks
		// reach this object.
		mPortSipSdk.setEventListener(this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		localSurfaceView = new SurfaceView(this);
		remoteSurfaceView = new SurfaceView(this);

		updateReceiver = new UpdateReceiver();
		// Connectivity broadcasts go to UpdateReceiver until unRegisterReceiver is called.
		registerReceiver(updateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Only "th", in any case, selects Thai; every other value falls back to English.
	 * updateConfiguration changes the application's resources in place, so views already shown
	 * keep their old text until rebuilt, which refresh does for the tab screen.
	 */
	private void applyLanguage() {
		Configuration c = new Configuration(getResources().getConfiguration());
		c.locale = config.getLANG().equalsIgnoreCase("th") ? new Locale("th") : Locale.ENGLISH;
		getResources().updateConfiguration(c, getResources().getDisplayMetrics());
	}

	/**
	 * Registers the current account with the engine. The result arrives as onRegisterSuccess or
	 * onRegisterFailure.
	 */
	public void register() {
		Log.i(TAG, "register[" + userAccount.getUsername() + "]");
		// Shown first so the keypad displays the wait text while the engine is rebuilt.
		setNetworkStatus("Please wait...");
		updateKeypadStatus();
		SipProfile sip = sips.get(0);
		// Tearing the engine down first lets register be called again and start from a fresh
		// initialize.
		mPortSipSdk.unInitialize();
		int rt = mPortSipSdk.initialize(this);
		// Each step runs only if the previous one returned 0; the first non-zero code reaches
		// onRegisterFailure, so a local error reaches the screens the same way as a refused
		// registration.
		if (rt == 0) {
			// parseInt throws NumberFormatException, not caught here, if the port resource is not
			// a decimal number.
			rt = mPortSipSdk.setUser(userAccount.getUsername(), userAccount.getDisplayName(), userAccount.getPassword(),
					sip.getDomain(), sip.getOutbound(), Integer.parseInt(sip.getPort()));
		}
		if (rt == 0) {
			for (int codec : AUDIO_CODECS) {
				mPortSipSdk.addAudioCodec(codec);
			}
			rt = mPortSipSdk.register(120);
		}
		if (rt != 0) {
			onRegisterFailure("Register failed", rt);
		}
	}

	/**
	 * Engine callback, and the only place that sets online to true; the login screen is told last,
	 * after status, keypad and notification.
	 */
	@Override
	public void onRegisterSuccess(String reason, int code) {
		Log.i(TAG, "onRegisterSuccess[" + code + "]");
		online = true;
		setNetworkStatus("ONLINE");
		updateKeypadStatus();
		updateForegroundNotification("Registered");
		if (loginActivity != null) {
			loginActivity.registerSuccess();
		}
	}

	/**
	 * Reached from the engine and directly from register, where code is the engine's local return
	 * value.
	 */
	@Override
	public void onRegisterFailure(String reason, int code) {
		Log.i(TAG, "onRegisterFailure[" + reason + "][" + code + "]");
		online = false;
		setNetworkStatus("OFFLINE");
		updateKeypadStatus();
		updateForegroundNotification("Not registered");
		if (loginActivity != null) {
			loginActivity.registerFailure(reason);
		}
	}

	/**
	 * Unregisters without waiting for a reply and marks the app offline at once; unlike exit, the
	 * engine stays initialized.
	 */
	public void offline() {
		Log.i(TAG, "offline");
		mPortSipSdk.unRegister();
		online = false;
		setNetworkStatus("OFFLINE");
		updateKeypadStatus();
	}

	private void updateKeypadStatus() {
		if (keypadFragment != null) {
			keypadFragment.updateNetworkStatus();
		}
	}

	@Override
	public void onIncomingCall(long sessionId, String caller, boolean existsVideo) {
		Log.i(TAG, "onIncomingCall[" + sessionId + "][" + caller + "]");
		Line line = null;
		for (Line l : lines) {
			if (!l.getSessionState() && !l.getRecvCallState()) {
				line = l;
				break;
			}
		}
		if (line == null) {
			// All eight lines are taken: the call is refused with SIP status 486 (Busy Here), and
			// no state here changes.
			mPortSipSdk.rejectCall(sessionId, 486);
			return;
		}
		line.setSessionId(sessionId);
		line.setRecvCallState(true);
		line.setVideoState(existsVideo);
		currentLine = line;
		currentCall = caller;
		// currentCall and vdo describe only the latest incoming call; a second ringing call
		// overwrites them.
		vdo = existsVideo;
		startRingtone();

		Intent intent = new Intent(this, WaitingActivity.class);
		// Starting an activity from the application context needs NEW_TASK; the caller number
		// travels as the "mobile" extra.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mobile", caller);
		startActivity(intent);
	}

	@Override
	public void onCallRinging(long sessionId) {
		// Ringback plays only for sessions held by one of the lines; startTone replaces any tone
		// already playing.
		if (findLineBySessionId(sessionId) != null) {
			startTone(ToneGenerator.TONE_SUP_RINGTONE);
		}
	}

	@Override
	public void onCallAnswered(long sessionId, boolean existsVideo) {
		Log.i(TAG, "onCallAnswered[" + sessionId + "]");
		stopRingback();
		// The calling screen's watch starts only when the answered session is on the current line;
		// updateSessionVideo runs for every answer.
		Line line = findLineBySessionId(sessionId);
		if (line != null && line == currentLine && callingActivity != null) {
			callingActivity.stopWatch(1);
		}
		updateSessionVideo();
	}

	@Override
	public void onCallClosed(long sessionId) {
		Log.i(TAG, "onCallClosed[" + sessionId + "]");
		Line line = findLineBySessionId(sessionId);
		// Sessions held by no line are ignored before any tone is stopped.
		if (line == null) {
			return;
		}
		stopRingtone();
		stopRingback();
		// A line still ringing when closed is a missed call: it is reset, logged as MISS, counted
		// in the badges, and its waiting screen is closed.
		if (line.getRecvCallState()) {
			line.reset();
			String name = currentCall;
			// Without a match the raw number is kept; with several matches the last contact in the
			// book wins, as the loop never breaks. Numbers compare as whole strings ignoring case,
			// so "0812345678" and "+66812345678" do not match.
			for (Contact contact : contactsBook) {
				for (String phone : contact.getPhone()) {
					if (phone.equalsIgnoreCase(currentCall)) {
						name = contact.getContactName();
					}
				}
			}
			dbHelper.insertRecent(name, currentCall,
					new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()), "MISS", "");
			badgeRecentCount++;
			if (tabActivity != null) {
				tabActivity.setRecentBadge(badgeRecentCount + "");
			}
			// The launcher badge shows missed calls plus notifications, e.g. 2 missed and 3
			// notifications give 5.
			ShortcutBadger.applyCount(this, badgeRecentCount + badgeNotificationCount);
			if (recentFragment != null) {
				recentFragment.refresh();
			}
			if (waitingActivity != null) {
				waitingActivity.finish();
				waitingActivity = null;
			}
		} else if (line == currentLine && callingActivity != null) {
			// For an established call on the current line, the open calling screen, or else the
			// video screen, handles the hang-up; any other line is reset here.
			callingActivity.hangup();
		} else if (line == currentLine && vdoActivity != null) {
			vdoActivity.hangup();
		} else {
			line.reset();
		}
	}

	/**
	 * Linear scan of the eight lines; returns the first match, or null.
	 */
	private Line findLineBySessionId(long sessionId) {
		for (Line line : lines) {
			if (line.getSessionId() == sessionId) {
				return line;
			}
		}
		return null;
	}

	public void answerSessionCall(Session session, boolean videoCall) {
		// Ringing stops before answering, so it stops even if the engine refuses.
		stopRingtone();
		// Video is answered only when asked for and offered by the session; the line leaves
		// ringing state only on a zero return.
		if (mPortSipSdk.answerCall(session.getSessionId(), videoCall && session.getVideoState()) == 0) {
			session.setRecvCallState(false);
			session.setSessionState(true);
			updateSessionVideo();
		}
	}

	public void updateSessionVideo() {
		if (vdoActivity != null) {
			vdoActivity.updateVideo();
		}
	}

	public void pressKeypad(int code) {
		Session session = getCurrentSession();
		// DTMF goes only to an established session; key presses while idle or ringing are dropped.
		if (session != null && session.getSessionState()) {
			mPortSipSdk.sendDtmf(session.getSessionId(), code);
		}
	}

	public Line findSessionByIndex(int index) {
		// index must be 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
		return lines[index];
	}

	/**
	 * Counts lines in a session or ringing, from 0 to MAX_LINES.
	 */
	public int getQtyOnCall() {
		int qty = 0;
		for (Line line : lines) {
			if (line.getSessionState() || line.getRecvCallState()) {
				qty++;
			}
		}
		return qty;
	}

	public Line[] getLines() {
		// Returns the array itself, so callers change the same lines this class uses.
		return lines;
	}

	public Session getCurrentSession() {
		// currentLine is typed Line yet returned as a Session, so this and get_CurrentlyLine give
		// the same object.
		return currentLine;
	}

	public Line get_CurrentlyLine() {
		return currentLine;
	}

	public void setCurrentLine(Line line) {
		currentLine = line;
	}

	private void startRingtone() {
		try {
			// Plays the device default ringtone; getRingtone can return null, and any failure is
			// only logged, so the incoming call still goes ahead.
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	public void stopRingtone() {
		// Does nothing when no ringtone plays, so it can be called repeatedly.
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	private void startTone(int tone) {
		try {
			// Stopping first keeps a single generator alive; 80 is on ToneGenerator's 0–100 volume
			// scale, on the voice-call stream.
			stopTone();
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
			toneGenerator.startTone(tone);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	private void stopTone() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			// release frees the generator's native resources, so it cannot be used again after
			// this.
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/**
	 * Ringback and hold share the one tone generator, so both stop whatever tone is playing.
	 */
	public void stopRingback() {
		stopTone();
	}

	public void stopHold() {
		stopTone();
	}

	public void enableProximitySensor() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquires only if not already held and if the device supports the proximity screen-off
		// level; otherwise nothing happens. The lock has no timeout and stays until
		// disableProximitySensor.
		if (proximityWakeLock == null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
			proximityWakeLock.acquire();
		}
	}

	public void disableProximitySensor() {
		if (proximityWakeLock != null) {
			proximityWakeLock.release();
			proximityWakeLock = null;
		}
	}

	/**
	 * Fills the contacts book with every contact that has a phone number, each with all of its
	 * numbers.
	 */
	public void phoneBook() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			Contact contact = null;
			// Rows come sorted by display name, and a new Contact starts whenever the contact id
			// differs from the previous row. Numbers are grouped only when a contact's rows are
			// adjacent: rows (5, 111), (5, 222), (7, 333) give two contacts, the first with two
			// numbers.
			while (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(0);
				if (contact == null || contact.getId() != id) {
					contact = new Contact();
					contact.setId(id);
					contact.setContactId(cursor.getString(0));
					contact.setContactName(cursor.getString(1));
					contact.setPhone(new ArrayList<String>());
					contactsBook.add(contact);
				}
				contact.getPhone().add(cursor.getString(2));
			}
		} catch (Exception ex) {
			// Any query error, such as a missing contacts permission, is logged and the contacts
			// read so far are kept; the cursor is closed either way.
			Log.e(TAG, ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Shows the new language after a switch: the locale goes to the application's resources and
	 * the open tab screen is built again.
	 */
	public void refresh() {
		applyLanguage();
		if (tabActivity != null) {
			tabActivity.recreate();
		}
	}

	public void updateForegroundNotification(String text) {
		// The text is kept even while the service is stopped and is shown when it next starts.
		ForegroundService.updateForegroundNotification(this, text);
	}

	public boolean isServiceRunning(String serviceName) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the fully qualified class name of each running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public boolean stopService() {
		// False when no service intent was stored; otherwise the platform's stopService result.
		return serviceIntent != null && stopService(serviceIntent);
	}

	public void unRegisterReceiver() {
		try {
			// Unregistering a receiver that is not registered throws; here that error is only
			// logged.
			unregisterReceiver(updateReceiver);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	public void exit() {
		// Releases sound, the wake lock and the engine; the foreground service and the
		// connectivity receiver are stopped separately through stopService and unRegisterReceiver.
		stopRingtone();
		stopTone();
		disableProximitySensor();
		mPortSipSdk.unInitialize();
		online = false;
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception ex) {
			// The stored VERSION config can therefore be an empty string.
			return "";
		}
	}

	public String getMobileBrand() {
		return Build.BRAND;
	}

	private String getMiddleware(String path) {
		// Plain concatenation: no separator is added, so the base URL resource must end with
		// whatever the paths below need.
		return getString(R.string.middleware_url) + path;
	}

	public String getMiddlewareHasAccount() {
		return getMiddleware("has_account");
	}

	public String getMiddlewareGetCustomerProfile() {
		return getMiddleware("customer_profile");
	}

	public String getMiddlewareUpdateCustomerProfile() {
		return getMiddleware("update_customer_profile");
	}

	public String getMiddlewareGetNewAccount() {
		return getMiddleware("new_account");
	}

	public String getMiddlewareTopup() {
		return getMiddleware("topup");
	}

	public String getMiddlewareGetCallLog() {
		return getMiddleware("call_log");
	}

	public String getMiddlewareGetNotification() {
		return getMiddleware("notification");
	}

	public String getMiddlewareGetBalance() {
		return getMiddleware("balance");
	}

	public String getMiddlewareGetPackage() {
		return getMiddleware("package");
	}

	public String getMiddlewareGetTopupHistory() {
		return getMiddleware("topup_history");
	}

	public String getDisableCallLog() {
		return getString(R.string.disable_call_log);
	}

	public String getDisableCheckBalance() {
		return getString(R.string.disable_check_balance);
	}

	public String getDisablePackage() {
		return getString(R.string.disable_package);
	}

	public Call getLastCall() {
		// Newest entry of tempMobiles, or null when the list is empty.
		return tempMobiles.isEmpty() ? null : tempMobiles.get(tempMobiles.size() - 1);
	}

	public PortSipSdk getPortSIPSDK() {
		return mPortSipSdk;
	}

	public AudioManager getAm() {
		return am;
	}

	public SurfaceView getLocalSurfaceView() {
		return localSurfaceView;
	}

	public SurfaceView getRemoteSurfaceView() {
		return remoteSurfaceView;
	}

	public List<SipProfile> getSips() {
		return sips;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public boolean isConference() {
		return conference;
	}

	public void setConferenceMode(boolean conference) {
		this.conference = conference;
	}

	/**
	 * Whether the latest incoming call offered video.
	 */
	public boolean isVdo() {
		return vdo;
	}

	public String getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}

	public String getCurrentCall() {
		return currentCall;
	}

	public String getCurrentCallNumber() {
		return currentCallNumber;
	}

	public void setCurrentCallNumber(String currentCallNumber) {
		this.currentCallNumber = currentCallNumber;
	}

	public long getCurrentCallWatch() {
		return currentCallWatch;
	}

	public void setCurrentCallWatch(long currentCallWatch) {
		this.currentCallWatch = currentCallWatch;
	}

	public int getRecentID() {
		return recentID;
	}

	public void setRecentID(int recentID) {
		this.recentID = recentID;
	}

	public int getSwitchNetworkTime() {
		return switchNetworkTime;
	}

	public void setSwitchNetworkTime(int switchNetworkTime) {
		this.switchNetworkTime = switchNetworkTime;
	}

	public int getBadgeRecentCount() {
		return badgeRecentCount;
	}

	public void setBadgeRecentCount(int badgeRecentCount) {
		this.badgeRecentCount = badgeRecentCount;
	}

	public int getBadgeNotificationCount() {
		return badgeNotificationCount;
	}

	public void setBadgeNotificationCount(int badgeNotificationCount) {
		this.badgeNotificationCount = badgeNotificationCount;
	}

	public List<Notification> getNotis() {
		return notis;
	}

	public void setNotis(List<Notification> notis) {
		this.notis = notis;
	}

	public ArrayList<Contact> getContactsBook() {
		// The live list that onCallClosed searches for caller names.
		return contactsBook;
	}

	public void setContactsBook(ArrayList<Contact> contactsBook) {
		this.contactsBook = contactsBook;
	}

	public List<Call> getTempMobiles() {
		return tempMobiles;
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}

	public LoginActivity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public MainActivity getTabActivity() {
		return tabActivity;
	}

	public void setTabActivity(MainActivity tabActivity) {
		this.tabActivity = tabActivity;
	}

	public KeypadFragment getKeypadFragment() {
		return keypadFragment;
	}

	public void setKeypadFragment(KeypadFragment keypadFragment) {
		this.keypadFragment = keypadFragment;
	}

	public RecentFragment getRecentFragment() {
		return recentFragment;
	}

	public void setRecentFragment(RecentFragment recentFragment) {
		this.recentFragment = recentFragment;
	}

	public ContactFragment getContactFragment() {
		return contactFragment;
	}

	public void setContactFragment(ContactFragment contactFragment) {
		this.contactFragment = contactFragment;
	}

	public MoreFragment getMoreFragment() {
		return moreFragment;
	}

	public void setMoreFragment(MoreFragment moreFragment) {
		this.moreFragment = moreFragment;
	}

	public CallingActivity getCallingActivity() {
		return callingActivity;
	}

	public void setCallingActivity(CallingActivity callingActivity) {
		this.callingActivity = callingActivity;
	}

	public WaitingActivity getWaitingActivity() {
		return waitingActivity;
	}

	public void setWaitingActivity(WaitingActivity waitingActivity) {
		this.waitingActivity = waitingActivity;
	}

	public void setVdoActivity(VdoActivity vdoActivity) {
		this.vdoActivity = vdoActivity;
	}

	public AddCallActivity getAddCallActivity() {
		return addCallActivity;
	}

	public void setAddCallActivity(AddCallActivity addCallActivity) {
		this.addCallActivity = addCallActivity;
	}

	public AddCallContactActivity getAddCallContactActivity() {
		return addCallContactActivity;
	}

	public void setAddCallContactActivity(AddCallContactActivity addCallContactActivity) {
		this.addCallContactActivity = addCallContactActivity;
	}

	public NotificationActivity getNotificationActivity() {
		return notificationActivity;
	}

	public void setNotificationActivity(NotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}

	public SplashScreenActivity getSplashScreenActivity() {
		return splashScreenActivity;
	}

	public void setSplashScreenActivity(SplashScreenActivity splashScreenActivity) {
		this.splashScreenActivity = splashScreenActivity;
	}
}
