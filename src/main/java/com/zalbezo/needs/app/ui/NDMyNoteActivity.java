/*
 * onCreate fills the shared one-fragment layout with the note title, the back button and a
 * MyNoteFragment, and the back image closes the screen.
 */
package com.zalbezo.needs.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.app.view.MyNoteFragment;
import com.dalvodex.app.R;

/**
 * "My notes" of the settings tab: hosts MyNoteFragment (my notes / acquired notes).
 */
public class NDMyNoteActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_fragment_activity);
		((TextView) findViewById(R.id.textview_details_title)).setText(R.string.my_note_title);
		findViewById(R.id.about_imageview_gohome).setOnClickListener(this);
		// Skipped when savedInstanceState exists, because the restored fragment is already in
		// fragment_container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, MyNoteFragment.newInstance()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this listener, so the switch has just one case.
		switch (v.getId()) {
		case R.id.about_imageview_gohome:
			finish();
			break;
		}
	}
}
