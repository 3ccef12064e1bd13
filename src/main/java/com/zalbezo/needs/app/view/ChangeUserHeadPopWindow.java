/*
 * Avatar sheet whose two action rows hand off to the UserInfo screen, which owns the camera and
 * gallery flows; the sheet keeps no state beyond that screen.
 */
package com.zalbezo.needs.app.view;

import android.view.View;

import com.zalbezo.needs.app.ui.UserInfo;
import com.dalvodex.app.R;

/**
 * Bottom sheet of the profile screen for the avatar: take a picture (UserInfo.newPhoto) or pick
 * one from the gallery (UserInfo.localPhoto). UserInfo then crops it, saves head.jpg, uploads it
 * with user_avatar_upload and shows it (its onActivityResult, request codes 3, 4 and 5).
 */
public class ChangeUserHeadPopWindow extends SheetPopWindow implements View.OnClickListener {
	private UserInfo userInfo;

	/**
	 * The UserInfo screen is both the sheet's Context and the target of its actions.
	 */
	public ChangeUserHeadPopWindow(UserInfo userInfo) {
		super(userInfo, R.layout.change_user_head_pop);
		this.userInfo = userInfo;
		conentView.findViewById(R.id.head_take_photo).setOnClickListener(this);
		conentView.findViewById(R.id.head_pick_photo).setOnClickListener(this);
		conentView.findViewById(R.id.head_cancel).setOnClickListener(this);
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
		// Every click, including cancel and any unmatched id, closes the sheet after the chosen
		// UserInfo call returns.
		dismiss();
	}
}
