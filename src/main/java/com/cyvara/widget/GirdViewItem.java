package com.cyvara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalvodex.app.R;

public class GirdViewItem extends LinearLayout {

	private Context mContext;

	 private String ShowText;
	 private int mbackgroudColor = 0,mTextColor = 0;
		
	public GirdViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * Sets mContext and inflates nd_navi_tab_button; a view from a layout file comes here through
	 * the two-argument constructor. The one-argument constructor leaves the view empty and
	 * mContext null.
	 */
	public GirdViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.nd_navi_tab_button, this, true);
	}
	
	public GirdViewItem(Context context) {
		super(context);
	}
}
