/*
 * Sex picker sheet that maps each of its three rows to a fixed code for UserInfo.changeSex and
 * closes on any click.
 */
package com.zalbezo.needs.app.view;

import android.view.View;

import com.zalbezo.needs.app.ui.UserInfo;
import com.dalvodex.app.R;

/**
 * Bottom sheet of the profile screen for the sex: 男 / 女 / 保密 hand 0 / 1 / 2 to
 * UserInfo.changeSex, which sends user_info_update and shows the new label.
 */
public class ChangeUserSexPopWindow extends SheetPopWindow implements View.OnClickListener {
	private UserInfo userInfo;

	public ChangeUserSexPopWindow(UserInfo userInfo) {
		super(userInfo, R.layout.change_user_sex_pop);
		this.userInfo = userInfo;
		conentView.findViewById(R.id.sex_male).setOnClickListener(this);
		conentView.findViewById(R.id.sex_female).setOnClickListener(this);
		conentView.findViewById(R.id.sex_secret).setOnClickListener(this);
		conentView.findViewById(R.id.sex_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The codes 0, 1 and 2 are tied here to button ids, and changeSex must read them the same
		// way.
		switch (v.getId()) {
		case R.id.sex_male:
			userInfo.changeSex(0);
			break;
		case R.id.sex_female:
			userInfo.changeSex(1);
			break;
		case R.id.sex_secret:
			userInfo.changeSex(2);
			break;
		default:
			break;
		}
		// Cancel reaches the default branch, so it only closes the sheet.
		dismiss();
	}
}
