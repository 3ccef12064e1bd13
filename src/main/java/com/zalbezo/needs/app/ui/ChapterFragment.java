/*
 * onCreateView builds the list in code each time the view is created, from a fixed set of rows
 * that carry nothing beyond their type.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hb.views.PinnedSectionListView;
import com.zalbezo.needs.base.adaper.MyBasePinnedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of ShowLiveLessonActivity: rows of its own, each chapter (type 1, pinned)
 * followed by its sections (type 0), shown through MyBasePinnedAdapter.
 */
public class ChapterFragment extends Fragment {

	/** One row of the list: 1 is a chapter, 0 a section. */
	public static class TestChaterData {
		private final int type;

		TestChaterData(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<TestChaterData> rows = new ArrayList<TestChaterData>();
		// Two chapters of three sections each give eight rows, typed 1, 0, 0, 0, 1, 0, 0, 0.
		for (int chapter = 0; chapter < 2; chapter++) {
			rows.add(new TestChaterData(1));
			for (int section = 0; section < 3; section++) {
				rows.add(new TestChaterData(0));
			}
		}
		// The list is the whole view: the container is not used, no layout XML is inflated, and
		// passing null gives the list no XML attributes.
		PinnedSectionListView list = new PinnedSectionListView(getActivity(), null);
		list.setAdapter(new MyBasePinnedAdapter(getActivity(), rows));
		return list;
	}
}
