package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalbezo.needs.app.ui.UserInfo;
import com.dalvodex.app.R;

/**
 * Bottom sheet of the profile screen for the avatar: take a picture (UserInfo.newPhoto) or pick
 * one from the gallery (UserInfo.localPhoto). UserInfo then crops it, saves head.jpg, uploads it
 * with user_avatar_upload and shows it (its onActivityResult, request codes 3, 4 and 5).
 */
public class ChangeUserHeadPopWindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private UserInfo userInfo;

	public ChangeUserHeadPopWindow(UserInfo userInfo) {
		super(userInfo);
		this.userInfo = userInfo;
		LayoutInflater inflater = (LayoutInflater) userInfo
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.change_user_head_pop, null);
		conentView.findViewById(R.id.head_take_photo).setOnClickListener(this);
		conentView.findViewById(R.id.head_pick_photo).setOnClickListener(this);
		conentView.findViewById(R.id.head_cancel).setOnClickListener(this);

		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00));
		// a touch above the sheet closes it
		conentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = conentView.findViewById(R.id.pop_win_main).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_take_photo:
			userInfo.newPhoto();
			break;
		case R.id.head_pick_photo:
			userInfo.localPhoto();
			break;
		default:
			break;
		}
		dismiss();
	}
}
