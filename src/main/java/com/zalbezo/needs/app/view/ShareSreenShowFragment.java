/*
 * Shows a shared screen video stream in a GLSurfaceView and lets the user tap, double-tap and
 * pinch on it. A VideoRenderer is built on the GL view once the view exists. ResetVideoRender
 * attaches it to a remote device through STRoomService; it is resumed in onResume and stopped in
 * onStop. Touches go to the scale detector when more than one pointer is down and otherwise to the
 * gesture detector, whose double tap toggles between normal size and a zoom that enlarges the root
 * view's layout params around the screen centre; other single-pointer touches are tracked by hand
 * to spot plain taps.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.tee3.avd.VideoRenderer;

import com.zalbezo.needs.app.ui.InteractiveLiveActivity;
import com.zalbezo.needs.app.utils.CommonUtil;
import com.zalbezo.needs.app.utils.StringUtils;
import com.evvaNix.MeetingEvent.STRoomService;
import com.dalvodex.app.R;

public class ShareSreenShowFragment extends Fragment implements View.OnTouchListener {

    public GLSurfaceView getGlView() {
        return glView;
    }

    GLSurfaceView glView;

    /**
     * Empty means no device is attached. clearDeviceId only resets this id and does not detach the
     * renderer.
     */
    String deviceId = "";

    public void clearDeviceId() {
        this.deviceId = "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Passed to the GestureDetector, which posts its timed messages, such as the double-tap
     * timeout, through it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
    protected float origWidth, origHeight;
    int oldMeasuredHeight, oldMeasuredWidth;

    float[] m;

    View view;

    int viewWidth, viewHeight;

    boolean bIsZoomed = false;

    public boolean isbIsZoomed() {
        return bIsZoomed;
    }

    // Touch modes; CLICK also serves as the tap movement threshold
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;
    /**
     * Set to DRAG on a single finger down, to ZOOM when a pinch begins, and back to NONE when a
     * finger lifts.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF last = new PointF();
    PointF start = new PointF();
    /**
     * Bounds that onScale clamps saveScale into; saveScale is the accumulated pinch factor and
     * starts at 1.
     */
    float minScale = 1f;
    float maxScale = 3f;
    float saveScale = 1f;

    VideoRenderer mRenderer;
    Context context;
    GestureDetector mGestureDetector;
    ScaleGestureDetector mScaleDetector;
    PointF mCenter = new PointF();

    private static final int DOUBLE_TAP_MIN_TIME = 40;
    private static final int DOUBLE_TAP_TIMEOUT = 300;

    public static ShareSreenShowFragment newInstance() {
        return new ShareSreenShowFragment();
    }

    public ShareSreenShowFragment() {
    }

    /**
     * Does nothing before onViewCreated has made the renderer. An empty id, or one equal to the
     * current id ignoring case, is ignored so the same stream is not attached twice. Otherwise a
     * renderer already tied to a previous device is detached first, then the new id is stored and
     * attached.
     */
    public void ResetVideoRender(String dId) {
        if (mRenderer == null)
            return;

        if (!StringUtils.isEmpty(dId) && !dId.equalsIgnoreCase(this.deviceId)) {
            if (!StringUtils.isEmpty(this.deviceId)) {
                removeVideoRender();
            }
            this.deviceId = dId;
            STRoomService.instance().attachRender(this.deviceId, mRenderer);
        }
    }

    public VideoRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Detaches only while STRoomService reports a room; deviceId is left unchanged.
     */
    public void removeVideoRender() {
        if (STRoomService.getRoom() != null) {
            STRoomService.instance().detachRender(mRenderer);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {


        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nd_fragment_live_screen_show,
                container, false);

        glView = (GLSurfaceView) view.findViewById(R.id.videoliveView);
        // The listener sits on the root view, the same view whose layout params the zoom methods
        // resize.
        view.setOnTouchListener(this);

        return view;
    }

    public void Show() {
        glView.setVisibility(View.VISIBLE);
    }

    public void Hide() {
        glView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (mRenderer != null) {
            mRenderer.resume();
        }


    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();

        if (mRenderer != null) {
            mRenderer.stop();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The renderer and both detectors are created here, after onCreateView has found glView;
        // onTouch and ResetVideoRender depend on them existing.
        this.context = getActivity();
        initVideo();

        mGestureDetector = new GestureDetector(this.context, new GestureListener(), handler);
        mScaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        super.onViewCreated(view, savedInstanceState);
    }

    public void initVideo() {
        mRenderer = new VideoRenderer(glView);
    }


    /**
     * The root view's parent must take margins (the support library wraps it in a FrameLayout).
     * Clearing bIsZoomed makes the next double tap zoom in again.
     */
    public void ZoomtoNormalView() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.leftMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        view.setLayoutParams(params);

        bIsZoomed = false;

    }

    /**
     * Sizes the root view to the screen times saveScale and centres it with negative top and left
     * margins. For a 1000 by 2000 screen and a scale of 1.5, the view becomes 1500 by 3000 with
     * left margin -250 and top margin -500. Like the other zoom methods, it expects margin-capable
     * layout params.
     */
    public void ZoomOutViewByScale(float saveScale) {
        int width = CommonUtil.getScreenWidth(context);
        int Height = CommonUtil.getSreenHeight(context);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = (int) (width * saveScale);
        params.height = (int) (Height * saveScale);
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = params.width;
        params.bottomMargin = params.height;
        params.topMargin = (Height - params.height) / 2;
        params.leftMargin = (width - params.width) / 2;

        view.setLayoutParams(params);

        bIsZoomed = true;

    }

    /**
     * Works like ZoomOutViewByScale with a fixed factor of 2. On a 1080 by 1920 screen the view
     * becomes 2160 by 3840 with left margin -540 and top margin -960, so its centre stays on the
     * screen's centre.
     */
    public void ZoomOutView() {

        int width = CommonUtil.getScreenWidth(context);
        int Height = CommonUtil.getSreenHeight(context);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = 2 * width;
        params.height = 2 * Height;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = params.width;
        params.bottomMargin = params.height;
        params.topMargin = (Height - params.height) / 2;
        params.leftMargin = (width - params.width) / 2;

        view.setLayoutParams(params);

        bIsZoomed = true;

    }

    /**
     * Applies the doubled size like ZoomOutView but with zero top and left margins, so the
     * enlarged view starts at the parent's top left corner instead of being centred. It does not
     * change bIsZoomed.
     */
    private void ResetViewSize() {
        int width = CommonUtil.getScreenWidth(context);
        int Height = CommonUtil.getSreenHeight(context);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Log.e("", "bottomMargin  " + params.bottomMargin + "  height " + params.height + "  leftMargin "
                + params.leftMargin + "  rightMargin " + params.rightMargin + "  topMargin " + params.topMargin + "  width " + params.width);
        params.width = 2 * width;
        params.height = 2 * Height;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = params.width;
        params.bottomMargin = params.height;


        view.setLayoutParams(params);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        Log.e("ShareSreenShowFragment", "onTouch   getPointerCount " + event.getPointerCount());
        // With a second finger down the event goes only to the scale detector, so pinches never
        // reach the tap tracking below.
        if (event.getPointerCount() > 1) {
            ret = mScaleDetector.onTouchEvent(event);
        } else if (mGestureDetector.onTouchEvent(event))
            ret = true;
        else {
            // Reached only when the gesture detector did not consume the event, for example not on
            // a completed double tap.
            PointF curr = new PointF(event.getX(), event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(curr);
                    start.set(last);
                    mode = DRAG;
                    ret = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;
                        last.set(curr.x, curr.y);
                    }
                    ret = false;
                    break;

                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    // A tap counts only when the finger moved fewer than CLICK pixels on both axes
                    // from where it went down, e.g. from (100,100) to (102,101). The cast requires
                    // the host activity to be an InteractiveLiveActivity.
                    if (xDiff < CLICK && yDiff < CLICK) {
                        glView.performClick();

                        ((InteractiveLiveActivity) getActivity()).toggleToolsView();
                    }
                    ret = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.e("ACTION_POINTER_DOWN", "ACTION_POINTER_DOWN");
                    break;
            }
            // Whatever the cases above set, this path always reports the event as not consumed.
            ret = false;
        }


        return ret;
    }

    /**
     * Alternates between the two sizes using bIsZoomed, so successive double taps zoom in and back
     * out.
     */
    public void processDoubleTap() {
        if (bIsZoomed)
            ZoomtoNormalView();
        else
            ZoomOutView();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.e("ShareSreenShowFragment", "onScale");

            // The detector's factor is multiplied into saveScale and then clamped. At 2.5 with a
            // factor of 1.5, the product 3.75 is cut to maxScale 3; at 1.2 with a factor of 0.5,
            // the product 0.6 is raised to minScale 1.
            float scaleFactor = detector.getScaleFactor();
            final float origScale = saveScale;
            saveScale *= scaleFactor;
            final float scaleChange;
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleChange = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleChange = minScale / origScale;
            }
            Log.e("onScale", "final Scale is " + saveScale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.e("ShareSreenShowFragment", "onScaleBegin");
            mode = ZOOM;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.e("ShareSreenShowFragment", "onScaleEnd");
            super.onScaleEnd(detector);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            processDoubleTap();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }
}
