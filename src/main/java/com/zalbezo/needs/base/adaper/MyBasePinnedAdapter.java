/*
 * Feeds a PinnedSectionListView with a list of chapter and section rows, where each item's getType
 * sets both its view type and whether the list pins it as a header. getView builds each row by
 * inflating one shared layout into a new LinearLayout. It caches that row's child views in a
 * Holder kept as the view's tag. It then shows either the chapter part or the section part of the
 * layout by switching visibility.
 */
package com.zalbezo.needs.base.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.ChapterFragment;
import com.hb.views.PinnedSectionListView;
import com.dalvodex.app.R;

import java.util.List;

public class MyBasePinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
	private List<ChapterFragment.TestChaterData> list;

	public MyBasePinnedAdapter(Context context, List<ChapterFragment.TestChaterData> data) {
		list = data;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Chapter rows (type 1) are pinned as section headers
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own getType is the view type, so the list must only hold types 0 and 1 to fit
		// getViewTypeCount; ListView recycles rows per type.
		ChapterFragment.TestChaterData t = (ChapterFragment.TestChaterData) getItem(position);
		return t.getType();
	}

	/**
	 * Caches the child views found once per inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder {
		TextView chapter_name, section_name, section_time, media_duration;
		ImageView learned_status, download_status;
		LinearLayout chapter_layout;
		RelativeLayout section_layout;
		View section_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The layout is inflated into this fresh LinearLayout and attached to it, so the row's
			// root is this wrapper rather than the layout's own root.
			convertView = new LinearLayout(mContext);
			inflater.inflate(R.layout.chapter_item_layout, (LinearLayout) convertView);
			holder.section_name = convertView.findViewById(R.id.section_name);
			holder.chapter_name = convertView.findViewById(R.id.chapter_name);
			holder.download_status = convertView.findViewById(R.id.download_checked);
			holder.learned_status = convertView.findViewById(R.id.learned_status);
			holder.chapter_layout = convertView.findViewById(R.id.chapter_layout);
			holder.section_layout = convertView.findViewById(R.id.section_layout);
			holder.section_line = convertView.findViewById(R.id.section_line);
			holder.media_duration = convertView.findViewById(R.id.media_duration);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the Holder set as its tag above; both view types share this
			// layout, so one Holder fits either.
			holder = (Holder) convertView.getTag();
		}
		ChapterFragment.TestChaterData testdata = (ChapterFragment.TestChaterData) getItem(position);
		// Both parts' visibility is set every time, because a recycled row may still show the part
		// its last item used.
		if (testdata.getType() == 1) {
			holder.chapter_layout.setVisibility(View.VISIBLE);
			holder.chapter_name.setText("chapter_name");
			holder.section_layout.setVisibility(View.GONE);
		} else {
			holder.chapter_layout.setVisibility(View.GONE);
			holder.section_layout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
