/*
 * Stand-in for the video cloud SDK's com.easefun.polyvsdk.ijk.OnPreparedListener (the SDK is not
 * served by Maven Central): what IjkVideoView.setOnPreparedListener takes.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
	void onPrepared(IMediaPlayer mp);
}
