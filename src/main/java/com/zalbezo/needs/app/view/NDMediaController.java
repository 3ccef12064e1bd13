/*
 * Overlay control bar for an IjkVideoView that reports user choices through three listener
 * interfaces rather than acting on the screen itself. Two runnables on a main-looper handler drive
 * it: show() makes it visible and restarts the fade-out and the progress ticker, while hide()
 * removes both. The ticker stops rescheduling once the view is hidden. Every button handler ends
 * with show(), so any use keeps the bar up. mDragging keeps the ticker from moving the thumb under
 * the finger.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvodex.app.R;
import com.easefun.polyvsdk.ijk.IMediaController;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.zalbezo.needs.app.utils.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Controller drawn over the inline lesson video of NDVideoViewFragment: back and title on top,
 * play/pause, position, seek bar (per mille of the duration), length, picture fit and full-screen
 * toggle below. setAnchorView puts it over the video in the video's parent; it hides itself 3 s
 * after the last use, and a touch on the video shows it again.
 */
public class NDMediaController extends FrameLayout implements IMediaController {

	public interface OnBoardChangeListener {
		/** The user asks for the portrait (window) player. */
		void onPortrait();

		/** The user asks for the landscape (full-screen) player. */
		void onLandscape();
	}

	public interface OnVideoChangeListener {
		/** The user picked another picture fit: 0 origin, 1 scale, 2 stretch, 3 zoom. */
		void onVideoChange(int layout);
	}

	public interface OnBackClickedListener {
		void onBackClicked();
	}

	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int VIDEO_LAYOUT_COUNT = 4;

	/**
	 * Bound to the main looper, so both runnables always run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private IjkVideoView mVideoView;
	private TextView mTitle;
	private TextView mPlayPause;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mFullScreen;
	private SeekBar mSeekBar;

	/**
	 * True between the start and the stop of a thumb drag; while it is set, updateProgress leaves
	 * the bar's progress alone.
	 */
	private boolean mDragging;
	/**
	 * Kept locally: the full-screen button toggles it and back resets it. It is read only for the
	 * button label and to pick which listener call to make.
	 */
	private boolean mLandscape;
	/**
	 * Starts at 1 (scale); each click on the layout button steps 1, 2, 3, 0, 1.
	 */
	private int mVideoLayout = 1;

	private OnBoardChangeListener onBoardChangeListener;
	private OnVideoChangeListener onVideoChangeListener;
	private OnBackClickedListener onBackClickedListener;

	public NDMediaController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ndmediacontroller_layout, this);
		mTitle = (TextView) findViewById(R.id.ndmc_title);
		mPlayPause = (TextView) findViewById(R.id.ndmc_play_pause);
		mCurrentTime = (TextView) findViewById(R.id.ndmc_current_time);
		mEndTime = (TextView) findViewById(R.id.ndmc_end_time);
		mFullScreen = (TextView) findViewById(R.id.ndmc_fullscreen);
		mSeekBar = (SeekBar) findViewById(R.id.ndmc_seekbar);
		// Max 1000 matches the per-mille math in updateProgress and onProgressChanged; changing it
		// means changing both.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);

		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView != null) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					} else {
						mVideoView.start();
					}
				}
				show();
			}
		});
		mFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLandscape = !mLandscape;
				if (onBoardChangeListener != null) {
					if (mLandscape) {
						onBoardChangeListener.onLandscape();
					} else {
						onBoardChangeListener.onPortrait();
					}
				}
				show();
			}
		});
		findViewById(R.id.ndmc_video_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps with VIDEO_LAYOUT_COUNT, so zoom (3) is followed by origin (0).
				mVideoLayout = (mVideoLayout + 1) % VIDEO_LAYOUT_COUNT;
				if (onVideoChangeListener != null) {
					onVideoChangeListener.onVideoChange(mVideoLayout);
				}
				show();
			}
		});
		findViewById(R.id.ndmc_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back forces mLandscape to false without calling onPortrait, so the next
				// full-screen click calls onLandscape.
				mLandscape = false;
				if (onBackClickedListener != null) {
					onBackClickedListener.onBackClicked();
				}
				show();
			}
		});
		setVisibility(View.GONE);
	}

	public void setIjkVideoView(IjkVideoView videoView) {
		mVideoView = videoView;
	}

	/** Puts the controller over the anchor, filling the anchor's parent. */
	public void setAnchorView(View view) {
		// A second call, or an anchor without a ViewGroup parent, adds nothing.
		if (getParent() == null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).addView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void SetMeidaTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnBoardChangeListener(OnBoardChangeListener l) {
		onBoardChangeListener = l;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener l) {
		onVideoChangeListener = l;
	}

	public void setOnBackClickedListener(OnBackClickedListener l) {
		onBackClickedListener = l;
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
		// Removing before posting leaves a single pending fade-out, so the 3 s always count from
		// the latest call; the ticker is likewise reposted to refresh at once.
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
		mHandler.removeCallbacks(mShowProgress);
		mHandler.post(mShowProgress);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
		mHandler.removeCallbacks(mFadeOut);
		mHandler.removeCallbacks(mShowProgress);
	}

	@Override
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/** Refreshes the labels and the bar once a second while shown. */
	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			long position = updateProgress();
			if (isShowing()) {
				// The delay lines the next tick up with the next whole second of playback: at
				// 12,340 ms it waits 660 ms.
				mHandler.postDelayed(mShowProgress, 1000 - (position % 1000));
			}
		}
	};

	private long getDuration() {
		if (mVideoView == null) {
			return 0;
		}
		IMediaPlayer mp = mVideoView.getMediaPlayer();
		// 0 stands for no view or no player yet; updateProgress then skips the bar, which also
		// avoids dividing by zero.
		return mp == null ? 0 : mp.getDuration();
	}

	private long updateProgress() {
		if (mVideoView == null) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = getDuration();
		if (!mDragging && duration > 0) {
			// 1000L keeps the product in long: 90,000 ms of 360,000 ms gives 250.
			mSeekBar.setProgress((int) (1000L * position / duration));
		}
		mCurrentTime.setText(StringUtils.generateTime(position));
		mEndTime.setText(StringUtils.generateTime(duration));
		mPlayPause.setText(mVideoView.isPlaying() ? R.string.ndmc_pause : R.string.ndmc_play);
		mFullScreen.setText(mLandscape ? R.string.ndmc_exit_fullscreen : R.string.ndmc_fullscreen);
		return position;
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// No fade-out during a drag; onStopTrackingTouch calls show() to start a new one.
			mHandler.removeCallbacks(mFadeOut);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Changes made by updateProgress are not from the user and must not seek, or every
			// tick would move playback.
			if (!fromUser || mVideoView == null) {
				return;
			}
			// Every user move seeks at once: progress 250 of a 360,000 ms video seeks to 90,000
			// ms.
			long position = getDuration() * progress / 1000;
			mVideoView.seekTo(position);
			mCurrentTime.setText(StringUtils.generateTime(position));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show();
		}
	};
}
