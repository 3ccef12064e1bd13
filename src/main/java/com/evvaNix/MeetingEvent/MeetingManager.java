/*
 * Singleton that links a live lesson's media room (reached through STRoomService) to a RongCloud
 * chat room and to portal requests made with NDUserImpl. lInfo must be set before Init(context),
 * which stores the context and at once requests the lesson details and an IM token using lInfo's
 * id. The five-argument Init then reads the saved server URL and token and starts the media SDK. A
 * fetched token leads to IM init, connect, chat-room join and an online notice to the portal;
 * leave quits both rooms, sends the offline notice and clears the lesson state. Presenter and
 * hands-up data from room app data or RC notifications is parsed here and posted as EventBus
 * events, and the device and message lists are shared with the screens that listen for them.
 */
package com.evvaNix.MeetingEvent;

import android.content.Context;
import android.util.Log;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.MChat;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.User;
import cn.tee3.avd.VideoRenderer;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.im.NDIMManager;
import com.zalbezo.needs.im.NDReceiveMsgListener;
import com.zalbezo.needs.logic.Model.GetLiveDetial;
import com.zalbezo.needs.logic.Model.ImRcConfig;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.liveRoom;
import com.zalbezo.needs.logic.Model.liveTeacher;
import com.zalbezo.needs.logic.Model.userInfo;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.threebody.domain.DeviceBean;
import com.threebody.domain.MessageBean;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingManager {
	public final static String TAG = MeetingManager.class.getSimpleName();
	/**
	 * Built eagerly, and the private constructor leaves getInstance as the only way in, so every
	 * screen shares the same lists and flags below.
	 */
	private static final MeetingManager manager = new MeetingManager();

	MAudio audioCommon;
	MChat chatCommon;
	MUserManager mUseManager;
	MScreen screenCommon;
	Room teeRoom;
	MVideo videoCommon;

	public boolean bHandsupFlag =false;
	public   boolean bIntercate=false ;

	/**
	 * When true, IsVoiceHandsUpType reports false.
	 */
	public boolean   bVoiceFreeType =false;
	public boolean  bInitOnce = false;

	/**
	 * Chat-room head count, set by ProcessRCOnUserChanged from the count in RC notifications and
	 * reset to 0 by clearData.
	 */
	private int toalUserNum = 0;
	/**
	 * Public chat messages in arrival order. It holds both this user's own messages, added by
	 * sendPublicMessage before sending, and received ones added by ProcessRCTextMessage.
	 * getListMsg hands out this same list, and clearData empties it on leave.
	 */
	List<MessageBean> listMsg = new ArrayList<MessageBean>();
	private MVideo.CameraType defaltCamera = MVideo.CameraType.front;
	private Boolean bInitOk = false;
	public Boolean bInConf = false;

	private String jsonUserData;

	/**
	 * Devices in the room, each identified by node id plus device id; AddDeviceToList keeps each
	 * pair unique, and each change posts DeviceBeanChangedEvent.
	 */
	public List<DeviceBean> devicesList = new ArrayList<DeviceBean>();

	/**
	 * Portal profiles keyed by IM user id, filled asynchronously for message senders not found in
	 * the media room.
	 */
	public Map<String, LiveUserInfo> mUserInfoList = new HashMap<String, LiveUserInfo>();


	/**
	 * Room key/value data. Its "presenter" entry, JSON with user_id and node_id, is read by
	 * checkIsPresenter, getPresenterUserId and getPresenterNodeId, and it is the old presenter
	 * that ProcessPresenterChange compares against.
	 */
	public Map<String, String> mRoomMap = new HashMap<String, String>();
	int maxWidth=640;
	int maxHeight=480;
	int maxFrameRate=10;


	private String stSerUrl = "203.0.113.10:2000";
	private String stAppkey = "YOUR_APP_KEY";
	private String stSecretkey = "YOUR_SECRET_KEY";
	private String stToken;

	/**
	 * Set by the five-argument Init. userId also forms the hands-up key, so before Init runs
	 * getHandsUpKey returns "audio-apply-null".
	 */
	private String roomId, userId, userName, pwd;

	public static MeetingManager getInstance() {
		return manager;
	}

	/**
	 * InitStSdk later replaces stSerUrl and stAppkey with saved settings, so values set here are
	 * not what it uses.
	 */
	public void SetStSerParmsWithToken(String url, String token) {
		stSerUrl = url;
		stToken=token;
	}

	public void SetStSerParmsWithKey(String url, String key, String secret) {
		stSerUrl = url;
		stAppkey = key;
		stSecretkey = secret;
	}


	public int getToalUserNum() {
		return toalUserNum;
	}


	public void setToalUserNum(int toalUserNum) {
		this.toalUserNum = toalUserNum;
	}


	public Integer getLocalCameraNum() {
		return STRoomService.instance().getLocalCameraNum();
	}

	/**
	 * Returns at most the first 100 participants.
	 */
	public List<User> getListUsers() {
		return STRoomService.instance().getParticipants(0, 100);
	}

	public List<User> getParticipants(int begindex, int ncount) {
		return STRoomService.instance().getParticipants(begindex, ncount);
	}

	/**
	 * Set by Init(Context) and passed to NDSaveData lookups, toasts and every portal request;
	 * calls made before Init pass null.
	 */
	private Context mContext;

	public List<MessageBean> getListMsg() {
		return listMsg;
	}

	public String getJsonUserData() {
		return jsonUserData;
	}

	public void setDefaltCamera(MVideo.CameraType defaltCamera) {
		this.defaltCamera = defaltCamera;
	}


	/**
	 * Each room lookup first checks STRoomService.getRoom and returns null when no room exists,
	 * without querying the service.
	 */
	private User getHost() {
		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().getHost();
		} else {
			return null;
		}
	}


	public User getMe() {
		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().getMe();
		} else {
			return null;
		}

	}

	public User findUserByUserId(String uId) {
		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().findUserByUserId(uId);
		} else {
			return null;
		}

	}

	private MeetingManager() {

	}

	/**
	 * Receives changed room app data, with keys compared ignoring case. The hands-up key embeds
	 * this user's id, so only this user's own hands-up entry is handled here, not other users'.
	 */
	public void STonAppDataNotify(String key, String value) {
		if(key.equalsIgnoreCase(getPresenterKey())) {
			ProcessPresenterChange(value);
		}
		if(key.equalsIgnoreCase(getHandsUpKey())) {
			ProcessHandsUpStats(value);
		}
	}

	/**
	 * Posts PresenterChangedEvent(old, new) only when the stored presenter id and the new user_id
	 * are both non-empty and differ ignoring case. For example, stored "180" and new "181" posts
	 * an event, while a first presenter with nothing stored posts none. Malformed JSON is only
	 * logged.
	 */
	private void ProcessPresenterChange(String value) {
		if(StringUtils.isJson(value)) {
			String presenterUid = "";
			try {
				JSONObject jsonObj = new JSONObject(value);
				if(jsonObj.has("user_id")){
					presenterUid = jsonObj.getString("user_id");
				}
				if(jsonObj.has("node_id")){
					jsonObj.getInt("node_id");
				}
				if(StringUtils.isEmpty(getPresenterUserId())==false&& StringUtils.isEmpty(presenterUid)==false) {
					if( !presenterUid.equalsIgnoreCase(getPresenterUserId()) ) {
						EventBus.getDefault().post(new PresenterChangedEvent(getPresenterUserId(), presenterUid));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean IsVoiceHandsUpType() {
		if(bVoiceFreeType) {
			return false;
		}else {
			return true;
		}
	}
	/**
	 * Status 2 posts ChargeOpenRightEvent(true); any other status posts false, and a missing
	 * status counts as 0. So {"status":1}, the value HandsUp writes, posts false.
	 */
	private void ProcessHandsUpStats(String value) {
		if(StringUtils.isJson(value)) {
			try {
				JSONObject jsonObj = new JSONObject(value);
				if(jsonObj.has("node_id")){
					jsonObj.getInt("node_id");
				}
				int stats=0;
				if(jsonObj.has("status")){
					stats = jsonObj.getInt("status");
				}
				if(stats == 2) {
					EventBus.getDefault().post(new ChargeOpenRightEvent(true));
				}else {
					EventBus.getDefault().post(new ChargeOpenRightEvent(false));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the server URL and the saved ST_TOKEN value (kept in stAppkey) from NDSaveData through
	 * mContext, and returns false if either is empty. The user config is handed over before
	 * InitSTFrame, which is why the caller stores the ids first.
	 */
	private boolean InitStSdk(Context ctx) {
		Log.e("STSystemInit", stSerUrl);
		stSerUrl = NDSaveData.getUserInfo(Contants.ST_SERVER_URL,mContext).toString();
		stAppkey = NDSaveData.getUserInfo(Contants.ST_TOKEN, mContext).toString();
		if (StringUtils.isEmpty(stSerUrl) || StringUtils.isEmpty(stAppkey))
			return false;

		STRoomService.instance().initUserConifg(roomId, userId, userName, pwd);
		STRoomService.instance().InitSTFrame(ctx, stSerUrl, stAppkey);
		return true;
	}


	/**
	 * Calls Init(context) first so that mContext is set before InitStSdk reads saved settings with
	 * it, then stores the ids that InitStSdk passes to STRoomService. Returns false when the room
	 * id is empty or the SDK cannot start. The IM requests started by Init(context) proceed in
	 * either case.
	 */
	public boolean Init(Context context, String rid, String uid, String name, String password) {
		boolean bok= false;
		Init(context);
		roomId = rid;
		userId = uid;
		userName = name;
		pwd = password;
		if (StringUtils.isEmpty(rid) == false &&
				StringUtils.isEmpty(rid) == false &&
				StringUtils.isEmpty(rid) == false) {
			bok = InitStSdk(context);
		}
		return bok;
	}

	/**
	 * Returns true in every case. The lesson-detail and IM-token requests it starts are
	 * asynchronous and report only through their callbacks.
	 */
	public boolean Init(Context context) {
		mContext = context;
		getImInfoFromServer();
		return true;
	}

	public void getImInfoFromServer() {
		getLivedetailInfo();
		getImToken();
	}



	/**
	 * Tears down the media SDK and clears the device list without posting DeviceBeanChangedEvent;
	 * leave calls it only when bIntercate is set.
	 */
	public void UnInit() {
		bInitOk = false;
		bInConf = false;
		devicesList.clear();
		STRoomService.instance().UnintSTFrame();
		bInitOnce = false;
		Log.e("UnInit", "UnInit");
	}


	/**
	 * Synchronized for concurrent adds. Returns false for a node/device pair already present;
	 * otherwise appends the device and posts DeviceBeanChangedEvent.
	 */
	public synchronized boolean AddDeviceToList(DeviceBean device) {
		if (null != findDeviceByNodeIdAndDeivceId(device.getNodeId(), device.getDeviceId())) {
			return false;
		} else {
			devicesList.add(device);
			Log.e("List", "devicesList add ====" + devicesList.size());
			EventBus.getDefault().post(new DeviceBeanChangedEvent());
			return true;
		}

	}

	/**
	 * Linear search in which both ids must match, returning the first match or null. did must be
	 * non-null, because equals is called on it.
	 */
	public DeviceBean findDeviceByNodeIdAndDeivceId(int nid, String did) {
		if (devicesList == null || devicesList.isEmpty()) {
			return null;
		} else {
			for (Iterator it = devicesList.iterator(); it.hasNext(); ) {
				DeviceBean deviceInList = (DeviceBean) it.next();
				if (did.equals(deviceInList.getDeviceId())) {
					if (nid == deviceInList.getNodeId()) {
						return deviceInList;
					}
				}
			}
			return null;
		}
	}


	/**
	 * Matches on the device's user id, so every device in the list needs a user set, since
	 * getUser() is dereferenced.
	 */
	public DeviceBean findDeviceByUserId(String userID) {
		if (devicesList == null || devicesList.isEmpty()) {
			return null;
		} else {
			for (Iterator it = devicesList.iterator(); it.hasNext(); ) {
				DeviceBean deviceInList = (DeviceBean) it.next();
				if (userID.equals(deviceInList.getUser().getUserId())) {
					return deviceInList;
				}
			}
			return null;
		}
	}

	public DeviceBean findDeviceByDeivceId(String did) {
		if (devicesList == null || devicesList.isEmpty()) {
			return null;
		} else {
			for (Iterator it = devicesList.iterator(); it.hasNext(); ) {
				DeviceBean deviceInList = (DeviceBean) it.next();
				if (did.equals(deviceInList.getDeviceId())) {
					return deviceInList;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the first device on the node; RemoveDeviceByNodeId relies on this to strip a node's
	 * devices one at a time.
	 */
	public DeviceBean findDeviceByNodeId(int nid) {
		if (devicesList == null || devicesList.isEmpty()) {
			return null;
		} else {
			for (Iterator it = devicesList.iterator(); it.hasNext(); ) {
				DeviceBean deviceInList = (DeviceBean) it.next();
				if (nid == deviceInList.getNodeId()) {
					return deviceInList;
				}
			}
			return null;
		}
	}
	/**
	 * Render calls do nothing when no room exists.
	 */
	public void attachRender(String deviceId, VideoRenderer render) {
		if( STRoomService.getRoom() !=null) {
			STRoomService.instance().attachRender(deviceId, render);
		}
	}
	public void detachRender(VideoRenderer render) {

		if( STRoomService.getRoom() !=null) {
			STRoomService.instance().detachRender(render);
		}
	}


	public void detachRender(String deviceId) {
		if( STRoomService.getRoom() !=null) {
			STRoomService.instance().detachRender(deviceId);
		}
	}
	/**
	 * Loops until no match is left, so duplicate entries are all removed. DeviceBeanChangedEvent
	 * is posted even when nothing matched.
	 */
	public void RemoveDeviceByNodeIdAndDeivceId(int nodeId, String DeivceId) {
		while (null != findDeviceByNodeIdAndDeivceId(nodeId, DeivceId)) {
			devicesList.remove(findDeviceByNodeIdAndDeivceId(nodeId, DeivceId));
		}
		EventBus.getDefault().post(new DeviceBeanChangedEvent());
	}

	public void RemoveDeviceByUserId(String userId) {

	}

	public void RemoveDeviceByNodeId(int nodeId) {
		while (null != findDeviceByNodeId(nodeId)) {
			devicesList.remove(findDeviceByNodeId(nodeId));

		}
		EventBus.getDefault().post(new DeviceBeanChangedEvent());

	}

	/**
	 * Drops only the first device with this id, and posts an event only if one was found.
	 */
	private void RemoveDeviceByDeviceId(String DeivceId) {
		DeviceBean device = findDeviceByDeivceId(DeivceId);
		if (null != device) {
			devicesList.remove(device);
			EventBus.getDefault().post(new DeviceBeanChangedEvent());
		}

	}

	/**
	 * Returns "" when there is no presenter entry, no user_id, or bad JSON; ProcessPresenterChange
	 * treats "" as no previous presenter.
	 */
	private String getPresenterUserId() {

		if( mRoomMap!=null) {
			if (mRoomMap.containsKey("presenter")) {
				String value = mRoomMap.get("presenter");
				try {
					JSONObject jsonObj = new JSONObject(value);
					if (jsonObj.has("user_id")) {
						return jsonObj.getString("user_id");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Reads the presenter from the room's live app data, not from mRoomMap, and returns null for a
	 * missing user_id or any parse failure.
	 */
	public String getPresenterUid(){
		//{"user_id":"180","status":2,"node_id":1}
		String value=STRoomService.instance().getAppData(getPresenterKey());
		try {
				JSONObject jsonObj = new JSONObject(value);
				if (jsonObj.has("user_id")) {
					return  jsonObj.getString("user_id");
				}

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns 0 when no presenter node is known.
	 */
	private int getPresenterNodeId() {
		if( mRoomMap!=null) {
			if (mRoomMap.containsKey("presenter")) {
				String value = mRoomMap.get("presenter");
				try {
					JSONObject jsonObj = new JSONObject(value);
					if (jsonObj.has("node_id")) {
						return jsonObj.getInt("node_id");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return 0;
	}
	/**
	 * Compares the user's id, ignoring case, against the presenter entry in mRoomMap; a null user,
	 * a missing entry or bad JSON gives false.
	 */
	public boolean checkIsPresenter(User user) {

		if (user != null) {

			if( mRoomMap!=null) {

				if (mRoomMap.containsKey("presenter")) {
					String value = mRoomMap.get("presenter");
					try {
						JSONObject jsonObj = new JSONObject(value);
						if (jsonObj.has("user_id")) {
							String presenterUid = jsonObj.getString("user_id");
							if (user.getUserId().equalsIgnoreCase(presenterUid)) {
								return true;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * A false result from STRoomService.join only shows a toast; the caller gets no result.
	 */
	public void Join(String roomId, String userId, String userName, String passwd, String userData) {

		Boolean bok = STRoomService.instance().join(roomId, userId, userName, passwd, userData);
		if (!bok) {
			UIHelper.ToastMessage(mContext, "加入直播课时失败！");
		}

	}




	/**
	 * Sends the offline notice first, which reads lInfo; lInfo itself is kept while teachers,
	 * rooms, profiles, count and messages are cleared.
	 */
	private void clearData() {

		NotifyPortalOffline();
		teachers = null;
		rooms = null;
		mUserInfoList.clear();
		toalUserNum = 0;
		listMsg.clear();
	}

	/**
	 * Leaves the media room, quits the RC chat room, then notifies the portal and clears data. The
	 * SDK is torn down only when bIntercate is set; otherwise it stays initialized.
	 */
	public void leave() {
		Log.e(TAG, "STRoomService.instance().leave() before");
		STRoomService.instance().leave();
		Log.e(TAG, "STRoomService.instance().leave() after");
		QuitRcChatRoom();
		clearData();
		if(bIntercate) {
			UnInit();
		}
	}

	/**
	 * Per-user app-data key; for example, userId "180" gives "audio-apply-180".
	 */
	public String getHandsUpKey() {
		String value = "audio-apply-";
		value+=userId;
		return value;
	}
	public String getPresenterKey(){
		return "presenter";
	}


	/**
	 * Builds {"user_id":<own id>,"status":1}, or returns "" when not in a room or when building
	 * the JSON fails. getUnHandsUpValue differs only in using status 0.
	 */
	private String getHandsUpValue() {
		if (STRoomService.instance().getMe() != null) {
			JSONObject handsup = new JSONObject();
			try {
				handsup.put("user_id", STRoomService.instance().getMe().getUserId());
				handsup.put("status", 1);
				return handsup.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String getUnHandsUpValue() {
		if (STRoomService.instance().getMe() != null) {
			JSONObject handsup = new JSONObject();
			try {
				handsup.put("user_id", STRoomService.instance().getMe().getUserId());
				handsup.put("status", 0);
				return handsup.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Writes a value built by the caller under the hands-up key; with no room it does nothing and
	 * returns true.
	 */
	public Boolean RefrshHandsUpValue(String Value) {
		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().updateAppData(getHandsUpKey(), Value);
		}
		return true;
	}

	/**
	 * Tells the portal first, sending the hands-up entry plus lessonId (so lInfo must be set),
	 * then writes the same value to room app data. Without a room the portal is still told and
	 * true is returned, whereas UnHandsUp returns false in that case.
	 */
	public Boolean HandsUp() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(this.getHandsUpKey(), this.getHandsUpValue());
		data.put("lessonId", lInfo.getId());
		SendMsgToPortal(data);

		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().updateAppData(getHandsUpKey(), getHandsUpValue());
		}
		return true;
	}

	/**
	 * The portal's reply is ignored.
	 */
	private void SendMsgToPortal(final Map<String, String> parms) {
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.ImsSendmessagee(parms, new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {

			}
		},mContext);
	}



	public Boolean UnHandsUp() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(this.getHandsUpKey(), this.getUnHandsUpValue());
		data.put("lessonId", lInfo.getId());
		SendMsgToPortal(data);
		if (STRoomService.getRoom() != null) {
			return STRoomService.instance().updateAppData(getHandsUpKey(), getUnHandsUpValue());
		}
		return false;
	}


	public Boolean sendDataMessage(int node_id, String content) {
		return false;
	}


	public Boolean sendPrivateMessage(int node_id, String content) {
		return false;
	}

	/**
	 * Adds this user's message to listMsg before sending, with node id 0 and the room's name for
	 * this user, which is also written into the userName field, so it shows at once. Send errors
	 * are only logged, and the entry stays in the list.
	 */
	public Boolean sendPublicMessage(String content) {
		User user = null;
		if (STRoomService.getRoom() != null) {
			user = STRoomService.instance().getMe();
		}

		int nodeId = 0;
		if (user != null) {
			userName = user.getUserName();
		}
		MessageBean msg = new MessageBean(content, userName, nodeId, true, true);

		msg.setUinfo(selfInfo);
		listMsg.add(msg);
		SendRcChatRoomMsg(content);
		return true;
	}

	public Boolean openAudio() {
		return STRoomService.instance().openMicrophone();
	}


	public Boolean openMicrophone() {
		return STRoomService.instance().openMicrophone();
	}


	public Boolean muteMicrophone() {
		return STRoomService.instance().muteMicrophone();
	}


	public Boolean unmuteMicrophone() {
		return STRoomService.instance().unmuteMicrophone();
	}


	public Boolean muteSpeaker() {
		return STRoomService.instance().muteSpeaker();
	}


	public Boolean unmuteSpeaker() {
		return STRoomService.instance().unmuteSpeaker();
	}


	/**
	 * closeAudio, openLocalVideo and closeVideo return false without a room, while the open and
	 * mute wrappers above call the service without that check.
	 */
	public boolean closeAudio() {
		boolean bret = false;
		if (STRoomService.getRoom() != null)
			bret = STRoomService.instance().closeMicrophone();
		return bret;
	}


	public boolean openLocalVideo() {
		boolean bret = false;
		if (STRoomService.getRoom() != null)
			bret = STRoomService.instance().publishLocalCamera(STRoomService.instance().getDefaltCamera());

		return bret;
	}

	/**
	 * Changes the level of the camera this client publishes, keeping its id and description;
	 * returns false with no room or no published camera.
	 */
	public boolean adjustCameraLevel(int newLevel) {
		boolean bRet=false;
		if (STRoomService.getRoom() != null) {
			MVideo.Camera curCamera = STRoomService.instance().getSelfPubedCamera();
			if (curCamera != null) {
				bRet = STRoomService.instance().updateCameraData(curCamera.getId(), newLevel, curCamera.getDescription());
			}
		}
		return bRet;
	}


	/**
	 * defaltCamera flips before the room check, so without a room the stored choice still changes
	 * although nothing switches. With fewer than two cameras nothing changes and false is
	 * returned.
	 */
	public boolean switchVideo() {
		// switching needs a front and a back camera
		if (getLocalCameraNum() >= 2) {
			if (defaltCamera == MVideo.CameraType.front) {
				defaltCamera = MVideo.CameraType.back;
			} else {
				defaltCamera = MVideo.CameraType.front;
			}
			if (STRoomService.getRoom() != null)
				return STRoomService.instance().switchLocalCamera(defaltCamera);
		}
		return false;
	}


	public boolean closeVideo() {
		boolean bret = false;
		if (STRoomService.getRoom() != null)
			bret = STRoomService.instance().unpublishLocalCamera();

		return bret;
	}


	public boolean previewLocalVideo() {
		STRoomService.instance().getCamera(defaltCamera).setLevel(256);
		return false;
	}

	// 直播课老师和房间信息
	List<liveTeacher> teachers;
	/**
	 * teachers and rooms are filled from a successful lesson-detail reply and set to null by
	 * clearData.
	 */
	List<liveRoom> rooms;
	/**
	 * Current lesson. It must be set before Init, HandsUp, UnHandsUp and leave, because all of
	 * them read its id.
	 */
	public lesson lInfo;
	/**
	 * This user's profile, built from the IM config and attached to each message sent.
	 */
	private userInfo selfInfo;

	/**
	 * Stores teachers and rooms only when the reply succeeds with data; a failure keeps the
	 * previous values.
	 */
	private void getLivedetailInfo() {
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.getLiveCouseDetial(lInfo.getCourseId(), lInfo.getId(), new NDAnalyzeBackBlock<GetLiveDetial>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLiveDetial data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
						.getResultCode()) {
					if(null != data) {
						teachers = data.teachers;
						rooms =data.rooms;
					}
				}
			}
		},mContext);

	}

	/* RC  start */
	private String RCAppKey;
	/**
	 * Filled by InitRcIM from the token reply. When RCRoomId is empty, the chat-room join and quit
	 * are skipped.
	 */
	private String RCToken;
	private String RCRoomId;
	/** A refused token is asked for again only once until a connect succeeds. */
	private boolean bTokenRetried = false;

	private void ConnectToIMServer() {
		NDIMManager.getInstance().ConnetToIMServer(RCToken);
	}

	/**
	 * Failures are only logged. The incorrect-token callback below calls this again, once, which
	 * requests a fresh token.
	 */
	public void getImToken() {
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.getImToken(lInfo.getId(), new NDAnalyzeBackBlock<ImRcConfig>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, ImRcConfig data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					if (null != data) {
						InitRcIM(data);
					}
				} else {
					Log.e("RC", "Get RC getImToken  error  ");
				}
			}
		},mContext);
	}

	/**
	 * Stores the RC ids, builds jsonUserData, initializes the IM client if an app key is given,
	 * then connects if a token is given. A successful connect installs the receive listener and
	 * joins the chat room.
	 */
	private void InitRcIM(ImRcConfig rcConfig) {
		if(null!= rcConfig) {
			RCAppKey=rcConfig.getIm_appKey();
			RCToken=rcConfig.getIm_token();
			RCRoomId=rcConfig.getIm_roomId();

			Log.e("RC", "Im_roomId   "+rcConfig.getIm_roomId());
			Log.e("RC", "Im_appkey   "+rcConfig.getIm_appKey());
			Log.e("RC", "Im_userId   "+rcConfig.getIm_userId());
			Log.e("RC", "Im_userName "+rcConfig.getIm_userName());
			Log.e("RC", "Im_portraitUri "+rcConfig.getIm_portraitUri());

			getJsonUserDataByRcConfig(rcConfig);
			if(StringUtils.isEmpty(RCAppKey)==false) {
				NDIMManager.getInstance().InitRongIm(mContext,RCAppKey);
			}
			if(StringUtils.isEmpty(RCToken)==false) {
				NDIMManager.getInstance().ConnetToIMServer(RCToken,
						new RongIMClient.ConnectCallback() {
							/**
							 * Token 错误。可以从下面两点检查
							 * 1.  Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
							 * 2.  token 对应的 appKey 和工程里设置的 appKey 是否一致
							 */
							@Override
							public void onTokenIncorrect() {
								Log.e(TAG, "ConnetToIMServer onTokenIncorrect ");
								// getImToken leads back here through InitRcIM, so without the flag
								// a token that keeps being refused would loop with endless
								// requests.
								if (!bTokenRetried) {
									bTokenRetried = true;
									getImToken();
								}
							}

							/**
							 * 连接融云成功
							 * @param userid 当前 token 对应的用户 id
							 */
							@Override
							public void onSuccess(String userid) {
								// Clearing the flag allows one more retry if a later token is
								// refused.
								bTokenRetried = false;
								RongIMClient.setOnReceiveMessageListener(new NDReceiveMsgListener());
								JoinRcChatRoom();
							}

							/**
							 * 连接融云失败
							 * @param errorCode 错误码
							 */
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								Log.e(TAG, "ConnetToIMServer onError " + errorCode.toString());
							}
						});


			}

		}
	}
	/**
	 * Uses Gson to produce {"userInfo":{...}}, the same shape that ProcessRCTextMessage reads back
	 * from a message's extra; node_id is left empty. Any exception leaves jsonUserData unchanged.
	 */
	private void getJsonUserDataByRcConfig(ImRcConfig rcConfig) {
		try {
			if(null == selfInfo)
				selfInfo =  new userInfo();

			selfInfo.setUser_id(rcConfig.getIm_userId());
			selfInfo.setUser_name(rcConfig.getIm_userName());
			selfInfo.setUser_portraitUri(rcConfig.getIm_portraitUri());
			selfInfo.setNode_id("");

			Gson gson = new Gson();
			Map<String, userInfo> map = new HashMap<>();
			map.put("userInfo", selfInfo);
			jsonUserData = gson.toJson(map);
			Log.d(TAG, " jsonUserData ====>" + jsonUserData);
		}catch (Exception e) {

		}

	}
	/**
	 * The portal online notice is sent only after the join succeeds, so a failed join is only
	 * logged and the portal is not told.
	 */
	private void JoinRcChatRoom(){

		if(StringUtils.isEmpty(RCRoomId)==false) {
			NDIMManager.getInstance().joinChatRoom(RCRoomId, -1,
					new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							NotifyPortalOnline();
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.e(TAG,"joinChatRoom onError "+ errorCode.toString());
						}
					});
		}
	}


	/**
	 * The quit result is only logged; leave carries on without waiting for it.
	 */
	private void QuitRcChatRoom(){
		if(StringUtils.isEmpty(RCRoomId)==false) {
			NDIMManager.getInstance().quitChatRoom(RCRoomId,new RongIMClient.OperationCallback() {
				@Override
				public void onSuccess() {
					Log.d(TAG,"quitChatRoom  "+RCRoomId+" success");
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e(TAG,"quitChatRoom  onError :"+ errorCode.toString());
				}
			});
		}
	}

	/**
	 * Both callbacks only log errors; sendPublicMessage has already added the message to listMsg.
	 */
	private void SendRcChatRoomMsg(String content){
		NDIMManager.getInstance().SendChatRoomTextMsg(RCRoomId, content, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer messageId) {

			}


			@Override
			public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
				Log.e(TAG,"SendChatRoomTextMsg  onError :"+ messageId+
						"ErrorCode "+errorCode.toString());
			}
		},new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.e(TAG,"SendChatRoomTextMsg  onError "+ errorCode.toString());
			}

			@Override
			public void onSuccess(Message message) {

			}
		});
	}
	/**
	 * Portal failures are only logged.
	 */
	private void NotifyPortalOnline() {
		NDUserImpl userImpl = new NDUserImpl();

		userImpl.ImsUserOnline(lInfo.getId(), new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS != result
						.getResultCode()) {
					Log.e("NotifyPortalOnline", " send  fail   ");
				}
			}
		},mContext);
	}
	private void NotifyPortalOffline() {
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.ImsUserOffline(lInfo.getId(), new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS != result
						.getResultCode()) {
					Log.e("NotifyPortalOffline", " send  fail   ");
				}
			}
		},mContext);
	}
	/**
	 * Takes the sender's name from the userInfo in extra, then replaces it with the media room's
	 * name when the sender is in the room. For an unknown sender, an async portal lookup fills
	 * mUserInfoList but does not change this message. Bad extra JSON is ignored, leaving uinfo
	 * null.
	 */
	public void ProcessRCTextMessage(String userId, String content, String extra) {
		String userName = "";
		userInfo uinfo = null;
		try {
			Gson gson = new Gson();
			Map<String, userInfo> map = gson.fromJson(extra,
					new TypeToken<Map<String, userInfo>>() {}.getType());
			if (map.containsKey("userInfo")) {
				uinfo = map.get("userInfo");
			}
		}catch (Exception e ) {

		}

		// userName starts empty here, so the name from extra is used whenever uinfo has one.
		if(StringUtils.isEmpty(userName)) {
			if(uinfo != null ) {
				userName = uinfo.getUser_name();
			}
		}

		User user = null;
		if( STRoomService.getRoom() !=null) {
			user = STRoomService.instance().findUserByUserId(userId);
		}

		// Received messages always carry node id 0.
		int nodeId = 0;
		if (user != null) {
			userName = user.getUserName();
		}
		else {
			getUserInfoFromPotalbyUserId(userId);
		}

		MessageBean msg = new MessageBean(content, userName,nodeId,true,false);
		msg.setUinfo(uinfo);
		listMsg.add(msg);
		EventBus.getDefault().post(new ReceivePublicMessageEvent(nodeId, userName, content));
	}

	private void getUserInfoFromPotalbyUserId(final String im_uid) {
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.user_im_info(im_uid, "", new NDAnalyzeBackBlock<LiveUserInfo>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, LiveUserInfo data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
						.getResultCode()) {
					if(null != data) {
						mUserInfoList.put(im_uid,data);
					}
				}
			}
		},mContext);

	}
	/**
	 * Expects {"body":{"count":N,"user":{"user_name":...}}}. The count is stored and
	 * MeetingUserCountChangedEvent posted before the name is read, so a missing user object still
	 * updates the count; for example, count 12 sets toalUserNum to 12.
	 */
	public void ProcessRCOnUserChanged(String data) {
		Log.d("Meeting ", data);
		if(StringUtils.isEmpty(data)==false) {
			try {
				JSONObject jsonObj = new JSONObject(data);

				int num = jsonObj.getJSONObject("body").getInt("count");
				toalUserNum = num;
				EventBus.getDefault().post(new MeetingUserCountChangedEvent(toalUserNum));
				Log.e(TAG, "  Meeting  Num  is   ===>" + num);
				Log.e(TAG, "  Meeting  username   ===>" + jsonObj.getJSONObject("body").getJSONObject("user").getString("user_name"));
				jsonObj.getJSONObject("body").getString("user");

			} catch (Exception e) {

			}
		}

	}

	/**
	 * Expects a body holding a "presenter" string and this user's hands-up key, and handles the
	 * presenter first. Both reads share one try, so a missing presenter throws and the hands-up
	 * entry is skipped too.
	 */
	public void ProcessRCOnDataChanged(String data) {
		Log.e("Meeting  ==from RC ", data);
		String presenter =null;
		String handsup=null;
		if(StringUtils.isEmpty(data)==false) {
			try {
				JSONObject jsonObj = new JSONObject(data);
				presenter = jsonObj.getJSONObject("body").getString("presenter");
				Log.e("Meeting  ==from RC presenter", presenter);

				ProcessPresenterChange(presenter);
				handsup = jsonObj.getJSONObject("body").getString(this.getHandsUpKey());
				Log.e("Meeting  ==from RC handsup ", handsup);
				ProcessHandsUpStats(handsup);
			} catch (Exception e) {

			}
		}

	}



}
