// Stand-in for the SIP/media engine's event callbacks (the real engine is a native SDK that no
// registry serves). PortSipSdk posts these on the main looper.
package com.portsip;

public interface PortSipEventListener {
	void onRegisterSuccess(String reason, int code);

	void onRegisterFailure(String reason, int code);

	void onIncomingCall(long sessionId, String caller, boolean existsVideo);

	void onCallRinging(long sessionId);

	void onCallAnswered(long sessionId, boolean existsVideo);

	void onCallClosed(long sessionId);
}
