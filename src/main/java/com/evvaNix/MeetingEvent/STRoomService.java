/*
 * Wraps a real-time conferencing engine for the whole app through one shared instance: it starts
 * the engine, joins a room, binds the room's user, chat, video, screen and audio modules to its
 * listeners, and turns their callbacks into EventBus events for the UI. The usual order is
 * InitSTFrame, then a NotifyToJoinEvent posted from onInitResult, then join, then initService;
 * initService returns false until join or setRoomId has set currentRoom. Each publish, unpublish
 * or data change runs sortPubDevice, which subscribes to remote cameras and screens whose level
 * flags or owner id qualify. Subscribe and unsubscribe results keep displayedVideos in step, and
 * every change to that list is announced with DeviceBeanChangedEvent. Most wrappers return false
 * or null while the modules are still unbound.
 */
package com.evvaNix.MeetingEvent;

import android.content.Context;
import android.util.Log;

import cn.tee3.avd.AVDEngine;
import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MChat;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MUserManager;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.RoomInfo;
import cn.tee3.avd.User;
import cn.tee3.avd.VideoDevice;
import cn.tee3.avd.VideoRenderer;

import com.zalbezo.needs.app.ui.InteractiveLiveActivity;
import com.threebody.domain.MessageBean;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Held in ourInstance, so every caller shares one engine session, one current room and one set of
 * module handles.
 */
public class STRoomService {
    private static final String TAG = STRoomService.class.getSimpleName();
    private String serverUrl;
    private String stToken;
    /**
     * Set only when both the log setup and engine init return 0, and cleared only by a successful
     * UnintSTFrame; while it is true, both InitSTFrame overloads skip engine setup.
     */
    boolean bStFrameInited = false;
    private Context mContext;
    private Room currentRoom;
    /**
     * These module handles stay null until initService binds them to the current room; most
     * wrappers below check for null and then return false, null or 0 instead of calling through.
     */
    MUserManager mUserManager;

    MChat mchat;
    /**
     * Starts as unknow; setdefaltCameraType replaces it with front if a front camera exists,
     * otherwise with back.
     */
    private MVideo.CameraType defaltCamera = MVideo.CameraType.unknow;
    private MVideo.CameraType curCameraType = MVideo.CameraType.unknow;
    MAudio maudio;
    MVideo mvideo;
    MScreen mscreen;
    /**
     * Activity whose local, remote and screen fragments supply the renderers used by the attach
     * helpers; set by initService.
     */
    InteractiveLiveActivity ui;
    private User me;

    /**
     * Values stored by initUserConifg and by the InitSTFrame overloads; join takes its own
     * arguments and does not read the user fields.
     */
    private String accessKey;
    private String secretKey;
    private String userId;
    private String userName;
    private String passwd;
    private String userData;
    private String roomId;


    /**
     * Devices whose subscribe result was 0. addDisplayedVideos checks for a matching id before
     * adding, so an id appears at most once, compared without case. Entries are removed on a
     * successful unsubscribe and all are cleared by a successful leave.
     */
    List<VideoDevice> displayedVideos = new LinkedList<>();
    /**
     * Created eagerly when the class loads, so instance() never returns null.
     */
    private static STRoomService ourInstance = new STRoomService();

    public static STRoomService instance() {
        return ourInstance;
    }

    private STRoomService() {

    }

    public MVideo.CameraType getDefaltCamera() {
        return defaltCamera;
    }

    public void setDefaltCamera(MVideo.CameraType defaltCamera) {
        this.defaltCamera = defaltCamera;
    }

    /**
     * Fixed app-data key; the same string is returned on every call.
     */
    public String getPresenterKey() {

        return "presenter";
    }

    /**
     * Builds a per-user app-data key by appending userId, for example userId "u42" gives
     * "audio-apply-u42". Before initUserConifg runs, userId is null and Java string concatenation
     * yields "audio-apply-null".
     */
    public String getHandsUpKey() {
        String key = "audio-apply-";
        key += userId;
        return key;
    }



    /**
     * Looks the id up in a freshly built published list, so a device that is no longer published
     * is not added. DeviceBeanChangedEvent is posted on every call, even when the device was
     * missing or already listed.
     */
    private void addDisplayedVideos(String dId) {
        VideoDevice device = getVideoDevice(dId);
        if (device != null) {
            VideoDevice vd = getDisplayedDevice(dId);
            if (vd == null) {
                displayedVideos.add(device);
            }
        }
        EventBus.getDefault().post(new DeviceBeanChangedEvent());

    }




    /**
     * Unlike addDisplayedVideos, this posts DeviceBeanChangedEvent only when an entry was actually
     * removed.
     */
    private void delDisplayedVideos(String dId) {
        VideoDevice vd = getDisplayedDevice(dId);
        if (vd != null) {
            displayedVideos.remove(vd);
            EventBus.getDefault().post(new DeviceBeanChangedEvent());
        }
    }




    /**
     * Engine-level listener handed to AVDEngine.init by both InitSTFrame overloads.
     */
    private AVDEngine.Listener avdlistener = new AVDEngine.Listener() {
        @Override
        public void onUninitResult(int reason) {
            Log.i(TAG, "onUninitResult reason:" + reason);
        }

        @Override
        public void onScheduleRoomResult(int result, String roomId) {
            Log.i(TAG, "onScheduleRoomResult,result=" + result + ",roomId=" + roomId);
        }

        @Override
        public void onCancelRoomResult(int result, String roomId) {
        }

        @Override
        public void onFindRoomsResult(int result, List<RoomInfo> roomInfos) {
        }

        @Override
        public void onInitResult(int result) {
            Log.i(TAG, "onInitResult result:" + result);

            // A result of 0 is success: camera options are applied first, then NotifyToJoinEvent
            // tells the UI it may call join. Any other code uninitialises the engine, and when
            // that succeeds bStFrameInited is cleared so InitSTFrame can try again.
            if (result == 0) {
                AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_mode_frontback, "true");
                // Default capture capability as JSON: 640 by 480 pixels at up to 30 frames per
                // second.
                String cap = "{\"width\":640,\"height\":480,\"maxFPS\":30}";
                AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default, cap);

                EventBus.getDefault().post(new NotifyToJoinEvent());


            } else {
                STRoomService.this.UnintSTFrame();
            }

        }

        @Override
        public void onGetRoomResult(int result, RoomInfo roomInfo) {
            Log.i(TAG, "onScheduleRoomResult,result=" + result + ",roomId=" + roomInfo.toString());
        }
    };


    /**
     * Passed to Room.join. It posts JoinResultEvent with the engine's code and an empty message,
     * then runs a subscription pass so that devices published before this user joined also get
     * subscribed.
     */
    public Room.JoinResultListener joinResultListener = new Room.JoinResultListener() {
        @Override
        public void onJoinResult(int resultCode) {
            Log.e(TAG, "onJoinResult result:" + resultCode);
            EventBus.getDefault().post(new JoinResultEvent(resultCode, ""));
            NotifyPublishedChanged();

        }
    };

    /**
     * Installed on the room by join before Room.join is called, so room notifications for this
     * session arrive here.
     */
    public Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onJoinResult(int result) {
            Log.d(TAG, "onJoinResult : result  == " + result);
        }

        @Override
        public void onLeaveIndication(int reason, String fromId) {
            Log.d(TAG, "onLeaveIndication : reason  == " + reason + " fromId == " + fromId);
            // Reason and sender are forwarded unchanged; this listener does not leave the room or
            // clear any state itself.
            EventBus.getDefault().post(new LeaveIndicationEvent(reason, fromId));

        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus status) {
            Log.d(TAG, "onRoomStatusNotify : RoomStatus  == " + status.toString());

        }

        @Override
        public void onAppDataNotify(String key, String value) {
            Log.d(TAG, "onAppDataNotify : key  == " + key + " value == " + value);
            // App-data changes are handed to MeetingManager, which keeps the meeting-level state
            // derived from them.
            MeetingManager.getInstance().STonAppDataNotify(key, value);
        }

        @Override
        public void onConnectionStatus(Room.ConnectionStatus status) {
            // Every connection status change is forwarded as LiveServerStateEvent so the UI can
            // react to a dropped or restored link.
            EventBus.getDefault().post(new LiveServerStateEvent(status));

        }

        @Override
        public void onPublicData(byte[] data, int len, String fromId) {
            Log.d(TAG, "onPublicData : fromId  == " + fromId);
        }

        @Override
        public void onPrivateData(byte[] data, int len, String fromId) {
            Log.d(TAG, "onPrivateData : fromId  == " + fromId);
        }
    };

    /**
     * Camera callbacks. Publish, unpublish and data notifications rerun the subscription pass;
     * subscribe and unsubscribe results keep displayedVideos in step.
     */
    public MVideo.Listener videoListener = new MVideo.Listener() {
        @Override
        public void onPublishCameraNotify(MVideo.Camera from) {
            Log.e(TAG, "onPublishCameraNotify : Camera  == " + from.toString());
            // When the published camera belongs to this user, it is attached to the local
            // renderer; remote cameras are left to the subscription pass below.
            checkSelfVideo(from);
            NotifyPublishedChanged();
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera from) {
            Log.e(TAG, "onUnpublishCameraNotify : Camera  == " + from.toString());
            // When the user's own camera is unpublished (for instance closed by someone else),
            // only RemoteCloseLocalVideoEvent is posted. Remote cameras are unsubscribed and
            // dropped from displayedVideos before the pass reruns.
            if (isSelfDevice(from.getId())) {
                NotifyRemoteCloseLocalVideo();
            } else {
                unsubscribeVideo(from);
                NotifyPublishedChanged();
            }
        }

        @Override
        public void onSubscribeResult(int result, String fromId) {
            Log.e(TAG, "onSubscribeResult : result  == " + result + " fromId == " + fromId);
            // Only successful subscriptions reach displayedVideos; a non-zero result leaves the
            // list and the UI unchanged.
            if (result == 0) {
                addDisplayedVideos(fromId);
            }

        }

        @Override
        public void onUnsubscribeResult(int result, String fromId) {
            Log.e(TAG, "onUnsubscribeResult : result  == " + result + " fromId == " + fromId);
            if (result == 0) {
                delDisplayedVideos(fromId);
            }
        }

        @Override
        public void onPublishLocalResult(int result, String fromId) {
            Log.d(TAG, "onPublishLocalResult : result  == " + result + " fromId == " + fromId);
        }

        @Override
        public void onUnpublishLocalResult(int result, String fromId) {
            Log.e(TAG, "onUnpublishLocalResult : result  == " + result + " fromId == " + fromId);

        }

        @Override
        public void onCameraDataNotify(int level, String description, String fromId) {
            Log.d(TAG, "onCameraDataNotify : level  == " + level + " description == " + description + " fromId ==  " + fromId);
            // The level, description and sender are logged but not used; any camera data change
            // reruns the whole subscription pass.
            checkCameraDataChanged(level, description, fromId);
        }

        @Override
        public void onCameraStatusNotify(Device.DeviceStatus status, String fromId) {
            Log.d(TAG, "onCameraStatusNotify : status  == " + status.toString() + " fromId ==  " + fromId);
        }
    };

    /**
     * Synchronized on the service instance, so passes started from different callbacks through
     * this method run one at a time.
     */
    private synchronized void NotifyPublishedChanged() {
        sortPubDevice();

    }


    /**
     * Posts an event only; the local camera's publish state is not changed here.
     */
    private void NotifyRemoteCloseLocalVideo() {
        EventBus.getDefault().post(new RemoteCloseLocalVideoEvent());

    }

    private void NotifyDeviceLevelChanged() {
    }


    /**
     * The arguments are ignored; the result is the same full pass as NotifyPublishedChanged,
     * without its lock.
     */
    private void checkCameraDataChanged(int level, String description, String fromId) {

        sortPubDevice();

    }

    /**
     * Screen counterpart of checkCameraDataChanged: the arguments are ignored and the full pass
     * reruns.
     */
    private void checkScreenDataChanged(int level, String description, String fromId) {
        sortPubDevice();

    }

    /**
     * Takes a fresh snapshot of published screens and cameras, sorts it with DeviceComparator and
     * checks each item in sorted order. Every qualifying device is asked for again on each call,
     * including ones already subscribed.
     */
    public void sortPubDevice() {
        DeviceComparator dc = new DeviceComparator();
        List<VideoDevice> listDevices = getPublishedVideoDevice();
        // The comparator's order decides the order in which subscribe requests go out for this
        // pass.
        Collections.sort(listDevices, dc);
        for (VideoDevice item : listDevices) {
            Log.e(TAG, "sortPubDevice    item =======>" + item.toString());
            checkLevelAndSubsubscribe(item);
        }

    }

    /**
     * 初始化用户配置（用户ID、姓名、密码、进入哪个会议组等）
     *
     * @param RoomId 会议组的ID
     * @param userId 用户的ID
     * @param name   用户的姓名
     * @param passwd 进入会议组需要的密码
     *
     * @return boolean值，是否初始化成功
     */
    public boolean initUserConifg(String RoomId, String userId, String name, String passwd) {
        // No checks are made and the result is always true; userData is reset to an empty string
        // on every call.
        this.roomId = RoomId;
        this.userId = userId;
        this.userName = name;
        this.passwd = passwd;
        this.userData = "";
        return true;
    }

    /**
     * 初始化sdk
     *
     * @param ctx      上下文
     * @param serverUrl sdk服务器地址
     * @param stToken   令牌
     *
     * @return boolean值，是否初始化成功
     */
    public boolean InitSTFrame(final Context ctx, String serverUrl, String stToken) {
        // Context and credentials are stored before the short-circuit check, so a repeat call
        // still replaces them.
        mContext = ctx;
        this.serverUrl = serverUrl;
        this.stToken = stToken;
        // Because the engine is not re-initialised here, no onInitResult follows, so the join
        // prompt is posted directly. It is posted as sticky so that a subscriber registering later
        // still receives it.
        if (this.bStFrameInited) {
            EventBus.getDefault().postSticky(new NotifyToJoinEvent());
            return true;
        }
        // Engine logs go to a file in the app's private files directory; the result is checked
        // together with the init result below.
        int logResult = AVDEngine.instance().setLogParams("debug sensitive", mContext.getFilesDir() + "/cn_tee3_avd.log");
        int initResult = AVDEngine.instance().init(mContext, avdlistener, this.serverUrl, this.stToken);

        // Sets the engine's dump directory to the same files directory; its return value is not
        // checked.
        AVDEngine.instance().setDumpFile(mContext.getFilesDir() + "/");

        // On this path the UI's join prompt comes from onInitResult, not from this return value;
        // false leaves bStFrameInited unset, so a later call retries the full setup.
        if (logResult == 0 && initResult == 0) {
            this.bStFrameInited = true;
            return true;
        }

        return false;
    }

    /**
     * 初始化sdk
     *
     * @param ctx      上下文
     * @param serverUrl sdk服务器地址
     * @param accessKey 访问密钥
     * @param secretKey 私密密钥
     *
     * @return boolean值，是否初始化成功
     */
    public boolean InitSTFrame(final Context ctx, String serverUrl, String accessKey, String secretKey) {
        mContext = ctx;
        this.serverUrl = serverUrl;
        this.accessKey = accessKey;
        this.secretKey = secretKey;

        // Same short-circuit as the token variant. The arguments above are stored even when the
        // engine is not re-initialised.
        if (this.bStFrameInited) {
            EventBus.getDefault().postSticky(new NotifyToJoinEvent());
            return true;
        }
        int logResult = AVDEngine.instance().setLogParams("debug sensitive", mContext.getFilesDir() + "/cn_tee3_avd.log");
        // Same sequence as the token overload, except that the engine authenticates with the
        // access and secret key pair.
        int initResult = AVDEngine.instance().init(mContext, avdlistener, this.serverUrl, this.accessKey, this.secretKey);

        AVDEngine.instance().setDumpFile(mContext.getFilesDir() + "/");

        if (logResult == 0 && initResult == 0) {
            this.bStFrameInited = true;
            return true;
        }

        return false;
    }

    /**
     *
     * 反初始化SDK
     *@return  是否成功
     */
    public boolean UnintSTFrame() {
        Log.e(TAG, "AVDEngine.instance().uninit");
        // bStFrameInited is cleared only when uninit returns 0; after a failed uninit, InitSTFrame
        // keeps taking the short-circuit path.
        int iRet = AVDEngine.instance().uninit();
        if (iRet == 0) {
            this.bStFrameInited = false;
            return true;
        }
        return false;
    }


    /**
     * 初始化当前会议组
     *
     * @param roomId 会议组ID
     */
    public void setRoomId(String roomId) {

        // Replaces currentRoom with the engine's room for this id; join calls this first, and
        // initService depends on it.
        this.currentRoom = Room.obtain(roomId);

    }

    /**
     * Static shortcut through the singleton; used internally as the gate for room-dependent calls.
     */
    public static Room getRoom() {
        return instance().currentRoom;
    }

    /**
     * 离开当前会议组
     *
     * @return 是否离开成功
     */
    public boolean leave() {
        if (currentRoom != null) {
            // Only on success are displayedVideos cleared and the room destroyed; the currentRoom
            // field and the module handles keep their values afterwards.
            int iRet = currentRoom.leave(0);
            Log.e(TAG,"currentRoom.leave iRet ==" + iRet);
            if (iRet == 0) {
                displayedVideos.clear();
                Room.destoryRoom(currentRoom);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取自己
     *
     * @return user类实例
     */
    public User getMe() {
          // Null until initService has bound the user manager; the same holds for getHost,
          // findUserByUserId and getParticipants.
          return  mUserManager != null ? mUserManager.getSelfUser() : null;
    }


    /**
     * 获取主持人
     *
     * @return user类实例
     */
    public User getHost() {
        return mUserManager != null ? mUserManager.getHost() : null;
    }

    /**
     * 通过用户ID获取用户
     * @param userId  用户ID
     * @return 用户类实例
     */
    public User findUserByUserId(String userId) {
        return mUserManager != null ? mUserManager.getUser(userId) : null;
    }



    /**
     * 获取参与者列表
     *
     * @param begindex 起始位置
     * @param ncount   数量
     * @return 参与者
     */

    public List<User> getParticipants(int begindex, int ncount) {
        // Returns a page of participants starting at begindex with at most ncount entries, as
        // defined by the user manager; null before initService.
        return mUserManager != null ? mUserManager.getParticipants(begindex, ncount) : null;
    }


    /**
     * 通过错误码获取错误信息
     *
     * @param code 错误码
     * @return 错误信息
     */
    public String getErrorInfoByCocd(int code) {
        // Static engine lookup, so it works even before the engine is initialised or a room is
        // joined.
        return AVDEngine.getErrorMessage(code);
    }

    /**
     * 改变自己的状态
     *
     * @param Status 状态值
     */
    public boolean updateSelfUserStatus(int Status) {
        if (mUserManager != null) {
            // Engine codes are reduced to a boolean: only 0 counts as success.
            int iRet = mUserManager.updateSelfUserStatus(Status);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 更新自己的自定义数据
     *
     * @param data json字符串
     */
    public boolean updateSelfUserData(String data) {
        if (mUserManager != null) {
            int iRet = mUserManager.updateSelfUserData(data);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * MChat
     */
    public MChat getChat() {
        return mchat;
    }

    /**
     * MAudio
     */
    public MAudio getAudio() {
        return maudio;
    }

    /**
     * MVideo
     */
    public MVideo getVideo() {
        return mvideo;
    }

    /**
     * MScreen
     */
    public MScreen getScreen() {
        return mscreen;
    }

    /**
     * Obtains the room for roomId, builds the joining User from the id, name and data, and starts
     * the join. True only means Room.join returned 0; the final outcome arrives later through
     * joinResultListener.
     */
    public boolean join(String roomId, String userId, String name, String passwd, String data) {
        this.setRoomId(roomId);
        User user = new User(userId, name, data);
        if (currentRoom != null) {
            // The room listener is set before joining so that it is already in place when the join
            // starts.
            currentRoom.setListener(roomListener);
            int iRet = currentRoom.join(user, passwd, joinResultListener);
            Log.e(TAG,"currentRoom.join ==== called");

            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }



    /**
     * 初始化
     *
     * @param ui 界面
     */
    public boolean initService(InteractiveLiveActivity ui) {
        // Requires a current room, so it must follow join or setRoomId. Otherwise it returns false
        // having stored only ui. Each module is fetched for that room and given this service's
        // listener, then the default camera is chosen.
        this.ui = ui;
        if (STRoomService.getRoom() == null) {
            return false;
        }

        mUserManager = MUserManager.getUserManager(STRoomService.getRoom());
        mUserManager.setListener(userListener);

        mchat = MChat.getChat(STRoomService.getRoom());
        mchat.setListener(chatListener);

        mvideo = MVideo.getVideo(STRoomService.getRoom());
        mvideo.setListener(videoListener);

        mscreen = MScreen.getScreen(STRoomService.getRoom());
        mscreen.setListener(screenListener);

        maudio = MAudio.getAudio(STRoomService.getRoom());
        maudio.setListener(audioListener);

        setdefaltCameraType();
        return true;

    }


    /**
     * Returns 0 when the video module is unbound or reports no camera list.
     */
    public int getLocalCameraNum() {
        if (mvideo != null) {
            List<MVideo.Camera> list = mvideo.getLocalCameras();
            if (list != null) {
                return list.size();
            }
        }
        return 0;
    }


    /**
     * Front is preferred; back is tried only while defaltCamera is still unknow. If defaltCamera
     * already holds back from an earlier call and no front camera is found, it stays back.
     */
    private void setdefaltCameraType() {
        MVideo.Camera c = mvideo.getCamera(MVideo.CameraType.front);
        if (c != null) {
            defaltCamera = MVideo.CameraType.front;
        }
        if (defaltCamera == MVideo.CameraType.unknow) {
            c = mvideo.getCamera(MVideo.CameraType.back);
            if (c != null) {
                defaltCamera = MVideo.CameraType.back;
            }
        }

    }

    /**
     * 更新APPdata
     *
     * @param key   key
     * @param value value
     */
    public boolean updateAppData(String key, String value) {
        // Room-wide key/value data; changes made by anyone come back through
        // roomListener.onAppDataNotify.
        if (STRoomService.getRoom() != null) {
            int iRet = STRoomService.getRoom().updateAppData(key, value);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    public String getAppData(String key) {
        if (STRoomService.getRoom() == null) {
            return null;
        }
        // Null when no room is set; otherwise whatever the room holds for the key.
        return STRoomService.getRoom().getAppData(key);
    }

    /**
     * 重新加入会议组
     */
    public boolean reJoin() {
        if (STRoomService.getRoom() != null) {
            int iRet = STRoomService.getRoom().reJoin();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查自己的麦克风状态
     *
     * @return 状态
     */
    public boolean isLocalAudioOn() {
        // Requires initService first, because maudio is dereferenced without a null check;
        // isUserAudioOn has the same precondition.
        return maudio.getMicrophoneStatus() == Device.DeviceStatus.published;
    }

    /**
     * 检查任意用户的麦克风状态
     *
     * @param userId 用户
     *
     * @return 状态
     */
    public boolean isUserAudioOn(String userId) {
        // The user's own id reads the local microphone status, and any other id reads that user's
        // remote status; only published counts as on.
        Device.DeviceStatus status = Device.DeviceStatus.none;
        if (maudio.isSelfUser(userId)) {
            status = maudio.getMicrophoneStatus();
        } else {
            status = maudio.getRemoteMicrophoneStatus(userId);
        }
        return status == Device.DeviceStatus.published;
    }


    /**
     * 打开麦克风
     */
    public boolean openMicrophone() {
        if (maudio != null) {
            int iRet = maudio.openMicrophone();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭麦克风
     */
    public boolean closeMicrophone() {
        if (maudio != null) {

            int iRet = maudio.closeMicrophone();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 禁麦
     */
    public boolean muteMicrophone() {
        if (maudio != null) {
            int iRet = maudio.muteMicrophone();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解除禁麦
     */

    public boolean unmuteMicrophone() {
        if (maudio != null) {
            int iRet = maudio.unmuteMicrophone();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查麦克风是否被禁麦
     *
     * @return 状态
     */
    public boolean ismuteMicrophone() {
        // False whenever the audio module is unbound, the same as not muted; ismuteSpeaker behaves
        // the same way.
        return maudio == null ? false : maudio.ismuteMicrophone();
    }


    /**
     * 禁音
     */
    public boolean muteSpeaker() {
        if (maudio != null) {
            int iRet = maudio.muteSpeaker();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解除禁音
     */
    public boolean unmuteSpeaker() {
        if (maudio != null) {
            int iRet = maudio.unmuteSpeaker();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查扬声器是否被禁音
     *
     * @return 状态
     */
    public boolean ismuteSpeaker() {
        return maudio == null ? false : maudio.ismuteSpeaker();
    }


    /**
     * Requires initService first; mvideo is used without a null check here and in isLocalCameraOn.
     */
    public MVideo.CameraType getCurrentCameraType() {
        return mvideo.getCurrentCameraType();
    }

    public boolean isLocalCameraOn() {
        return mvideo.isCameraPublished(getCurrentCameraType());
    }




    /**
     * 获取正在视频设备的持有者
     *
     * @param deviceId 设备ID
     *
     * @return 设备持有者的ID
     */
    public String getOwnerId(String deviceId) {

        return mvideo == null ? null : mvideo.getOwnerId(deviceId);
    }

    public MVideo.Camera getFrontCamera() {

        return mvideo == null ? null : mvideo.getCamera(MVideo.CameraType.front);
    }

    public MVideo.Camera getBackCamera() {

        return mvideo == null ? null : mvideo.getCamera(MVideo.CameraType.back);
    }

    /**
     * Null when the modules are not initialised or when the camera of the current type is absent or
     * not published.
     */
    public MVideo.Camera getSelfPubedCamera() {
        if (mvideo == null) {
            return null;
        }
        MVideo.CameraType cameraType = mvideo.getCurrentCameraType();
        MVideo.Camera camera = mvideo.getCamera(cameraType);
        // Publication is checked by the camera's id, so a camera present but not published also
        // yields null.
        if (camera == null || !mvideo.isCameraPublished(camera.getId())) {
            return null;
        }
        return camera;
    }

    /**
     * 获取正在视频设备的持有者
     *
     * @param deviceId 设备ID
     *
     * @return 设备持有者的名
     */
    public String getOwnerName(String deviceId) {
        return mvideo == null ? null : mvideo.getOwnerName(deviceId);
    }


    /**
     * 检查是不是自己的设备
     *
     * @param deviceId 设备ID
     *
     * @return 是否自己的设备
     */
    public boolean isSelfDevice(String deviceId) {

        return mvideo == null ? false : mvideo.isSelfDevice(deviceId);
    }


    /**
     * 发布某个视频设备，扬声器、麦克风不用发布
     *
     * @param cameraType 要发布的设备
     *
     * @return 是否发布成功
     */
    public boolean publishLocalCamera(MVideo.CameraType cameraType) {
        // Publishes whichever local camera matches the type; the Camera overload below publishes a
        // specific camera object.
        if (mvideo != null) {
            int iRet = mvideo.publishLocalCamera(cameraType);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    public boolean publishLocalCamera(MVideo.Camera Camera) {
        if (mvideo != null) {
            int iRet = mvideo.publishLocalCamera(Camera);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isCameraSubscribed(String deviceId) {
        return mvideo == null ? false : mvideo.isCameraSubscribed(deviceId);
    }


    /**
     * 根据设备IDget设备
     *
     * @param deviceId 设备的ID
     *
     * @return 该设备
     */
    public VideoDevice getVideoDevice(String deviceId) {
        // Searches a freshly built published list with a case-insensitive id match; returns null
        // when no published device has the id.
        List<VideoDevice> list = getPublishedVideoDevice();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            VideoDevice device = (VideoDevice) iterator.next();
            if (device.getId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public MVideo.Camera getCamera(MVideo.CameraType Type) {

        return mvideo == null ? null : mvideo.getCamera(Type);
    }

    public MVideo.Camera getCamera(String Id) {

        return mvideo == null ? null : mvideo.getCamera(Id);
    }

    public List<MVideo.Camera> getLocalCameras() {
        return mvideo == null ? null : mvideo.getLocalCameras();
    }


    /**
     * 发布本地摄像头
     */
    public boolean publishLocalCamera() {
        if (mvideo != null) {
            // Publishes the camera type the video module reports as current.
            int iRet = mvideo.publishLocalCamera(STRoomService.this.getCurrentCameraType());
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 取消发布本地摄像头
     */
    public boolean unpublishLocalCamera() {
        if (mvideo != null) {
            int iRet = mvideo.unpublishLocalCamera();
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切换摄像头
     *
     * @param CameraType 要切换到的摄像头的类型
     *
     * @return 是否切换成功
     */
    public boolean switchLocalCamera(MVideo.CameraType CameraType) {
        if (mvideo != null) {
            // Asks the video module to switch to the camera of the given type; true only when that
            // call returns 0.
            int iRet = mvideo.switchToLocalCamera(CameraType);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取已经发布过音视频屏幕Device
     *
     * @return 已发布的设备列表
     */
    public List<VideoDevice> getPublishedVideoDevice() {
        // A new list is built on every call, screens first and then cameras, with null module
        // lists skipped. Because it is new, sortPubDevice can sort it in place.
        List<VideoDevice> list = new LinkedList<>();
        List<MScreen.ScreenWindow> Screens = getPublishedScreens();
        if (Screens != null) {
            for (VideoDevice item : Screens) {
                list.add(item);
            }
        }
        List<MVideo.Camera> Cameras = getPublishedCameras();
        if (Cameras != null) {
            for (VideoDevice item : Cameras) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取已经订阅过音视频和屏幕device
     *
     * @return 已订阅的设备列表
     */
    public List<VideoDevice> getSubscribedVideoDevice() {

        // Same layout as getPublishedVideoDevice: screens first, then cameras, with null lists
        // skipped.
        List<VideoDevice> list = new LinkedList<>();
        List<MScreen.ScreenWindow> Screens = getSubscribedScreens();
        if (Screens != null) {
            for (VideoDevice item : Screens) {
                list.add(item);
            }
        }
        List<MVideo.Camera> Cameras = getSubscribedCameras();
        if (Cameras != null) {
            for (VideoDevice item : Cameras) {
                list.add(item);
            }
        }
        return list;

    }

    /**
     * 获取正在显示音视频和屏幕
     *
     * @return 已经在显示的设备列表
     */

    public LinkedList<VideoDevice> getDisplayedVideos() {
        // Returns a copy, so callers can iterate or change it while callbacks keep editing the
        // internal list.
        LinkedList<VideoDevice> list = new LinkedList<VideoDevice>();
        for (VideoDevice item : displayedVideos) {
            list.add(item);
        }
        return list;
    }


    private List<MVideo.Camera> getPublishedCameras() {
        return mvideo == null ? null : mvideo.getPublishedCameras();
    }

    private List<MVideo.Camera> getSubscribedCameras() {

        return mvideo == null ? null : mvideo.getSubscribedCameras();
    }

    private List<MScreen.ScreenWindow> getPublishedScreens() {

        return mscreen == null ? null : mscreen.getPublishedScreens();
    }

    private List<MScreen.ScreenWindow> getSubscribedScreens() {

        return mscreen == null ? null : mscreen.getSubscribedScreens();
    }


    /**
     * Requires mvideo; only the owner's own devices get the local renderer, and any failed attach
     * is ignored.
     */
    private void checkSelfVideo(Device video) {
        String userId = mvideo.getOwnerId(video.getId());
        if (mvideo.isSelfUser(userId)) {
            attachLocalRender(video.getId());
        }
    }


    public boolean updateCameraData(String deviceId, int level, String data) {
        // True only when the video module exists and returns 0; the level and data reach other
        // clients through onCameraDataNotify.
        return mvideo != null && mvideo.updateCameraData(deviceId, level, data) == 0;

    }


    /**
     * Both modules must be bound even though only one is used. Screens go to the screen module and
     * every other device to the video module; any non-zero code gives false.
     */
    public boolean subscribeDevice(VideoDevice vd) {
        if (mvideo != null && mscreen != null) {
            int iRet = 0;
            if (vd instanceof MScreen.ScreenWindow) {
                iRet = mscreen.subscribe(vd.getId());
            } else {
                iRet = mvideo.subscribe(vd.getId());
            }
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of subscribeDevice, with the same requirement that both modules are bound.
     */
    public boolean unsubscribeDevice(VideoDevice vd) {
        if (mvideo != null && mscreen != null) {
            int iRet = 0;
            if (vd instanceof MScreen.ScreenWindow) {
                iRet = mscreen.unsubscribe(vd.getId());
            } else {
                iRet = mvideo.unsubscribe(vd.getId());
            }
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 订阅其它人的设备
     *
     * @param deviceId 设备id
     *
     * @return 是否订阅成功
     */
    public boolean subscribeVideo(String deviceId) {
        // Camera-only path: the id is always sent to the video module, so a screen id is not
        // routed to the screen module here.
        if (mvideo != null) {
            int iRet = mvideo.subscribe(deviceId);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取消订阅其它人的设备
     *
     * @param deviceId 设备id
     *
     * @return 是否取消订阅成功
     */
    public boolean unsubscribeVideo(String deviceId) {
        if (mvideo != null) {
            int iRet = mvideo.unsubscribe(deviceId);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据设备级别和持有者决定是否订阅该设备
     *
     * @param device 设备
     */
    private void checkLevelAndSubsubscribe(Device device) {
        // The argument is cast to VideoDevice, so only video devices may be passed. The four flags
        // are tested in order and the first match sends one subscribe request.
        int level = ((VideoDevice) device).getLevel();
        Log.e(TAG,"checkLevelAndSubsubscribe  level======= " + level);
        if (RoleLevelPrivilege.hasFlag(level, RoleLevelPrivilege.privilege_room_main)) {
            Log.e(TAG,"checkLevelAndSubsubscribe  hasFlag");
            subscribeVideo(device);
        } else if (RoleLevelPrivilege.hasFlag(level, RoleLevelPrivilege.privilege_presenter)) {
            Log.e(TAG,"checkLevelAndSubsubscribe  hasFlag");
            subscribeVideo(device);
        } else if (RoleLevelPrivilege.hasFlag(level, RoleLevelPrivilege.privilege_room_normal)) {
            Log.e(TAG,"checkLevelAndSubsubscribe  hasFlag");
            subscribeVideo(device);
        } else if (RoleLevelPrivilege.hasFlag(level, RoleLevelPrivilege.privilege_assistant)) {
            Log.e(TAG,"checkLevelAndSubsubscribe  hasFlag");
            subscribeVideo(device);
        }
        // This owner check runs regardless of the level result, so a device with a matching flag
        // whose owner id also starts with the prefix gets two subscribe requests in one pass.
        if (mvideo == null) {
            return;
        }
        String ownerId = mvideo.getOwnerId(device.getId());
        if (ownerId.startsWith("room-1-")) {
            subscribeVideo(device);
        }

    }

    /**
     * Sends no request for the user's own devices; the return code is not checked. On success, the
     * later onSubscribeResult adds the device to displayedVideos.
     */
    private void subscribeVideo(Device device) {
        String  userId = mvideo.getOwnerId(device.getId());
        if (mvideo.isSelfUser(userId)) {
            return;
        }
        if (device instanceof  MScreen.ScreenWindow) {
            mscreen.subscribe(device.getId());
        } else {
            mvideo.subscribe(device.getId());
        }

    }

    /**
     * Silently does nothing unless the activity, its screen fragment, that fragment's renderer and
     * the video module all exist.
     */
    private void attachFullRender(String id) {
        if (ui == null) {
            return;
        }
        if (ui.getScreenFrg() == null) {
            return;
        }
        if (ui.getScreenFrg().getRenderer() == null) {
            return;
        }
        if (mvideo == null) {
            return;
        }
        mvideo.attachRender(id, ui.getScreenFrg().getRenderer());
    }

    /**
     * Same guard chain as attachFullRender, but the target is the remote fragment's renderer.
     */
    private void attachSmallRender(String id) {
        if (ui == null) {
            return;
        }
        if (ui.getRemoteFrg() == null) {
            return;
        }
        if (ui.getRemoteFrg().getRenderer() == null) {
            return;
        }
        if (mvideo == null) {
            return;
        }
        mvideo.attachRender(id, ui.getRemoteFrg().getRenderer());
    }

    /**
     * Same guard chain targeting the local fragment; true only when every part exists and
     * attachRender returns 0.
     */
    private boolean attachLocalRender(String id) {
        if (ui == null) {
            return false;
        }
        if (ui.getLocalFrg() == null) {
            return false;
        }
        if (ui.getLocalFrg().getRenderer() == null) {
            return false;
        }
        if (mvideo == null) {
            return false;
        }
        int iRet = mvideo.attachRender(id, ui.getLocalFrg().getRenderer());
        if (iRet == 0) {
            return true;
        }
        return false;
    }

    private void unsubscribeVideo(Device video) {
        // Only devices currently shown are unsubscribed; for any other device this does nothing.
        VideoDevice vd = getDisplayedDevice(video.getId());
        if (vd != null) {
            if (video instanceof MScreen.ScreenWindow) {
                mscreen.unsubscribe(video.getId());
            } else {
                mvideo.unsubscribe(video.getId());
            }
            // The entry is removed right away instead of waiting for onUnsubscribeResult. When
            // that result arrives, delDisplayedVideos finds nothing and posts no second event.
            delDisplayedVideos(video.getId());
        }
    }

    /**
     * Linear search with a case-insensitive id match; returns null when the id is not shown.
     */
    private VideoDevice getDisplayedDevice(String device_Id) {
        Iterator iterator = displayedVideos.iterator();
        while (iterator.hasNext()) {
            VideoDevice device = (VideoDevice) iterator.next();
            if (device.getId().equalsIgnoreCase(device_Id)) {
                return device;
            }
        }

        return null;
    }

    public boolean attachRender(String videoId, VideoRenderer render) {
        if (mvideo != null) {
            int iRet = mvideo.attachRender(videoId, render);
            if (iRet == 0) {
                return true;
            }
        }
        return false;

    }

    /**
     * Detaches a renderer object and reports the code as a boolean; the String overload below
     * detaches by device id and ignores the code.
     */
    public boolean detachRender(VideoRenderer render) {
        if (mvideo != null) {
            int iRet = mvideo.detachRender(render);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    public void detachRender(String deviceId) {
        if (mvideo != null) {
            mvideo.detachRender(deviceId);
        }
    }




    /**
     * 发送文字消息
     *
     * @param message 消息
     */
    public boolean sendPublicMessage(String message) {
        // True only when the chat module exists and the send returns 0; incoming public messages
        // arrive through chatListener.
        if (mchat != null) {
            int iRet = mchat.sendPublicMessage(message);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean sendPrivateMessage(String message, String toId) {
        if (mchat != null) {
            int iRet = mchat.sendPrivateMessage(message, toId);
            if (iRet == 0) {
                return true;
            }
        }
        return false;
    }

    public List<MChat.Message> getPublicHistoryMessage(boolean desc, int index, int size) {
        // Reads a page of public history, with desc choosing the order and index and size choosing
        // the page; null before initService.
        return mchat == null ? null : mchat.getPublicHistoryMessage(desc, index, size);
    }

    /**
     * Joins and leaves post LiveMemberChangeEvent so the UI can reload the member list; updates,
     * user data and status changes are only logged.
     */
    public MUserManager.Listener userListener = new MUserManager.Listener() {
        @Override
        public void onUserJoinNotify(User user) {
            Log.d(TAG, "onUserJoinNotify : user  == " + user.toString());
           EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUserLeaveNotify(User user) {
            Log.d(TAG, "onUserLeaveNotify : user  == " + user.toString());
            EventBus.getDefault().post(new LiveMemberChangeEvent());

        }

        @Override
        public void onUserUpdateNotify(User user) {
            Log.d(TAG, "onUserUpdateNotify : user  == " + user.toString());
        }

        @Override
        public void onUserDataNotify(String data, String fromId) {
            Log.d(TAG, "onUserDataNotify : userData  == " + data + " fromId == " + fromId);
        }

        @Override
        public void onUserStatusNotify(int status, String fromId) {
            Log.d(TAG, "onUserStatusNotify : status  == " + status + " fromId == " + fromId);
        }
    };

    /**
     * Screen-share callbacks follow the same flow as the camera listener: publish reruns the pass,
     * and unpublish first drops a shown screen.
     */
    public MScreen.Listener screenListener = new MScreen.Listener() {
        @Override
        public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
            Log.e(TAG, "onPublishScreenNotify : from  == " + screenWindow.toString());
            NotifyPublishedChanged();
        }

        @Override
        public void onUnpublishScreenNotify(MScreen.ScreenWindow screenWindow) {
            Log.e(TAG, "onUnpublishScreenNotify : from  == " + screenWindow.toString());
            unsubscribeVideo(screenWindow);
            NotifyPublishedChanged();
        }

        @Override
        public void onScreenDataNotify(int level, String data, String fromId) {
            Log.d(TAG, "onScreenDataNotify : level  == " + level + " description == " + data + " fromId ==  " + fromId);
            checkScreenDataChanged(level, data, fromId);

        }

        @Override
        public void onScreenStatusNotify(Device.DeviceStatus status, String fromId) {
            Log.d(TAG, "onScreenStatusNotify : status  == " + status.toString() + " fromId ==  " + fromId);
        }

        // A successful screen subscription lands in the same displayedVideos list as cameras.
        @Override
        public void onSubscribeResult(int result, String fromId) {
            Log.e(TAG, "onSubscribeResult : result  == " + result + " fromId == " + fromId);
            if (result == 0) {
                addDisplayedVideos(fromId);
            }


        }

        @Override
        public void onUnsubscribeResult(int result, String fromId) {
            Log.e(TAG, "onUnsubscribeResult : result  == " + result + " fromId == " + fromId);
            if (result == 0) {
                delDisplayedVideos(fromId);
            }

        }
    };

    private MVideo.CameraType openType = MVideo.CameraType.unknow;

    public MAudio.Listener audioListener = new MAudio.Listener() {
        @Override
        public void onOpenMicrophoneResult(int result) {
            Log.d(TAG, "onOpenMicrophoneResult : from  == " + result);
            // The engine's result code is forwarded unchanged; subscribers decide what a non-zero
            // code means.
            EventBus.getDefault().post(new MicrophoneOpenEvent(result));

        }

        @Override
        public void onCloseMicrophoneResult(int result) {
            Log.d(TAG, "onCloseMicrophoneResult : result  == " + result);
            EventBus.getDefault().post(new MicrophoneCloseEvent(result));

        }

        @Override
        public void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromId) {
            Log.d(TAG, "onMicrophoneStatusNotify : from  == " + fromId + " DeviceStatus == " + status.toString());
        }
    };

    public MChat.Listener chatListener = new MChat.Listener() {
        @Override
        public void onPublicMessage(MChat.Message message) {
            Log.d(TAG, "onPublicMessage : message  == " + message.toString());

            // The message is appended to MeetingManager's list before the event is posted, so a
            // subscriber reacting to the event already finds it stored.
            MeetingManager.getInstance().getListMsg().add(new MessageBean(message.getMessage(), message.getFromName(), 0, true, false));
            EventBus.getDefault().post(new ReceivePublicMessageEvent(0, message.getFromName(), message.getMessage()));
        }

        @Override
        public void onPrivateMessage(MChat.Message message) {
            Log.d(TAG, "onPrivateMessage : message  == " + message.toString());

        }
    };

}
