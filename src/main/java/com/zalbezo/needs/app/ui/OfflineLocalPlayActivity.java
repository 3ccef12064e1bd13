/*
 * Fullscreen, title-less host for offline video playback. It copies seven string extras from the
 * launching intent into OffLinePolyVideoPlayFragment.newInstance and places the fragment in
 * R.id.frame. Extras that are absent reach the fragment as null.
 */
package com.zalbezo.needs.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zalbezo.needs.app.view.OffLinePolyVideoPlayFragment;
import com.dalvodex.app.R;

public class OfflineLocalPlayActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature must be set before setContentView;
		// requestWindowFeature fails once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String filename = intent.getStringExtra("filename");
		String sectionName = intent.getStringExtra("sectionName");
		String sectionid = intent.getStringExtra("sectionid");
		String ext = intent.getStringExtra("ext");
		String vid = intent.getStringExtra("vid");
		String courseImageUrl = intent.getStringExtra("courseImageUrl");
		// Built on every create, but a recreated activity discards this instance.
		OffLinePolyVideoPlayFragment dvp = OffLinePolyVideoPlayFragment.newInstance(id, filename, sectionName, sectionid, ext, vid,courseImageUrl);
		setContentView(R.layout.offline_player_layout);
		// After a recreation the fragment manager restores the player fragment itself.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.frame, dvp).commit();
	}
}
