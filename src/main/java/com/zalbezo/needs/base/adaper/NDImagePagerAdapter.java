/*
 * Shows a list of picture URLs as pager pages. Each page inflates its own image view, starts
 * loading through the shared cache manager's image loader, and is itself the key object the pager
 * gets back.
 */
package com.zalbezo.needs.base.adaper;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.dalvodex.app.R;

import java.util.List;

/**
 * Pages of pictures, one a URL, loaded as the app loads its other remote images (the guide pages,
 * a courseware lesson's pages).
 */
public class NDImagePagerAdapter extends PagerAdapter {
	private final List<String> pictures;

	public NDImagePagerAdapter(List<String> pictures) {
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return pictures == null ? 0 : pictures.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so pages are matched by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NDImageView page = (NDImageView) LayoutInflater.from(container.getContext())
				.inflate(R.layout.nd_image_page, container, false);
		page.setImageUrl(pictures.get(position), NDCacheManager.getInstance().getImageLoader());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem added.
		container.removeView((View) object);
	}
}
