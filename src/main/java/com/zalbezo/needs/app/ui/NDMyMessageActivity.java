/*
 * onCreate fills the shared one-fragment layout with the message title, the back button and the
 * message list, and onClick only finishes.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.view.MyMessageFragment;
import com.dalvodex.app.R;

/**
 * "My messages" of the settings tab (the usermessage row): hosts MyMessageFragment, the replies
 * to the user's threads.
 */
public class NDMyMessageActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_fragment_activity);
		((TextView) findViewById(R.id.textview_details_title)).setText(R.string.setting_my_message);
		findViewById(R.id.about_imageview_gohome).setOnClickListener(this);
		// Only on first creation: after re-creation the manager restores the earlier
		// MyMessageFragment, and adding again would put a second one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, MyMessageFragment.newInstance()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen; the back image is the only view given this listener.
		finish();
	}
}
