// Stand-in for the PortSip SIP/media engine (a native SDK that no registry serves). It keeps the
// engine's state (initialised, user, registration, codecs, sessions) but carries no audio or video
// and talks to no SIP server: a registered outgoing call is answered at once, and an incoming call
// comes only from receiveCall, which plays the remote peer.
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PortSipSdk {
	public static final int ERROR = -1;
	public static final int NOT_INITIALIZED = -2;
	public static final int NOT_REGISTERED = -3;
	public static final int NO_AUDIO_CODEC = -4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PortSipEventListener listener;
	private boolean initialized;
	private String user;
	private boolean registered;
	private final Set<Integer> audioCodecs = new HashSet<Integer>();
	private final Set<Long> sessions = new HashSet<Long>();
	private final Set<Long> ringing = new HashSet<Long>();
	private final Set<Long> held = new HashSet<Long>();
	private final Map<Long, boolean[]> muted = new HashMap<Long, boolean[]>();
	private long nextSessionId = 1;
	private final StringBuilder dtmfSent = new StringBuilder();

	public void setEventListener(PortSipEventListener listener) {
		this.listener = listener;
	}

	public int initialize(Context context) {
		initialized = true;
		return 0;
	}

	public void unInitialize() {
		initialized = false;
		registered = false;
		user = null;
		audioCodecs.clear();
		sessions.clear();
		ringing.clear();
		held.clear();
		muted.clear();
	}

	public int setUser(String userName, String displayName, String password, String domain, String server, int port) {
		if (!initialized) {
			return NOT_INITIALIZED;
		}
		if (userName == null || userName.isEmpty() || server == null || server.isEmpty()) {
			return ERROR;
		}
		user = userName;
		return 0;
	}

	public int addAudioCodec(int codec) {
		if (!initialized) {
			return NOT_INITIALIZED;
		}
		audioCodecs.add(codec);
		return 0;
	}

	public boolean isAudioCodecEmpty() {
		return audioCodecs.isEmpty();
	}

	/**
	 * Ignores expires and succeeds whenever setUser has run, posting onRegisterSuccess("OK", 200)
	 * and never onRegisterFailure; the real engine reports a failure when the server refuses the
	 * account or cannot be reached.
	 */
	public int register(int expires) {
		if (user == null) {
			return NOT_INITIALIZED;
		}
		registered = true;
		handler.post(new Runnable() {
			public void run() {
				if (registered && listener != null) {
					listener.onRegisterSuccess("OK", 200);
				}
			}
		});
		return 0;
	}

	public int unRegister() {
		registered = false;
		return 0;
	}

	public long call(String callee, boolean sendSdp, final boolean video) {
		if (!registered) {
			return NOT_REGISTERED;
		}
		if (audioCodecs.isEmpty()) {
			return NO_AUDIO_CODEC;
		}
		final long sessionId = nextSessionId++;
		sessions.add(sessionId);
		handler.post(new Runnable() {
			public void run() {
				if (sessions.contains(sessionId) && listener != null) {
					listener.onCallRinging(sessionId);
					listener.onCallAnswered(sessionId, video);
				}
			}
		});
		return sessionId;
	}

	/** The remote peer calls this account; the engine reports it as an incoming call. */
	public long receiveCall(final String caller, final boolean video) {
		if (!registered) {
			return NOT_REGISTERED;
		}
		final long sessionId = nextSessionId++;
		ringing.add(sessionId);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIncomingCall(sessionId, caller, video);
				}
			}
		});
		return sessionId;
	}

	/** The remote peer ends the session; the engine reports it closed. */
	public int remoteHangUp(final long sessionId) {
		if (!ringing.remove(sessionId) && !sessions.remove(sessionId)) {
			return ERROR;
		}
		held.remove(sessionId);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onCallClosed(sessionId);
				}
			}
		});
		return 0;
	}

	public int answerCall(long sessionId, boolean video) {
		if (!ringing.remove(sessionId)) {
			return ERROR;
		}
		sessions.add(sessionId);
		return 0;
	}

	public int rejectCall(long sessionId, int code) {
		return ringing.remove(sessionId) ? 0 : ERROR;
	}

	public int hangUp(long sessionId) {
		held.remove(sessionId);
		return sessions.remove(sessionId) ? 0 : ERROR;
	}

	public int hold(long sessionId) {
		return sessions.contains(sessionId) && held.add(sessionId) ? 0 : ERROR;
	}

	public int unHold(long sessionId) {
		return held.remove(sessionId) ? 0 : ERROR;
	}

	public int muteSession(long sessionId, boolean muteIncomingAudio, boolean muteOutgoingAudio,
			boolean muteIncomingVideo, boolean muteOutgoingVideo) {
		muted.put(sessionId, new boolean[] { muteIncomingAudio, muteOutgoingAudio, muteIncomingVideo, muteOutgoingVideo });
		return known(sessionId);
	}

	/** The flags last given to muteSession for the session, in its order (incoming audio first). */
	public boolean[] getMuted(long sessionId) {
		return muted.get(sessionId);
	}

	/** code is the tone as RFC 4733 numbers it: 0-9 the digits, 10 for *, 11 for #. */
	public int sendDtmf(long sessionId, int code) {
		if (!sessions.contains(sessionId)) {
			return ERROR;
		}
		dtmfSent.append(code).append(',');
		return 0;
	}

	public String getDtmfSent() {
		return dtmfSent.toString();
	}

	public int setLoudspeakerStatus(boolean enable) {
		return 0;
	}

	/**
	 * Only checks initialisation: both arguments are ignored and nothing is stored, so no call is
	 * ever forwarded. The real engine forwards incoming calls to forwardTo.
	 */
	public int enableCallForward(boolean forBusyOnly, String forwardTo) {
		if (!initialized) {
			return NOT_INITIALIZED;
		}
		return 0;
	}

	public int disableCallForward() {
		return 0;
	}

	public int createConference(SurfaceView conferenceVideoWindow, int width, int height, boolean displayLocalVideo) {
		return registered ? 0 : NOT_REGISTERED;
	}

	public int joinToConference(long sessionId) {
		return known(sessionId);
	}

	public int setConferenceVideoWindow(SurfaceView view) {
		return 0;
	}

	public int sendVideo(long sessionId, boolean send) {
		return known(sessionId);
	}

	public int displayLocalVideo(boolean state) {
		return 0;
	}

	public int setRemoteVideoWindow(long sessionId, SurfaceView view) {
		return known(sessionId);
	}

	public int setVideoOrientation(int rotation) {
		return 0;
	}

	public int setVideoDeviceId(int deviceId) {
		return 0;
	}

	public int enableAudioStreamCallback(long sessionId, boolean enable, int callbackMode) {
		return known(sessionId);
	}

	private int known(long sessionId) {
		return sessions.contains(sessionId) ? 0 : ERROR;
	}
}
