/*
 * Stand-in, not vendor code: VideoRenderer of the 3tee AVD room SDK (cn.tee3.avd), which is not
 * served. It decodes and draws nothing into the view it is made for; it only knows which device
 * is attached to it and whether it is running.
 */
package cn.tee3.avd;

import android.view.View;

public class VideoRenderer {
	public enum ScalingType {
		Scale_Aspect_Fit, Scale_Aspect_Fill
	}

	private volatile ScalingType scalingType = ScalingType.Scale_Aspect_Fill;
	private volatile boolean running = true;
	volatile Room room;
	volatile String deviceId;

	public VideoRenderer(View view) {
	}

	public void setScalingType(ScalingType type) {
		scalingType = type;
	}

	public void resume() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	@Override
	public String toString() {
		return "VideoRenderer{device=" + deviceId + ", running=" + running + ", scaling=" + scalingType + "}";
	}
}
