/*
 * Scales pixel sizes from a design resolution, 1080 by 1920 unless changed, to the device screen.
 * A single instance reads the display width and height once when first created and keeps the
 * Context it was given. The scale methods multiply before dividing in integer arithmetic, so
 * results are truncated.
 */
package com.zalbezo.needs.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class NDResolution {
    private static NDResolution mInstance;
    private int currentDevWidth = 0;
    private int currentDevHeight = 0;

    private int designWidth = 1080;
    private int designHeight = 1920;

    private Context mContext;

    private NDResolution(Context context) {
        this.mContext = context;
        this.currentDevWidth = getDevWidth(mContext);
        this.currentDevHeight = getDevHeight(mContext);
    }

    /**
     * Only the first call's Context is used, and the screen size is not read again, so later size
     * changes such as rotation are not reflected.
     */
    public static NDResolution getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NDResolution(context);
        }
        return mInstance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getDevHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return (null != outSize) ? outSize.y : 0;
    }

    public int getDevWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Changes the base for all later scale calls; the stored device size stays the same.
     */
    public void setDesignResolutionSize(int iWidth, int iHeight) {
        designHeight = iHeight;
        designWidth = iWidth;
    }

    /**
     * Uses only the design ratio, not the device: with the default 1080 by 1920, 192 becomes 1080
     * * 192 / 1920 = 108.
     */
    public int scaleHeightByScaleWidth(int iHeight) {
        int inewHeight = 0;
        try {
            inewHeight = this.designWidth * iHeight / this.designHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inewHeight;
    }

    public int scaleHeight(int iHeight) {
        int inewHeight = 0;
        try {
            // On a 1280-high screen with the default design, 300 becomes 1280 * 300 / 1920 = 200.
            inewHeight = this.currentDevHeight * iHeight / this.designHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inewHeight;
    }

    public int scaleWidth(int iWidth) {
        int inewwidth = 0;
        try {
            // On a 720-wide screen with the default design, 100 becomes 720 * 100 / 1080 = 66, the
            // fraction dropped.
            inewwidth = this.currentDevWidth * iWidth / this.designWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inewwidth;
    }


}
