/*
 * Supplies the cells of an OptimizeGridView from a list of gridViewItem entries, each cell showing
 * a background colour, an optional drawable and a caption. The grid view can read and replace the
 * whole list through getItems and setItems. It can also pad the grid with the single shared
 * NULL_ITEM, which getView recognises by identity and renders blank.
 */
package com.zalbezo.needs.base.adaper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.logic.Model.gridViewItem;
import com.dalvodex.app.R;
import com.cyvara.widget.OptimizeGridView;

import java.util.List;

public class NdGridAdapter extends BaseAdapter implements OptimizeGridView.OptimizeGridAdapter<gridViewItem> {
	private Context mContext;
	private List<gridViewItem> list;

	public NdGridAdapter(Context context, List<gridViewItem> data) {
		mContext = context;
		list = data;
	}

	/**
	 * One shared instance: isNullItem compares by reference, so a separately built item with the
	 * same fields still counts as a real item.
	 */
	public static gridViewItem NULL_ITEM = new gridViewItem();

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
		// Ids are positions, so they change when setItems reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as is, which is why each branch below sets colour, image
			// and text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nd_girdview_item, null);
		}
		RelativeLayout colorLayout = convertView.findViewById(R.id.square_layout);
		ImageView imageView = convertView.findViewById(R.id.girdvew_imageview);
		TextView textView = convertView.findViewById(R.id.grid_item_title);

		gridViewItem item = (gridViewItem) getItem(position);
		// A placeholder shows the view as inflated: no colour, image or text, even on a recycled
		// view.
		if (isNullItem(item)) {
			colorLayout.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageDrawable(null);
			textView.setText("");
			return convertView;
		}

		colorLayout.setBackgroundColor(item.getBackgroudColor());
		// A resource id of 0 means no picture, and the image view is then cleared.
		if (item.getPicResId() != 0) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(item.getPicResId()));
		} else {
			imageView.setImageDrawable(null);
		}
		textView.setText(item.getShowText());
		return convertView;
	}

	@Override
	public List<gridViewItem> getItems() {
		return list;
	}

	@Override
	public void setItems(List<gridViewItem> items) {
		// The list reference is replaced and the grid is told to redraw; the old list is no longer
		// read.
		list = items;
		notifyDataSetChanged();
	}

	@Override
	public gridViewItem getNullItem() {
		return NULL_ITEM;
	}

	@Override
	public boolean isNullItem(gridViewItem item) {
		return (item == NULL_ITEM);
	}
}
