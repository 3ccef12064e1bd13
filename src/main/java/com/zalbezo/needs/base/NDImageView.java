/*
 * Extends Volley's network image view so that a bitmap can be reshaped before it is shown.
 * setImageUrl stores the size, the handle flag, the image type and the hook in fields, then passes
 * the URL to the parent. setImageBitmap reads those fields when a bitmap arrives, so they have to
 * be in place before loading starts.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * An image view that loads its picture from a URL through a Volley ImageLoader. The long form of
 * setImageUrl can pass each loaded bitmap through an NDImageHandleInterface: scaleBitmap when a
 * width and height are given, then handleBitmapShape with the image type. A hook returning null
 * keeps the bitmap as it was.
 */
public class NDImageView extends NetworkImageView {

	private int mWidth;
	private int mHeight;
	private boolean mHandle;
	private NDAsyncImageDefine.ImageType mImageType;
	private NDImageHandleInterface mHandleInterface;

	public NDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image as loaded.
	 */
	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader, 0, 0, false, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
	}

	/**
	 * width and height of 0 leave the size alone; handle false shows the image as loaded.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, int width, int height,
			boolean handle, NDAsyncImageDefine.ImageType imageType,
			NDImageHandleInterface handleInterface) {
		// Stored before the parent starts loading, so that setImageBitmap finds them when a bitmap
		// comes in.
		mWidth = width;
		mHeight = height;
		mHandle = handle;
		mImageType = imageType;
		mHandleInterface = handleInterface;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && mHandle && mHandleInterface != null) {
			// Scaling runs only when both sizes are positive; for example, 120 by 0 skips scaling
			// and goes straight to shaping.
			if (mWidth > 0 && mHeight > 0) {
				Bitmap scaled = mHandleInterface.scaleBitmap(bm, mWidth, mHeight);
				if (scaled != null) {
					bm = scaled;
				}
			}
			Bitmap shaped = mHandleInterface.handleBitmapShape(bm, mImageType);
			if (shaped != null) {
				bm = shaped;
			}
		}
		super.setImageBitmap(bm);
	}
}
