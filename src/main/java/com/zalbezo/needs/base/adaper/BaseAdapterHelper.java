/*
 * Holds one inflated list row together with a cache of its child views, so a recycled row skips
 * repeated findViewById calls. get either inflates a fresh row, which stores the helper as its
 * tag, or takes the existing helper back out of the tag. The setters then fetch children through
 * the cache and write into them.
 */
package com.zalbezo.needs.base.adaper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;

/**
 * One list row and its child views, looked up once by id. The helper is kept as the row's tag so
 * a recycled row reuses it.
 */
public class BaseAdapterHelper {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		// Inflated with attachToRoot false so the list adds the row itself; the parent still
		// supplies the layout params.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A row whose tag is something else is not reused; a new row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	/**
	 * The row view.
	 */
	public View getView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		// A missing id is cached as null, so it is looked up again on the next call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public void setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
	}

	public void setRating(int viewId, float rating) {
		RatingBar view = getView(viewId);
		view.setRating(rating);
	}

	public void setProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
	}

	/**
	 * percent is a whole number as text, e.g. "37".
	 */
	public void setBarProgress(int viewId, String percent) {
		ProgressBar view = getView(viewId);
		// parseInt throws NumberFormatException for text that is not a plain integer, such as
		// "37.5" or "37%".
		view.setProgress(Integer.parseInt(percent));
	}

	/**
	 * The view must be an NDImageView.
	 */
	public void setImageUrl(int viewId, String url, ImageLoader imageLoader,
			int width, int height, boolean handle, NDAsyncImageDefine.ImageType imageType,
			NDImageHandleInterface handleInterface) {
		NDImageView view = getView(viewId);
		view.setImageUrl(url, imageLoader, width, height, handle, imageType, handleInterface);
	}
}
