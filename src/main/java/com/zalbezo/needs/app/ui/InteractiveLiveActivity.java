/*
 * Ties the screen's views to MeetingManager and STRoomService through EventBus. onCreate resolves
 * the lesson, attaches five fragments, registers for events and calls Init; from then on the
 * events drive joining, the video layout, the microphone state and leaving. Button taps call
 * MeetingManager: the microphone label changes only when a result event comes back, while the
 * camera label follows the boolean result of the call. bJoinAsked and bLeft make joining and
 * leaving happen at most once per activity instance, whatever mix of events, taps and lifecycle
 * calls reaches them. MeetingManager's shared fields lInfo, bHandsupFlag and bIntercate are set
 * from here.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.tee3.avd.MScreen;
import cn.tee3.avd.Room;
import cn.tee3.avd.VideoDevice;

import com.dalvodex.app.R;
import com.evvaNix.MeetingEvent.ChargeOpenRightEvent;
import com.evvaNix.MeetingEvent.DeviceBeanChangedEvent;
import com.evvaNix.MeetingEvent.JoinResultEvent;
import com.evvaNix.MeetingEvent.LeaveIndicationEvent;
import com.evvaNix.MeetingEvent.LiveMemberChangeEvent;
import com.evvaNix.MeetingEvent.LiveServerStateEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.evvaNix.MeetingEvent.MeetingUserCountChangedEvent;
import com.evvaNix.MeetingEvent.MicrophoneCloseEvent;
import com.evvaNix.MeetingEvent.MicrophoneOpenEvent;
import com.evvaNix.MeetingEvent.NotifyToJoinEvent;
import com.evvaNix.MeetingEvent.PresenterChangedEvent;
import com.evvaNix.MeetingEvent.RemoteCloseLocalVideoEvent;
import com.evvaNix.MeetingEvent.STRoomService;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.view.LiveTalkFragment;
import com.zalbezo.needs.app.view.LiveUserFragment;
import com.zalbezo.needs.app.view.LiveVideoShowFragment;
import com.zalbezo.needs.app.view.ShareSreenShowFragment;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.lesson;

import de.greenrobot.event.EventBus;

/**
 * The live lesson screen, started with the Serializable "lesson". It shows the shared screen
 * large, the teacher's camera and the user's own camera small, the lesson chat and the member
 * list as two tabs, and a tools bar (hands up, microphone, camera, switch camera, leave) that a
 * tap on the shared screen shows and hides.
 * <p>
 * The room is entered through MeetingManager: Init (chat token and room frame) here, Join when
 * the frame posts NotifyToJoinEvent, and STRoomService.initService once the join has succeeded.
 * The room user is the signed-in user (its uid and nickname from the saved user info).
 */
public class InteractiveLiveActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Fragment tags, used to find the fragments that the FragmentManager restored after the
	 * activity was recreated.
	 */
	private static final String TAG_SCREEN = "screen";
	private static final String TAG_REMOTE = "remote";
	private static final String TAG_LOCAL = "local";
	private static final String TAG_TALK = "talk";
	private static final String TAG_USER = "user";

	/**
	 * Copied into MeetingManager.lInfo so a later start without the extra can still find the
	 * lesson.
	 */
	private lesson lInfo;
	private String roomId;
	private String userId;
	private String userName;

	private ShareSreenShowFragment screenFrg;
	private LiveVideoShowFragment remoteFrg;
	private LiveVideoShowFragment localFrg;
	private LiveTalkFragment talkFrg;
	private LiveUserFragment userFrg;

	private View toolsView;
	private View remoteContainer;
	private View localContainer;
	private Button handsUpBtn;
	private Button micBtn;
	private Button cameraBtn;
	private TextView userCountTv;

	/**
	 * Only the first NotifyToJoinEvent leads to Join; later ones are ignored.
	 */
	private boolean bJoinAsked = false;
	/**
	 * Set by the first leaveLesson call. The leave button, the back key, being put out of the room
	 * and onDestroy can all reach leaveLesson.
	 */
	private boolean bLeft = false;
	/** The teacher has given this user the right to speak. */
	private boolean bMicRight = false;
	/**
	 * Changed only by successful MicrophoneOpenEvent and MicrophoneCloseEvent, not by the taps
	 * that ask for them.
	 */
	private boolean bMicOpen = false;
	/**
	 * Follows the boolean results of openLocalVideo and closeVideo, and also
	 * RemoteCloseLocalVideoEvent.
	 */
	private boolean bCameraOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_activity_interactive_live);

		lInfo = (lesson) getIntent().getSerializableExtra("lesson");
		if (lInfo == null) {
			lInfo = MeetingManager.getInstance().lInfo;
		}
		// Without a lesson there is nothing to join, so the screen closes before any view,
		// fragment or bus registration is set up; onDestroy checks lInfo for the same reason.
		if (lInfo == null) {
			finish();
			return;
		}
		MeetingManager.getInstance().lInfo = lInfo;

		toolsView = findViewById(R.id.ilive_tools);
		remoteContainer = findViewById(R.id.ilive_remote_container);
		localContainer = findViewById(R.id.ilive_local_container);
		handsUpBtn = (Button) findViewById(R.id.ilive_handsup);
		micBtn = (Button) findViewById(R.id.ilive_mic);
		cameraBtn = (Button) findViewById(R.id.ilive_camera);
		userCountTv = (TextView) findViewById(R.id.ilive_user_count);
		handsUpBtn.setOnClickListener(this);
		micBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		findViewById(R.id.ilive_switch_camera).setOnClickListener(this);
		findViewById(R.id.ilive_leave).setOnClickListener(this);
		findViewById(R.id.ilive_tab_talk).setOnClickListener(this);
		findViewById(R.id.ilive_tab_user).setOnClickListener(this);

		// Must run before the next line, which needs remoteFrg. That line sets isRemoteView only
		// on remoteFrg; localFrg keeps the default.
		addFragments();
		remoteFrg.isRemoteView = true;
		// The chat tab is shown first.
		showTab(true);

		// Registered before Init: the frame may post NotifyToJoinEvent at once.
		EventBus.getDefault().register(this);

		roomId = lInfo.getId();
		userId = NDSaveData.getUserInfo(Contants.UID, this).toString();
		userName = NDSaveData.getUserInfo(Contants.NICKNAME, this).toString();
		// Clears a raised hand left over from an earlier lesson, so the first tap raises it.
		MeetingManager.getInstance().bHandsupFlag = false;
		// The room frame is this screen's: leaving the lesson tears it down (MeetingManager.leave).
		MeetingManager.getInstance().bIntercate = true;
		// When Init fails, the screen stays open after the toast.
		if (!MeetingManager.getInstance().Init(this, roomId, userId, userName, "")) {
			Toast.makeText(this, R.string.ilive_no_server, Toast.LENGTH_SHORT).show();
		}
	}

	private void addFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the FragmentManager has already restored these fragments, so only the
		// missing ones are added; without the lookup, each rotation would stack duplicates in the
		// containers.
		screenFrg = (ShareSreenShowFragment) fm.findFragmentByTag(TAG_SCREEN);
		remoteFrg = (LiveVideoShowFragment) fm.findFragmentByTag(TAG_REMOTE);
		localFrg = (LiveVideoShowFragment) fm.findFragmentByTag(TAG_LOCAL);
		talkFrg = (LiveTalkFragment) fm.findFragmentByTag(TAG_TALK);
		userFrg = (LiveUserFragment) fm.findFragmentByTag(TAG_USER);
		FragmentTransaction ft = fm.beginTransaction();
		if (screenFrg == null) {
			screenFrg = ShareSreenShowFragment.newInstance();
			ft.add(R.id.ilive_screen_container, screenFrg, TAG_SCREEN);
		}
		if (remoteFrg == null) {
			remoteFrg = LiveVideoShowFragment.newInstance();
			ft.add(R.id.ilive_remote_container, remoteFrg, TAG_REMOTE);
		}
		if (localFrg == null) {
			localFrg = LiveVideoShowFragment.newInstance();
			ft.add(R.id.ilive_local_container, localFrg, TAG_LOCAL);
		}
		// Both tab fragments share one container, and showTab decides which of them is visible.
		if (talkFrg == null) {
			talkFrg = new LiveTalkFragment();
			ft.add(R.id.ilive_tab_container, talkFrg, TAG_TALK);
		}
		if (userFrg == null) {
			userFrg = new LiveUserFragment();
			ft.add(R.id.ilive_tab_container, userFrg, TAG_USER);
		}
		// The commit runs later, but transactions run in order, so showTab's show and hide take
		// effect after these adds.
		ft.commit();
	}

	private void showTab(boolean bTalk) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment shown = bTalk ? talkFrg : userFrg;
		// bTalk true shows the chat and hides the member list; false does the reverse.
		Fragment hidden = bTalk ? userFrg : talkFrg;
		ft.show(shown).hide(hidden).commit();
	}

	public ShareSreenShowFragment getScreenFrg() {
		return screenFrg;
	}

	public LiveVideoShowFragment getRemoteFrg() {
		return remoteFrg;
	}

	public LiveVideoShowFragment getLocalFrg() {
		return localFrg;
	}

	/** Shows or hides the tools bar over the video. */
	public void toggleToolsView() {
		toolsView.setVisibility(toolsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		MeetingManager mm = MeetingManager.getInstance();
		switch (v.getId()) {
		case R.id.ilive_handsup:
			// bHandsupFlag holds whether a hand is raised. It flips after the call, and the label
			// then offers the opposite action.
			if (mm.bHandsupFlag) {
				mm.UnHandsUp();
				mm.bHandsupFlag = false;
			} else {
				mm.HandsUp();
				mm.bHandsupFlag = true;
			}
			handsUpBtn.setText(mm.bHandsupFlag ? R.string.ilive_handsdown : R.string.ilive_handsup);
			break;
		case R.id.ilive_mic:
			// Closing is always allowed. Opening waits for the teacher's right only where speaking
			// needs a raised hand. Either way, bMicOpen changes only when the result event
			// arrives.
			if (bMicOpen) {
				mm.closeAudio();
			} else if (mm.IsVoiceHandsUpType() && !bMicRight) {
				Toast.makeText(this, R.string.ilive_wait_mic_right, Toast.LENGTH_SHORT).show();
			} else {
				mm.openMicrophone();
			}
			break;
		case R.id.ilive_camera:
			// The state changes only when MeetingManager reports success, so a failed close leaves
			// the camera marked open.
			if (bCameraOpen) {
				if (mm.closeVideo()) {
					setCameraOpen(false);
				}
			} else if (mm.openLocalVideo()) {
				setCameraOpen(true);
			} else {
				Toast.makeText(this, R.string.ilive_camera_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ilive_switch_camera:
			if (!mm.switchVideo()) {
				Toast.makeText(this, R.string.ilive_switch_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ilive_leave:
			// leaveLesson runs before finish; the later call from onDestroy then returns at once
			// because bLeft is set.
			leaveLesson();
			finish();
			break;
		case R.id.ilive_tab_talk:
			showTab(true);
			break;
		case R.id.ilive_tab_user:
			showTab(false);
			break;
		}
	}

	private void setCameraOpen(boolean bOpen) {
		bCameraOpen = bOpen;
		cameraBtn.setText(bOpen ? R.string.ilive_camera_close : R.string.ilive_camera_open);
		// The small preview takes no space while the camera is off.
		localContainer.setVisibility(bOpen ? View.VISIBLE : View.GONE);
	}

	private void setMicOpen(boolean bOpen) {
		bMicOpen = bOpen;
		micBtn.setText(bOpen ? R.string.ilive_mic_close : R.string.ilive_mic_open);
	}

	/** Leaves the room and the chat room and tells the portal, once. */
	private void leaveLesson() {
		if (bLeft) {
			return;
		}
		// Set before leave() is called, so any later caller returns at once.
		bLeft = true;
		MeetingManager.getInstance().bHandsupFlag = false;
		MeetingManager.getInstance().leave();
	}

	@Override
	public void onBackPressed() {
		// Leaves first, because super.onBackPressed() finishes the activity.
		leaveLesson();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate returned before registering when it had no lesson, so there is nothing to undo.
		if (lInfo == null) {
			return;
		}
		EventBus.getDefault().unregister(this);
		// A configuration change also destroys the activity; only a real finish leaves the room.
		if (isFinishing()) {
			leaveLesson();
		}
	}

	/** The room frame is ready: join the lesson's room as the signed-in user. */
	public void onEventMainThread(NotifyToJoinEvent event) {
		// greenrobot EventBus delivers onEventMainThread methods on the main thread, so this flag
		// is only ever touched there.
		if (bJoinAsked) {
			return;
		}
		bJoinAsked = true;
		MeetingManager.getInstance().Join(roomId, userId, userName, "", "");
	}

	/**
	 * Runs on the room's callback thread, before the room looks for published devices, so the
	 * modules are in place for that and for every later callback.
	 */
	public void onEvent(JoinResultEvent event) {
		// onEvent runs on the posting thread, which is why the failure toast goes through
		// runOnUiThread. A result of 0 means joined.
		if (event.iResult == 0) {
			STRoomService.instance().initService(this);
			// The members already in the room, and this user, are listed from now on.
			EventBus.getDefault().post(new LiveMemberChangeEvent());
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InteractiveLiveActivity.this, R.string.ilive_join_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Shows the first displayed screen large and the first displayed camera small. */
	public void onEventMainThread(DeviceBeanChangedEvent event) {
		String screenId = "";
		String cameraId = "";
		// Example: displayed camera A, screen S and camera B give S large and A small; B is not
		// shown.
		for (VideoDevice device : STRoomService.instance().getDisplayedVideos()) {
			if (device instanceof MScreen.ScreenWindow) {
				if (StringUtils.isEmpty(screenId)) {
					screenId = device.getId();
				}
			} else if (StringUtils.isEmpty(cameraId)) {
				cameraId = device.getId();
			}
		}
		if (!StringUtils.isEmpty(screenId)) {
			screenFrg.ResetVideoRender(screenId);
		} else if (!StringUtils.isEmpty(screenFrg.getDeviceId())) {
			// With no screen, the old render is dropped only if one was set; the screen area
			// itself stays visible.
			screenFrg.removeVideoRender();
			screenFrg.clearDeviceId();
		}
		if (!StringUtils.isEmpty(cameraId)) {
			remoteFrg.ResetVideoRender(cameraId);
			remoteContainer.setVisibility(View.VISIBLE);
		} else {
			if (!StringUtils.isEmpty(remoteFrg.getDeviceId())) {
				remoteFrg.removeVideoRender();
				remoteFrg.clearDeviceId();
			}
			// With no camera, the small remote area is hidden as well.
			remoteContainer.setVisibility(View.GONE);
		}
	}

	/** Put out of the room (e.g. the same user joined elsewhere): say so and close. */
	public void onEventMainThread(LeaveIndicationEvent event) {
		Toast.makeText(this, R.string.ilive_kicked, Toast.LENGTH_LONG).show();
		// Leaves before finishing, as the leave button does.
		leaveLesson();
		finish();
	}

	public void onEventMainThread(LiveServerStateEvent event) {
		// Any state other than connected only shows a warning; the screen stays in the room.
		if (event.status != Room.ConnectionStatus.connected) {
			Toast.makeText(this, R.string.ilive_server_lost, Toast.LENGTH_SHORT).show();
		}
	}

	/** The own camera went out of the room. */
	public void onEventMainThread(RemoteCloseLocalVideoEvent event) {
		// The camera is already out of the room, so only the button and the preview are updated.
		setCameraOpen(false);
	}

	public void onEventMainThread(MicrophoneOpenEvent event) {
		// A nonzero result leaves the state and the label unchanged.
		if (event.result == 0) {
			setMicOpen(true);
		}
	}

	public void onEventMainThread(MicrophoneCloseEvent event) {
		if (event.result == 0) {
			setMicOpen(false);
		}
	}

	/**
	 * The teacher's answer to a raised hand: the right to speak opens the microphone; where
	 * speaking needs a raised hand, losing the right closes it.
	 */
	public void onEventMainThread(ChargeOpenRightEvent event) {
		MeetingManager mm = MeetingManager.getInstance();
		// Example: a right given while the mic is off opens it. A right taken while the mic is on
		// closes it only in hands-up lessons; in other lessons it stays on.
		bMicRight = event.bAgree;
		if (bMicRight) {
			Toast.makeText(this, R.string.ilive_mic_granted, Toast.LENGTH_SHORT).show();
			if (!bMicOpen) {
				mm.openMicrophone();
			}
		} else if (bMicOpen && mm.IsVoiceHandsUpType()) {
			mm.closeAudio();
		}
	}

	public void onEventMainThread(PresenterChangedEvent event) {
		Toast.makeText(this, R.string.ilive_presenter_changed, Toast.LENGTH_SHORT).show();
	}

	public void onEventMainThread(MeetingUserCountChangedEvent event) {
		userCountTv.setText(getString(R.string.ilive_user_count, event.iTotalCount));
	}
}
