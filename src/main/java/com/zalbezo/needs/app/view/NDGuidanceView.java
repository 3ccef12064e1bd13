/*
 * Builds its children in code rather than from a layout: an ImageView above a TextView, both
 * wrapping their content, filled later through resource-id setters.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-state view: a picture with a line of text under it, centred horizontally.
 */
public class NDGuidanceView extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;

	public NDGuidanceView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mImageView = new ImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Space in pixels above the picture.
	 */
	public void setLayoutMarginTop(int marginTop) {
		// The cast holds because the constructor created these params as
		// LinearLayout.LayoutParams; setting them back triggers a new layout.
		LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
		params.topMargin = marginTop;
		mImageView.setLayoutParams(params);
	}

	public void setGuidanceBitmap(int resId) {
		mImageView.setImageResource(resId);
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void setGuidanceText(int resId) {
		mTextView.setText(resId);
	}
}
