/*
 * Stand-in for the pinned-section list widget com.hb.views.PinnedSectionListView (not served by Maven
 * Central). Only what the tree uses: the view, usable in layouts, and its adapter interface. Rows
 * scroll as in a plain ListView; the header rows are not held pinned at the top.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	/** An adapter whose rows of the view types it names are the section headers. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
