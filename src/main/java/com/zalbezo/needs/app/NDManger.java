/*
 * Sets up the app's process-wide services once and tears them down on request. initialize builds a
 * single static NDManger, and its constructor runs init. init rebases the video paths, restores
 * pending downloads and checks for stored addresses on a background thread, applies a saved server
 * address, and sets up networking, the disk image cache and the design resolution. It then fetches
 * the server config and starts the network, SD-card and download services, requests a device id if
 * none is stored, and creates the storage folders. destroy closes the download queue, stops those
 * services and clears the singleton so initialize can build it again.
 */
package com.zalbezo.needs.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.zalbezo.needs.app.ui.AddressService;
import com.zalbezo.needs.app.ui.DownloadNetworkSevice;
import com.zalbezo.needs.app.ui.NetworkListenerSevice;
import com.zalbezo.needs.app.ui.SdcardStatusListenerSevice;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDNetworkConfig;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.FileUtils;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.db.AddressDBHandle;
import com.zalbezo.needs.logic.db.DBOpenHelper;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NDManger {
	private static String TAG = NDManger.class.getSimpleName();
	private static NDManger manager;
	private Context mContext;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100;
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	/**
	 * Shared, keyed by section id and filled from download callbacks; destroyRunning clears it.
	 */
	public static Map<Integer, DownloadTask> mDownloadTasks = new HashMap<Integer, DownloadTask>();
	
	/**
	 * Guide image URLs from the last server config, in Splash1 to Splash5 order with empty entries
	 * left out.
	 */
	public static List<String> guidPicList = new ArrayList<String>();
	
	private NDManger(Context context) {
		mContext = context;
		
		//ShareSDK
		ShareSDK.initSDK(mContext,"SHARESDK_APP_KEY",true);
		
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces the 10 MB default before init hands it to the image cache, so the cache scales
		// with the app's memory class; a memory class of 64 gives 64 * 1232896 / 8 = 9863168
		// bytes.
		DISK_IMAGECACHE_SIZE = am.getMemoryClass() * 1232896 / 8;

		init();
	}

	public static void initialize(Context context) {
		// Later calls are ignored until destroyRunning sets manager back to null, so the context
		// passed first is the one kept.
		if (manager == null) {
			manager = new NDManger(context);
		}
	}

	public static void destroy() {
		if (manager != null) {
			manager.destroyRunning();
		}
	}

	private void destroyRunning() {
		// The queue is closed and the task map emptied before the download service is stopped.
		DownloadQueue.getInstance().closeQueue();
		mDownloadTasks.clear();
		// 取消网络连接管理
		Intent intentNetWork = new Intent(mContext,
				NetworkListenerSevice.class);
		mContext.stopService(intentNetWork);
		// 关闭下载管理组件
		Intent intentDownload = new Intent(mContext,
				DownloadNetworkSevice.class);
		mContext.stopService(intentDownload);

		Intent intentSDcard = new Intent(mContext,
				SdcardStatusListenerSevice.class);
		mContext.stopService(intentSDcard);

		// 取消地址管理器 如果服务在运行
		Intent intentLocation = new Intent(mContext, AddressService.class);
		mContext.stopService(intentLocation);

		// Clearing the singleton lets a later initialize run the full setup again.
		manager = null;
	}

	private void createImageCache() {
		NDCacheManager.getInstance().init(mContext, Contants.IMAGE_PATH, DISK_IMAGECACHE_SIZE,
				DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY,
				NDCacheManager.CacheType.DISK);

	}

	/*****************************************************************************************
	 * Function Name : init
	 * 
	 * Description : 初始化路径、网络、缓存、配置及后台服务
	 ******************************************************************************************/
	private void init() {

		// initVideoPath must run before mkdir so the video folder is created under the rebased
		// path; initData returns at once and its work runs alongside the rest of init.
		initVideoPath();
		initData();

		try {
			// A saved server address replaces BASE_DOMAIN before the network setup and the config
			// request below; any exception leaves the default domain in place.
			if (!StringUtils.isEmpty(NDSaveData.getServerIP(mContext))){
				Contants.BASE_DOMAIN = NDSaveData.getServerIP(mContext);
			}
		} catch (Exception e) {

		}

		NDNetwork.setNDNetworkConfig(new NDNetworkConfig());
		NDRequestManager.init(mContext, Contants.BASE_PATH,"image");

		createImageCache();
		NDResolution.getInstance(mContext).setDesignResolutionSize(1080, 1920);
		getServerConfig();

		// 启动网络监听服务
		mContext.startService(new Intent(mContext, NetworkListenerSevice.class));

		// 启动SD卡监听服务
		Intent intent = new Intent(mContext,
				SdcardStatusListenerSevice.class);
		mContext.startService(intent);

		// 启动下载管理组件
		Intent intentdl = new Intent(mContext,
				DownloadNetworkSevice.class);
		mContext.startService(intentdl);
		
		// 获取安装唯一识别码
		if(StringUtils.isEmpty(NDSaveData.getUserInfo(Contants.DEVICEID, mContext).toString())){
			getDeviceId();
		}

		mkdir();
	}

	/**
	 * Every unfinished section gets a task keyed by section id; a repeated id replaces the earlier
	 * task. Tasks are queued only on Wi-Fi, when the section is not manually paused and not
	 * finished; without Wi-Fi an unfinished one goes to the failed queue, which
	 * DownloadNetworkSevice takes up when Wi-Fi comes.
	 */
	private void initDownloadTask() {
		final NDDownloadService downloadService = new NDDownloadService();
		downloadService.getAllDownloadCourse(new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> data) {

				if (data != null) {
					// for each course get section list
					for (NDDonwloadVideoNode nodeCourse : data) {
						// Each course gets its own callback; the inner data list is iterated
						// without a null check.
						downloadService.getAllDownloadSectionByCourseId(nodeCourse.getCourseId(), new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
							@Override
							public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> data) {
								//_data is section list
								for (NDDonwloadVideoNode section : data) {
									//设置下载参数
									DownloadTask dltask = new DownloadTask(section);
									// Each section gets a task in the map, finished or not, before
									// the queue choice is made.
									mDownloadTasks.put(section.getSectionId(), dltask);

									//如果现在处于WIFI状态
									if(NDNetwork.currentNetwork(mContext)==NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI){
										//如果现在没有手动暂停,同时没有下载完毕
										if(!NDSaveData.getDownloadPausedStatus(section.getSectionId(), mContext)&&!section.isDownloadOver())
											DownloadQueue.getInstance().preaddTask(dltask);
									} else if (!section.isDownloadOver()) {
										// Without Wi-Fi it waits with the tasks the network paused, for DownloadNetworkSevice
										DownloadQueue.getInstance().addToFailedQueue(dltask);
									}
								}
							}
						},mContext);

					}
				}

			}
		},mContext);
	}

	private void initVideoPath() {

		// Only on two-SD-card devices are both video paths moved under the chosen card's path;
		// otherwise the Contants defaults stay.
		if (FileUtils.isTwoSdcard(mContext)) {
			Contants.BASE_VIDEO_PATH = NDSaveData.getDownloadSDcardPath(mContext)
					+ Contants.BASE_FOLDER_PATH;
			Contants.VIDEO_PATH = Contants.BASE_VIDEO_PATH + "/video";
		}

	}

	/*****************************************************************************************
	 * Function Name : initData
	 * 
	 * @return void Description : 初始化所有手机里的离线数据信息
	 ******************************************************************************************/
	private void initData() {
		// 在子线程中处理
		new Thread(new Runnable() {
			public void run() {
				try {

					DBOpenHelper db = new DBOpenHelper(mContext);
					// The database is opened before the download and address queries that follow.
					db.getReadableDatabase();
					
					//加载上次没有下载完的数据
					initDownloadTask();

					// 检查是否有本地地址信息数据
					List<NDAddressModel> addresslist = new AddressDBHandle(mContext)
							.getAllAddresses(mContext);
					if (addresslist != null) {
						// AddressService starts only when the address list is non-null and empty;
						// a null list starts nothing.
						if (addresslist.size() <= 0) {
							Intent intentLocation = new Intent(mContext,
									AddressService.class);
							mContext.startService(intentLocation);
						}
					}

					db.close();
				} catch (Exception e) {
					// Any exception ends the thread's work, so the steps after the failing one are
					// skipped.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/*****************************************************************************************
	 * Function Name : mkdir
	 * 
	 * @return void Description : 创建图片、视频及安装包保存的文件夹，不存在就创建
	 ******************************************************************************************/
	private void mkdir() {

		File imagefile = new File(Contants.IMAGE_PATH);
		if (!imagefile.exists()) {
			imagefile.mkdirs();// 如果不存在创建文件夹
		}
		
		File videofile = new File(Contants.VIDEO_PATH);
		if (!videofile.exists()) {
			// 如果不存在创建文件夹
			videofile.mkdirs();
		}
		
		File apkfile = new File(Contants.APK_PATH);
		if (!apkfile.exists()) {
			// 如果不存在创建文件夹
			apkfile.mkdirs();
		}
	}
	
private void getDeviceId() {			
		
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.user_getDeviceId(new NDAnalyzeBackBlock<Object>() {
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					Object data) {

				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode()) {
					
					// The device id is parsed as JSON from the result description, not taken from
					// the data argument.
					String jsonString = commonResult.getResultDesc();

					try {
						JSONObject job = new JSONObject(jsonString);

						String deviceID = job.getString(Contants.DEVICEID);
						
						// Only a non-empty id is stored; parse errors are ignored and the stored
						// value stays unchanged.
						if (!StringUtils.isEmpty(deviceID)) {
							NDSaveData.EditUserInfo(Contants.DEVICEID, deviceID,
									mContext);
						}
					} catch (Exception e) {

					}
				}
			}
		} , mContext);

	} 
	
	// 获取应用配置，判断是否启动引导页
	private void getServerConfig() {

		NDUserImpl userImpl = new NDUserImpl();
		
		try {
			Contants.UITYPE = NDSaveData.getSeverConfig("Uitype", mContext).toString();
		} catch (Exception e) {

		}
		
		userImpl.getServerConfig(new NDAnalyzeBackBlock<serverConfig>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					serverConfig data) {

				// 判断应用是否支持游客登陆
				if (data != null && 1 == data.getAnonymous()) {
					Contants.isSupportTourist = true;
				} else {
					Contants.isSupportTourist = false;
				}

				// 是否支持在线支付
				if (data != null && 1 == data.getPayment_enabled()) {
					Contants.isSupportOnlinePay = true;
				} else {
					Contants.isSupportOnlinePay =false;
				}

				// The old Splash1 must be read before saveSeverConfig overwrites it, or the
				// comparison would always match; stored "a.png" with server "a.png" hides the
				// guide, while server "b.png" shows it.
				String oldSplash1 = NDSaveData.getSeverConfig("Splash1", mContext).toString();
				
				// 是否需要显示引导页（应用引导页是否更换）
				if (data != null) {
					
					//更换uitype配置
					if (!StringUtils.isEmpty(data.getUitype())){
						Contants.UITYPE = data.getUitype();
					}
					
					// Clearing first stops repeated replies from duplicating entries; with null
					// data the list and isShowGuide keep their earlier values.
					guidPicList.clear();

					if (!StringUtils.isEmpty(data.getSplash1())) {
						guidPicList.add(data.getSplash1());
						if (oldSplash1.equals(data.getSplash1())) {
							Contants.isShowGuide = false;
						} else {
							Contants.isShowGuide = true;
						}
					} else {
						// With no Splash1 the guide is not shown, even if later splash images
						// exist.
						Contants.isShowGuide = false;
					}

					if (!StringUtils.isEmpty(data.getSplash2())) {
						guidPicList.add(data.getSplash2());
					}

					if (!StringUtils.isEmpty(data.getSplash3())) {
						guidPicList.add(data.getSplash3());
					}

					if (!StringUtils.isEmpty(data.getSplash4())) {
						guidPicList.add(data.getSplash4());
					}

					if (!StringUtils.isEmpty(data.getSplash5())) {
						guidPicList.add(data.getSplash5());
					}
					
					//保存配置
					NDSaveData.saveSeverConfig(data, mContext);
				}
			}
		}, mContext);
	}
}
