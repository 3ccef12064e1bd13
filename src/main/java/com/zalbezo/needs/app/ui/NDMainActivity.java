/*
 * onCreate builds four fragments and four tab views from the parallel TAGS and TITLES arrays,
 * index for index, then shows tab 0. Each tab view stores its index as its tag, which onClick
 * passes straight to showTab. After setting up the tabs, the activity listens for the login
 * broadcast, which refreshes the home fragment's token, and starts one quota upload. The back key
 * opens a confirmation dialog instead of closing, and only its exit path tears down NDManger and
 * finishes.
 */
package com.zalbezo.needs.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvara.uikit.NDDialog;
import com.cyvara.widget.GirdViewItem;
import com.dalvodex.app.R;
import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.view.CoursewareFragment;
import com.zalbezo.needs.app.view.ExitDailogView;
import com.zalbezo.needs.app.view.NDSettingFragment;
import com.zalbezo.needs.app.view.NdHomeFragment;
import com.zalbezo.needs.app.view.VideoCourseFragment;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.RefeshQuatoTask;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.util.List;

/**
 * The main screen: the home page, the video and courseware catalogues and the settings, switched
 * by the tab buttons. All tabs stay added (hidden when not shown), since the home and settings
 * fragments find their views through the activity.
 */
public class NDMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static, so it reflects the process rather than one instance: true from onCreate until
	 * onDestroy of the latest instance.
	 */
	public static boolean isExist = false;

	/**
	 * TAGS, TITLES, fragments and tabs share indexes; index 0 must stay the home fragment because
	 * the receiver casts fragments[0] to NdHomeFragment.
	 */
	private static final String[] TAGS = { "home", "video", "courseware", "setting" };
	private static final int[] TITLES = { R.string.main_tab_home, R.string.main_tab_video,
			R.string.main_tab_courseware, R.string.main_tab_setting };
	private Fragment[] fragments = new Fragment[TAGS.length];
	private GirdViewItem[] tabs = new GirdViewItem[TAGS.length];
	private android.app.Dialog exitDialog;

	/**
	 * Registered in onCreate after the fragments exist and unregistered in onDestroy, so it runs
	 * only while fragments[0] is filled.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((NdHomeFragment) fragments[0]).RefreshToken();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isExist = true;
		setContentView(R.layout.nd_main);

		LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tabs);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			// After re-creation the fragment manager already holds the tagged fragments, so they
			// are reused instead of adding duplicates to main_container.
			fragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			if (fragments[i] == null) {
				// Index 0 gives home, 1 video, 2 courseware, and anything else settings.
				fragments[i] = i == 0 ? new NdHomeFragment() : i == 1 ? VideoCourseFragment.newInstance()
						: i == 2 ? new CoursewareFragment() : new NDSettingFragment();
				ft.add(R.id.main_container, fragments[i], TAGS[i]);
			}
			// setContentView inflates a fresh tab bar on every creation, so the tab views are
			// always built anew.
			tabs[i] = new GirdViewItem(this, null, 0);
			((TextView) tabs[i].findViewById(R.id.tab_text)).setText(TITLES[i]);
			// The index stored here is read back in onClick as an Integer.
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
			// Width 0 with weight 1 shares the bar equally among the four tabs.
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		ft.commit();
		// Runs the adds at once, so every fragments[i] is in the manager before showTab shows or
		// hides it in a second transaction.
		getSupportFragmentManager().executePendingTransactions();
		showTab(0);

		registerReceiver(receiver, new IntentFilter(Contants.USER_LOGIN_ACTION));
		UpdateLoaclQuota();
	}

	/**
	 * Shows the chosen fragment and hides the rest in one transaction, and marks only that tab
	 * selected; hidden fragments keep their views and state.
	 */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// Only the tab views have this activity as click listener, so the tag is always the
		// Integer set in onCreate.
		showTab((Integer) v.getTag());
	}

	/**
	 * Sends the local play counts of downloaded lessons to the server and keeps its quotas.
	 */
	public void UpdateLoaclQuota() {
		// The callback starts a RefeshQuatoTask only for a successful, non-empty answer; a failed
		// or empty answer sends nothing.
		new NDDownloadService().getNeedUpdateRecord(new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> data) {
				if (commonResult.getResultCode() == NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS
						&& data != null && !data.isEmpty()) {
					new RefeshQuatoTask(data, getApplicationContext()).start();
				}
			}
		}, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over: a confirmation dialog is shown, and returning true stops the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDailogView exitView = new ExitDailogView(this, R.layout.exit_dialog);
			exitView.setIExitListener(new ExitDailogView.IExitListener() {
				// exitDialog is read only when a dialog button is pressed, after NDDialog.show
				// below has assigned it.
				public void exit() {
					exitDialog.dismiss();
					NDManger.destroy();
					finish();
				}

				public void cancel() {
					exitDialog.dismiss();
				}

				public void runback() {
				}
			});
			exitDialog = NDDialog.show(exitView, R.style.NetworkDialogStyle, this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would leak when the
		// activity goes away.
		isExist = false;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
