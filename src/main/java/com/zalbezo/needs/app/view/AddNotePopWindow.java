/*
 * Bottom-sheet editor that sends a note text for one lesson as a course note request. Submit
 * rejects an empty text with a toast. Otherwise it starts createNote and dismisses the sheet
 * straight away, and the reply is reported by toast; on success refreshHost makes the host reload.
 * The host's runtime type picks the reload call, so the same sheet serves the note list and an H5
 * page.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.playvideo.NoteFragment;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.AddNote;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

/**
 * Note editor of a lesson. Sends course_note_create; after a note is added the host shows it:
 * the course page's NoteFragment reloads its list, an H5 WebFragment refreshes its page.
 */
public class AddNotePopWindow extends SheetPopWindow {
	private String courseId;
	private String lessonId;
	/**
	 * Only NoteFragment and WebFragment hosts are refreshed; null or other types are ignored.
	 */
	private Fragment host;
	private Activity context;

	public AddNotePopWindow(String courseId, String lessonId, Fragment host, final Activity context) {
		super(context, R.layout.add_note_pop);
		this.courseId = courseId;
		this.lessonId = lessonId;
		this.host = host;
		this.context = context;
		// Final so the submit listener can read it after the constructor returns.
		final EditText noteEdit = (EditText) conentView.findViewById(R.id.add_note_edit);

		// the keyboard opens for the edit box and resizes the popup rather than cover it
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		conentView.findViewById(R.id.add_note_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		conentView.findViewById(R.id.add_note_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = noteEdit.getText().toString();
				if (StringUtils.isEmpty(content)) {
					UIHelper.ToastMessage(context, "笔记内容不能为空!!");
				} else {
					// The request starts before dismiss, and its callback keeps using context and
					// host after the sheet is closed.
					createNote(content);
					dismiss();
				}
			}
		});
	}

	private void createNote(String content) {
		new NDCourseImpl().course_note_create(courseId, lessonId, content,
				new NDAnalyzeBackBlock<AddNote>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult r, AddNote data) {
						// A success code without an AddNote body is handled like an unknown result
						// and gets the generic failure toast.
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == r.getResultCode()
								&& data != null) {
							UIHelper.ToastMessage(context, "添加笔记成功!!");
							refreshHost();
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == r.getResultCode()) {
							UIHelper.ToastMessage(context, ErrorMessageUtils.GetErrorMsgDes(r.getResultDesc()));
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == r.getResultCode()) {
							// Network failures get their own fixed message, separate from errors
							// the server reports.
							UIHelper.ToastMessage(context, "网络连接失败,请稍后再试!!");
						} else {
							UIHelper.ToastMessage(context, "添加笔记失败,请稍后再试!!");
						}
					}
				}, context);
	}

	private void refreshHost() {
		if (host instanceof NoteFragment) {
			((NoteFragment) host).getNewData();
		} else if (host instanceof WebFragment) {
			((WebFragment) host).reFlash();
		}
	}
}
