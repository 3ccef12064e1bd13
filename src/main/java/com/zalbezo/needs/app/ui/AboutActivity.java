/*
 * Fills a static layout once in onCreate: the title, the installed versionName placed into the
 * about_version string, and the saved server text. The only interaction is the back image, which
 * finishes the screen.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.base.NDSaveData;
import com.dalvodex.app.R;

/**
 * "About" screen of the settings tab: the app's version and the about text the server config
 * (site/config/info) gave, as NDSaveData saved it under "About".
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		((TextView) findViewById(R.id.textview_details_title)).setText(R.string.about_title);
		findViewById(R.id.about_imageview_gohome).setOnClickListener(this);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
				getVersionName()));
		((TextView) findViewById(R.id.about_content)).setText(NDSaveData.getSeverConfig("About", this)
				.toString());
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty name still fills the version string instead of failing the screen.
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so the switch has a single case.
		switch (v.getId()) {
		case R.id.about_imageview_gohome:
			finish();
			break;
		}
	}
}
