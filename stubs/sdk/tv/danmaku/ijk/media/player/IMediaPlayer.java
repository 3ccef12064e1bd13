/*
 * Stand-in for the ijkplayer interface tv.danmaku.ijk.media.player.IMediaPlayer (the library is not
 * served by Maven Central). It holds only the members the app calls: the player's duration and data
 * source, the listener interfaces and the two buffering info codes. The one implementation is the
 * player inside the stand-in com.easefun.polyvsdk.ijk.IjkVideoView.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

	/** Info code: playback stalls until more data is buffered. */
	int MEDIA_INFO_BUFFERING_START = 701;
	/** Info code: enough data is buffered again and playback goes on. */
	int MEDIA_INFO_BUFFERING_END = 702;

	/** Length of the media in milliseconds, 0 until it is prepared. */
	long getDuration();

	/** The source as it was given to the player (a URI or a file path). */
	String getDataSource();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	/**
	 * Returning false (or having no listener) makes the player report completion after the error,
	 * as android.media.MediaPlayer does.
	 */
	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
