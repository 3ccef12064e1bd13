/*
 * Base list adapter that keeps the caller's list and one row layout. getView fetches or reuses a
 * row helper through BaseAdapterHelper.get, hands it with the item to the subclass's convert, and
 * returns the row. Every method that edits the list calls notifyDataSetChanged; edits made
 * directly on the list from getAdapterList need reflash.
 */
package com.zalbezo.needs.base.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over the caller's own list (no copy), one row layout for every item. Subclasses
 * fill a row in convert; the changing methods redraw the list.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data;

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// A null list is replaced by a fresh empty one, so the adapter never holds null.
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * null for a position past the end of the list.
	 */
	@Override
	public T getItem(int position) {
		// Negative positions also give null, and convert then receives that null.
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	public void add(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * set throws IndexOutOfBoundsException for an index outside the list, before any redraw.
	 */
	public void set(int index, T item) {
		data.set(index, item);
		notifyDataSetChanged();
	}

	public void removeAll(Collection<T> items) {
		data.removeAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Index of the item in the list, or -1.
	 */
	public int getItemIdex(T item) {
		return data.indexOf(item);
	}

	/**
	 * The list the adapter was built on.
	 */
	public List<T> getAdapterList() {
		return data;
	}

	public void reflash() {
		notifyDataSetChanged();
	}
}
