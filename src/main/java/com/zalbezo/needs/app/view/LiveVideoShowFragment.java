/*
 * Shows one device's video stream in a GLSurfaceView taken from the fragment's layout. The view is
 * inflated in onCreateView, then onViewCreated builds a VideoRenderer over it, so the renderer
 * exists only once the view does. ResetVideoRender binds that renderer to a device through
 * STRoomService, detaching the earlier device first. It remembers the device id, so a repeat call
 * for the same id does nothing. onResume and onStop pass through to the renderer.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tee3.avd.VideoRenderer;

import com.zalbezo.needs.app.utils.StringUtils;
import com.evvaNix.MeetingEvent.STRoomService;
import com.dalvodex.app.R;

public class LiveVideoShowFragment extends Fragment {
	GLSurfaceView glView;
	View view;
	Context context;
	String deviceId = "";

	public LiveVideoShowFragment() {
	}

	public GLSurfaceView getGlView() {
		return glView;
	}

	/**
	 * Forgets the bound device without detaching it, so the next ResetVideoRender attaches again
	 * and skips removeVideoRender.
	 */
	public void clearDeviceId() {
		deviceId = "";
	}

	public String getDeviceId() {
		return deviceId;
	}

	public static LiveVideoShowFragment newInstance() {
		Log.e("LiveVideoShowFragment", "newInstance");
		return new LiveVideoShowFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("LiveVideoShowFragment", "onCreateView");
		view = inflater.inflate(R.layout.fragment_live_video_show, container,
				false);
		glView = (GLSurfaceView) view.findViewById(R.id.videoliveView);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Must be set before onViewCreated runs; when true, initVideo leaves the renderer's default
	 * scaling instead of aspect-fit.
	 */
	public boolean isRemoteView = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = getActivity();
		initVideo();
		super.onViewCreated(view, savedInstanceState);
	}

	public void initVideo() {
		mRenderer = new VideoRenderer(glView);
		if (!isRemoteView)
			mRenderer.setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Fit);
	}

	public void Show() {
		glView.setVisibility(View.VISIBLE);
	}

	public void Hide() {
		glView.setVisibility(View.GONE);
	}

	public void ResetVideoRender(String dId) {
		// Calls made before onViewCreated has built the renderer are ignored, and so are calls
		// with an empty id.
		if (mRenderer == null || StringUtils.isEmpty(dId)) {
			return;
		}
		// Only re-attach when the device changes
		if (!dId.equalsIgnoreCase(deviceId)) {
			// The id comparison ignores case, so "Ab" after "ab" is no change; when no device was
			// bound before, there is nothing to detach.
			if (!StringUtils.isEmpty(deviceId)) {
				removeVideoRender();
			}
			deviceId = dId;
			STRoomService.instance().attachRender(deviceId, mRenderer);
		}
		return;
	}

	public VideoRenderer getRenderer() {
		return mRenderer;
	}

	public void removeVideoRender() {
		// Detaching is skipped while STRoomService has no room, and deviceId keeps its value
		// either way.
		if (STRoomService.getRoom() != null) {
			STRoomService.instance().detachRender(mRenderer);
		}
	}

	VideoRenderer mRenderer;

	public void onResume() {
		super.onResume();
		if (mRenderer != null)
			mRenderer.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRenderer != null) {
			mRenderer.stop();
		}
	}
}
