/*
 * Part of the stand-in for the video cloud SDK's player view (the SDK is not served by Maven
 * Central). IjkVideoView.setMediaController takes a controller of this type and shows or hides it
 * when the video is touched; the app's NDMediaController implements it.
 */
package com.easefun.polyvsdk.ijk;

public interface IMediaController {
	void show();

	void hide();

	boolean isShowing();
}
