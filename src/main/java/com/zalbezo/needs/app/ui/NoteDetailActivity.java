/*
 * Shows one LessonNote passed as the serializable extra "NOTE_DETAIL". The header reads "course
 * chapter-lesson", followed by the author's nickname and avatar, the note content rendered from
 * HTML, and the creation timestamp split into a date line and a time-of-day line. The back image
 * closes the screen.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.dalvodex.app.R;

public class NoteDetailActivity extends Activity implements View.OnClickListener{

	private NDImageView userHead;
	private TextView nickName;
	private TextView noteDetail;
	private TextView nYR;
	private TextView sF;
	private LessonNote note;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail);
		Intent intent = getIntent();
		if (intent != null) {
			note = (LessonNote) intent
					.getSerializableExtra("NOTE_DETAIL");
		}
		
		// Without a note, the views keep their layout defaults and only the back button is wired.
		if (note != null) {
			((TextView) findViewById(R.id.note_detail_id)).setText(note.getCourseTitle()+" "+note.getChapterNumber()+"-"+note.getLessonNumber());
			nickName = (TextView) findViewById(R.id.note_detail_nickname);
			nickName.setText(note.getNickname());
			userHead = (NDImageView) findViewById(R.id.note_detail_head);
			userHead.setImageUrl(note.getAvatar(),NDCacheManager.getInstance().getImageLoader(),0,0,true,NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE,null);
			noteDetail = (TextView) findViewById(R.id.note_detail_detail);
			// Html.fromHtml turns the note's markup into styled text rather than showing the tags.
			noteDetail.setText(Html.fromHtml(note.getContent()));
			nYR = (TextView) findViewById(R.id.note_detail_nyr);
			// The same timestamp string is parsed as a long and formatted twice: "yyyy-MM-dd" here
			// and "HH:mm" for the time line.
			nYR.setText(ChangeTime.getStandardTime(Long.parseLong(note.getCreatedTime()), "yyyy-MM-dd"));
			sF = (TextView) findViewById(R.id.note_detail_sf);
			sF.setText(ChangeTime.getStandardTime(Long.parseLong(note.getCreatedTime()), "HH:mm"));
		}
		ImageView back = (ImageView) findViewById(R.id.back_to_main);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; any other clicked view does nothing.
		switch (v.getId()) {
		case R.id.back_to_main:
			finish();
			break;

		default:
			break;
		}
	}

}
