/*
 * Reads the shared static picture list of NDManger once in onCreate, hands it to a pager, and ties
 * the start button's visibility to the selected page. The Contants flag is cleared first, so the
 * guide counts as shown even when it closes at once for lack of pictures.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.adaper.NDImagePagerAdapter;
import com.dalvodex.app.R;

import java.util.List;

/**
 * Guide pages shown over the login screen when the server config brings new splash pictures:
 * one page per picture of NDManger.guidPicList; the last page's button closes the guide.
 */
public class NDGuideActivity extends Activity {
	private View startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// shown once: a login screen opened again in this run does not bring it back
		Contants.isShowGuide = false;
		final List<String> pictures = NDManger.guidPicList;
		// With no pictures there is nothing to page through, so the activity ends before any
		// layout is set; startButton stays unset and nothing below runs.
		if (pictures.isEmpty()) {
			finish();
			return;
		}
		setContentView(R.layout.nd_guide_activity);
		startButton = findViewById(R.id.guide_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new NDImagePagerAdapter(pictures));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the last page shows the button: with 3 pictures, positions 0 and 1 hide it
				// and position 2 shows it.
				showStartButton(position == pictures.size() - 1);
			}
		});
		// The listener fires only on page changes, so the first page is set by hand; a single
		// picture is both first and last page, so the button shows at once.
		showStartButton(pictures.size() == 1);
	}

	private void showStartButton(boolean show) {
		// GONE rather than INVISIBLE also gives the button's room back to the layout.
		startButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
