/*
 * Wraps a single ListView, created in code, in a vertical layout and passes adapter and item-click
 * setup on to it. The view listens to its own list's scrolling: when scrolling stops with the last
 * row in view, it calls the footer listener once and then waits until onFooterRefreshComplete
 * clears the busy flag. A guidance view can be added below the list, and the two visibility
 * methods swap which of the two is shown.
 */
package com.cyvara.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvodex.app.R;

/**
 * A list that can give way to a guidance view when there is nothing to show. Scrolling to the end
 * of the list asks OnFooterRefreshListener for more; the owner answers with
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout implements AbsListView.OnScrollListener {

	private ListView mListView;
	private View mGuidanceView;
	/**
	 * True from a footer request until the owner calls onFooterRefreshComplete; while it is set,
	 * no further request is made.
	 */
	private boolean mFooterRefreshing;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		// An id lets findViewById find the list and lets Android save its scroll state.
		mListView.setId(R.id.pull_refresh_list);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDataAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Shows the list and hides the guidance view.
	 */
	public void setAdapterViewWhenHasData() {
		if (mGuidanceView != null) {
			mGuidanceView.setVisibility(View.GONE);
		}
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the list and shows guidanceView in its place.
	 */
	public void setGuidanceViewWhenNoData(View guidanceView) {
		// The same view is never added twice, and an earlier guidance view is removed first, so at
		// most one guidance view is a child.
		if (mGuidanceView != guidanceView) {
			if (mGuidanceView != null) {
				removeView(mGuidanceView);
			}
			mGuidanceView = guidanceView;
			addView(guidanceView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		mListView.setVisibility(View.GONE);
		mGuidanceView.setVisibility(View.VISIBLE);
	}

	/**
	 * This view has no pull-down header, so there is no header refresh to end.
	 */
	public void onHeaderRefreshComplete() {
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 rows, stopping while row 9 is visible asks once. An empty list never
		// asks, since getCount() is 0.
		if (scrollState == SCROLL_STATE_IDLE && !mFooterRefreshing && mOnFooterRefreshListener != null && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mFooterRefreshing = true;
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
