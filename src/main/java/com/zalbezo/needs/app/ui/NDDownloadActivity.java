/*
 * Sets up a one-fragment screen in onCreate (title, back button, result and the download list) and
 * afterwards reacts only to the back image.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.view.DownloadFragment;
import com.dalvodex.app.R;

/**
 * "My downloads" of the settings tab: hosts DownloadFragment. It always answers RESULT_OK, so the
 * settings tab then brings the local play quotas in step with the server.
 */
public class NDDownloadActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_fragment_activity);
		((TextView) findViewById(R.id.textview_details_title)).setText(R.string.my_download_title);
		findViewById(R.id.about_imageview_gohome).setOnClickListener(this);
		// The result is set before the user can do anything, so the back image and the system back
		// key both hand RESULT_OK to the caller.
		setResult(RESULT_OK);
		// On re-creation the fragment manager restores the earlier DownloadFragment, and adding it
		// again would stack a second list in fragment_container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, DownloadFragment.newInstance()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_imageview_gohome:
			finish();
			break;
		}
	}
}
