/*
 * Everything is set up in onCreate, and the only later event is the back image, which closes the
 * screen.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.base.adaper.NDImagePagerAdapter;
import com.dalvodex.app.R;

/**
 * A courseware ("ppt") lesson, as ShowNeedActivity opens it: the lesson's title in the title bar
 * and its pages ("url", the lesson's pptMediaUri) one after another in a pager.
 */
public class ShowPptActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_ppt_activity);
		((TextView) findViewById(R.id.textview_details_title)).setText(getIntent().getStringExtra("title"));
		// No result is set, so a caller waiting for one gets RESULT_CANCELED.
		findViewById(R.id.about_imageview_gohome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ViewPager) findViewById(R.id.ppt_pager)).setAdapter(new NDImagePagerAdapter(
				getIntent().getStringArrayListExtra("url")));
	}
}
