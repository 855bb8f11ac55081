/*
 * Runs the video screen for the current call or conference, using surface views, the SIP SDK and a
 * Session that all belong to MyApplication. onCreate attaches the app-owned local and remote
 * surfaces, chooses a camera and routes audio to the speaker. It then calls updateVideo to bind
 * the remote window and start sending video. An orientation listener, enabled in onResume and
 * disabled in onPause, turns device tilt into a video rotation for the SDK. Hang-up and speaker
 * buttons act on the session and the audio route, and a camera button swaps between device ids 1
 * and 0.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torlator.voip.MyApplication;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

public class VdoActivity extends Activity implements View.OnClickListener {
	final int MENU_SWITCHCAMERA = 0;
	PortSipSdk mSipSdk;
	MyApplication myApplication = null;
	Context context = null;
	/**
	 * Static, so the camera choice is shared by every instance and kept after the activity is
	 * recreated; true maps to device id 1 and false to device id 0 throughout.
	 */
	static boolean useFrontCamera = true;
	private OrientationEventListener mListener;
	private RelativeLayout mLlRemoteSurface = null;
	private RelativeLayout mLlLocalSurface = null;
	private SurfaceView remoteSurfaceView = null;
	private SurfaceView localSurfaceView = null;
	private ImageButton imgSwitchCamera = null;
	private Button btnSpeaker ,btnHangup;
	/**
	 * Starts false even though onCreate turns the loudspeaker on, so it tracks button presses
	 * rather than the real audio route.
	 */
	private boolean isSpeaker = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("VdoActivity", "Call onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vdo);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();
		mSipSdk = myApplication.getPortSIPSDK();
		// Registers this instance with the application so code outside the activity can reach it,
		// for example to call updateVideo.
		myApplication.setVdoActivity(this);

		btnHangup = (Button) findViewById(R.id.btnHangup);
		btnSpeaker = (Button) findViewById(R.id.btnSpeaker);
		mLlRemoteSurface = (RelativeLayout) findViewById(R.id.llRemoteView);
		mLlLocalSurface = (RelativeLayout) findViewById(R.id.llLocalView);
		imgSwitchCamera = (ImageButton) findViewById(R.id.ibcamera);
		localSurfaceView = myApplication.getLocalSurfaceView();
		remoteSurfaceView = myApplication.getRemoteSurfaceView();

		// The surfaces are owned by the application and outlive this activity; Android does not
		// allow a view to have two parents, so onDestroy must remove them or the next addView
		// would fail.
		mLlLocalSurface.addView(localSurfaceView);
		mLlRemoteSurface.addView(remoteSurfaceView);

		btnHangup.setOnClickListener(this);
		btnSpeaker.setOnClickListener(this);
		initCamera(mSipSdk);
		updateVideo();

		mSipSdk.setLoudspeakerStatus(true);
		myApplication.getAm().setSpeakerphoneOn(true);

		getIntent().getExtras().getString("mobile");

		mListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			public void onOrientationChanged(int orientation) {
				try {
					// Rotation is only pushed when the tilt is within 15 degrees of 0, 90, 180 or
					// 270, so angles in between keep the last rotation.
					if (orientation > 345 || orientation < 15
							|| (orientation > 75 && orientation < 105)
							|| (orientation > 165 && orientation < 195)
							|| (orientation > 255 && orientation < 285)) {
						int deviceId = useFrontCamera ? 1 : 0;
						if (orientation != ORIENTATION_UNKNOWN) {
							Camera.CameraInfo info = new Camera.CameraInfo();
							Camera.getCameraInfo(deviceId, info);
							// Snaps to the nearest quarter turn: 80 gives (80+45)/90*90 = 90, and
							// 350 gives 395/90*90 = 360.
							orientation = (orientation + 45) / 90 * 90;
							int rotation = 0;
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								// Front sensors are mirrored, so the tilt is subtracted: a sensor
								// at 270 with tilt 90 gives (270-90+360)%360 = 180, while a back
								// sensor at 90 with tilt 90 gives 180 by adding.
								rotation = (info.orientation - orientation + 360) % 360;
							} else { // back-facing camera
								rotation = (info.orientation + orientation) % 360;
							}
							mSipSdk.setVideoOrientation(rotation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 切换摄像头
		imgSwitchCamera.setOnClickListener(new CameraSwitchListener());
	}

	@Override
	protected void onDestroy() {
		mLlRemoteSurface.removeView(remoteSurfaceView);
		mLlLocalSurface.removeView(localSurfaceView);
		super.onDestroy();
	}

	// 切换摄像头
	class CameraSwitchListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			switchCamera(mSipSdk);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSpeaker:
			speaker();
			break;

		case R.id.btnHangup:
			hangup();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("CallingActivity", "Call onKeyDown");

		// Back is not passed to super, so the default back handling does not run and the call
		// screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			// Volume keys change the music stream and show the system slider; returning true stops
			// further handling.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.i("CallingActivity", "Test KEYCODE_VOLUME_UP");
				myApplication.getAm().adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				Log.i("CallingActivity", "Test KEYCODE_VOLUME_DOWN");
				myApplication.getAm().adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return true;

	}

	@Override
	public void onResume() {
		// updateVideo runs on every resume, so local video hidden in onPause is shown again once
		// the session is still valid.
		updateVideo();
		if (mListener != null && mListener.canDetectOrientation()) {
			mListener.enable();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mListener != null && mListener.canDetectOrientation()) {
			mListener.disable();
		}
		// Local video is hidden only while a session is active with a real id; -1 marks a session
		// with no call.
		Session cur = myApplication.getCurrentSession();
		if (cur != null && cur.getSessionState()
				&& cur.getSessionId() != -1L) {
			mSipSdk.displayLocalVideo(false); // 隐藏本地视频

		}
		super.onPause();
	}

	/**
	 * Uses fixed starting rotations (270 for device 1, 90 for device 0) until the orientation
	 * listener sends a new value.
	 */
	private void initCamera(PortSipSdk sipSdk) {
		if (useFrontCamera) {
			sipSdk.setVideoOrientation(270);
			sipSdk.setVideoDeviceId(1);
		} else {
			sipSdk.setVideoOrientation(90);
			sipSdk.setVideoDeviceId(0);
		}
	}

	private void switchCamera(PortSipSdk sipSdk) {
		useFrontCamera = !useFrontCamera;
		// Local display is turned off before the device id changes and back on after it, so the
		// preview restarts on the new camera.
		mSipSdk.displayLocalVideo(false);
		if (useFrontCamera) {
			sipSdk.setVideoDeviceId(1);
			sipSdk.setVideoOrientation(270);
		} else {
			sipSdk.setVideoDeviceId(0);
			sipSdk.setVideoOrientation(90);
		}
		mSipSdk.displayLocalVideo(true);
	}

	public void updateVideo() {
		Log.i("VdoActivity", "Call updateVideo");
		// In a conference the remote surface shows the combined conference video, and local
		// display is left as it is.
		if (myApplication.isConference()) { // 如果是会议，更新会议窗口
			mSipSdk.setConferenceVideoWindow(remoteSurfaceView);
		} else {
			Session cur = myApplication.getCurrentSession();
			// Video is bound and sent only when the session has a valid id and its video state is
			// set; otherwise the local preview is switched off.
			if (cur != null && cur.getSessionId() != -1L
					&& cur.getVideoState()) {
				Log.i("VdoActivity", "Call updateVideo set vdo");
				mSipSdk.setRemoteVideoWindow(cur.getSessionId(),
						remoteSurfaceView);
				mSipSdk.displayLocalVideo(true); // 显示本地视频
				mSipSdk.sendVideo(cur.getSessionId(), true);
			} else {
				mSipSdk.displayLocalVideo(false);
			}
		}
	}

	public void hangup() {
		Session currentLine = myApplication.getCurrentSession();
		myApplication.stopRingtone();
		myApplication.stopRingback();
		myApplication.stopHold();

		if (currentLine != null) {
			// A call still ringing is declined with SIP 486 (Busy Here) instead of being hung up,
			// and the screen closes at once.
			if (currentLine.getRecvCallState()) { // 来电振铃时，挂断来电使用reject
				mSipSdk.rejectCall(currentLine.getSessionId(), 486);
				currentLine.reset();
				finish();
				return;
			}

			if (currentLine.getSessionState()) { // 接通、呼出、保持时使用呼叫的挂断hangup
				mSipSdk.hangUp(currentLine.getSessionId()); // hangup a call
				currentLine.reset();
				finish();
			}
			myApplication.updateSessionVideo();
		}
		// The speaker route is set back on after any hang-up path that does not return early.
		mSipSdk.setLoudspeakerStatus(true);
		myApplication.getAm().setSpeakerphoneOn(true);

		finish();
	}
	private void speaker() {
		if (!isSpeaker) {
			isSpeaker = true;
			btnSpeaker.setTextColor(Color.RED);
			mSipSdk.setLoudspeakerStatus(true);
			myApplication.getAm().setSpeakerphoneOn(true);

		} else {
			isSpeaker = false;
			btnSpeaker.setTextColor(Color.WHITE);
			mSipSdk.setLoudspeakerStatus(false);
			myApplication.getAm().setSpeakerphoneOn(false);

		}
	}
}
