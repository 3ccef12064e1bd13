/*
 * Two state machines share the list: the header's state, moved by onTouchEvent and whenMove, and
 * the footer's isLoading and isLoadFull flags, moved by startLoad and setResultSize. onScroll
 * records firstVisibleItem, which tells the touch code whether the list is at its top so that a
 * pull may begin. The header is hidden by a top padding of minus its height and pulled into view
 * by shrinking that padding.
 */
package com.zalbezo.needs.app.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvodex.app.R;

/**
 * ListView with a pull-to-refresh header as row 0 and a load-more footer as the last row, so
 * list position p shows adapter item p - 1.
 * <p>
 * Pulling the list down past the header's height and letting go calls OnRefreshListener.onRefresh;
 * reaching the footer (or tapping it) calls OnLoadListener.onLoad. The owner reports each answer
 * with setResultSize(size of the page just received): 0 or fewer rows than a page means there is
 * nothing more to load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** Header states, the values of state. */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** Rows the server sends per page. */
	private static final int PAGE_SIZE = 10;
	/** Finger travel per pixel of header movement. */
	private static final int RATIO = 3;

	/** Header state: 0 idle, 1 pulling, 2 release to refresh, 3 refreshing. */
	public int state = NONE;

	private View header;
	private TextView headerTip;
	private ProgressBar headerProgress;
	/**
	 * Measured once before the header is attached; it is both the padding that hides the header
	 * and the pull needed to reach RELEASE.
	 */
	private int headerHeight;

	private View footer;
	private TextView footerText;
	private ProgressBar footerProgress;

	/**
	 * Copied from onScroll; 0 means the header row is the first visible row.
	 */
	private int firstVisibleItem;
	/**
	 * True while a pull gesture is tracked from startY.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * isLoading blocks a second onLoad until an answer comes; isLoadFull blocks loading after a
	 * short page.
	 */
	private boolean isLoading;
	private boolean isLoadFull;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.auto_list_header, this, false);
		headerTip = (TextView) header.findViewById(R.id.auto_list_header_tip);
		headerProgress = (ProgressBar) header.findViewById(R.id.auto_list_header_progress);
		// Unspecified specs give the header's natural height before it is in the list, which is
		// needed to hide it at once.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();

		footer = inflater.inflate(R.layout.auto_list_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.auto_list_footer_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.auto_list_footer_progress);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoad();
			}
		});

		// false makes the header and footer unselectable as list items.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// state starts at NONE, so this hides the header before the first layout.
		refreshHeaderViewByState();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/**
	 * Ends the refresh started by a pull or by setting state to 3.
	 */
	public void onRefreshComplete() {
		state = NONE;
		refreshHeaderViewByState();
	}

	/**
	 * Ends a load started at the footer.
	 */
	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * Takes the size of the page just received. An answer also ends a refresh or load still
	 * running.
	 */
	public void setResultSize(int resultSize) {
		// A refresh answer also comes through this call, so the header is folded back here as
		// well.
		if (state == REFRESHING) {
			onRefreshComplete();
		}
		isLoading = false;
		footerProgress.setVisibility(View.GONE);
		// Example: 7 rows is below 10, so isLoadFull is set and the full or no-data text shows;
		// exactly 10 keeps loading open. A last page of exactly 10 rows therefore needs one more
		// short answer before loading stops.
		if (resultSize < PAGE_SIZE) {
			isLoadFull = true;
			// getDataCount is read at this moment, so the no-data text depends on the adapter
			// already holding the new rows.
			footerText.setText(getDataCount() == 0 ? R.string.auto_list_nodata
					: R.string.auto_list_full);
		} else {
			isLoadFull = false;
			footerText.setText(R.string.auto_list_more);
		}
	}

	/**
	 * Shows the header for the current state. Set state to 3 first to show a refresh that was not
	 * started by pulling.
	 */
	public void refreshHeaderViewByState() {
		switch (state) {
		case NONE:
			// A padding of -headerHeight pushes the whole header above the top of the list.
			header.setPadding(0, -headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.auto_list_pull);
			break;
		case PULL:
			// PULL and RELEASE leave the padding to whenMove, which sets it on every move.
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.auto_list_pull);
			break;
		case RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.auto_list_release);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			headerTip.setText(R.string.auto_list_refreshing);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only when the header row is the first visible row; otherwise the
			// finger just scrolls.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before RELEASE folds the header away. Letting go at RELEASE starts the
			// refresh and keeps the header open with its progress until setResultSize or
			// onRefreshComplete.
			if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderViewByState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		// Covers a gesture that began lower down: the start point is taken once the list reaches
		// its top during the move.
		if (!isRecorded && firstVisibleItem == 0) {
			isRecorded = true;
			startY = (int) ev.getY();
		}
		// During a refresh the header stays fixed at padding 0 and further pulls are ignored.
		if (!isRecorded || state == REFRESHING) {
			return;
		}
		// Example: with headerHeight 60, a finger 90 px below startY gives space 30, state PULL
		// and top padding -30; at 240 px, space is 80, state RELEASE and padding +20.
		int space = ((int) ev.getY() - startY) / RATIO;
		int oldState = state;
		if (space <= 0) {
			state = NONE;
		} else if (space < headerHeight) {
			state = PULL;
		} else {
			state = RELEASE;
		}
		if (state != NONE) {
			// Keeps the header row at the top while it is being pulled.
			setSelection(0);
			header.setPadding(0, space - headerHeight, 0, 0);
		}
		// The texts change only on a change of state, not on every move.
		if (state != oldState) {
			refreshHeaderViewByState();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A last visible position of count - 1 means the footer row is on screen when scrolling
		// stops.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoad();
		}
	}

	private void startLoad() {
		// No load while one is running, after a short page, during a refresh, or while the list
		// has no data rows.
		if (isLoading || isLoadFull || state == REFRESHING || getDataCount() == 0) {
			return;
		}
		isLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.auto_list_loading);
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	private int getDataCount() {
		// Example: 10 rows plus one header and one footer give getCount 12, and 10 here.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}
}
