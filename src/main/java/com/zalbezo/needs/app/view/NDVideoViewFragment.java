/*
 * Shows a lesson video in an IjkVideoView placed inside a container sized to a 16:9 band of the
 * screen width. onCreateView measures the display once, and the orientation methods reuse those
 * sizes when they switch between full-screen landscape and the portrait band. An NDMediaController
 * is wired to the view. Its callbacks drive orientation changes, layout changes and the back
 * action, and each orientation switch is reported to an optional listener. setCourseMedia reads
 * the lesson's URI and title and starts playback. It must be called after onCreateView, because
 * the path that sets the URI uses videoview without a null check.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;

import com.zalbezo.needs.logic.Model.lesson;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.dalvodex.app.R;
import com.cyvara.tools.WeakHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Fragment hosting the lesson video player and its media controller.
 */
public class NDVideoViewFragment extends Fragment implements View.OnTouchListener{
	private static final String TAG = NDVideoViewFragment.class
			.getSimpleName();
	private Context mContext;

	private WindowManager wm;

	/**
	 * Display width and height captured in onCreateView, plus the 16:9 portrait height derived
	 * from the width.
	 */
	int w, h, adjusted_h;

	float ratio;

	RelativeLayout rl;

	private boolean isLandscape = false;
	private int stopPosition = 0;
	Uri data = null;
	boolean isLive = false;
	IjkVideoView videoview;
	private lesson currentLesson;
	NDMediaController mediaController;

	private String vid;

	private String vTitle;

	private OnVideoBoardchangeListener onBoardChangeListener;

	/**
	 * Holds this fragment through a WeakHandler, so queued messages do not keep a destroyed
	 * fragment alive.
	 */
	private final Handler mHandler = new NDVideoViewFragmentHandler(this);

	public boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * Tells the host which orientation was switched to. It fires after the container is resized
	 * and the orientation is requested.
	 */
	public interface OnVideoBoardchangeListener {
		public void onPortrait();

		public void onLandscape();
	}

	public void setOnBoardChangeListener(OnVideoBoardchangeListener l) {
		this.onBoardChangeListener = l;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Filled only here, so mContext is null before onActivityCreated.
		mContext = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootview = inflater.inflate(R.layout.nd_videoview_fragment, null);
		rootview.setOnTouchListener(this);
		rl = (RelativeLayout) rootview.findViewById(R.id.rl);

		wm = getActivity().getWindowManager();
		// The sizes are taken once, in the orientation the activity has at creation. Later
		// switches reuse them and do not measure again.
		w = wm.getDefaultDisplay().getWidth();
		h = wm.getDefaultDisplay().getHeight();
		ratio = (float) 16 / (float) 9;
		// Height for a 16:9 band at full width. For example, w = 1080 gives 1080 / 1.777… = 607.5,
		// which rounds up to 608.
		adjusted_h = (int) Math.ceil((float) w / ratio);

		rl.setLayoutParams(new RelativeLayout.LayoutParams(w, adjusted_h));

		// ###### IjkVideoView ######
		videoview = (IjkVideoView) rootview.findViewById(R.id.videoview);
		videoview.setVideoLayout(1);

		// ###### MediaController ######
		mediaController = new NDMediaController(getActivity());
		mediaController.setIjkVideoView(videoview);
		// 显示controller
		mediaController.setAnchorView(videoview);
		// The controller and the view reference each other, so playback controls and the title
		// both work through mediaController.
		videoview.setMediaController(mediaController);

		videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// The layout mode is set again once the media is prepared, because the video's own
				// size is known only then.
				videoview.setVideoLayout(1);
			}
		});

		videoview
				.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
					@Override
					public void onStatus(int status) {

					}
				});

		// The controller's onPortrait switches to portrait and onLandscape switches to landscape.
		mediaController.setOnBoardChangeListener(new NDMediaController.OnBoardChangeListener() {
					@Override
					public void onPortrait() {
						changeToPortrait();
					}

					@Override
					public void onLandscape() {
						changeToLandscape();
					}
				});

		// Passes the layout mode chosen in the controller straight to the view.
		mediaController.setOnVideoChangeListener(new NDMediaController.OnVideoChangeListener() {
					@Override
					public void onVideoChange(int layout) {
						videoview.setVideoLayout(layout);
						switch (layout) {
						}
					}
				});

		mediaController.setOnBackClickedListener(new NDMediaController.OnBackClickedListener() {
					@Override
					public void onBackClicked() {
						// Back from the controller leaves full screen and does not close the
						// fragment.
						changeToPortrait();

					}
				});
		
		return rootview;
	}

	/**
	 * 横屏
	 */
	public void changeToLandscape() {
		
		// Swapping w and h makes the container as wide as the captured height and as tall as the
		// captured width. This fills the screen after rotation if the sizes were taken in
		// portrait.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(h, w);

		rl.setLayoutParams(p);

		stopPosition = videoview.getCurrentPosition();

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isLandscape = true;
		if (onBoardChangeListener != null) {
			onBoardChangeListener.onLandscape();
		}
	}

	/**
	 * 竖屏
	 */
	public void changeToPortrait() {
		// Restores the 16:9 band computed in onCreateView.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, adjusted_h);

		rl.setLayoutParams(p);
		stopPosition = videoview.getCurrentPosition();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isLandscape = false;
		if (onBoardChangeListener != null) {
			onBoardChangeListener.onPortrait();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	public void setCourseMedia(lesson iteminfo) {
		currentLesson = iteminfo;
		readMediaSrcFromLessonInfo(currentLesson);
		videoStart();
	}
	
	private void readMediaSrcFromLessonInfo(lesson iteminfo) {
		// Reads the field, not the parameter. setCourseMedia assigns the field first, so both are
		// the same object.
		if (currentLesson != null) {
			vid = currentLesson.getVid();
			vTitle = currentLesson.getTitle();
			if(mediaController != null){
				mediaController.SetMeidaTitle(vTitle);
			}
			// If parsing throws, data keeps its previous value and the error is only printed.
			try {
				data = Uri.parse(currentLesson.getMediaUri());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void videoStart() {
		// With no URI, start is still called on whatever source the view already has.
		if (data != null) {
			videoview.setVideoURI(data);
		}
		startPlayer();
	}

	public void startPlayer(){
		if(videoview != null){ 
		    	videoview.start();
		}
	}
	
	public void pausePlayer(){
		if(videoview != null){
			videoview.pause();
		}
	}
	
	/**
	 * Clears the source before pausing and stopping, so a later start needs a new URI from
	 * setCourseMedia.
	 */
	public void stopPlayer() {
		if (videoview != null) {
			videoview.setVideoURI(null);
		videoview.clearFocus();
	    videoview.pause();
		videoview.stopPlayback();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG,
				"onTouch =======>" + v.getClass().getSimpleName());
		// Returning false leaves the touch unconsumed, so it still reaches other handlers.
		return false;
	}
	
	/**
	 * Android delivers this only when the activity handles configuration changes itself. The
	 * view's layout is reset and the controller hidden after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		videoview.setVideoLayout(1);
	    mediaController.hide();
	}
	
	private static class NDVideoViewFragmentHandler extends WeakHandler<NDVideoViewFragment> {
		public NDVideoViewFragmentHandler(NDVideoViewFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// getOwner returns null once the fragment has been collected, so messages that arrive
			// late are dropped.
			NDVideoViewFragment fragment = getOwner();
			if (fragment != null) {
				switch(msg.what){
				
				}
			}
		}
	}

}
