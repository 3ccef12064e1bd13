package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.dalvodex.app.R;

import java.util.List;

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
		findViewById(R.id.about_imageview_gohome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final List<String> pages = getIntent().getStringArrayListExtra("url");
		((ViewPager) findViewById(R.id.ppt_pager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages == null ? 0 : pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				NDImageView page = new NDImageView(ShowPptActivity.this, null);
				page.setScaleType(ImageView.ScaleType.FIT_CENTER);
				page.setImageUrl(pages.get(position), NDCacheManager.getInstance().getImageLoader());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
