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
 * Bottom sheet of the profile screen for the sex: 男 / 女 / 保密 hand 0 / 1 / 2 to
 * UserInfo.changeSex, which sends user_info_update and shows the new label.
 */
public class ChangeUserSexPopWindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private UserInfo userInfo;

	public ChangeUserSexPopWindow(UserInfo userInfo) {
		super(userInfo);
		this.userInfo = userInfo;
		LayoutInflater inflater = (LayoutInflater) userInfo
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.change_user_sex_pop, null);
		conentView.findViewById(R.id.sex_male).setOnClickListener(this);
		conentView.findViewById(R.id.sex_female).setOnClickListener(this);
		conentView.findViewById(R.id.sex_secret).setOnClickListener(this);
		conentView.findViewById(R.id.sex_cancel).setOnClickListener(this);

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
		dismiss();
	}
}
