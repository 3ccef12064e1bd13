/*
 * Plays a lesson's video inside a host ShowNeedActivity, switching between a 16:9 portrait window
 * and a landscape full-screen layout with its own controller, seek bar and quality and section
 * popups. setCourseMedia stores the lesson and posts VIDEO_PREPARE, and the handler then runs
 * videoStart, which picks a downloaded file, a vid, an HLS URL or the plain media URI.
 * onCompletion chains a pre-roll, the main video and an inserted clip. onPrepared starts progress
 * ticks, controller fade-out and a Timer that reports the lesson position once per preparation,
 * while start and end event logs go through NDCourseImpl.
 */
package com.zalbezo.needs.app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.FullplayRadiosView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.M3u8Util;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.LogItem;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.logBack;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.db.DBCommon;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.dalvodex.app.R;
import com.cyvara.tools.TrafficTools;
import com.cyvara.tools.WeakHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click, touch and IjkVideoView prepared, completion, error and buffering listener.
 * Most state lives in fields read by UI-thread handlers and, for the quota report, by the Timer's
 * own thread.
 */
public class OnLinePolyVideoPlayFragment extends Fragment implements
		View.OnClickListener, IMediaPlayer.OnCompletionListener, View.OnTouchListener,
		OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener {

	private IjkVideoView mVideoView;
	private ImageView mReplay;
	private NDImageView videothumb;
	private TextView sectionName;
	private TextView sectionList;
	private TextView ratioList;
	/**
	 * True when the lesson's media source equals Contants.POLYVLIVE and its URI is non-empty.
	 * While set, seek-bar drags and swipe seeking are refused with a toast and the quality popup
	 * does not open.
	 */
	private boolean isPolyLive = false;

	private RelativeLayout rll_showInfo;
	private TextView tv_learnNum;
	private RatingBar rb_Star;
	private ImageView iv_playVideo;

	// 已观看的时间
	private long currentPosition;

	private View mLoadingView;// loading

	/**
	 * Set while the seek bar thumb is held. setProgress then returns 0 without touching the views,
	 * and the SHOW_PROGRESS loop stops rescheduling itself.
	 */
	private boolean mDragging;
	private LinearLayout player_back;
	private RelativeLayout player_next_back;
	private LinearLayout player_replay;
	private LinearLayout player_next;
	private RelativeLayout videoRl;
	private ImageView fullscreen_bt;
	/**
	 * Default quality label, read from R.string.ratio_480 when the view is created; setCourseMedia
	 * restores it for every non-live lesson.
	 */
	private String QualityString;
	// 屏幕宽
	private int screenWidth;

	// 屏幕高
	private int screenHeight;

	// 高宽比例的高
	private int ratioHeight;

	private WindowManager wm;

	private RelativeLayout video_layout;

	private RelativeLayout duration_layout;
	private RelativeLayout duration_bg;
	private TextView change_tv;
	private TextView duration_tv;
	private ImageView duration_icon;

	private TextView mCurrentTime;
	private TextView mEndTime;
	private SeekBar mSeekBar;
	private ImageView mPauseButton;
	private ImageView logoView;
	private RelativeLayout bottom_layout;

	private PopupWindow mSectionListPop;
	private PopupWindow mRadioListPop;
	private RelativeLayout player_title_layout;

	/**
	 * Id returned by the server for the last logged event. onLogUpLoadEnd sends it so the end
	 * record refers to that entry, and uploadEndLog sends only when it is non-empty.
	 */
	private String logId;
	private LogItem logItem;

	/**
	 * Set only when this code pauses the player. Together with isPlaying it makes getIsPlayed
	 * true, which gates gestures, controller toggling and resuming when the fragment becomes
	 * visible.
	 */
	private boolean isPause = false;

	private Context mContext;

	private NDCourseImpl nds = new NDCourseImpl();

	/**
	 * Mirrors setUserVisibleHint. A buffering start pauses playback and shows the loading view
	 * only while this is true.
	 */
	private boolean appisVisible = true;

	/**
	 * Baseline for the byte counts in both log records: totalCost is TrafficTools.getUidRxBytes()
	 * minus this value, and tempUidRxBytes holds the latest reading.
	 */
	long startUidRxBytes = 0;
	long tempUidRxBytes = 0;

	/**
	 * Countdown length in one-second Timer ticks. onPrepared sets it to the duration in ms divided
	 * by 10000, so a 600000 ms video gives 60 ticks.
	 */
	private int canSeeTime = 0;

	/**
	 * Last local URI handed to the player by playRealvideo.
	 */
	Uri data = null;

	/**
	 * Raw coordinates of ACTION_DOWN. They are used only for the dead zone, 20 px vertically and
	 * 30 px horizontally, that a move must leave before it counts as a swipe.
	 */
	int mFirstMotionX = 0;
	int mFirstMotionY = 0;
	private AudioManager audioManager;

	/**
	 * Number of quality levels passed to FullplayRadiosView. It is the HLS map size, the player's
	 * level count after preparing a non-"VID-" vid, or 1 for a plain vid.
	 */
	int maxLevel = 1;
	/**
	 * Point at which the last seek or volume step was applied. Each further 10 px (seek) or 30 px
	 * (volume) away from it yields one more step.
	 */
	int mLastMotionX = 0, mLastMotionY = 0;
	/**
	 * ACTION_DOWN position. The sign and the dominant axis of the offset from it decide between
	 * seeking and volume.
	 */
	int mDownMotionX = 0, mDownMotionY = 0;
	/**
	 * Lock a gesture to one mode until ACTION_UP: once isShowDuration is set the volume branch is
	 * skipped, and once isShowVolume is set a horizontal move no longer seeks.
	 */
	boolean isShowDuration = false, isShowVolume = false;

	/**
	 * Message codes for mHandler. VIDEO_PREPARE runs videoStart, SHOW_PROGRESS refreshes the seek
	 * bar and times, FADE_OUT hides the controller and TIMER_START arms the quota Timer.
	 */
	private static final int FADE_OUT = 1;
	private static final int VIDEO_PREPARE = 0;
	private static final int SHOW_PROGRESS = 2;
	private static final int TIMER_START = 3;
	private static final int IN_SCRECT = 4;

	private static final int OUT_SCRECT = 5;

	/**
	 * Stays 0 until the quota task has reported once for the current preparation. onPrepared
	 * resets it to 0, so each newly prepared source can report again.
	 */
	private int quotaNotified = 0;

	/**
	 * One Timer reused by successive quota tasks and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private TimerTask quotaTask;

	private boolean isFullScreenStatue = false;

	/**
	 * True while the bottom controller is visible. show does nothing while it is set, and the
	 * SHOW_PROGRESS loop reschedules only while it is set.
	 */
	private boolean mShowing;

	/**
	 * Lesson being played. Its position string is read as seconds in onPrepared, and releasePlayer
	 * clears it.
	 */
	private lesson mCurrentLessonItem;

	/**
	 * Duration in ms, refreshed in onPrepared, setProgress and onTouch. It maps seek bar progress
	 * in 0..1000 to a position in ms.
	 */
	private long mDuration;

	/**
	 * Values from the download row found by checkHasLocalFile. When no row matches they keep the
	 * values of an earlier lesson, but isHasLocalfile is then false, so playRealvideo does not
	 * read them.
	 */
	String filename = "";
	String ext = "";
	String sectionid = "";
	String fileSize = "";
	String downloadSize = "";

	/**
	 * Player vid. checkHasLocalFile sets it from the lesson and then from the download row. A
	 * "VID-" prefix means a locally stored stream looked up through M3u8Util, and any other
	 * non-empty value goes to IjkVideoView.setVid.
	 */
	private String vid;

	/**
	 * True only when the download row's fileSize and downloadSize match. It selects local playback
	 * and disables the quality popup.
	 */
	private boolean isHasLocalfile = false;

	/**
	 * Inflated once and kept, so later onCreateView calls return the same views and player instead
	 * of building new ones.
	 */
	private View rootview;

	/**
	 * Handler whose messages are dropped once getOwner returns null, so queued work does not act
	 * on a missing fragment.
	 */
	private final Handler mHandler = new OnLinePolyVideoPlayFragmentHandler(
			this);

	/**
	 * changeDuration is the target position in ms built up by a horizontal swipe, starting from
	 * the position at ACTION_DOWN. downDuration keeps that start value, so ACTION_UP seeks only
	 * when the target moved.
	 */
	long changeDuration = 0, downDuration = 0;

	/**
	 * Dispatches the message codes above to the owning fragment on the main looper's thread.
	 */
	private static class OnLinePolyVideoPlayFragmentHandler extends
			WeakHandler<OnLinePolyVideoPlayFragment> {

		public OnLinePolyVideoPlayFragmentHandler(
				OnLinePolyVideoPlayFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			OnLinePolyVideoPlayFragment fragment = getOwner();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
			case FADE_OUT:
				fragment.hide();
				break;
			case VIDEO_PREPARE:
				fragment.videoStart();
				break;
			case SHOW_PROGRESS:
				// Ticks line up with whole seconds. At position 30250 ms the next tick comes after
				// 1000 - 250 = 750 ms, and the loop ends by itself once dragging starts or the
				// controller hides.
				long pos = fragment.setProgress();
				if (!fragment.mDragging && fragment.mShowing) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - pos % 1000);
					fragment.updatePausePlay();
				}

				break;
			case TIMER_START:
				fragment.notifySeverQuota();
				break;
			}
		}

	}

	/**
	 * True once a source has started and is either playing now or paused through videoPause,
	 * stopPlayer or a visibility change.
	 */
	private boolean getIsPlayed() {
		return mVideoView != null
				&& mVideoView.getMediaPlayer() != null
				&& (isPlaying() || isPause);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// InitCourseInfo reads string resources through mContext, so mContext must be assigned
		// before it runs.
		mContext = getActivity();

		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// onCreateView has already run by this point, so videothumb exists when the course's
		// middle picture is loaded into it.
		String url = ((ShowNeedActivity) getActivity()).getmCourse()
				.getMiddlePicture();
		if (!StringUtils.isEmpty(url)) {
			videothumb.setImageUrl(url, NDCacheManager.getInstance()
					.getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
		}

		InitCourseInfo();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse the kept view is detached from its old parent first; adding a view that still
		// has a parent throws IllegalStateException.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.poly_video_play_layout, null);

			// Keeps the screen on for the whole host window while the player is shown.
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			wm = this.getActivity().getWindowManager();

			// Dimensions are read once, in portrait. doVideoFullOrWindow swaps them for the
			// landscape layout instead of measuring again.
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();

			// A 16:9 box for the portrait window, for example 1080 * 9 / 16 = 607 px high with
			// integer division.
			ratioHeight = screenWidth * 9 / 16;
			video_layout = (RelativeLayout) rootview
					.findViewById(R.id.video_layout);

			rll_showInfo = (RelativeLayout) rootview
					.findViewById(R.id.coureInfo);
			tv_learnNum = (TextView) rootview.findViewById(R.id.tv_learnNum);
			rb_Star = (RatingBar) rootview
					.findViewById(R.id.evaluation_rating);

			ViewGroup.LayoutParams rllLayoutParam = rll_showInfo
					.getLayoutParams();
			rllLayoutParam.width = screenWidth;
			rllLayoutParam.height = ratioHeight;
			rll_showInfo.setLayoutParams(rllLayoutParam);

			iv_playVideo = (ImageView) rootview.findViewById(R.id.videoPlay);
			iv_playVideo.setOnClickListener(this);

			rootview.findViewById(R.id.back_to_normal).setOnClickListener(this);

			player_next_back = (RelativeLayout) rootview
					.findViewById(R.id.next_or_replay_or_back);
			player_back = (LinearLayout) rootview.findViewById(R.id.play_back);
			player_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ShowNeedActivity) getActivity()).fullScreenBack();
				}
			});
			player_replay = (LinearLayout) rootview
					.findViewById(R.id.play_replay);
			player_replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position "0" makes the pre-roll and inserted clip eligible again and makes
					// onPrepared seek to the start.
					mCurrentLessonItem.setPosition("0");
					setCourseMedia(mCurrentLessonItem);
				}
			});
			player_next = (LinearLayout) rootview.findViewById(R.id.play_next);
			player_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the last section the next button resets to the start and shows the
					// thumbnail instead of asking the activity to advance.
					if (((ShowNeedActivity) getActivity())
							.theSectionIsLastest(mCurrentLessonItem)) {
						if (mLoadingView != null) {
							mLoadingView.setVisibility(View.GONE);
						}
						if (videothumb != null) {
							videothumb.setVisibility(View.VISIBLE);
						}
						mVideoView.seekTo(0);
						if (mCurrentTime != null) {
							mCurrentTime.setText(StringUtils.generateTime(0));
						}
						if (mSeekBar != null) {
							mSeekBar.setProgress(0);
						}
						if (player_next_back != null) {
							player_next_back.setVisibility(View.GONE);
						}
						mHandler.removeMessages(SHOW_PROGRESS);
					} else {
						((ShowNeedActivity) getActivity())
								.playNext(mCurrentLessonItem);
					}
				}
			});
			mVideoView = (IjkVideoView) rootview.findViewById(R.id.videoview);
			mVideoView.setOnPreparedListener(this);

			videothumb = (NDImageView) rootview.findViewById(R.id.videothumb);
			videothumb.setDefaultImageResId(R.drawable.default_video);
			videothumb.setErrorImageResId(R.drawable.default_video);

			sectionName = (TextView) rootview.findViewById(R.id.section_name);
			sectionList = (TextView) rootview.findViewById(R.id.section_list);

			mReplay = (ImageView) rootview.findViewById(R.id.replay);
			videoRl = (RelativeLayout) rootview.findViewById(R.id.rl);
			ratioList = (TextView) rootview.findViewById(R.id.ratio_list);

			QualityString = getActivity().getResources().getString(
					R.string.ratio_480);
			ratioList.setText(QualityString);
			ratioList.setOnClickListener(this);

			sectionList.setOnClickListener(this);
			mReplay.setOnClickListener(this);

			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnInfoListener(new MyOnInfoListener());
			mVideoView.setOnBufferingUpdateListener(this);
			mVideoView.setOnErrorListener(this);
			video_layout.setOnClickListener(this);

			mLoadingView = rootview.findViewById(R.id.video_loading);
			// Any touch on the loading overlay brings the controller back once playback has begun.
			// Returning false leaves the event to the views below.
			mLoadingView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getIsPlayed()) {
						show(5000);
					}

					return false;
				}
			});

			player_title_layout = (RelativeLayout) rootview
					.findViewById(R.id.player_title_layout);

			duration_layout = (RelativeLayout) rootview
					.findViewById(R.id.duration_layout);
			change_tv = (TextView) rootview.findViewById(R.id.change_tv);
			duration_tv = (TextView) rootview.findViewById(R.id.duration_tv);
			duration_icon = (ImageView) rootview
					.findViewById(R.id.duration_icon);
			duration_bg = (RelativeLayout) rootview
					.findViewById(R.id.duration_bg);
			initControllerView(rootview);
			// Applies the portrait window layout; the actual work is posted to videoHandler.
			setVideoFullOrWindow(false);
		} else {
			ViewGroup parent = (ViewGroup) rootview.getParent();
			if (parent != null) {
				parent.removeView(rootview);
			}
		}
		return rootview;
	}

	private void initControllerView(View view) {

		bottom_layout = (RelativeLayout) view
				.findViewById(R.id.bottom_layout);

		mPauseButton = (ImageView) view
				.findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}

		fullscreen_bt = (ImageView) view.findViewById(R.id.full_screen);
		fullscreen_bt.setOnClickListener(this);

		logoView = (ImageView) view.findViewById(R.id.logo_5i);

		mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
			mSeekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 直播课程不允许调整进度条
					if (isPolyLive) {
						UIHelper.ToastMessage(getActivity(), "直播课程不支持进度调节!");
						return true;
					}
					return false;
				}
			});
			mSeekBar.setThumbOffset(1);
		}

		mEndTime = (TextView) view.findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) view
				.findViewById(R.id.mediacontroller_time_current);

	}

	public void SetGoPlayBtnGone() {
		if (rll_showInfo != null)
			rll_showInfo.setVisibility(View.GONE);
		if (iv_playVideo != null)
			iv_playVideo.setVisibility(View.GONE);
	}

	/**
	 * Fills the learner count and star rating from the host's course. A rating that does not parse
	 * leaves 0 stars.
	 */
	private void InitCourseInfo() {
		if (tv_learnNum != null) {
			String numtext = ((ShowNeedActivity) getActivity()).getmCourse()
					.getStudentNum();
			tv_learnNum
					.setText(Html.fromHtml(mContext.getString(
							R.string.courseInfo, numtext)));
		}
		if (rb_Star != null) {
			float rate = 0;
			try {
				rate = Float.parseFloat(((ShowNeedActivity) getActivity())
						.getmCourse().getRating());
			} catch (Exception e) {
			}
			rb_Star.setRating(rate);
		}
	}

	/**
	 * 判断视频是否全屏
	 *
	 * @return 全屏返回true, 反之返回false.
	 */
	public boolean getIsFullScreen() {
		return isFullScreenStatue;
	}

	public boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Progress is per mille of the duration: progress 250 on a 120000 ms video seeks to
			// 30000 ms.
			mVideoView.seekTo(mDuration * bar.getProgress() / 1000);
			show(5000);
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
			onLogUpLoadEnd("", "", "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			// Removing FADE_OUT and asking for a one-hour timeout keeps the controller up for the
			// whole drag.
			show(3600000);
			onLogUpLoadStart("", "{\"action\":\"onTrackingTouch\"}");
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromUser) {
			if (!fromUser) {
				return;
			}

			// Every user change seeks at once, so the picture follows the thumb during a drag as
			// well as on release.
			long newposition = (mDuration * progress) / 1000;
			mVideoView.seekTo(newposition);
		}
	};

	/**
	 * Reads the player position and duration, writes the seek bar as position * 1000 / duration
	 * and both time labels, and caches the duration in mDuration. It returns 0 while dragging, and
	 * the seek bar is left alone while the duration is 0.
	 */
	private long setProgress() {
		long position;
		if (mVideoView != null && !mDragging) {
			position = mVideoView.getCurrentPosition();
			long duration = 0;
			if (mVideoView.getMediaPlayer() != null) {
				duration = mVideoView.getMediaPlayer().getDuration();
			}
			if (mSeekBar != null && duration > 0) {
				long pos = 1000L * position / duration;
				mSeekBar.setProgress((int) pos);
			}
			mDuration = duration;
			if (mEndTime != null) {
				mEndTime.setText(StringUtils.generateTime(mDuration));
			}
			if (mCurrentTime != null) {
				mCurrentTime.setText(StringUtils.generateTime(position));
			}

		} else {
			position = 0;
		}
		return position;
	}

	/**
	 * Whole seconds, truncated: 65400 ms gives 65. This is the unit that SwitchVideoRatioByType
	 * stores as the lesson position.
	 */
	public int getCurrentDuratoin() {
		return (int) (mVideoView.getCurrentPosition() / 1000);
	}

	/**
	 * Compares the ms values exactly, so it is true only when the player reports a position equal
	 * to mDuration.
	 */
	public boolean isPlayedEndTime() {
		return mVideoView.getCurrentPosition() == mDuration;
	}

	public lesson getmCurrentSection() {
		return mCurrentLessonItem;
	}

	/**
	 * The position saved here is sought again in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 记录播放进度
		if (mVideoView != null) {
			currentPosition = mVideoView.getCurrentPosition();
		}
		videoPause();

	}

	@Override
	public void onResume() {
		if (mVideoView != null) {
			mVideoView.seekTo(currentPosition);
		}
		super.onResume();

	}

	public void videoPause() {
		if (isPlaying()) {
			mVideoView.pause();
			isPause = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(VIDEO_PREPARE);
		mHandler.removeMessages(TIMER_START);
		super.onDestroy();
	}

	/**
	 * Resumes playback and progress ticks when shown, but only if a source had already started.
	 * Hiding always pauses the view and stops the ticks.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		appisVisible = isVisibleToUser;
		if (isVisibleToUser) {
			if (getIsPlayed()) {
				mVideoView.start();
				isPause = false;
			}
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		} else {
			mVideoView.pause();
			isPause = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The flag is set first because the layout is applied later on videoHandler, which reads
	 * getIsFullScreen when it handles the message. After rapid calls, the last flag value decides
	 * the layout.
	 */
	public void setVideoFullOrWindow(boolean isfull) {
		try {
			if (!isfull) {
				isFullScreenStatue = false; // 先修改当前的状态，后面的控件安排布局时要用

				videoHandler.sendEmptyMessageDelayed(0, 0);
			} else {
				isFullScreenStatue = true; // 先修改当前的状态，后面的控件安排布局时要用

				videoHandler.sendEmptyMessageDelayed(0, 0);
			}
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Runs doVideoFullOrWindow on the main thread after the current call returns.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doVideoFullOrWindow(getIsFullScreen()); // 要放在super.handleMessage(msg);之前
			super.handleMessage(msg);
		};
	};

	/**
	 * Sets the orientation and fullscreen window flag, then gives the video box and every overlay
	 * (replay, thumbnail, loading, next/back, swipe-time panel) the same width and height. It also
	 * picks icons and text styles for the mode. It does nothing once the fragment has no activity.
	 */
	private void doVideoFullOrWindow(boolean bfull) {
		if (getActivity() == null) {
			return;
		}
		mVideoView.getLayoutParams();
		if (bfull) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏

			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ViewGroup.LayoutParams videoViewParam = videoRl
					.getLayoutParams();

			// In landscape the stored portrait width and height trade places, so the box fills the
			// rotated screen.
			videoViewParam.width = screenHeight;
			videoViewParam.height = screenWidth;
			if (videoRl != null) {

				videoRl.setLayoutParams(videoViewParam);
			}

			/* 设置视频的显示方式 */
			if (mVideoView != null) {
				mVideoView.setVideoLayout(1);
			}

			/* videoViewParam for mReplay、videothumb、mLoadingView、player_next_back */
			if (mReplay != null) {
				ViewGroup.LayoutParams replayParam = mReplay
						.getLayoutParams();
				replayParam.width = videoViewParam.width;
				replayParam.height = videoViewParam.height;
				mReplay.setLayoutParams(replayParam);
			}
			if (videothumb != null) {
				ViewGroup.LayoutParams thumbParam = videothumb
						.getLayoutParams();
				thumbParam.width = videoViewParam.width;
				thumbParam.height = videoViewParam.height;
				videothumb.setLayoutParams(thumbParam);
			}
			if (mLoadingView != null) {
				ViewGroup.LayoutParams loadingParam = mLoadingView
						.getLayoutParams();
				loadingParam.width = videoViewParam.width;
				loadingParam.height = videoViewParam.height;
				mLoadingView.setLayoutParams(loadingParam);
			}
			if (player_next_back != null) {
				ViewGroup.LayoutParams nextBackParam = player_next_back
						.getLayoutParams();
				nextBackParam.width = videoViewParam.width;
				nextBackParam.height = videoViewParam.height;
				player_next_back.findViewById(R.id.play_back).setVisibility(
						View.VISIBLE);
				player_next_back.setLayoutParams(nextBackParam);
			}
			if (duration_layout != null) {
				ViewGroup.LayoutParams duration_layoutParams = duration_layout
						.getLayoutParams();
				duration_layoutParams.width = videoViewParam.width;
				duration_layoutParams.height = videoViewParam.height;
				duration_layout.setLayoutParams(duration_layoutParams);

				ViewGroup.LayoutParams duration_bgParams = duration_bg
						.getLayoutParams();
				// The swipe-time panel uses larger dimensions and text styles in full screen.
				duration_bgParams.width = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.need_180_dp);
				duration_bgParams.height = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.need_100_dp);
				duration_bg.setLayoutParams(duration_bgParams);
				duration_tv.setTextAppearance(getActivity(),
						R.style.GuidanceTextStyle);
				change_tv.setTextAppearance(getActivity(),
						R.style.DurationTextStyle);
			}

			if (isPlaying()) {
				if (mPauseButton != null)
					mPauseButton.setImageResource(R.drawable.video_pause);
			} else {
				if (mPauseButton != null)
					mPauseButton.setImageResource(R.drawable.video_play);
			}

			if (fullscreen_bt != null)
				fullscreen_bt.setImageResource(R.drawable.video_fullscreen_bg);
			if (player_title_layout != null)
				player_title_layout.setVisibility(View.VISIBLE);
			show(5000);
		} else {

			// Window mode: the box is screenWidth by ratioHeight, the title bar and the overlay's
			// back button are hidden.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ViewGroup.LayoutParams videoViewParam = videoRl
					.getLayoutParams();
			videoViewParam.width = screenWidth;
			videoViewParam.height = ratioHeight;
			if (videoRl != null) {

				videoRl.setLayoutParams(videoViewParam);
			}

			/* 设置视频的显示方式 */
			if (mVideoView != null) {
				mVideoView.setVideoLayout(1);
			}

			/* videoViewParam for mReplay、videothumb、mLoadingView、player_next_back */
			if (mReplay != null) {
				ViewGroup.LayoutParams replayParam = mReplay
						.getLayoutParams();
				replayParam.width = videoViewParam.width;
				replayParam.height = videoViewParam.height;
				mReplay.setLayoutParams(replayParam);
			}

			if (videothumb != null) {
				ViewGroup.LayoutParams thumbParam = videothumb
						.getLayoutParams();
				thumbParam.width = videoViewParam.width;
				thumbParam.height = videoViewParam.height;
				videothumb.setLayoutParams(thumbParam);
			}

			if (mLoadingView != null) {
				ViewGroup.LayoutParams loadingParam = mLoadingView
						.getLayoutParams();
				loadingParam.width = videoViewParam.width;
				loadingParam.height = videoViewParam.height;
				mLoadingView.setLayoutParams(loadingParam);
			}

			if (player_next_back != null) {
				ViewGroup.LayoutParams nextBackParam = player_next_back
						.getLayoutParams();
				nextBackParam.width = videoViewParam.width;
				nextBackParam.height = videoViewParam.height;
				player_next_back.findViewById(R.id.play_back).setVisibility(
						View.GONE);
				player_next_back.setLayoutParams(nextBackParam);
			}

			if (player_title_layout != null) {
				player_title_layout.setVisibility(View.GONE);
			}
			if (duration_layout != null) {
				ViewGroup.LayoutParams duration_layoutParams = duration_layout
						.getLayoutParams();
				duration_layoutParams.width = videoViewParam.width;
				duration_layoutParams.height = videoViewParam.height;
				duration_layout.setLayoutParams(duration_layoutParams);

				ViewGroup.LayoutParams duration_bgParams = duration_bg
						.getLayoutParams();
				duration_bgParams.width = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.need_120_dp);
				duration_bgParams.height = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.need_83_dp);
				duration_bg.setLayoutParams(duration_bgParams);
				duration_tv.setTextAppearance(getActivity(),
						R.style.VideoTimeTextStyle);
				change_tv.setTextAppearance(getActivity(),
						R.style.ChangeDurationTextStyle);
			}

			if (isPlaying()) {
				if (mPauseButton != null)
					mPauseButton.setImageResource(R.drawable.pause);
			} else {
				if (mPauseButton != null)
					mPauseButton.setImageResource(R.drawable.play);
			}

			if (fullscreen_bt != null)
				fullscreen_bt.setImageResource(R.drawable.video_fullscreen_bg);

			// Both popups are dismissed because the title bar they anchor to is hidden in this
			// mode.
			if (mSectionListPop != null && mSectionListPop.isShowing()) {
				mSectionListPop.setFocusable(false);
				mSectionListPop.dismiss();
			}
			if (mRadioListPop != null && mRadioListPop.isShowing()) {
				mRadioListPop.setFocusable(false);
				mRadioListPop.dismiss();
			}
		}
	}

	/**
	 * Sends an end record for the log id received.
	 */
	public void uploadEndLog() {
		// Closes the open event log when a server id has been received.
		if (!StringUtils.isEmpty(logId)) {
			onLogUpLoadEnd("", "", "");
		}
	}

	/**
	 * Each call replaces the task on the shared Timer. The task starts after 200 ms and
	 * ticks every 1000 ms. It counts down from canSeeTime and, once it reaches 0 while
	 * quotaNotified is 0, reports the lesson position once.
	 */
	private void notifySeverQuota() {
		if (timer != null) {
			if (quotaTask != null)
				quotaTask.cancel();
			timer.scheduleAtFixedRate(quotaTask = new TimerTask() {
				int i = canSeeTime;

				@Override
				public void run() {
					i--;
					// Runs on the Timer's thread. The task keeps ticking after the report, but
					// quotaNotified stops a second report until onPrepared resets it.
					if (i <= 0 && quotaNotified == 0) {
						quotaNotified = 1;
						// 根据课程id和课时id上报观看并判断是否有看视频的权限
						if (mCurrentLessonItem != null) {
							nds.my_course_lesson_position_update(
									mCurrentLessonItem.getCourseId(),
									mCurrentLessonItem.getId(), "", "start",
									new NDAnalyzeBackBlock<LessonQ>() {
										@Override
										public void OnAnalyzeBackBlock(
												NDCommonResult commonResult,
												LessonQ data) {
											if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
													.getResultCode()
													&& data != null
													&& "success".equals(data
															.getSuccess())) {
												// The lesson access state is passed to the activity
												// only when the server reports success and both
												// courseQ and lessonQ are given (empty: unlimited).
												if (!StringUtils.isEmpty(data
														.getCourseQ())
														&& !StringUtils
																.isEmpty(data
																		.getLessonQ())) {
													((ShowNeedActivity) getActivity())
															.changeLessonQ(
																	mCurrentLessonItem,
																	data);
												}
											}
											if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
													.getResultCode()) {
											}
										}

									}, getActivity());
						}
					}
				}
			}, 200, 1000);

		}
	}

	/**
	 * Looks up the download row for the lesson id and keeps the first match. A row counts as a
	 * complete local file only when its size fields match.
	 */
	private void checkHasLocalFile() {
		ContentResolver cr = getActivity().getContentResolver();
		vid = mCurrentLessonItem.getVid();
		isHasLocalfile = false;
		Cursor cursor = cr
				.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
						new String[] { "filename",
								"fileSize",
								"downloadSize",
								"ext",
								"sectionid",
								"vid" },
						"sectionId=?", new String[] { mCurrentLessonItem
								.getId() }, null);
		if (cursor != null && cursor.moveToFirst()) {
			filename = cursor.getString(cursor
					.getColumnIndexOrThrow("filename"));
			ext = cursor
					.getString(cursor
							.getColumnIndexOrThrow("ext"));
			sectionid = cursor
					.getString(cursor
							.getColumnIndexOrThrow("sectionId"));
			fileSize = cursor
					.getString(cursor
							.getColumnIndexOrThrow("fileSize"));
			downloadSize = cursor
					.getString(cursor
							.getColumnIndexOrThrow("downloadSize"));
			vid = cursor.getString(cursor
					.getColumnIndexOrThrow("vid"));

			// Sizes are compared as trimmed strings, so "1048576" and " 1048576" match while
			// "1048576" and "524288" do not.
			if (fileSize != null && downloadSize != null
					&& fileSize.trim().equals(downloadSize.trim())) {
				isHasLocalfile = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Resolves local availability, shows the title, loading view and thumbnail, hides the course
	 * info panel, and then starts either the pre-roll or the main video.
	 */
	private void videoStart() {

		checkHasLocalFile();

		sectionName.setText(mCurrentLessonItem.getTitle());

		if (videothumb != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			videothumb.setVisibility(View.VISIBLE);
			videothumb.setOnClickListener(null);
		}

		if (rll_showInfo != null && rll_showInfo.getVisibility() == View.VISIBLE) {
			rll_showInfo.setVisibility(View.GONE);
		}
		if (iv_playVideo.getVisibility() == View.VISIBLE) {
			iv_playVideo.setVisibility(View.GONE);
		}

		// Lesson types other than "video" stop after the UI changes and start no playback.
		if ("video".equals(mCurrentLessonItem.getType())) {
			if (isHasPreVideo()) {
				playPrevideo();
			} else {
				playRealvideo();

			}
		} 
	}

	/*
	 * 是否有片头视频；playprefix：1 片头，2 插帖，3 都有
	 */
	private boolean isHasPreVideo() {
		// A pre-roll is chosen only for a fresh start (stored position 0) with a non-empty
		// pre-roll URL.
		return ((getLastVideoPosition() == 0) && (("3"
				.equalsIgnoreCase(mCurrentLessonItem.getPlayprefix()) || ("1"
				.equalsIgnoreCase(mCurrentLessonItem.getPlayprefix())))))
				&& (!StringUtils.isEmpty(mCurrentLessonItem.getPrevideoUrl()));
	}

	private void playPrevideo() {
		String path = mCurrentLessonItem.getPrevideoUrl();
		if (!StringUtils.isEmpty(path)) {
			mVideoView.setVideoURI(Uri.parse(path));
		}
	}

	// 返回上次记录的播放位置
	private long getLastVideoPosition() {
		// Parses the stored position; an empty or unparsable value gives 0, which counts as a
		// fresh start.
		long mscs = 0;
		if (!StringUtils.isEmpty(mCurrentLessonItem.getPosition())) {
			try {
				mscs = Long.parseLong(mCurrentLessonItem.getPosition());
			} catch (Exception e) {
			}
		}
		return mscs;
	}

	// 判断是否为片头视频
	private boolean checkIsPreVideo(String videoUrl) {
		// Case-insensitive comparison with the lesson's pre-roll URL; an empty value on either
		// side gives false.
		return (StringUtils.isEmpty(videoUrl) || StringUtils
				.isEmpty(mCurrentLessonItem.getPrevideoUrl())) ? false
				: videoUrl.equalsIgnoreCase(mCurrentLessonItem.getPrevideoUrl());
	}

	// 是否有插帖视频
	private boolean isHasFixVideo() {
		// Inserted-clip counterpart of isHasPreVideo: playprefix "2" or "3", position 0 and a
		// non-empty clip URL.
		return ((getLastVideoPosition() == 0) && (("3"
				.equalsIgnoreCase(mCurrentLessonItem.getPlayprefix()) || ("2"
				.equalsIgnoreCase(mCurrentLessonItem.getPlayprefix())))))
				&& (!StringUtils.isEmpty(mCurrentLessonItem.getFixvideoUrl()));
	}

	private void playFixvideo() {
		String path = mCurrentLessonItem.getFixvideoUrl();
		if (!StringUtils.isEmpty(path)) {
			mVideoView.setVideoURI(Uri.parse(path));
		}
	}

	// 判断是否为插帖视频
	private boolean checkIsFixVideo(String videoUrl) {
		return (StringUtils.isEmpty(videoUrl) || StringUtils
				.isEmpty(mCurrentLessonItem.getFixvideoUrl())) ? false
				: videoUrl.equalsIgnoreCase(mCurrentLessonItem.getFixvideoUrl());
	}

	// 非片头和插帖视频即为主视频
	private boolean checkIsRealVideo(String videoUrl) {
		// An empty data source also counts as the main video. Otherwise the URL must match neither
		// the clip nor the pre-roll URL.
		return StringUtils.isEmpty(videoUrl)
				|| (!videoUrl.equalsIgnoreCase(mCurrentLessonItem
						.getFixvideoUrl()) && !videoUrl
					.equalsIgnoreCase(mCurrentLessonItem.getPrevideoUrl()));
	}

	/**
	 * Picks a source in this order: downloaded file (by vid kind or file path), HLS map, remote
	 * vid, plain media URI. It then seeks to the stored position and starts playback.
	 */
	private void playRealvideo() {

		String path = mCurrentLessonItem.getMediaUri();

		if (isHasLocalfile) {
			// 本地视频显示720
			ratioList.setText(mContext.getResources()
					.getString(R.string.ratio_720));
			try {
				// 这边添加统计数据用用户id
				String uid = NDSaveData.getUserInfo(Contants.UID, getActivity())
						.toString();
				mVideoView.setQOSAnalyticsParam(uid);
			} catch (Exception e) {

			}
			// "VID-" vids resolve to a local URI, other vids except the literal "null" go to
			// setVid, and otherwise the path is built from Contants.VIDEO_PATH and the filename or
			// sectionid plus ext.
			if (!StringUtils.isEmpty(vid) && vid.startsWith("VID-")) {
				data = M3u8Util.getLocalUriByVid(vid);
				mVideoView.setVideoURI(data);
			} else if (!StringUtils.isEmpty(vid) && !"null".equals(vid)
					&& !vid.startsWith("VID-")) {
				mVideoView.setVid(vid);
			} else {
				if (!StringUtils.isEmpty(filename)) {
					data = Uri.parse(Contants.VIDEO_PATH + "/" + filename);
				} else {
					data = Uri.parse(Contants.VIDEO_PATH + "/" + sectionid
							+ "." + ext);
				}
				mVideoView.setVideoURI(data);
			}
		} else {

			// The entry for the smallest key is checked for a non-empty value, and the URL stored
			// under Contants.VIDEO_FLUENT is then played. maxLevel becomes the number of map
			// entries.
			if (mCurrentLessonItem.getHlsUrls() != null) {
				HashMap<String, String> hlsmap = mCurrentLessonItem
						.getHlsUrls();
				maxLevel = hlsmap.size();

				// 取出所有的key值进行升序排序
				Set<String> hlsset = hlsmap.keySet();
				LinkedList<String> dfList = new LinkedList<String>(hlsset);
				// Keys sort as strings, for example "1", "2", "3", so getFirst returns "1".
				Collections.sort(dfList);

				String df_value = dfList.getFirst();
				// 获取最小值的video_url
				String df_path = hlsmap.get(df_value);

				if (!StringUtils.isEmpty(df_path)) {
					mVideoView
							.setVideoURI(Uri.parse(hlsmap.get(
									Contants.VIDEO_FLUENT).toString()));
				}
			} else if (!StringUtils.isEmpty(vid)) {

				maxLevel = 1;
				mVideoView.setVid(vid, 1);

			} else {
				mVideoView.setVideoURI(Uri.parse(path));

			}
		}
		long mscs = 0;
		if (!StringUtils.isEmpty(mCurrentLessonItem.getPosition())) {
			try {
				mscs = Long.parseLong(mCurrentLessonItem.getPosition());
			} catch (Exception e) {
			}
		}
		// 设置播放位置时间
		mVideoView.seekTo(mscs);
		// Touch handling on the video view (onTouch) is enabled only once a main video has been
		// started.
		mVideoView.setEnabled(true);
		mVideoView.setOnTouchListener(this);

		startPlayer();
	}

	/**
	 * Reloads the current lesson at another quality. The position is saved in seconds first, so
	 * onPrepared resumes there after the source reloads.
	 */
	private void SwitchVideoRatioByType(QualityType type) {
		if (mVideoView != null) {
			String meidiauri = mVideoView.getMediaPlayer().getDataSource();
			if (mCurrentLessonItem != null) {
				mCurrentLessonItem.setPosition("" + getCurrentDuratoin());
			}
			if (!StringUtils.isEmpty(vid) && !vid.startsWith("VID-")) {
				if (mVideoView != null) {
					// Remote vids switch quality inside the player without a new URI.
					mVideoView.switchLevel(type.value());
				}
			} else if (!StringUtils.isEmpty(vid) && vid.startsWith("VID-")) {
				// 判断uri还分清晰度
				HashMap<String, String> hlsmap = mCurrentLessonItem
						.getHlsUrls();
				// HLS keys are level numbers as strings, for example HIGH looks up "2". A missing
				// key reloads the current data source.
				if (hlsmap.containsKey("" + type.value())) {
					meidiauri = hlsmap.get("" + type.value()).toString();
				}

				if (mVideoView != null) {
					mVideoView.setVideoURI(Uri.parse(meidiauri));
				}
			} else {
				if (mCurrentLessonItem != null) {
					meidiauri = mCurrentLessonItem.getMediaUri();
				}
				// Only HIGH asks for "hd"; FLUENT and SUPER both append "&dtype=sd" to the media
				// URI.
				if (QualityType.HIGH.equals(type)) {
					meidiauri = meidiauri + "&dtype=hd";
				} else {
					meidiauri = meidiauri + "&dtype=sd";
				}
				if (mVideoView != null) {
					mVideoView.setVideoURI(Uri.parse(meidiauri));
				}
			}
		}
	}

	/**
	 * Clears every overlay, re-enables the pause and fullscreen buttons and starts the view. It
	 * also resumes after stopPlayer because isPause is reset.
	 */
	public void startPlayer() {
		if (player_next_back.getVisibility() == View.VISIBLE) {
			player_next_back.setVisibility(View.GONE);
		}
		if (mLoadingView.getVisibility() == View.VISIBLE) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (videothumb.getVisibility() == View.VISIBLE) {
			videothumb.setVisibility(View.GONE);
		}
		if (mReplay.getVisibility() == View.VISIBLE) {
			mReplay.setVisibility(View.GONE);
		}
		if (mPauseButton != null) {
			mPauseButton.setVisibility(View.VISIBLE);
			mPauseButton.setOnClickListener(this);
		}
		if (fullscreen_bt != null) {
			fullscreen_bt.setVisibility(View.VISIBLE);
			fullscreen_bt.setOnClickListener(this);
		}

		if (mVideoView != null) {
			isPause = false;
			mVideoView.start();
		}
	}

	public void stopPlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
			isPause = true;
		}
	}

	/**
	 * Hides the controller, tells the host the lesson was learned, and shows the next/replay
	 * overlay.
	 */
	public void stopVideoPlay() {

		if (bottom_layout != null) {
			bottom_layout.setVisibility(View.GONE);
		}
		if (player_title_layout != null) {
			player_title_layout.setVisibility(View.GONE);
		}

		((ShowNeedActivity) getActivity())
				.SendlessonLearnfinished(mCurrentLessonItem);
		ShowPlayNextTip();

	}

	private void ShowPlayNextTip() {
		// The next button is shown only when the host reports that another section follows.
		if (((ShowNeedActivity) getActivity())
				.theSectionIsLastest(mCurrentLessonItem)) {
			if (player_next != null) {
				player_next.setVisibility(View.GONE);
			}
		} else {
			if (player_next != null) {
				player_next.setVisibility(View.VISIBLE);
			}

		}
		player_next_back.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops playback and drops the lesson, so later work that reads mCurrentLessonItem must not
	 * run after this.
	 */
	public void releasePlayer() {

		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}

		mCurrentLessonItem = null;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		Log.d("VideoView", "onPrepared === ");
		Log.i("online", "开始播放！");
		mDuration = mp.getDuration();
		canSeeTime = (int) (mDuration / 10000);
		quotaNotified = 0;
		if (!StringUtils.isEmpty(vid) && !vid.startsWith("VID-")) {

			// For remote vids the player reports how many quality levels exist, which bounds the
			// quality popup.
			maxLevel = mVideoView.getLevel();
		}
		mHandler.sendEmptyMessageDelayed(TIMER_START, 0);
		mVideoView.setVisibility(View.VISIBLE);
		videothumb.setVisibility(View.GONE);
		if (mLoadingView.getVisibility() == View.VISIBLE) {
			mLoadingView.setVisibility(View.GONE);
		}
		player_next_back.setVisibility(View.GONE);

		// The seek bar always runs 0..1000, matching the per-mille math in setProgress and the
		// seek listener.
		mSeekBar.setMax(1000);
		mSeekBar.setProgress(0);
		if (mEndTime != null) {
			mEndTime.setText(StringUtils.generateTime(mDuration));
		}
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		show(5000);

		change_tv.setText(StringUtils.generateTime(changeDuration));
		duration_tv.setText("/" + StringUtils.generateTime(mDuration));
		if (mVideoView != null) {
			mVideoView.setVideoLayout(1);
		}
		// 主视频跳到上次的播放位置
		if (checkIsRealVideo(mp.getDataSource())) {
			long mscs = 0;
			if (!StringUtils.isEmpty(mCurrentLessonItem.getPosition())) {
				try {
					mscs = Long.parseLong(mCurrentLessonItem.getPosition());
				} catch (Exception e) {
				}
			}
			// The stored position is in seconds, so "90" seeks to 90000 ms. Pre-rolls and inserted
			// clips always start at 0.
			mVideoView.seekTo(mscs * 1000);
		}
		onLogUpLoadEnd("", "", "");

	}

	/**
	 * 上传开始日志
	 *
	 */
	private void onLogUpLoadStart(String VideoLevel, String Data) {
		logItem = new LogItem();
		logItem.setKey("media.play.flowrec");
		logItem.setCourseId(mCurrentLessonItem.getCourseId());
		logItem.setLessonId(mCurrentLessonItem.getId());
		// 开始前记录的流量
		tempUidRxBytes = TrafficTools.getUidRxBytes();
		// Bytes received by this app since the startUidRxBytes baseline.
		logItem.setTotalCost("" + (tempUidRxBytes - startUidRxBytes));
		logItem.setUnit("byte");
		logItem.setStartPosition("" + mVideoView.getCurrentPosition());
		logItem.setStartTime("-1");
		if (!StringUtils.isEmpty(VideoLevel)) {
			logItem.setQuality(VideoLevel);
		}
		if (!StringUtils.isEmpty(Data)) {
			logItem.setData(Data);
		}

		// 发送日志
		nds.user_event_log_record(logItem, new NDAnalyzeBackBlock<logBack>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					logBack data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode() && data != null) {
					if (!StringUtils.isEmpty(data.getId())) {
						logId = data.getId();
					}
				}
			}
		}, mContext);

	}

	/**
	 * 上传结束日志
	 *
	 */
	private void onLogUpLoadEnd(String ErrorCode, String ErrorMsg, String Data) {
		logItem = new LogItem();
		logItem.setId(logId);
		// 结束后计算记录的流量
		tempUidRxBytes = TrafficTools.getUidRxBytes();
		logItem.setTotalCost("" + (tempUidRxBytes - startUidRxBytes));
		logItem.setUnit("byte");
		logItem.setLastPosition("" + mVideoView.getCurrentPosition());
		logItem.setStopTime("-1");

		if (!StringUtils.isEmpty(ErrorCode)) {
			logItem.setErrorCode(ErrorCode);
		}
		if (!StringUtils.isEmpty(ErrorMsg)) {

			logItem.setErrorMsg(ErrorMsg);
		}
		if (!StringUtils.isEmpty(Data)) {
			logItem.setData(Data);
		}
		// 发送日志
		nds.user_event_log_record(logItem, new NDAnalyzeBackBlock<logBack>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					logBack data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode() && data != null) {
					if (!StringUtils.isEmpty(data.getId())) {
						logId = data.getId();
					}
				}
			}
		}, mContext);

	}

	/**
	 * Opens the quality list at one third of the display width and full height, offset by the
	 * display width from the title bar. maxLevel limits the choices shown.
	 */
	public PopupWindow showRatioLists(View anchor) {
		Display display = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		FullplayRadiosView radioView = new FullplayRadiosView(mContext,
				ratioList.getText().toString(), maxLevel);
		final PopupWindow popWindow = new PopupWindow(radioView,
				display.getWidth() / 3, WindowManager.LayoutParams.MATCH_PARENT);
		popWindow.setContentView(radioView);

		// 设置弹出隐藏动画
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.SectionPopwindowStyle);
		radioView
				.setOnRatioListClickListener(new FullplayRadiosView.OnRatioListClickListener() {
					@Override
					public void onRatioListClick(String ratiotype) {
						// Nothing switches when the label is unchanged. A label that matches none
						// of the three strings updates the text and logs the FLUENT level without
						// reloading.
						if (!ratioList.getText().toString().equals(ratiotype)) {
							ratioList.setText(ratiotype);
							int videoLevel = QualityType.FLUENT.value();
							if (mContext.getResources().getString(R.string.ratio_1080)
									.equals(ratiotype)) {
								SwitchVideoRatioByType(QualityType.SUPER);
								videoLevel = QualityType.SUPER.value();
							} else if (mContext.getResources().getString(R.string.ratio_720)
									.equals(ratiotype)) {
								SwitchVideoRatioByType(QualityType.HIGH);
								videoLevel = QualityType.HIGH.value();
							} else if (mContext.getResources().getString(R.string.ratio_480)
									.equals(ratiotype)) {
								SwitchVideoRatioByType(QualityType.FLUENT);
								videoLevel = QualityType.FLUENT.value();
							}
							onLogUpLoadStart("" + videoLevel,
									"{\"action\":\"onRatioListClick\"}");
						}
						popWindow.dismiss();
					}
				});
		try {
			popWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.fullplay_bg));
			anchor.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			popWindow.setFocusable(true);
			popWindow.showAsDropDown(anchor, display.getWidth(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return popWindow;
	}

	/**
	 * Marks live lessons, sets the quality label, stores the lesson and schedules videoStart after
	 * 100 ms. A start log is sent right away.
	 */
	public void setCourseMedia(lesson iteminfo) {
		Log.i("online", "点击准备播放！");
		isPolyLive = false;
		if (Contants.POLYVLIVE.equals(iteminfo.getMediaSource())
				&& !StringUtils.isEmpty(iteminfo.getMediaUri())) {
			// 判断当前课程是否为保利威直播，如果是，清晰度显示为直播，且不能调节进度
			isPolyLive = true;
			ratioList.setText(mContext.getResources().getString(
					R.string.ratio_live));
		} else {
			ratioList.setText(QualityString);
		}

		if (mVideoView != null) {
			// The lesson is stored only when the video view exists; otherwise the queued
			// videoStart reads the previous value.
			mCurrentLessonItem = iteminfo;
		}
		mHandler.sendEmptyMessageDelayed(VIDEO_PREPARE, 100);
		onLogUpLoadStart("", "{\"action\":\"setCourseMedia\"}");
	}

	/**
	 * Chains the sources by comparing the finished URL: pre-roll leads to the main video, main
	 * video leads to the inserted clip when one applies, and anything else ends the lesson.
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		Log.d("VideoView", "onCompletion === DataSource: " + mp.getDataSource());

		// 片头播放完成后播放主视频
		if (checkIsPreVideo(mp.getDataSource())) {
			playRealvideo();
		} else if (checkIsFixVideo(mp.getDataSource())) {
			// 插帖播放完成后结束播放
			stopVideoPlay();
			onLogUpLoadEnd("", "", "");
		} else {
			// 主视频播放完成后，有插帖就播放插帖
			if (checkIsRealVideo(mp.getDataSource()) && isHasFixVideo()) {
				playFixvideo();
			} else {
				// 否则结束播放
				stopVideoPlay();
				onLogUpLoadEnd("", "", "");
			}
		}
	}

	/**
	 * Play/pause, fullscreen toggling, the section list and the quality list return at once.
	 * Replay, the big play button and other views fall through to toggle the controller once
	 * playback has begun.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mediacontroller_play_pause:
			doPauseResume();
			return;
		case R.id.full_screen:
		case R.id.back_to_normal: {
			((ShowNeedActivity) getActivity()).clickPlus();
			if (getIsFullScreen()) {

				setVideoFullOrWindow(false);

				((ShowNeedActivity) getActivity()).changeTopShow(false);
			} else {
				setVideoFullOrWindow(true);

				((ShowNeedActivity) getActivity()).changeTopShow(true);

			}
			return;
		}
		case R.id.replay:
			doPauseResume();
			break;
		case R.id.section_list:
			mSectionListPop = ((ShowNeedActivity) getActivity())
					.showSectionLists(player_title_layout);
			return;

		case R.id.ratio_list: {
			// 如果是本地视频或直播下 不可以切换清晰度。
			if (!isHasLocalfile && !isPolyLive) {
				mRadioListPop = showRatioLists(player_title_layout);
			}
			return;
		}
		case R.id.videoPlay:
			((ShowNeedActivity) getActivity()).goPlay();
			break;
		default:
			break;
		}
		if (getIsPlayed()) {

			if (mShowing) {
				hide();
			} else {
				show(5000);
			}
		}

	}

	/**
	 * Toggles playback and then redraws the pause icon for the new state.
	 */
	private void doPauseResume() {
		if (isPlaying()) {
			stopPlayer();
		} else {
			startPlayer();
		}
		updatePausePlay();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (mVideoView.getMediaPlayer() != null) {
			mDuration = mVideoView.getMediaPlayer().getDuration();
		}
		mVideoView.isPlaying();
		// 当前视频否在播放
		if (!getIsPlayed()) {
			return false;
		}
		// 计算手指的坐标 为了判断是左右滑动还是上下滑动
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownMotionY = (int) event.getRawY();
			mDownMotionX = (int) event.getRawX();
			mFirstMotionX = (int) event.getRawX();
			mFirstMotionY = (int) event.getRawY();
			changeDuration = mVideoView.getCurrentPosition();
			downDuration = changeDuration;
			break;
		case MotionEvent.ACTION_UP:
			// A tap or the end of a swipe toggles the controller and resets all gesture state.
			if (mShowing) {
				hide();
			} else {
				show(5000);
			}
			mLastMotionY = 0;
			mDownMotionY = 0;
			mLastMotionX = 0;
			mDownMotionX = 0;
			mFirstMotionX = 0;
			mFirstMotionY = 0;
			isShowVolume = false;
			isShowDuration = false;
			duration_layout.setVisibility(View.GONE);

			/* 重新每隔一段时间从底层更新进度条 */
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
			if (changeDuration - downDuration != 0) {
				// 移动seek
				mVideoView.seekTo(changeDuration);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// 移动距离未超过阈值时不算滑动
			if (Math.abs(event.getRawY() - mFirstMotionY) <= 20
					&& Math.abs(event.getRawX() - mFirstMotionX) <= 30) {
				mLastMotionX = (int) event.getRawX();
				mLastMotionY = (int) event.getRawY();
				break;
			}

			// 相对按下位置的偏移量
			int y = (int) event.getRawY() - mDownMotionY;
			int x = (int) event.getRawX() - mDownMotionX;
			if (Math.abs(x) > Math.abs(y) && !isShowVolume) {
				// 直播课程不允许调整进度条
				if (isPolyLive) {
					UIHelper.ToastMessage(getActivity(), "直播课程不支持进度调节!");
					break;
				}

				Log.e("onTouch", "左右移动");
				duration_layout.setVisibility(View.VISIBLE);
				isShowDuration = true;
				if (x > 0) {

					// Each full 10 px since the last step adds a second: 35 px gives 35 / 10 = 3,
					// so 3000 ms, capped at mDuration.
					if (Math.abs((int) event.getRawX() - mLastMotionX) / 10 > 0) {
						mHandler.removeMessages(SHOW_PROGRESS);
						changeDuration = changeDuration
								+ (Math.abs((int) event.getRawX() - mLastMotionX) / 10 * 1000);
						if (changeDuration > mDuration) {
							changeDuration = mDuration;
						}
						mLastMotionX = (int) event.getRawX();
						int progress = 0;
						if (mDuration != 0) {
							// Progress in per mille: 30000 ms of 120000 ms gives 250.
							progress = (int) (1000 * changeDuration / mDuration);
						}
						mSeekBar.setProgress(progress);
						if (getIsFullScreen()) {
							duration_icon.getDrawable().setLevel(3);
						} else {
							duration_icon.getDrawable().setLevel(1);
						}
					} else {
						// Between steps only the panel text is refreshed with the pending target
						// and the duration.
						change_tv.setText(StringUtils
								.generateTime(changeDuration));
						duration_tv.setText("/"
								+ StringUtils.generateTime(mDuration));
					}

				} else {
					if (Math.abs((int) event.getRawX() - mLastMotionX) / 10 > 0) {
						mHandler.removeMessages(SHOW_PROGRESS);
						// Backward steps subtract a second per 10 px; the target is then limited
						// to 0.
						changeDuration = changeDuration
								- (Math.abs((int) event.getRawX() - mLastMotionX) / 10 * 1000);
						mLastMotionX = (int) event.getRawX();
						int progress = 0;
						if (mDuration != 0) {
							progress = (int) (1000 * changeDuration / mDuration);
						}
						if (changeDuration < 0) {
							changeDuration = 0;
						}
						mSeekBar.setProgress(progress);

						if (getIsFullScreen()) {
							duration_icon.getDrawable().setLevel(2);
						} else {
							duration_icon.getDrawable().setLevel(0);
						}
					} else {
						change_tv.setText(StringUtils
								.generateTime(changeDuration));
						duration_tv.setText("/"
								+ StringUtils.generateTime(mDuration));
					}
				}
			}

			if (!isShowDuration) {
				isShowVolume = true;
				// A finger above the down point (y < 0) raises the volume. Each full 30 px is one
				// step, so 65 px adds 2.
				if (y < 0) {
					if (Math.abs((int) event.getRawY() - mLastMotionY) / 30 > 0) {

						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC) + (Math
										.abs((int) event.getRawY()
												- mLastMotionY) / 30), 5);
						mLastMotionY = (int) event.getRawY();

					} else {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC),
								5);
					}
				} else {
					if (Math.abs((int) event.getRawY() - mLastMotionY) / 30 > 0) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC) - (Math
										.abs((int) event.getRawY()
												- mLastMotionY) / 30), 5);
						mLastMotionY = (int) event.getRawY();
					} else {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC),
								5);
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Dismisses both popups and hides the bottom bar and title bar. Clearing mShowing ends the
	 * SHOW_PROGRESS loop at its next tick.
	 */
	public void hide() {

		if (mSectionListPop != null && mSectionListPop.isShowing()) {
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}
		if (mRadioListPop != null && mRadioListPop.isShowing()) {
			mRadioListPop.setFocusable(false);
			mRadioListPop.dismiss();
		}
		if (bottom_layout != null) {
			bottom_layout.setVisibility(View.GONE);
		}
		if (player_title_layout != null) {
			player_title_layout.setVisibility(View.GONE);
		}
		if (mSectionListPop != null) {
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}

		if (mRadioListPop != null) {
			mRadioListPop.setFocusable(false);
			mRadioListPop.dismiss();
		}

		mShowing = false;
	}

	/**
	 * Only acts while hidden. The title bar appears only in full screen, and a timeout of 0 shows
	 * the controller without scheduling FADE_OUT.
	 */
	public void show(int timeout) {
		if (!mShowing) {
			mShowing = true;

			updatePausePlay();

			if (bottom_layout != null) {
				bottom_layout.setVisibility(View.VISIBLE);
			}

			if (isFullScreenStatue) {
				player_title_layout.setVisibility(View.VISIBLE);

			}
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
						timeout);
			}
		}
	}

	/**
	 * Sets the button icon from isPlaying; both layouts use the same pair of drawables here.
	 */
	private void updatePausePlay() {
		if (mPauseButton != null) {
			if (isPlaying()) {
				if (isFullScreenStatue) {
					mPauseButton.setImageResource(R.drawable.video_pause);
				} else {
					mPauseButton.setImageResource(R.drawable.video_pause);
				}
			} else {
				if (isFullScreenStatue) {
					mPauseButton.setImageResource(R.drawable.video_play);
				} else {
					mPauseButton.setImageResource(R.drawable.video_play);
				}
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onError(IMediaPlayer imp, int what, int extra) {
		Log.d("VideoView", "onError === what: " + what + "   extra : " + extra);

		onLogUpLoadEnd("" + what, "" + extra, "");

		return false;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		Log.d("VideoView", "onBufferingUpdate ===" + percent);
	}

	/**
	 * Quality levels whose numbers are also the HLS map keys and the player's switchLevel
	 * argument.
	 */
	enum QualityType {
		FLUENT(1), HIGH(2), SUPER(3);

		private int value = 0;

		private QualityType(int value) {
			this.value = value;
		}

		/**
		 * Maps 1, 2 and 3 to levels; any other number gives null.
		 */
		public static QualityType valueOf(int value) {
			switch (value) {
			case 1:
				return FLUENT;
			case 2:
				return HIGH;
			case 3:
				return SUPER;
			default:
				return null;
			}
		}

		public int value() {
			return this.value;
		}
	}

	/**
	 * Pauses on buffering start and resumes on buffering end, showing the loading view in between.
	 * It returns true for every info code.
	 */
	class MyOnInfoListener implements IMediaPlayer.OnInfoListener {

		public MyOnInfoListener() {
			super();
		}

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			Log.d("VideoView", "onInfo === what: " + what + "   extra : "
					+ extra);
			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				hide();
				// A hidden fragment, or a player that is not playing, keeps its current state and
				// only loses the controller.
				if (appisVisible && isPlaying()) {
					stopPlayer();
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;

			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				show(5000);
				// Playback restarts on buffering end even when it was not this listener that
				// paused it.
				startPlayer();
				mLoadingView.setVisibility(View.GONE);
				break;
			}

			return true;
		}
	}

}
