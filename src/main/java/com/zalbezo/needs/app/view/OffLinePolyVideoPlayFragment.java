/*
 * Plays one lesson video in a fragment and finishes the host activity when playback ends or
 * full-screen is left. onCreate copies the newInstance arguments into fields, onCreateView binds
 * the views and posts the full-screen layout, and onActivityCreated posts VIDEO_PREPARE so
 * videoStart picks a source and starts playing. onPrepared records the duration, starts a
 * once-a-second progress loop on mHandler and schedules a Timer countdown that reads and writes
 * the user's lesson quota through NDDownloadService. Swipes on the video seek or change the
 * volume, and the seek bar, pause button and fading control bar share mShowing, mDragging,
 * mDuration and isPause.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.download.M3u8Util;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.dalvodex.app.R;
import com.cyvara.tools.WeakHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 课程视频播放
 */

public class OffLinePolyVideoPlayFragment extends Fragment implements View.OnClickListener, IMediaPlayer.OnCompletionListener, View.OnTouchListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener 
{


	Uri data = null;
	private AudioManager audioManager;
	/**
	 * Used by the timer task to read and then write the lesson quota; both calls take the host
	 * activity as their last argument.
	 */
	private NDDownloadService downloadService = new NDDownloadService();

	private RelativeLayout bottom_layout;  // //控制部分的父布局
	private ImageView mPauseButton, fullscreen_bt; //播放暂停按钮，全屏按钮
	private ImageView mReplay;//重播按钮，当视频跑完，即会出现重播按钮的图片
	private RelativeLayout video_layout; //视频 + 图片 + 加载控制项部分
	private RelativeLayout player_title_layout;//全屏模式下会有的上边title
	private RelativeLayout duration_layout; //全屏模式下左右滑动控制快进快退部分

	private TextView sectionName;
	private NDImageView videothumb;

	private View mLoadingView;
	private IjkVideoView mVideoView; //核心功能，video播放
	private SeekBar mSeekBar; //进度条
	/**
	 * Video length in milliseconds as the player reports it. It is refreshed in onPrepared, in
	 * setProgress and on every touch, and it scales between positions and the 0 to 1000 seek bar
	 * range.
	 */
	private long mDuration;
	/**
	 * Message codes for mHandler. VIDEO_PREPARE is also sent to videoHandler, which ignores the
	 * code and always runs the full-screen layout.
	 */
	private static final int VIDEO_PREPARE = 0; //准备
	private static final int FADE_OUT = 1; //控制部分固定时间后消失信号量
	private static final int SHOW_PROGRESS = 2; //进度条刷新信号量
	/**
	 * Posted from onPrepared so that the handler calls notifySeverQuota.
	 */
	private static final int TIMER_START = 3; 
	private static final int IN_SCRECT = 4; //编码信号量
	private static final int OUT_SCRECT = 5; //解码信号量
	private TextView mEndTime, mCurrentTime; //总进度，当前进度
	/**
	 * The progress loop in the handler reschedules itself only while this is true.
	 */
	private boolean mShowing; //控制部分是否显示
	/**
	 * While true, setProgress returns 0 without touching the views, so the player does not move
	 * the thumb the user is dragging.
	 */
	private boolean mDragging; //进度条是否正在被拖拽

	private WindowManager windowManager;
	private int screenWidth; //屏幕宽度
	private int screenHeight;// 屏幕高度

	private PopupWindow mRadioListPop; //播放列表

	private PopupWindow mSectionListPop;//  课程List窗口

	/**
	 * One Timer for the whole fragment; onDestroy cancels it, and each onPrepared adds another
	 * fixed-rate task to it.
	 */
	private Timer timer = new Timer();
	/**
	 * Created in onCreate holding only the lesson id and cleared by releasePlayer; the quota task
	 * does nothing while it is null.
	 */
	private lesson mCurrentLessonItem; //当前小节的实体












	/**
	 * Copied from the Bundle in onCreate. Which of vid, filename, or sectionid plus ext is set
	 * decides the source in videoStart.
	 */
	private String id;
	private String filename;
	private String title;
	private String sectionid;
	private String ext;
	private String vid; //POLYV ID 视频播放唯一识别id
	private String courseImageUrl; //课程图片地址

	/**
	 * Passes the downloaded file path for vid, and vid's first character, to SDKUtil.encodeVideo.
	 * It is skipped when vid is empty or is the literal string "null".
	 */
	private void inscrect() 
	{  //编码
		if(!StringUtils.isEmpty(vid)&&!"null".equals(vid))
			SDKUtil.encodeVideo(SDKUtil.getDownloadFileByVid(vid).getPath(), vid.charAt(0));
	}
	/**
	 * Runs SDKUtil.decodeVideo on the same path and then points the player at that file. There is
	 * no guard here, so vid must be non-empty or charAt(0) throws.
	 */
	private void outscrect() 
	{ //解码 start
		SDKUtil.decodeVideo(SDKUtil.getDownloadFileByVid(vid).getPath(), vid.charAt(0));
		mVideoView.setVideoURI(Uri.parse(SDKUtil.getDownloadFileByVid(vid).getPath()));
	}

	/**
	 * Shows the loading view and default thumbnail, chooses a source, rewinds to zero and starts
	 * playback; it is reached through the VIDEO_PREPARE message that setCourseMedia posts.
	 */
	private void videoStart() 
	{
		sectionName.setText(title); //课程标题
		if (videothumb != null) 
		{
			mLoadingView.setVisibility(View.VISIBLE);
			videothumb.setVisibility(View.VISIBLE);
			videothumb.setOnClickListener(null);
			videothumb.setImageResource(R.drawable.default_video); //loading 默认图片
		}

		////播放本地//////////
		Uri data;
        // Sources are tried in order. A vid starting with "VID-" maps to a local URI through
        // M3u8Util; any other non-empty vid except the string "null" goes to setVid; otherwise a
        // file under Contants.VIDEO_PATH is played.
        if (!StringUtils.isEmpty(vid) && vid.startsWith("VID-"))
        {
			data = M3u8Util.getLocalUriByVid(vid);
			mVideoView.setVideoURI(data);
		}
        else if (!StringUtils.isEmpty(vid) && !"null".equals(vid) && !vid.startsWith("VID-"))
        	mVideoView.setVid(vid);
        else 
        {
	        // filename wins when present. Otherwise the name is built from sectionid and ext, so
	        // sectionid "42" with ext "mp4" gives VIDEO_PATH/42.mp4.
	        if (!StringUtils.isEmpty(filename)) 
	        	data = Uri.parse(Contants.VIDEO_PATH + "/" + filename);
	        else 
	        	data = Uri.parse(Contants.VIDEO_PATH + "/" + sectionid + "." + ext);
	        mVideoView.setVideoURI(data);
		}

		mVideoView.seekTo(0L); //从头开始播放
		mVideoView.setEnabled(true);
		mVideoView.setOnTouchListener(this);
		// startPlayer hides the loading view, thumbnail and replay button before calling start, so
		// this must run after onCreateView has bound them.
		startPlayer(); //播放
	}


	/**
	 * Set in onPrepared to the duration in milliseconds divided by 10000, which is the number of
	 * one-second ticks before the quota is updated; a 600000 ms video gives 60.
	 */
	private int canSeeTime; //当前视频可以观看时间 用于后台分发的时间限额消息
	/**
	 * 0 until the countdown fires, then 1 so the quota calls happen once per prepared video;
	 * onPrepared resets it to 0.
	 */
	private int quotaNotified;  //已经通知完成
	/**
	 * Schedules a task on the Timer's own thread, not the main thread, first run after 200 ms and
	 * then every 1000 ms, that counts down from canSeeTime. At zero it queries the quota for the
	 * lesson id and, on success with at least one node, writes adjusted counts from the first node
	 * back.
	 */
	private void notifySeverQuota()
	{
		if (null==timer)
			return;

		timer.scheduleAtFixedRate(new TimerTask() 
		{
			// The counter is copied per task, so each task counts from the canSeeTime value it saw
			// when it was created.
			int i = canSeeTime;
			@Override
			public void run() 
			{
				i--;
				// The task keeps ticking after the flag is set but does nothing more, because
				// quotaNotified stays 1 until the next onPrepared.
				if ((i<=0)&&(quotaNotified == 0))
				{   //计时结束，更新配额
					quotaNotified = 1;
					if(mCurrentLessonItem!=null) 
					{
						// The lesson id must parse as an int, or Integer.parseInt throws on the
						// timer thread.
						downloadService.queryUserQuotaByLId(Integer.parseInt(mCurrentLessonItem.getId()), new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {

							@Override
							public void OnAnalyzeBackBlock(NDCommonResult result,List<NDDonwloadVideoNode> data)
							{
								if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS != result.getResultCode())
									return ;
								if (data == null || data.size() <= 0)
									return ;
								NDDonwloadVideoNode node = data.get(0);
								int free = node.getFree();
								int cq = node.getCourseQ();
								int lq = node.getLessionQ();
								int pc = node.getPlaycount();
								// A play is charged only when cq is positive or free is 0. For
								// example, lq 3 and pc 5 become 2 and 6; with free 1 and cq 0 the
								// values are sent back unchanged.
								if (cq > 0 || free == 0) 
								{
									lq--;
									pc++;
								}
								// The update's result is not used; the callback below just
								// returns.
								downloadService.updateUserQuotaByLId(Integer.parseInt(mCurrentLessonItem.getId()),pc, cq,lq, new NDAnalyzeBackListBlock<Integer>() 
								{
									@Override
									public void OnAnalyzeBackBlock(	NDCommonResult result, List<Integer> data) 
									{
										return;
									}

								},
								OffLinePolyVideoPlayFragment.this
								.getActivity());
							}

						},
						OffLinePolyVideoPlayFragment.this.getActivity());
					}
				}
			}
		}, 200, 1000);
	}

	/**
	 * Packs the seven values into the argument Bundle under the keys that onCreate reads back; the
	 * sectionName argument ends up in the title field.
	 */
	public static OffLinePolyVideoPlayFragment newInstance(String id,
			String filename, String sectionName, String sectionid,
			String ext, String vid, String courseImageUrl) 
	{
		OffLinePolyVideoPlayFragment fragment = new OffLinePolyVideoPlayFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("filename", filename);
		args.putString("sectionName", sectionName);
		args.putString("sectionid", sectionid);
		args.putString("ext", ext);
		args.putString("vid", vid);
		args.putString("courseImageUrl", courseImageUrl); //课程图片地址
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without arguments every field stays null and no lesson item is created, so the quota
		// countdown never calls the service.
		if (getArguments() != null) 
		{
			id = getArguments().getString("id");  //课程小节ID
			filename = getArguments().getString("filename");//课程视频名称
			title = getArguments().getString("sectionName"); //课程小节名称
			sectionid = getArguments().getString("sectionid");
			ext = getArguments().getString("ext"); //小节类型
			vid = getArguments().getString("vid"); //视频播放唯一识别id
			courseImageUrl = getArguments().getString("courseImageUrl"); //课程图片地址
			mCurrentLessonItem = new lesson();
			mCurrentLessonItem.setId(id);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// The audio manager is needed by the vertical swipe in onTouch to change the music-stream
		// volume.
		audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));
		// Playback is posted to mHandler with a 100 ms delay, while the layout request below goes
		// to videoHandler with no delay.
		setCourseMedia(); //启动播放

		setVideoFullOrWindow(true); //根据是否全屏模式来设置视频模式

		// The course image is loaded only when a URL was passed; otherwise the default image set
		// in onCreateView stays.
		if (!StringUtils.isEmpty(courseImageUrl))
			videothumb.setImageUrl(	courseImageUrl,NDCacheManager.getInstance().getImageLoader(), 0,0, true,NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE,	null);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The layout is inflated without a parent. The keep-screen-on flag stops the display from
		// sleeping while this window is shown.
		View view = inflater.inflate(R.layout.poly_video_play_down_load_layout, null);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		windowManager = getActivity().getWindowManager();
		// Screen size is read once here, in the orientation the activity has at this moment;
		// doVideoFullOrWindow later swaps the two values for landscape.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
		mVideoView = (IjkVideoView) view.findViewById(R.id.videoview);

		//VideoView初始化
		videothumb = (NDImageView) view.findViewById(R.id.videothumb);
		// The same default image is shown while loading and on a load error.
		videothumb.setDefaultImageResId(R.drawable.default_video);
		videothumb.setErrorImageResId(R.drawable.default_video);

		sectionName = (TextView) view.findViewById(R.id.section_name); 	
		mReplay = (ImageView) view.findViewById(R.id.replay);

		//VideoView事件监听
		view.findViewById(R.id.back_to_normal).setOnClickListener(this);
		mReplay.setOnClickListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		// Completion, error and prepared events all come back to this fragment; onPrepared is
		// where the quota countdown and progress loop begin.
		mVideoView.setOnPreparedListener(this::onPrepared);
		mVideoView.setOnTouchListener(this);
		video_layout.setOnClickListener(this);
		
		
		//视频loading初始化
		mLoadingView = view.findViewById(R.id.video_loading);
		// Once playback has started, touches on the loading view show the controls for five
		// seconds. Returning false leaves the touch unconsumed.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (getIsPlayed())
					show(5000);
				return false;
			}
		});


		
        //控制部分初始化
		player_title_layout = (RelativeLayout) view.findViewById(R.id.player_title_layout);
        duration_layout = (RelativeLayout) view.findViewById(R.id.duration_layout);
        change_tv = (TextView) view.findViewById(R.id.change_tv);
        duration_tv = (TextView) view.findViewById(R.id.duration_tv);
        duration_icon = (ImageView) view.findViewById(R.id.duration_icon);
        duration_bg = (RelativeLayout) view.findViewById(R.id.duration_bg);
        initControllerView(view);

        
        // Requests the full-screen layout, which is how isFullScreenStatue becomes true before any
        // button is pressed.
        setVideoFullOrWindow(true);
        return view;
    }

 	//是否全屏，标记符
    private boolean isFullScreenStatue = false;
    
    
    /**
     * Toggles between pause and play based on the player's current state, then refreshes the pause
     * icon.
     */
    private void doPauseResume() 
    {
        if (isPlaying())
            stopPlayer();
         else 
            startPlayer();
        updatePausePlay();
    }

	//全屏切换
 	private void doVideoFullOrWindow(boolean bfull) 
 	{
 		// In full-screen mode the activity is forced to landscape with the fullscreen window flag,
 		// and the video and its overlays are sized to the swapped screen size; any other value
 		// finishes the activity. Nothing happens once the fragment has no activity.
 		if (getActivity() == null) 
 			return;
 		mVideoView.getLayoutParams();
 		
 		if (bfull) 
 		{  //全屏模式
 			getActivity().setRequestedOrientation(
 					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
 			getActivity().getWindow().addFlags(
 					WindowManager.LayoutParams.FLAG_FULLSCREEN);
 			
 			// 横屏 屏幕的宽高已经不是竖屏那样要把屏幕的高作为横屏的宽赋值，要注意修正
 			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
 			// Width and height were measured before the switch to landscape, so they are swapped:
 			// a 1080 by 1920 screen gives a 1920 by 1080 video.
 			lp.width = screenHeight;
 			lp.height = screenWidth;
 			
 			if (mVideoView != null)
 				mVideoView.setLayoutParams(lp);
 			
 			if (mVideoView != null)
 				mVideoView.setVideoLayout(1);
 			
 			// The replay button, thumbnail, loading view and seek overlay are stretched to the
 			// same size as the video so they cover it.
 			if (mReplay != null) 
 			{//重播按钮
 				ViewGroup.LayoutParams lpreplay = mReplay.getLayoutParams();
 				lpreplay.width = lp.width;
 				lpreplay.height = lp.height;
 				mReplay.setLayoutParams(lpreplay);
 			}
 			if (videothumb != null) 
 			{
 				ViewGroup.LayoutParams lpthumb = videothumb.getLayoutParams();
 				lpthumb.width = lp.width;
 				lpthumb.height = lp.height;
 				videothumb.setLayoutParams(lpthumb);
 			}
 			if (mLoadingView != null) 
 			{
 				ViewGroup.LayoutParams lploading = mLoadingView.getLayoutParams();
 				lploading.width = lp.width;
 				lploading.height = lp.height;
 				mLoadingView.setLayoutParams(lploading);
 			}
 			if (duration_layout != null)
 			{
 				ViewGroup.LayoutParams lpduration_layout = duration_layout.getLayoutParams();
 				lpduration_layout.width = lp.width;
 				lpduration_layout.height = lp.height;
 				duration_layout.setLayoutParams(lpduration_layout);
 				
 				// The seek overlay's background gets a fixed size from dimension resources, and
 				// the two labels switch to GuidanceTextStyle and DurationTextStyle.
 				ViewGroup.LayoutParams lpduration_bg = duration_bg.getLayoutParams();
 				lpduration_bg.width = getActivity().getResources().getDimensionPixelSize(R.dimen.need_180_dp);
 				lpduration_bg.height = getActivity().getResources().getDimensionPixelSize(R.dimen.need_100_dp);
 				duration_bg.setLayoutParams(lpduration_bg);
				duration_tv.setTextAppearance(getActivity(),R.style.GuidanceTextStyle);	
				change_tv.setTextAppearance(getActivity(),R.style.DurationTextStyle);
 			}
 			   
 			
 			// The pause icon follows the current playing state.
 			if (isPlaying()) 
 			{
 				if (mPauseButton != null)
 					mPauseButton.setImageResource(R.drawable.video_pause);
 			}
 			else 
 			{
 				if (mPauseButton != null)
 					mPauseButton.setImageResource(R.drawable.video_play);
 			}
 			
 			if (fullscreen_bt != null) 
 			{
 				fullscreen_bt.setImageResource(R.drawable.video_fullscreen_bg);
 			}
 			/**************************全屏 title start *******************************/
 			if (player_title_layout != null)
 				player_title_layout.setVisibility(View.VISIBLE);
 			/**************************全屏 title end *********************************/
 			
 			
 			
 			show(5000);
 		} 
 		else 
 			getActivity().finish();
 	}// function end

 	/**
 	 * Background and icon of the seek overlay; onTouch sets the icon drawable's level.
 	 */
 	private RelativeLayout duration_bg;
 	private ImageView duration_icon;
 	
 	
	/**
	 * Binds the control bar views and wires the pause button, full-screen button and seek bar to
	 * this fragment's listeners.
	 */
	private void initControllerView(View view) 
	{
		bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        mPauseButton = (ImageView) view.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) 
        	mPauseButton.setOnClickListener(this);
        fullscreen_bt = (ImageView) view.findViewById(R.id.full_screen);
        fullscreen_bt.setOnClickListener(this);
        
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        if (mSeekBar != null) 
        {
        	mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        	// Returning false lets the seek bar handle the touch itself, so dragging reaches
        	// mSeekListener.
        	mSeekBar.setOnTouchListener(new View.OnTouchListener() 
        	{
			     public boolean onTouch(View v, MotionEvent event) 
			     {
				   return false;
			     }
        	});
        	mSeekBar.setThumbOffset(1);
        }
        mEndTime = (TextView) view.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) view.findViewById(R.id.mediacontroller_time_current);
	}

 	public boolean getIsFullScreen() 
 	{
 		return isFullScreenStatue;
 	}
    	
    /**
     * False whenever the video view is not yet bound.
     */
    private boolean isPlaying() 
    {
    	if (mVideoView != null && mVideoView.isPlaying()) 
    		return true;
         else 
            return false;
    }

    /**
     * Moves the seek bar to the position scaled to 0..1000, writes both time labels and returns
     * the position in milliseconds; while dragging it returns 0 and changes nothing. For 30000 ms
     * of 120000 ms the bar is set to 250.
     */
    private long setProgress() 
    {
        if (mVideoView == null || mDragging)
           return 0;
        
        long position, duration =0;
        position = mVideoView.getCurrentPosition();
        if(mVideoView.getMediaPlayer() != null)
        	duration = mVideoView.getMediaPlayer().getDuration();
        // The duration test avoids dividing by zero before the player knows the length.
        if (mSeekBar != null && duration > 0) 
        {
           long pos = 1000L * position / duration;
           mSeekBar.setProgress((int) pos);
        }
        mDuration = duration;
        if (mEndTime != null)
        	mEndTime.setText(StringUtils.generateTime(mDuration));
        
        if (mCurrentTime != null)
        	mCurrentTime.setText(StringUtils.generateTime(position));
        return position;
    }

	
	/**
	 * Current position in whole seconds; 12999 ms gives 12.
	 */
	public int getCurrentDuratoin() 
    {
       return mVideoView.getCurrentPosition() / 1000;
    }

	/**
	 * True only when the position equals mDuration to the millisecond.
	 */
	public boolean isPlayedEndTime() 
	{
		if (mVideoView.getCurrentPosition() == mDuration)
			return true;
		return false;
	}

	public lesson getmCurrentSection() 
	{
		return mCurrentLessonItem;
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	};

	@Override
	public void onDestroy() 
	{
		// The player is released first. Then the timer is cancelled to stop the quota task, and
		// the refresh loop and any pending start or timer message are removed.
		releasePlayer();
		if (timer != null)
			timer.cancel();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(VIDEO_PREPARE);
		mHandler.removeMessages(TIMER_START);
		super.onDestroy();
	}
	
	/**
	 * Set by stopPlayer and when the fragment becomes invisible, and cleared on each start;
	 * getIsPlayed counts a paused video as one that has been played.
	 */
	private boolean isPause = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		// Becoming visible resumes only a video that has already started, and it restarts the
		// progress loop; becoming invisible pauses playback and stops the loop.
		if (isVisibleToUser == true)
		{
			//已开始播放过的话，才会继续播放
			if (getIsPlayed())
			{
				mVideoView.start();
				isPause = false;
			}
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
		else if (isVisibleToUser == false)
		{
			mVideoView.pause();
            mHandler.removeMessages(SHOW_PROGRESS);
			isPause = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * All timed UI work goes through this handler. handleMessage gets the fragment back with
	 * getOwner and drops the message when that returns null.
	 */
	private final Handler mHandler = new OffLinePolyVideoPlayFragmentHandler(this);
	private static class OffLinePolyVideoPlayFragmentHandler extends WeakHandler<OffLinePolyVideoPlayFragment>  
	{
		public OffLinePolyVideoPlayFragmentHandler(OffLinePolyVideoPlayFragment owner) 
		{
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			OffLinePolyVideoPlayFragment f = getOwner();
			if(f==null){
				return;
			}
			long pos;
           switch (msg.what) 
           {
              case VIDEO_PREPARE: 
             	 f.videoStart();
                  break; 
              case IN_SCRECT:
            	  f.inscrect();
            	  break;
              case OUT_SCRECT:
            	  f.outscrect();
            	  break;
              case FADE_OUT:
            	  f.hide();
                  break;
              case SHOW_PROGRESS:
            	  pos = f.setProgress();
                  if (!f.mDragging && f.mShowing) 
                  {
                    msg = obtainMessage(SHOW_PROGRESS);
                    // The next refresh lands on the next whole second of playback: at 12345 ms the
                    // delay is 655 ms. The loop stops once the controls are hidden or a drag
                    // starts; show and the end of a drag restart it.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    f.updatePausePlay();
                  }
                  break;
              case TIMER_START:
            	  f.notifySeverQuota();
            	  break;
              default:
            	  break;
           }
		}
		
	}

	/**
	 * Stores the requested mode and posts to videoHandler, so the layout change runs later from
	 * the message queue rather than inside this call.
	 */
	public void setVideoFullOrWindow(boolean isfull) 
	{
		try 
		{
			isFullScreenStatue = isfull;
			videoHandler.sendEmptyMessageDelayed(VIDEO_PREPARE, 0);
		} 
		catch (Exception e)
		{
		}
	}

	/**
	 * Every message it receives applies the mode stored in isFullScreenStatue, whatever its code.
	 */
	private Handler videoHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			doVideoFullOrWindow(getIsFullScreen());
			super.handleMessage(msg);
		}
	};

	@Override
    public void onClick(View v) 
    {
        // Because setVideoFullOrWindow(true) runs during startup, the full-screen and back buttons
        // normally finish the activity; the else branch enters full-screen only while the flag is
        // false.
        switch (v.getId()) 
        {
		   case R.id.mediacontroller_play_pause:
			  doPauseResume();
			  break;

		   case R.id.full_screen:
		   case R.id.back_to_normal:
			  if (getIsFullScreen()) 
				{ //如果是全屏  //整体退出 
					getActivity().finish();
			 	} 
				else 
				{
					setVideoFullOrWindow(true);
				}
				break;

		   case R.id.replay:
			  doPauseResume();
           // Any other clicked view, such as the video layout, toggles the control bar; the 5000
           // ms timeout lets it fade out.
           default: //触发控制条隐藏显示事件
                if (mShowing)
                   hide();
                else
                   show(5000);
             break;
        }
    }

	/**
	 * True once a media player exists and the video is either playing or was paused through
	 * stopPlayer or by becoming invisible. Before the first start it is false, which blocks
	 * gestures and control toggling.
	 */
	private boolean getIsPlayed() 
	{
    	if (mVideoView != null && mVideoView.getMediaPlayer() != null) 
    	{
    		if (isPlaying() || isPause) 
    			return true;
            else 
                return false;
		} 
    	else 
    	{
			return false;
		}
	}
	
	/**
	 * Raw screen coordinates for the current gesture. The first points decide whether movement
	 * passes the threshold, the down points give its direction, and the last points mark where the
	 * previous seek or volume step was applied. ACTION_UP resets all of them to 0.
	 */
	int mFirstMotionX = 0;
	int mFirstMotionY = 0;
	int mLastMotionX = 0;
	int mLastMotionY = 0;
	
	int mDownMotionX = 0;
	int mDownMotionY = 0;
	/**
	 * Turns gestures on the video into seeking or volume changes, but only after playback has
	 * started; before that it returns false and leaves the event to other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean handled = false;
		// Duration is refreshed on every touch so that the seek clamp and progress scaling use the
		// current video.
		if(mVideoView.getMediaPlayer() != null)
		{
			mDuration = mVideoView.getMediaPlayer().getDuration();
		}
		mVideoView.isPlaying();
		
		if (getIsPlayed()) 
		{
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					mDownMotionY = (int) event.getRawY();
					mDownMotionX = (int) event.getRawX();
					//记录首次按下的点的位置，以便判断位移是否有效
					mFirstMotionX = (int) event.getRawX();
					mFirstMotionY = (int) event.getRawY();
					// The seek target starts at the current position; downDuration keeps that
					// value so ACTION_UP can tell whether the gesture moved it.
					changeDuration = mVideoView.getCurrentPosition();
					downDuration =  changeDuration;
					break;
				case MotionEvent.ACTION_MOVE:
					// Movement counts as a swipe only beyond 20 px vertically or 30 px
					// horizontally from the first touch point. Smaller moves only record the last
					// position and consume the event.
					if (Math.abs(event.getRawY() - mFirstMotionY) > 20 || Math.abs(event.getRawX() - mFirstMotionX) > 30 ) 
					{
						int y = (int) event.getRawY() - mDownMotionY;
						int x = (int) event.getRawX() - mDownMotionX;
						//左右滑动区域
						if(Math.abs(x) > Math.abs(y) && !isShowVolume) 
						{
							Log.e("onTouch","左右移动");
							duration_layout.setVisibility(View.VISIBLE);
							isShowDuration = true;
							if(x > 0) 
							{
								/**
		                    	 * 滑动快进，不能超过duration
		                    	 */
								if(Math.abs((int)event.getRawX() - mLastMotionX)/10 > 0) 
								{
									mHandler.removeMessages(SHOW_PROGRESS);
		                    		changeDuration += Math.abs((int)event.getRawX() - mLastMotionX)/10 * 1000;
		                    		if(changeDuration>mDuration)
		                    			changeDuration = mDuration;
			                    	mLastMotionX = (int)event.getRawX();
			                    	int progress = (int) (1000 * changeDuration / mDuration);
			 		                mSeekBar.setProgress(progress);
			 		               
			 		                // Forward swipes set drawable level 3 in full-screen and 1
			 		                // otherwise; backward swipes use 2 and 0.
			 		                if(getIsFullScreen()) 
			 		                {
				 		                duration_icon.getDrawable().setLevel(3);
			 		                }
			 		                else 
			 		                {
			 		                	duration_icon.getDrawable().setLevel(1);
			 		                }
								}
								else 
								{
	                    			// Moves shorter than one step only refresh the overlay labels
	                    			// with the pending target and the total length.
	                    			change_tv.setText(StringUtils.generateTime(changeDuration));
			 		                duration_tv.setText("/" + StringUtils.generateTime(mDuration));
								}
							}
							else 
							{
								if(Math.abs((int)event.getRawX() - mLastMotionX)/10 > 0) 
								{
									mHandler.removeMessages(SHOW_PROGRESS);
		                    		// Backward seeking takes off one second per full 10 px, and
		                    		// the target is floored at 0.
		                    		changeDuration -= Math.abs((int)event.getRawX() - mLastMotionX)/10 * 1000;
			                    	mLastMotionX = (int)event.getRawX();
			                    	int progress = (int) (1000 * changeDuration / mDuration);
	                    			if(changeDuration<0)
	                    				changeDuration = 0;
			 		                mSeekBar.setProgress(progress);
			 		               
			 		                if(getIsFullScreen()) 
			 		                {
			 		                	duration_icon.getDrawable().setLevel(2);
			 		                }
			 		                else 
			 		                {
			 		                	duration_icon.getDrawable().setLevel(0);
			 		                }
								}
								else 
								{
	                    			change_tv.setText(StringUtils.generateTime(changeDuration));
			 		                duration_tv.setText("/" + StringUtils.generateTime(mDuration));
								}
							}
						} //滑动快进区域结束 
						
						//滑动声量区域
		                if(!isShowDuration) 
		                {
		                	isShowVolume = true;
		                	// A negative y means the finger moved up from the down point, which
		                	// raises the volume one step per full 30 px since the last step: 95 px
		                	// gives 3 steps. Moving down lowers it the same way.
		                	if(y < 0) 
		                	{
		                		if(Math.abs((int)event.getRawY() - mLastMotionY)/30 > 0) 
		                		{
		                			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
		                		                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
		                		                            + Math.abs((int)event.getRawY() - mLastMotionY)/30,
		                		                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		                			mLastMotionY = (int) event.getRawY();
		                		}
		                		else 
		                		{
		                			// Below one step the volume is set to its current value, which
		                			// shows the system volume UI without changing the level.
		                			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
		                		                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
		                		                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		                		}
		                	}
		                	else 
		                	{
		                		if(Math.abs((int)event.getRawY() - mLastMotionY)/30 > 0) 
		                		{
		                			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
		                		                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
		                		                            - Math.abs((int)event.getRawY() - mLastMotionY)/30,
		                		                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		                			mLastMotionY = (int) event.getRawY();
		                		}
		                		else 
		                		{
		                			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
		                		                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
		                		                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		                		}
		                	}
		                }//滑动声量区域 结束
					}
					else
					{//位移过小，不视为滑动，只记录位置
						mLastMotionX = (int) event.getRawX();
						mLastMotionY = (int) event.getRawY();
						return true;
					}
                	break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger toggles the control bar, clears all gesture state, hides
					// the seek overlay and restarts the progress loop.
					if(mShowing) 
						hide();
					else 
						show(5000);
					
					/**********恢复设置**********/
					mLastMotionY = 0;
					mDownMotionY = 0;
					mLastMotionX = 0;
					mDownMotionX = 0;
					
					mFirstMotionX = 0;
					mFirstMotionY = 0;
					isShowVolume = false;
					isShowDuration = false;
					duration_layout.setVisibility(View.GONE);
					
					mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
					/**********恢复设置结束**********/
					
					/**********执行设置**********/
					if(changeDuration-downDuration!=0) 
					{
						mVideoView.seekTo(changeDuration);
					}
					/**********执行设置结束**********/
					break;
			}
			// Every event is consumed once playback has started.
			handled = true;
		}
		return handled;
	}

	// 事件监听
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar bar)
		{
			// 滚动停止时触发
			mVideoView.seekTo((int) (mDuration * bar.getProgress() / 1000));
			show(5000);
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// 滚动开始时触发
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			show(60 * 60 * 1000); // 取消FADE
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser)
		{
			// 滚动时触发
			if (fromuser == false)
			{
				return;
			}

			long newposition = mDuration * progress / 1000;
			mVideoView.seekTo(newposition);
		}

	};
	
	/**播放器滑动快进代码Start**/
	boolean isShowDuration = false;
	boolean isShowVolume = false;
	/**播放器滑动快进区域代码End**/
	
	long changeDuration = 0;
	long downDuration = 0;
	
	private TextView change_tv, duration_tv;//改动视频时长，原视频时长
	
	/**
	 * 设置播放课程
	 */
	public void setCourseMedia() 
	{
		// Posts VIDEO_PREPARE so that videoStart runs 100 ms later on mHandler rather than inside
		// this call.
		mHandler.sendEmptyMessageDelayed(VIDEO_PREPARE, 100); //消息
	}
	
	/**
	 * 停止并释放播放器
	 */
	public void releasePlayer() 
	{
		// Stops playback and drops the lesson item, which also keeps a later quota countdown from
		// calling the service.
		if (mVideoView != null) 
			mVideoView.stopPlayback();
		mCurrentLessonItem = null;
	}

	/**
	 * 视频播放前重置控制条
	 */
	public void setLoadingBeforePlay() 
	{
		// Releases the current player and returns the loading view, time labels, seek bar,
		// thumbnail and replay button to their state before playback.
		if (mVideoView != null) 
			releasePlayer();
		
		if (mLoadingView != null) 
			mLoadingView.setVisibility(View.VISIBLE);
		
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(0));
		
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(0));
		
		if (mSeekBar != null)
			mSeekBar.setProgress(0);
		
		if (videothumb != null) 
			videothumb.setVisibility(View.VISIBLE);
		
		if (mReplay != null)
			mReplay.setVisibility(View.GONE);
	}
	
	public void hide() 
	{
		// Dismisses the two popups when they are set, hides the control bar and title, and clears
		// mShowing, which ends the progress loop at its next tick.
		if (mSectionListPop != null && mSectionListPop.isShowing()) 
		{
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}

		if (mRadioListPop != null && mRadioListPop.isShowing()) 
		{
			mRadioListPop.setFocusable(false);
			mRadioListPop.dismiss();
		}

		if (bottom_layout != null) 
		
			bottom_layout.setVisibility(View.GONE);
		
		if (player_title_layout != null) 
			player_title_layout.setVisibility(View.GONE);

		if (mSectionListPop != null) 
		{
			mSectionListPop.setFocusable(false);
			mSectionListPop.dismiss();
		}
		
		if (mRadioListPop != null) 
		{
			mRadioListPop.setFocusable(false);
			mRadioListPop.dismiss();
		}
		mShowing = false;
	}

	/**
	 * If the controls are hidden, shows them, adds the title in full-screen mode and starts the
	 * progress loop. A nonzero timeout replaces any pending FADE_OUT, so only the latest call
	 * decides when they hide; a timeout of 0 leaves them up.
	 */
	public void show(int timeout) 
	{
		if (!mShowing) 
		{
			mShowing = true;
			updatePausePlay();
			if (bottom_layout != null) 
				bottom_layout.setVisibility(View.VISIBLE);
			if (isFullScreenStatue) 
				player_title_layout.setVisibility(View.VISIBLE);
			
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
		if (timeout != 0) 
		{
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	/**
	 * The icon depends only on whether the player is playing; both full-screen branches choose the
	 * same image.
	 */
	private void updatePausePlay() 
	{
		if (mPauseButton != null) 
		{
			if (isPlaying()) 
			{
				if (isFullScreenStatue) 
					mPauseButton.setImageResource(R.drawable.video_pause);
				else 
					mPauseButton.setImageResource(R.drawable.video_pause);
			} 
			else 
			{
				if (isFullScreenStatue) 
					mPauseButton.setImageResource(R.drawable.video_play);
				else 
					mPauseButton.setImageResource(R.drawable.video_play);
			}
		}
	}
	
	 /**
     * 开始播放
     */
    public void startPlayer()
    {
    	// Hides the loading view, thumbnail and replay button, shows the pause and full-screen
    	// buttons, then starts the player and clears isPause. The loading view, thumbnail and
    	// replay button must already be bound.
    	if (mLoadingView.getVisibility() == View.VISIBLE)
    		mLoadingView.setVisibility(View.GONE);  //加载图片消失
    	if(videothumb.getVisibility() == View.VISIBLE)
    		videothumb.setVisibility(View.GONE); //缩略图消失
    	if(mReplay.getVisibility() == View.VISIBLE)
    	   mReplay.setVisibility(View.GONE); //重播消失
    	
    	if(mPauseButton!=null)
    	{
    		mPauseButton.setVisibility(View.VISIBLE);
    		mPauseButton.setOnClickListener(this);
    	}
        if(fullscreen_bt!=null)
        {
        	fullscreen_bt.setVisibility(View.VISIBLE);
        	fullscreen_bt.setOnClickListener(this);
        }  
    	if(mVideoView!=null)
    	{
    		mVideoView.start();   //开始播放
        	isPause = false;
    	}
    	
    }
	
	  /**
     * 停止播放
     */
    public void stopPlayer()
    {
    	// Setting isPause lets getIsPlayed still report the video as played while it is paused.
    	if(mVideoView!=null)
    	{
    		mVideoView.pause();
        	isPause = true;
    	}	
    }
    
    @Override
	public void onCompletion(IMediaPlayer mp) {
		// Reaching the end finishes the host activity.
		getActivity().finish();
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) 
	{
		// Returning false reports the error as not handled by this listener.
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer Imp)
	{
		// Runs when the source is ready. It sets the duration, arms the quota countdown, reveals
		// the video, resets the seek bar to a 0..1000 scale and shows the controls for five
		// seconds.
		mDuration = Imp.getDuration();
		// 600000 ms divided by 10000 gives 60, so the quota is updated on the 60th tick, 59.2
		// seconds after the task is scheduled.
		canSeeTime = (int)(mDuration/10000);
		quotaNotified = 0;
		mHandler.sendEmptyMessageDelayed(TIMER_START, 0);
		mVideoView.setVisibility(View.VISIBLE);
		videothumb.setVisibility(View.GONE);
		mSeekBar.setMax(1000);
		mSeekBar.setProgress(0);
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mDuration));
		
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		show(5000);
		change_tv.setText(StringUtils.generateTime(changeDuration));
        duration_tv.setText("/" + StringUtils.generateTime(mDuration));
        
    	if (mVideoView != null) 
    	{
    		mVideoView.setVideoLayout(1);
		}
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) 
	{
		
	}
	
	@Override
	public void onPause() 
	{
		if (mVideoView != null)     
		    currentPosition = mVideoView.getCurrentPosition();     
		super.onPause();
	}
	private long currentPosition;
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
