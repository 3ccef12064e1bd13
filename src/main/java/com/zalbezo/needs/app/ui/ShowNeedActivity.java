/*
 * Shows one course's detail and playback screen. A PlaceholderFragment holds the chapter, note,
 * evaluation and discussion pages, and an OnLinePolyVideoPlayFragment plays the media. The
 * course's joined flag and price decide whether the join/buy panel or the member tools panel is
 * shown. The last studied lesson is fetched on resume and stored in mShouldPlaySection. goPlay and
 * prePlay then check play quotas and the network before passing a lesson to the video fragment or
 * the PPT screen. Sensor events and configuration changes drive orientation and full screen.
 * Leaving the screen sends the course, with its last chapter and lesson advanced, back as the
 * result.
 */
package com.zalbezo.needs.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager.OnActivityDestroyListener;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.app.ui.playvideo.LessonChapterFragmaent;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.AddEvaluationPopWindow;
import com.zalbezo.needs.app.view.AddNotePopWindow;
import com.zalbezo.needs.app.view.ChapterDownloadView;
import com.zalbezo.needs.app.view.FullplaySectionsView;
import com.zalbezo.needs.app.view.FullplaySectionsView.OnSectionListClickListener;
import com.zalbezo.needs.app.view.GuideUserSignCouseView;
import com.zalbezo.needs.app.view.GuideUserSignCouseView.INotifyClickListener;
import com.zalbezo.needs.app.view.NetworkDailogView;
import com.zalbezo.needs.app.view.NetworkDailogView.INetworkListener;
import com.zalbezo.needs.app.view.PlaceholderFragment;
import com.zalbezo.needs.app.view.ShareViewPopWindow;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.NetworkDefine.NetworkStatus;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.db.DBCommon.DownloadColumns;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.zalbezo.needs.trade.NotifyPayResultEvent;
import com.google.gson.Gson;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShowNeedActivity extends FragmentActivity implements
		OnClickListener, NDAnalyzeBackBlock<lesson>,
		OnActivityDestroyListener, SensorEventListener {
	/**
	 * Request code for the pay page opened in ShowPayInfoPage. In onActivityResult, RESULT_OK
	 * counts as paid and joined, and result 0 makes the screen re-fetch the course.
	 */
	public static final int PAYONLINEREQUSET = 11;

	private View classInfo, userTools; // 课程基本信息界面 和用户 点击按钮
	private TextView courseBuy;
	private NDCourseImpl courseIml;
	private course mCourse;
	public String courseId;
	private TextView courseJoin;
	/**
	 * Joined flag taken from the course. "0" shows the join/buy panel and any other value shows
	 * the member tools. playNext also reads it and compares it with "1" to allow non-free lessons.
	 */
	private String isJoin;
	private TextView coursePrice, tv_originalPrice;
	private CountDownTimer countTimer;
	private AlertDialog alertDialog = null;
	private RelativeLayout vote_rll, practice_rll, courseware_rll, download_rll,
			share_rll;
	private ImageView vote_iv,buttomShare;
	private TextView vote_tv;
	/**
	 * When non-empty, the buy button shows the pay-now label instead of the buy label.
	 */
	String orderId;
	private View topView;
	private String price;
	private String originalprice;
	private String courseTitle, imgPath, shareUrl, activityCode;
	public String lessonId;
	/**
	 * The lesson most recently selected. While it is non-null, dismissing the download, share,
	 * note or evaluation pop-up restarts the player, which was stopped before the pop-up opened.
	 */
	private lesson lesson;
	/**
	 * Kept true exactly when lessonId is non-empty, both in onCreate and in changeLessonId.
	 */
	private boolean showEdit = false;
	private OnLinePolyVideoPlayFragment mVideoFragment;
	private PlaceholderFragment plf;
	/**
	 * Used by changeLessonQ to read and rewrite the stored play quota of a downloaded lesson.
	 */
	private NDDownloadService dls = new NDDownloadService();
	private int pagePosition = 0;
	public boolean isFullByClick = false;

	public coursesummary getMcoursesummary() {
		return mcoursesummary;
	}

	/**
	 * Filled by GetCoursesummary on every onStart. VoteCourse's success callback reads its vote
	 * total, so the screen must have loaded a summary before a vote succeeds.
	 */
	private coursesummary mcoursesummary;

	public course getmCourse() {
		return mCourse;
	}

	public OnLinePolyVideoPlayFragment getmVideoFragment() {
		return mVideoFragment;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getCourseId() {
		return courseId;
	}

	/**
	 * 处理上次学习位置的回调
	 */
	@Override
	public void OnAnalyzeBackBlock(NDCommonResult commonResult, lesson data) {
		if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
			if (data != null) {
				if (!Contants.POLYVLIVE.equals(data.getMediaSource())) {
					needreload = true;
					mShouldPlaySection = data;
					lesson = data;
					lessonId = lesson.getId();
					int nowPosition = Integer.parseInt(data.getSeq());
					if (plf.getmChapterFragment() != null) {
					plf.getmChapterFragment().goTO(nowPosition);
					plf.getmChapterFragment().changeLessonId(lessonId);
					}
				}
			}
		} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
				.getResultCode()) {
		}
	}

	/**
	 * Parity flag for onSensorChanged. It is raised by clickPlus and by fullScreenBack. While it
	 * is even, a tilt picks the matching orientation. While it is odd, the same tilt picks the
	 * opposite one. Example: a portrait tilt in full screen with clickCount 1 requests landscape.
	 */
	public int clickCount = 0;

	public void clickPlus() {
		clickCount++;
	}

	/**
	 * Hides the title bar in full screen and shows it again in windowed mode.
	 */
	public void changeTopShow(Boolean isFull) {
		if (isFull) {
			topView.setVisibility(View.GONE);
		} else {
			topView.setVisibility(View.VISIBLE);
		}
	}

	public void HideGoPlayBtn(){
			if (mVideoFragment != null) {
				mVideoFragment.SetGoPlayBtnGone();
			}
	}
	
	
	/**
	 * Only a video lesson may rotate. With no current section, or a section of any other type, the
	 * screen is forced back to portrait. Otherwise landscape switches the player to full screen
	 * and portrait switches it back to windowed mode.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getCurrentPlayingSection() == null
				|| !"video".equals(getCurrentPlayingSection().getType())) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				mVideoFragment.setVideoFullOrWindow(true);
			} else {
				// 竖屏
				mVideoFragment.setVideoFullOrWindow(false);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Android framework rejects requestFeature once content has been added, so it has to
		// come before super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_needs_activity);
		// Everything from here on, including mCourse.getPractice below, reads the course passed as
		// a Serializable under "course". The starting intent is therefore expected to carry it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle.containsKey("course")) {
			mCourse = (course) bundle.getSerializable("course");
			courseId = mCourse.getId();
			courseTitle = mCourse.getTitle();
			imgPath = mCourse.getMiddlePicture();
			shareUrl = mCourse.getShareUrl();
			isJoin = mCourse.getiJoined();
			price = mCourse.getPrice();
			originalprice = mCourse.getOldprice();
			activityCode = mCourse.getActivityCode();
			orderId = mCourse.getOrderId();
		}
		courseIml = new NDCourseImpl();

		// Fragments are added only on first creation, because after recreation the framework
		// restores them from the saved state; the fields then take the restored ones.
		if (savedInstanceState == null) {
			// The placeholder receives this activity and the course so its pages can call back
			// into the screen. Commits run asynchronously, but plf and mVideoFragment are assigned
			// at once, so the fields are set even before the fragments' views exist.
			plf = PlaceholderFragment.newInstance(courseId, isJoin, this,
					mCourse);
			getSupportFragmentManager().beginTransaction().add(R.id.play_bt, plf)
					.commit();
			FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
			mVideoFragment = new OnLinePolyVideoPlayFragment();
			ft1.add(R.id.video_play_fragment, mVideoFragment).commit();
		} else {
			plf = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.play_bt);
			mVideoFragment = (OnLinePolyVideoPlayFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_fragment);
		}

		share_rll = (RelativeLayout) findViewById(R.id.share_rll);
		buttomShare = (ImageView) findViewById(R.id.share_icon_normal);
		share_rll.setOnClickListener(this);
		vote_rll = (RelativeLayout) findViewById(R.id.vote_rll);
		vote_tv = (TextView) findViewById(R.id.voteNum_tv);
		vote_iv = (ImageView) findViewById(R.id.vote_iv);
		vote_rll.setOnClickListener(this);
		practice_rll = (RelativeLayout) findViewById(R.id.practice_rll);
		practice_rll.setOnClickListener(this);
		courseware_rll = (RelativeLayout) findViewById(R.id.courseware_rll);
		courseware_rll.setOnClickListener(this);
		download_rll = (RelativeLayout) findViewById(R.id.download_rll);
		download_rll.setOnClickListener(this);
		topView = findViewById(R.id.show_needs_top);

		// 课程信息

		coursePrice = (TextView) findViewById(R.id.course_price);
		coursePrice.setOnClickListener(this);
		tv_originalPrice = (TextView) findViewById(R.id.original_price);
		tv_originalPrice.setVisibility(View.GONE);
		courseJoin = (TextView) findViewById(R.id.course_join);
		courseJoin.setOnClickListener(this);

		courseBuy = (TextView) findViewById(R.id.course_buy);
		courseBuy.setOnClickListener(this);
		userTools = findViewById(R.id.user_tools);


		// Nothing earlier in onCreate sets lessonId, so on a fresh start showEdit begins false. It
		// then follows changeLessonId.
		if (!StringUtils.isEmpty(lessonId)) {
			showEdit = true;
		} else {
			showEdit = false;
		}

		ImageView backToMain = (ImageView) findViewById(R.id.bottom_bar_back_normal);
		backToMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeaveCouseInfoPage();
			}
		});
		classInfo = findViewById(R.id.class_info);
		// 如果是 需要立即去支付的课程就是用charge UI
		if (!StringUtils.isEmpty(orderId)) {
			courseBuy.setText("去支付");
		}

		// A missing or empty price counts as 0.0, which means free. A non-numeric price throws
		// NumberFormatException. Example: "0.00" parses to 0.0 and the course shows as free, while
		// "99" shows the price ¥99.
		Double tempPrice = 0.0;
		if (!StringUtils.isEmpty(price)) {
			tempPrice = Double.parseDouble(price);
		}
		// The comparison is exact, so only a price that parses to exactly zero hides the buy
		// button.
		boolean courseFree = (0.0 == tempPrice.doubleValue()) ? true : false;
		if (courseFree) {
			courseBuy.setVisibility(View.GONE);
			coursePrice.setText("免费");
		} else {
		  	// 支持在线支付时显示购买按钮
			if(Contants.isSupportOnlinePay){
				courseBuy.setVisibility(View.VISIBLE);
				courseJoin.setVisibility(View.GONE);
			}
			coursePrice.setText("￥" + price);
			Double oldprice = 0.0;
			if (!StringUtils.isEmpty(originalprice)) {
				oldprice = Double.parseDouble(originalprice);
			}
			// The original price is shown struck through only when it is strictly higher. Example:
			// price 99 with old price 199 shows ¥199 crossed out. An empty old price becomes 0.0
			// and stays hidden.
			if (oldprice > tempPrice) {
				tv_originalPrice.setVisibility(View.VISIBLE);
				tv_originalPrice.setText("¥" + originalprice);
				tv_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				tv_originalPrice.setVisibility(View.GONE);
			}
		}

		// Practice value 1 shows the practice entry; any other value hides it.
		if (mCourse.getPractice() == 1) {
			practice_rll.setVisibility(View.VISIBLE);
		} else {
			practice_rll.setVisibility(View.GONE);
		}

		TextView title = (TextView) findViewById(R.id.show_needs_title);
		title.setText(courseTitle);

		// The gravity and accelerometer sensors share this listener. onSensorChanged handles
		// events from both the same way, using only values[0] and values[1]. unregisterListener in
		// onDestroy removes both.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// "0" keeps the join panel. If the application is awaiting approval, the join button shows
		// the pending label.
		if ("0".equals(isJoin)) {
			classInfo.setVisibility(View.VISIBLE);
			userTools.setVisibility(View.GONE);
			if ("approving".equals(mCourse.getApprovalStatus())) {
				courseJoin.setText("正在审批");
			}
		} else {
			classInfo.setVisibility(View.GONE);
			userTools.setVisibility(View.VISIBLE);
		}
		
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// Any network broadcast that finds mobile data active stops the video and warns the user.
		// The receiver is unregistered in onDestroy.
		intentFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		registerReceiver(mNetworkListener, intentFilter);
	}

	/**
	 * Returns null while the chapter list has not loaded, and the download click then shows
	 * nothing. The sheet is three fifths of the device height, multiplied before the integer
	 * division: a height of 1920 gives 1152.
	 */
	private PopupWindow chapterDownloadPop() {
		if (plf.getmChapterFragment().getmChapters() == null) {
			return null;
		}
		ChapterDownloadView chapterDownloadView = new ChapterDownloadView(this,
				plf.getmChapterFragment().getmChapters(), mCourse);
		PopupWindow popWindow = new PopupWindow(chapterDownloadView,
				ViewGroup.LayoutParams.FILL_PARENT,
				NDResolution.getInstance(this).getDevHeight(this) * 3 / 5);
		chapterDownloadView.setPop(popWindow);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (lesson != null)
					mVideoFragment.startPlayer();
			}
		});
		return popWindow;
	}

	private SensorManager mSensorManager;

	@Override
	protected void onDestroy() {
		// One call removes this listener from both sensors registered in onCreate.
		mSensorManager.unregisterListener(this);
		// 注销广播接收器
		unregisterReceiver(mNetworkListener);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		courseIml.my_course_lesson_position_last(courseId, this, this);
		updateCourseInfoByCourseId();
	}

	/**
	 * 使用课程最新的数据更新页面
	 */
	private void updateViewByNewCousreInfo(course cousreinfo) {
		isJoin = cousreinfo.getiJoined();
		price = cousreinfo.getPrice();
		originalprice = cousreinfo.getOldprice();
		activityCode = cousreinfo.getActivityCode();
		orderId = cousreinfo.getOrderId();
		if (!StringUtils.isEmpty(orderId)) {
			courseBuy.setText("去支付");
		} else {
			courseBuy.setText("立即购买");
		}

		Double tempPrice = 0.0;
		if (!StringUtils.isEmpty(price)) {
			tempPrice = Double.parseDouble(price);
		}
		boolean courseFree = (0.0 == tempPrice.doubleValue()) ? true : false;
		if (courseFree) {
			courseBuy.setVisibility(View.GONE);
			coursePrice.setText("免费");
		} else {
		  	// 支持在线支付时显示购买按钮
			if(Contants.isSupportOnlinePay){
				courseBuy.setVisibility(View.VISIBLE);
				courseJoin.setVisibility(View.GONE);
			}
			coursePrice.setText("￥" + price);
			Double oldprice = 0.0;
			if (!StringUtils.isEmpty(originalprice)) {
				oldprice = Double.parseDouble(originalprice);
			}
			if (oldprice > tempPrice) {
				tv_originalPrice.setVisibility(View.VISIBLE);
				tv_originalPrice.setText("¥" + originalprice);
				tv_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				tv_originalPrice.setVisibility(View.GONE);
			}
		}
		
		if ("0".equals(isJoin)) {
			classInfo.setVisibility(View.VISIBLE);
			userTools.setVisibility(View.GONE);
			if ("approving".equals(mCourse.getApprovalStatus())) {
				courseJoin.setText("正在审批");
			}
		} else {
			classInfo.setVisibility(View.GONE);
			userTools.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * 通过接口更新课程信息
	 */
	private void updateCourseInfoByCourseId(){
		// The view is updated only on success with non-null data. Failures are ignored and the
		// screen keeps its current state.
		courseIml.getcourseBycourseId(courseId, new NDAnalyzeBackBlock<course>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					course data) {
				if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode()) {
					if (data != null) {
						updateViewByNewCousreInfo(data);
					}
				} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
						.getResultCode()) {
				}
			}
		}, this);
	}
	
	
	/**
	 * Does nothing until plf exists.
	 */
	public void setCurrentViewPage(int itemIndex) {
		if (plf != null) {
			plf.setCurrentItem(itemIndex);
		}
	}

	/**
	 * 网络切换到数据连接时暂停视频并提示用户
	 */

	private void processNetChangetoWWLan() {
		// PauseVideo calls stopPlayer, so the video is stopped rather than paused. Each call
		// builds a new dialog and replaces the alertDialog reference.
		PauseVideo();
		alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.tip)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(R.string.NetChangeWarnTip)
		.setPositiveButton( android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private void CheckVoteActionStats(String voteCode) {

		// Queries the activity's status. Only a failure reaches the user, as a toast with the
		// decoded error text; success is silent.
		if (!StringUtils.isEmpty(voteCode) && courseIml != null) {
			courseIml.queryActivityStatus(voteCode, new NDAnalyzeBackBlock<Object>() {

				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						Object data) {
					if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
							.getResultCode()) {
					} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
							.getResultCode()) {
						String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
						UIHelper.ToastMessage(ShowNeedActivity.this, des);
					}

				}
			}, this);
		}

	}

	/**
	 * 课程投票
	 */
	private void VoteCourse() {
		// Needs both activityCode and courseId. A vote icon at drawable level 1 marks an existing
		// vote, so a second tap returns without a request.
		if (courseIml != null && !StringUtils.isEmpty(activityCode)
				&& !StringUtils.isEmpty(courseId)) {
			if (vote_iv != null) {
				if (vote_iv.getDrawable().getLevel() == 1) {
					return;
				}
			}
			courseIml.course_vote(activityCode, courseId, new NDAnalyzeBackBlock<Object>() {

				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						Object data) {
					if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
							.getResultCode()) {
						// The total is the summary's count plus this vote. Example: a summary
						// total of 41 shows as 42 after the vote.
						vote_iv.getDrawable().setLevel(1);
						String temp = getResources().getString(
								R.string.totalvotedNum);
						String total = String.format(temp, mcoursesummary
								.getActivity().getTotalMeasure() + 1);
						vote_tv.setText(getResources().getString(R.string.voted)
								+ total);

					} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
							.getResultCode()) {
						String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
						UIHelper.ToastMessage(ShowNeedActivity.this, des);
					}

				}
			}, this);

		}

	}

	/**
	 * Set to true only by the last-position callback, once it delivers a non-live lesson. From
	 * then on the chosen lesson survives returning to the screen.
	 */
	private boolean needreload = false;

	@Override
	protected void onResume() {
		// 已获取过上次学习位置时不再请求
		if (!needreload) {
			courseIml.my_course_lesson_position_last(courseId, this, this);
		}

		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Time of the last sampled sensor event, used to sample at most once every 100 ms.
	 */
	private long sensor_time = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float sensorX = 0;
		float sensorY = 0;
		int autoRotate = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (autoRotate == 1) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				long curTime = System.currentTimeMillis();
				// Between samples, sensorX and sensorY stay 0. Neither tilt test matches (0 > 7 is
				// false), so throttled events change nothing. A sampled event while the video is
				// not playing returns early.
				if ((curTime - sensor_time) > 100) {
					sensor_time = curTime;
					sensorX = Math.abs(event.values[0]);
					sensorY = Math.abs(event.values[1]);
					if (!mVideoFragment.isPlaying()) {
						return;
					}
				}
				// Upright hold. Example: |x| 0.5 and |y| 9.6 pass the test, meaning gravity lies
				// mostly along the Y axis.
				if (sensorX < 3 && sensorY > 7) {
					Log.i("onSensorChanged", "切换为 竖屏");
					if (mVideoFragment.getIsFullScreen()) {
						if (clickCount % 2 == 0) {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							topView.setVisibility(View.VISIBLE);
						} else {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							topView.setVisibility(View.GONE);
						}
					} else {
						// When windowed, this hands rotation to the sensor. From then on the guard
						// above skips this branch and the system rotates, and
						// onConfigurationChanged updates the player.
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						topView.setVisibility(View.VISIBLE);
					}
				}
				// Sideways hold: |x| above 7 and |y| below 3, for example x 9.5 and y 1.0.
				if (sensorX > 7 && sensorY < 3) {
					Log.i("onSensorChanged", "切换为 横屏");
					if (!mVideoFragment.getIsFullScreen()) {
						if (clickCount % 2 == 0) {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							topView.setVisibility(View.GONE);
						} else {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							topView.setVisibility(View.VISIBLE);
						}
					} else {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						topView.setVisibility(View.GONE);
					}
				}
			
			}
		} else {
			// With auto-rotate off, a windowed screen is always held in portrait; full screen is
			// left alone.
			if (!mVideoFragment.getIsFullScreen()) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				topView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * An empty saved UID opens the login screen and returns true, so click handlers stop before
	 * joining or buying.
	 */
	private boolean CheckNeedLogin() {
		boolean isNeedLogin = false;
		if (StringUtils.isEmpty(NDSaveData.getUserInfo(Contants.UID,
				ShowNeedActivity.this).toString())) {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			isNeedLogin = true;
		}
		return isNeedLogin;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Raising clickCount flips the parity that onSensorChanged uses, so the next tilt in the
	 * opposite direction keeps the screen where the user left it.
	 */
	public void fullScreenBack() {
		clickCount++;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		topView.setVisibility(View.VISIBLE);
		mVideoFragment.setVideoFullOrWindow(false);
	}

	/**
	 * SaveDataAndNotify uploads the position and sets a result with the course as a Serializable.
	 * The setResult here runs later and replaces that result, so the caller receives the course as
	 * a Gson JSON string under the same key.
	 */
	private void LeaveCouseInfoPage() {
			SaveDataAndNotify();	
			Intent intent = new Intent();
			if (mCourse != null) {
				Gson gson = new Gson();
				String couseInfo = gson.toJson(mCourse);
				intent.putExtra("course", couseInfo);
			}
			setResult(RESULT_OK, intent);
			finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// In full screen, back only returns to windowed mode and consumes the event. Otherwise the
		// page is finished and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mVideoFragment.getIsFullScreen()) {
				fullScreenBack();
				return true;
			} else {
				LeaveCouseInfoPage();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The video fragment is told it is hidden on pause and stop, and visible again on restart.
		mVideoFragment.setUserVisibleHint(false);
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		mVideoFragment.setUserVisibleHint(true);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so pay results arrive only while the screen
		// is visible. The summary is reloaded on every start so the vote state stays current.
		EventBus.getDefault().register(this);
		GetCoursesummary();
	}
	
	/**
	 * The vote UI changes only when the activity has started. A user measure of 1 shows the voted
	 * icon and label. The vote row is made visible while the activity is started and not closed,
	 * and is never hidden here.
	 */
	private void GetCoursesummary(){
		if(courseIml != null)
		{
			courseIml.course_summary(courseId, activityCode, new NDAnalyzeBackBlock<coursesummary>(){

				@Override
				public void OnAnalyzeBackBlock(
						NDCommonResult commonResult, coursesummary data) {
					if(NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()){
						mcoursesummary = data;
						if(mcoursesummary != null && mcoursesummary.getActivity() != null &&  mcoursesummary.getActivity().getIsStarted()){
							String temp = getResources().getString(R.string.totalvotedNum);
							String total = String.format(temp, mcoursesummary.getActivity().getTotalMeasure());
							if(vote_iv != null){
								if(mcoursesummary.getActivity().getMeasure() == 1){
									vote_iv.getDrawable().setLevel(1);
									vote_tv.setText(getResources().getString(R.string.voted) + total);
								}else{
									vote_iv.getDrawable().setLevel(0);
									vote_tv.setText(getResources().getString(R.string.vote_one) + total);
								}
							}
							if(mcoursesummary.getActivity().getIsStarted() && !mcoursesummary.getActivity().getIsClosed()){
								vote_rll.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				
			}, this);
		}
	}

	/**
	 * EventBus delivers to methods named onEventMainThread on the main thread, so views can be
	 * touched here. Only a successful payment is handled.
	 */
	public void onEventMainThread(NotifyPayResultEvent event) {
		if (event.bPaidSuccess) {
			ProcessCourseJoinSuccess();
		}
	}

	@Override
	protected void onStop() {
		mVideoFragment.setUserVisibleHint(false);
		// Stopping here means playback never continues while the screen is hidden.
		mVideoFragment.stopPlayer();
		// 解注册订阅者
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void PauseVideo() {
			if (mVideoFragment != null) {
				mVideoFragment.stopPlayer();
			}
	}
	
	/**
	 * The lesson goPlay should play. It is set by the last-position callback or by goPlay's
	 * fallback, and returned by getCurrentPlayingSection only while there is no video fragment.
	 */
	private lesson mShouldPlaySection;

	/**
	 * Builds a side panel one third of the display width and full height. Choosing a section
	 * selects it and sends it through prePlay's quota checks. Exceptions while showing are
	 * printed, and the window is still returned.
	 */
	public PopupWindow showSectionLists(View anchor) {
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		FullplaySectionsView sectionView = new FullplaySectionsView(this,
				plf.getmChapterFragment().getmChapters(),
				mVideoFragment.getmCurrentSection());

		sectionView
				.setOnSectionListClickListener(new OnSectionListClickListener() {

					@Override
					public void onSectionListClick(lesson section) {
						lesson = section;
						prePlay(section);
					}
				});

		PopupWindow popWindow = new PopupWindow(sectionView,
				display.getWidth() / 3, LayoutParams.FILL_PARENT);
		popWindow.setContentView(sectionView);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.SectionPopwindowStyle);

		try {
			
			popWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.fullplay_bg));
			anchor.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popWindow.setFocusable(true);
			popWindow.showAsDropDown(anchor, display.getWidth(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return popWindow;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A discussion screen reporting hasNew refreshes the talk page. For the pay request,
		// RESULT_OK is handled as joined and result 0, the canceled value, re-fetches the course
		// so the price and order state stay current.
		if (requestCode == DiscussionFragment.REQUSET && resultCode == RESULT_OK) {
			Bundle hasNewBundle = data.getExtras();
			if (hasNewBundle != null) {
				if (hasNewBundle.getBoolean("hasNew")) {
					if (plf != null) {
						plf.reFlashTalk();
					}
				}
			}
		}
		if (requestCode == PAYONLINEREQUSET && resultCode == RESULT_OK) {
			ProcessCourseJoinSuccess();
		} else if (requestCode == PAYONLINEREQUSET && resultCode == 0) {
			updateCourseInfoByCourseId();
		}
	}

	/**
	 * Uploads the current section's position, then moves the stored last chapter and lesson
	 * forward. Example: stored chapter 2, lesson 5. New chapter 3, lesson 1 stores 3 and 1. New
	 * chapter 2, lesson 6 stores lesson 6. Parse errors are swallowed and leave the values
	 * unchanged.
	 */
	public void SaveDataAndNotify() {
		if (getCurrentPlayingSection() != null) {
			saveCurrentSectionDuration(mVideoFragment.getmCurrentSection());
			try {

				int oldchapNum = 0;

				if (mCourse.getIlastChapter() != null) {
					oldchapNum = Integer
							.valueOf(mCourse.getIlastChapter());
				}

				int newchapNum =
						plf
								.GetCharperSeqById(getCurrentPlayingSection()
										.getChapterId());
				int oldSecNum = 0;
				if (mCourse.getIlastLesson() != null) {
					oldSecNum = Integer
							.valueOf(mCourse.getIlastLesson());
				}
				int newSecNum
				= plf.GetLessonSeqById(getCurrentPlayingSection());

				if (newchapNum > oldchapNum) {
					mCourse.setIlastChapter(""
							+ newchapNum);
					mCourse.setIlastLesson(""
							+ newSecNum);
				} else if (newSecNum > oldSecNum) {
					mCourse.setIlastLesson(""
							+ newSecNum);
				}
			} catch (Exception e) {
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", mCourse);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Reports the lesson as finished with position "0". The response is ignored.
	 */
	public void SendlessonLearnfinished(lesson section) {
		if (section != null) {
			NDCourseImpl courseImpl = new NDCourseImpl();
			courseImpl.my_course_lesson_position_update(
					section.getCourseId(),
					section.getId(), "0", "finished",
					new NDAnalyzeBackBlock<Object>() {

						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult, Object data) {
						}
					}, this);
		}
	}

	/**
	 * Sends the video fragment's end log first, then records the current play position on the
	 * lesson object and on the server.
	 */
	public void saveCurrentSectionDuration(lesson section) {
		if (section != null) {
			if (mVideoFragment != null) {
				mVideoFragment.uploadEndLog();
			}
			NDCourseImpl courseImpl = new NDCourseImpl();
			section.setPosition("" + getCurrentDuration());
			courseImpl.my_course_lesson_position_update(
					section.getCourseId(),
					section.getId(), "" + getCurrentDuration(), "",
					new NDAnalyzeBackBlock<Object>() {

						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult, Object data) {
						}
					}, this);
		}
	}

	public lesson getCurrentPlayingSection() {
		// Prefers the fragment's section and falls back to mShouldPlaySection only when there is
		// no fragment.
		return mVideoFragment == null ? mShouldPlaySection : mVideoFragment
				.getmCurrentSection();
	}

	public int getCurrentDuration() {
		return mVideoFragment.getCurrentDuratoin();
	}

	public boolean isSectionPlayedOver() {
		return mVideoFragment.isPlayedEndTime();
	}

	/**
	 * Read by the asynchronous quota callback in changeLessonQ, so that callback uses whatever the
	 * most recent call stored.
	 */
	private LessonQ dataQ;
	private Object itemQ; 

	/**
	 * Copies the server's quotas onto the matching lesson in the chapter list. For a downloaded
	 * lesson it also rewrites the local quota record, keeping the play count. Example: local cq 3,
	 * lq 2, pc 1, with server courseQ "5" and a null lessonQ, writes pc 1, cq 5, lq 2.
	 */
	public void changeLessonQ(lesson mCurrentLessonItem, LessonQ data) {
		if (mCurrentLessonItem == null || plf.getmChapterFragment() == null) {
			return;
		}
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (((lesson) item).getId().equals(mCurrentLessonItem.getId())) {
						if (data != null) {
							dataQ = data;
							itemQ = item;
							((lesson) item).setCourseQ(data.getCourseQ());
							((lesson) item).setLessonQ(data.getLessonQ());
							if (hasInSQL(((lesson) item))) {
								dls.queryUserQuotaByLId(Integer.parseInt(((lesson) item).getId()), new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
											@Override
											public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> list) {
												if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
													if (list != null && list.size() > 0) {
														NDDonwloadVideoNode node = list.get(0);

														// 判断影片观看次数
														int cq = node.getCourseQ();
														if (dataQ.getCourseQ() != null) {
															cq = Integer.parseInt(dataQ.getCourseQ());
														}
														// 判断章节观看次数
														int lq = node.getLessionQ();
														if (dataQ.getLessonQ() != null) {
															lq = Integer.parseInt(dataQ.getLessonQ());
														}
														int pc = node.getPlaycount();
														dls.updateUserQuotaByLId(Integer.parseInt(((lesson) itemQ).getId()), pc, cq, lq, new NDAnalyzeBackListBlock<Integer>() {

																	@Override
																	public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<Integer> data) {
																	}
															        }, ShowNeedActivity.this);
													}
												}
											}
										}, this);
						    }
					     }
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Download, share and the add pop-ups stop the player first. Their dismiss listeners
		// restart it when a lesson is selected.
		switch (v.getId()) {
		case R.id.share_rll:

			showShareView();
			break;
		case R.id.vote_rll:
			VoteCourse();
			break;
		case R.id.practice_rll:
			ShowPracticPage();
			break;
		case R.id.courseware_rll:// 课程资料
			ShowMaterialsPage();

			break;
		case R.id.download_rll:
			mVideoFragment.stopPlayer();
			PopupWindow pop = chapterDownloadPop();
			if (pop != null) {
				pop.setFocusable(true);
				pop.showAtLocation((View) findViewById(R.id.play_detail_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.course_join:
			// Join applies only while not joined. A pending application only shows a toast. A free
			// course joins directly, and a paid one opens the application guide dialog.
			if (!CheckNeedLogin()) {
				if ("0".equals(isJoin)) {

					if ("approving".equals(mCourse.getApprovalStatus())) {
						UIHelper.ToastMessage(this, "学习申请正在审核中");
					} else {
						// 免费课程，付费课程分布得到不同地ui界面
						Double coursePrice = 0.0;
						if (!StringUtils.isEmpty(price)) {
							coursePrice = Double.parseDouble(price);
						}
						boolean courseFree = (0.0 == coursePrice.doubleValue()) ? true : false;
						if (courseFree) {
							CourseJoin();
						} else {
							ShowGuideDlg();
						}
					}
				}
			}
			break;
		case R.id.course_buy:
			if (!CheckNeedLogin()) {
				ShowPayInfoPage();
			}

			break;
		}
	}

	/**
	 * Opens the HTML screen on the practice route, passing the course as JSON.
	 */
	private void ShowPracticPage() {

		Intent intent2 = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("router", "showCategoryList:testPaper");
		bundle.putString("json", getCourseInfoJsonString());
		intent2.putExtras(bundle);
		intent2.setClass(this, NDShowHtmlActivity.class);
		startActivity(intent2);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}


	/**
	 * Shows the pop-up at the bottom of the main layout. showPop then adds the restart-on-dismiss
	 * listener and toggles the keyboard.
	 */
	public void showAddEvaluationPopWindow() {
		mVideoFragment.stopPlayer();
		AddEvaluationPopWindow addPopWindow = new AddEvaluationPopWindow(
				courseId, lessonId, plf.getmEvaluationFragment(), this);
		addPopWindow.showAtLocation((View) findViewById(R.id.play_detail_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		showPop(addPopWindow);
	}

	public void showAddNotePopWindow() {
		mVideoFragment.stopPlayer();
		AddNotePopWindow addPopWindow = new AddNotePopWindow(courseId,
				lessonId, plf.getmNoteFrament(), this);
		addPopWindow.showAtLocation((View) findViewById(R.id.play_detail_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		showPop(addPopWindow);
	}

	/**
	 * Refreshes shareUrl from the course when empty. The pop-up itself receives the whole course.
	 */
	private void showShareView() {
		mVideoFragment.stopPlayer();
		if (StringUtils.isEmpty(shareUrl)) {
			shareUrl = mCourse.getShareUrl();
		}
		ShareViewPopWindow sharePopWindow = new ShareViewPopWindow(mCourse, this);
		sharePopWindow.showAtLocation((View) findViewById(R.id.play_detail_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		sharePopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (lesson != null)
					mVideoFragment.startPlayer();
			}
		});
	}
 
	/**
	 * Confirming marks the course as approving locally and relabels the join button. Later join
	 * taps then only show the pending toast. Either choice closes the dialog.
	 */
	private void ShowGuideDlg() {
		GuideUserSignCouseView guideview = new GuideUserSignCouseView(this, mCourse);
		final Dialog dialog = NDDialog.show(guideview, R.style.NetworkDialogStyle, this);
		dialog.setCanceledOnTouchOutside(true);
		guideview.setNotifyClickListener(new INotifyClickListener() {
			
			@Override
			public void confirm(Boolean bOk) {
				if (bOk) {
					classInfo.setVisibility(View.VISIBLE);
					userTools.setVisibility(View.GONE);
					mCourse.setApprovalStatus("approving");
					courseJoin.setText("申请审核中");
				}
					dialog.dismiss();
			}
			
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 课程报名接口
	 */
	private void CourseJoin() {

		// Joins a free course. Success switches the panels; failure shows the decoded error text.
		NDUserImpl userimpl = new NDUserImpl();
		userimpl.user_course_join(courseId,new NDAnalyzeBackBlock<Object>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult, Object data) {
						if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							ProcessCourseJoinSuccess();
						}
						else if(NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
								.getResultCode()){
							String JsonSting =commonResult.getResultDesc();
							String des = ErrorMessageUtils
									.GetErrorMsgDes(JsonSting);
							UIHelper.ToastMessage(ShowNeedActivity.this, des);
						}
					}

				}, this);
}
	
	/**
	 * Switches to the member tools and reloads the chapter list. Only mCourse's joined flag
	 * becomes "1". The isJoin field, which playNext reads, stays as it was.
	 */
	private void ProcessCourseJoinSuccess(){
		classInfo.setVisibility(View.GONE);
		userTools.setVisibility(View.VISIBLE);
		if (plf != null) {
			LessonChapterFragmaent lcf = plf.getmChapterFragment();
			if (lcf != null) {
				lcf.reFlash();
			}
		}
		mCourse.setiJoined("1");
		UIHelper.ToastMessage(this, "报名成功");
	}
	
	public void showPop(PopupWindow addPopWindow) {
		// Each call replaces the pop-up's dismiss listener. toggleSoftInput flips the keyboard's
		// current visibility.
		addPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (lesson != null)
					mVideoFragment.startPlayer();
			}
		});
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * True only when the download provider has a row for this lesson id and its first row's
	 * sectionId matches after trimming. The cursor is closed whenever it is non-null.
	 */
	public boolean hasInSQL(lesson iteminfo) {
		boolean isHas = false;
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(
				DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				new String[] {
						"filename",
						"fileSize",
						"downloadSize",
						"ext",
						"sectionid" },
				"sectionId=?",
				new String[] { iteminfo.getId() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String sectionId = cursor.getString(cursor
						.getColumnIndexOrThrow("sectionId"));
				if (sectionId.trim().equals(iteminfo.getId().trim())) {
					isHas = true;
				}
			}
			cursor.close();
		}
		return isHas;
	}
	/**
	 * With no lesson chosen yet, picks the first lesson for joined users or the first free one
	 * otherwise. If nothing is found and the user has not joined, a toast asks them to join.
	 */
	public void goPlay() {
		if (mShouldPlaySection == null) {
			if ("1".equals(mCourse.getiJoined())) {
				if (plf.getmChapterFragment() != null) {
					mShouldPlaySection = plf.getmChapterFragment().getFirstItem();
				}
			} else {
				if (plf.getmChapterFragment() != null)
					mShouldPlaySection = plf.getmChapterFragment().getFirstFreeItem();
			}

			if (mShouldPlaySection != null) {
				lesson = mShouldPlaySection;
				lessonId = lesson.getId();
			}
		}
				
		if (mShouldPlaySection != null) {
			prePlay(mShouldPlaySection);
		} else {
			if (!"1".equals(mCourse.getiJoined())) {
				UIHelper.ToastMessage(this, "请先报名课程!");
			}

		}
	}
	

	public void prePlay(final lesson section) {
		if (section != null) {
			// A lesson is playable when there is no course limit (CourseQ 0), when it is free, or
			// when both quotas are positive. Example: CourseQ 3, lessonQ 0, free 0 is blocked. The
			// three fields must parse as ints.
			int CourseQ = Integer.parseInt(section.getCourseQ());
			int lessonQ = Integer.parseInt(section.getLessonQ());
			int free = Integer.parseInt(section.getFree());
			if (CourseQ == 0
					|| free == 1
					|| (CourseQ > 0 && lessonQ > 0)) {
				changeLessonId(section.getId());
				if ("video".equals(section.getType())) {
					// On mobile data the user must confirm before playCourse runs. The pages below
					// switch lesson at once, even while the dialog waits.
					if (NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN == NDNetwork
							.currentNetwork(this)) {
						NetworkDailogView netView = new NetworkDailogView(this);
						final Dialog dialog = NDDialog.show(netView, R.style.NetworkDialogStyle,this);
						dialog.setCanceledOnTouchOutside(true);
							netView
							.setNetworkListener(new INetworkListener() {

								@Override
								public void continuepaly() {
									playCourse(section);
									dialog.dismiss();
								}

								@Override
								public void cancel() {
									dialog.dismiss();
								}
							});
					} else {
						playCourse(section);
					}
				} else if ("ppt".equals(section.getType())) {
						Intent intent = new Intent(this, ShowPptActivity.class);
						intent.putStringArrayListExtra("url",
								(ArrayList<String>) section.getPptMediaUri());
						intent.putExtra("title", section.getTitle());
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				if(plf.getmChapterFragment() != null){
					plf.getmChapterFragment().changeLessonId(section.getId());
				}
				if(plf.getmEvaluationFragment() != null){
					plf.getmEvaluationFragment().changeLessonId();
				}
				if(plf.getmNoteFrament() != null){
					plf.getmNoteFrament().changeLessonId();
				}
				if(plf.getmDiscussionFragment() != null){
					plf.getmDiscussionFragment().changeLessonId();
				}
			} else {
				UIHelper.ToastMessage(this, "抱歉,本节播放次数已用完!");
			}

		}
	}

	/**
	 * Hands the lesson to the player and scrolls the chapter list to its seq, which must parse as
	 * an int.
	 */
	public void playCourse(lesson section) {
			if (mVideoFragment != null) {
				mVideoFragment.setCourseMedia(section);
			}
			int nowPosition = Integer.parseInt(section.getSeq());
			plf.getmChapterFragment().goTO(nowPosition);
	}

	  
	
	public void changePage(int position) {
		pagePosition = position;
	}

	/**
	 * Keeps showEdit in step with whether a lesson id is set.
	 */
	public void changeLessonId(String lessonId) {
		this.lessonId = lessonId;
		if(StringUtils.isEmpty(lessonId)){
			showEdit = false;
		}else{
			showEdit = true;
		}
	}

	/**
	 * Walks the lesson items, skipping other entries. A lesson found after the target sets blast
	 * false. The result is true when the target is the last lesson or is not found. It is false
	 * when the chapter page or list is missing or empty.
	 */
	public boolean theSectionIsLastest(lesson section) {
		boolean blast = true;
		if(plf.getmChapterFragment() != null){
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		int index = -1;
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (index != -1) {
						blast = false;
						break;
					}
					if (((lesson) item).getId().equals(section.getId())) {
						index = lessonlist.indexOf(item);
					}
					
				}
			}
			
			if(index == lessonlist.size()){
				return true;
			}else{
				return blast;
			}
		}
		}
		return false;
	}

	/**
	 * Picks the lesson after the given one. If the given lesson is last, the element at its own
	 * index, the same lesson, is taken. lesson is updated either way, but playback and scrolling
	 * happen only when joined or the lesson is free.
	 */
	public void playNext(lesson section) {
		if (section == null || plf.getmChapterFragment() == null) {
			return;
		}
		List<Object> lessonlist = plf.getmChapterFragment().getmChapters();
		lesson next = null;
		int index = -1;
		if (lessonlist != null && lessonlist.size() > 0) {
			for (Object item : lessonlist) {
				if (item instanceof lesson) {
					if (index != -1) { 
						next = (lesson)item;
						break;
					}
					if (((lesson) item).getId().equals(section.getId())) {
						index = lessonlist.indexOf(item);
					}
					
				}
			}
			if(next == null && index != -1){
				next = (lesson)lessonlist.get(index);
			}
			if (next != null) {
				lesson = next;
				if("1".equals(isJoin) || "1".equals(next.getFree())){
					prePlay(next);
					int nowPosition = Integer.parseInt(next.getSeq());
					plf.getmChapterFragment().goTO(nowPosition);
				}
			}
		}
	}

	/**
	 * Returns an empty string when there is no course.
	 */
	private String getCourseInfoJsonString() {
		String s = "";
		if (mCourse != null) {
			Gson gson = new Gson();

			s = gson.toJson(mCourse);
		}
		return s;
	}

	/**
	 * Opens the materials route with a JSON object built from the course and lesson ids.
	 */
	private void ShowMaterialsPage() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("router", "showCourseAnnex");
		bundle.putString("json", "{\"courseId\":\"" + courseId
				+ "\",\"lessonId\":\"" + lessonId + "\"}");
		intent.putExtras(bundle);
		intent.setClass(this, NDShowHtmlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Opened for a result so that onActivityResult can react to PAYONLINEREQUSET.
	 */
	private void ShowPayInfoPage() {

		Intent intent2 = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("router", "showCategoryList:payfirst");
		bundle.putString("json", getCourseInfoJsonString());
		intent2.putExtras(bundle);
		intent2.setClass(this, NDShowHtmlActivity.class);
		startActivityForResult(intent2, PAYONLINEREQUSET);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void onActivityDestroy() {

	}
	
	/**
	 * 添加网络变化广播接收器
	 */
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkStatus cur_network = NDNetwork.currentNetwork(context);
			if (NetworkStatus.NETWORK_STATUS_WWAN == cur_network) {
				processNetChangetoWWLan();
			}
		}
	};

}
