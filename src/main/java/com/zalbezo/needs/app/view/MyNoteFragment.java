/*
 * Switches between two note lists with a two-tab header: left shows MyNoteOriginalityListFragment,
 * right shows MyNoteAcquisitionListFragment for course "4", lesson "0". Each child is created on
 * first need and kept in fragments, at index 0 for left and 1 for right, so switching back reuses
 * the same instance. A click sets the tab backgrounds and text colours and posts a message whose
 * what is the tab's view id. mHandler then replaces the child in R.id.my_note_fragment with the
 * cached fragment.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvodex.app.R;

public class MyNoteFragment extends Fragment implements View.OnClickListener {
	private TextView left;

	private TextView right;

	private Fragment mContent;

	private View rootview;

	/**
	 * Drawable levels for the tab backgrounds: 0 for the unselected tab, 1 for the selected one.
	 */
	private int uncheck = 0;
	private int check = 1;

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public SparseArray<Fragment> getFragments() {
		return fragments;
	}

	public static MyNoteFragment newInstance() {
		MyNoteFragment fragment = new MyNoteFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.my_note, container, false);
			left = (TextView) rootview.findViewById(R.id.left);
			left.setOnClickListener(this);
			right = (TextView) rootview.findViewById(R.id.right);
			right.setOnClickListener(this);

			left.getBackground().setLevel(check);
			right.getBackground().setLevel(uncheck);

			// The message is only queued, so it is handled after this method returns. By then
			// index 0 has been filled below.
			Message m = new Message();
			m.what = R.id.left;
			mHandler.sendMessage(m);

		} else {
			ViewGroup parent = (ViewGroup) rootview.getParent();
			if (parent != null) {
				parent.removeView(rootview);
			}
		}

		if (fragments.get(0) == null) {
			mContent = MyNoteOriginalityListFragment.newInstance();
			fragments.put(0, mContent);

		}
		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			if (fragments.get(0) == null) {
				mContent = MyNoteOriginalityListFragment.newInstance();
				fragments.put(0, mContent);

			}

			Message m = new Message();
			m.what = R.id.left;
			mHandler.sendMessage(m);

			left.getBackground().setLevel(check);
			left.setTextColor(getResources().getColor(R.color.white));

			right.getBackground().setLevel(uncheck);
			right.setTextColor(getResources().getColor(
					R.color.sliding_title_backgroud_color));
			break;
		case R.id.right:
			if (fragments.get(1) == null) {
				mContent = MyNoteAcquisitionListFragment.newInstance("4", "0");
				fragments.put(1, mContent);
			}

			Message n = new Message();
			n.what = R.id.right;
			mHandler.sendMessage(n);
			left.getBackground().setLevel(uncheck);
			left.setTextColor(getResources().getColor(
					R.color.sliding_title_backgroud_color));
			right.getBackground().setLevel(check);
			right.setTextColor(getResources().getColor(R.color.white));

			break;
		}

	}

	/**
	 * Maps a tab id to its cached child and swaps it in with commitAllowingStateLoss, which does
	 * not throw if state has already been saved.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.left:
				getChildFragmentManager()
						.beginTransaction()
						.replace(R.id.my_note_fragment,
								fragments.get(0))
						.commitAllowingStateLoss();
				break;

			case R.id.right:
				getChildFragmentManager()
						.beginTransaction()
						.replace(R.id.my_note_fragment,
								fragments.get(1))
						.commitAllowingStateLoss();
				break;
			default:
				break;
			}
		}
	};
}
