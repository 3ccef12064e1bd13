/*
 * Lays out face images as swipeable grid pages. setAdapter reads the face list from Emoparser,
 * cuts it into pages of PAGE_SIZE faces, builds one GridView per page and hands the pages to a
 * ViewPager. Each page's adapter and click listener capture that page's range [first, end) and its
 * index, so a tap is turned into a position in the full list without shared state. The pager's
 * height is fixed to three cell rows, computed once from the screen density.
 */
package com.cyvara.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of chat faces from Emoparser: each page shows up to 20 faces and then a delete cell.
 * A tap reports the face's position in Emoparser's list (a page's delete cell reports the
 * position just after its last face) together with the page index.
 */
public class EmoGridView extends LinearLayout {
	/** Faces on one page; the delete cell follows them. */
	private static final int PAGE_SIZE = 20;
	/**
	 * 7 columns by 3 rows make 21 cells, which is exactly PAGE_SIZE faces plus the delete cell, so
	 * a full page fills its grid.
	 */
	private static final int COLUMNS = 7;
	private static final int ROWS = 3;
	private static final int CELL_DP = 40;

	public interface OnEmoGridViewItemClick {
		void onItemClick(int facesPos, int viewIndex);
	}

	private ViewPager pager;
	private OnEmoGridViewItemClick onEmoGridViewItemClick;
	private int cellSize;

	public EmoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Cell edge in pixels: 40 dp at density 2.0 gives 80, so the pager is 240 pixels high.
		cellSize = (int) (CELL_DP * context.getResources().getDisplayMetrics().density);
		pager = new ViewPager(context);
		addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellSize * ROWS));
	}

	public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick listener) {
		onEmoGridViewItemClick = listener;
	}

	/** Builds the pages from Emoparser's faces. */
	public void setAdapter() {
		final int[] faces = Emoparser.getInstance(getContext()).getResIdList();
		final List<GridView> pages = new ArrayList<GridView>();
		// With 45 faces the pages cover 0–20, 20–40 and 40–45. The last page holds 5 faces and
		// then its delete cell.
		for (int first = 0; first < faces.length; first += PAGE_SIZE) {
			pages.add(makePage(faces, first, Math.min(faces.length, first + PAGE_SIZE), pages.size()));
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused. destroyItem detaches a page so it can be added
				// again when it comes back into range, because a view can have only one parent.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private GridView makePage(final int[] faces, final int first, final int end, final int pageIndex) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One more than the page's face count, for the delete cell.
				return end - first + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = convertView instanceof ImageView ? (ImageView) convertView
						: new ImageView(getContext());
				cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				cell.setImageResource(first + position < end ? faces[first + position] : R.drawable.ilive_face_del);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onEmoGridViewItemClick != null) {
					onEmoGridViewItemClick.onItemClick(first + position, pageIndex);
				}
			}
		});
		return grid;
	}
}
