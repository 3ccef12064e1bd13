/*
 * onCreate picks a title from the intent extras, wires the back button and the three tab buttons,
 * then shows the saved tab or tab 0. showTab keeps current as the index on screen, and
 * onSaveInstanceState stores it under "tab" so a re-created activity returns to the same list.
 * TAGS and TAB_IDS are parallel: index i is both the fragment tag and the button of one list.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.view.MyCourseLiveListFragment;
import com.zalbezo.needs.app.view.MyCourseVideoListFragment;
import com.zalbezo.needs.app.view.MyCoursewareListFragment;
import com.zalbezo.needs.base.Contants;
import com.dalvodex.app.R;

/**
 * "My courses" opened from the H5 pages (WebIntf.showMyCourselist): three tabs, my video
 * courses, my live courses and my coursewares. The title is the category or academy name the page
 * passed. (The lists are the user's own courses of each type; they take no academy or category.)
 */
public class NDMyCourseListActivity extends FragmentActivity implements View.OnClickListener {
	private static final String[] TAGS = { "video", "live", "ware" };
	private static final int[] TAB_IDS = { R.id.my_course_tab_video, R.id.my_course_tab_live,
			R.id.my_course_tab_ware };
	/**
	 * -1 means no tab is shown yet, so the first showTab call never returns early, even for tab 0.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_my_course_list_activity);
		Bundle extras = getIntent().getExtras();
		String title = null;
		if (extras != null) {
			// The category name wins; the academy name is used only when the category name is
			// missing or empty, and the fixed title only when both are.
			title = extras.getString(Contants.CATEGORY_NAME);
			if (StringUtils.isEmpty(title)) {
				title = extras.getString(Contants.ACADEMY_NAME);
			}
		}
		TextView titleText = (TextView) findViewById(R.id.textview_details_title);
		if (StringUtils.isEmpty(title)) {
			titleText.setText(R.string.my_course_title);
		} else {
			titleText.setText(title);
		}
		findViewById(R.id.about_imageview_gohome).setOnClickListener(this);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		int shown = 0;
		// After re-creation current is -1 again, so showTab runs in full and finds the restored
		// fragments by tag instead of adding new ones.
		if (savedInstanceState != null) {
			shown = savedInstanceState.getInt("tab", 0);
		}
		showTab(shown);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	/** Adds a tab's list the first time it is chosen; the other lists are kept, hidden. */
	private void showTab(int index) {
		// Tapping the tab already shown does nothing, so no empty transaction is committed.
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			// Looks the fragment up by tag rather than keeping it in a field, so fragments
			// restored by the manager after re-creation are found too.
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.my_course_container, newList(i), TAGS[i]);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		ft.commit();
		// onSaveInstanceState saves this value, so it must follow every change of the shown tab.
		current = index;
	}

	/**
	 * Index 0 gives the video list, 1 the live list, and anything else the courseware list.
	 */
	private Fragment newList(int index) {
		switch (index) {
		case 0:
			return MyCourseVideoListFragment.newInstance();
		case 1:
			return new MyCourseLiveListFragment();
		default:
			return new MyCoursewareListFragment();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_imageview_gohome) {
			finish();
			return;
		}
		// Matches the clicked id against TAB_IDS; the index found is the tab to show.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showTab(i);
			}
		}
	}
}
