/*
 * Bottom-sheet editor that turns a star rating and a text into a review request for one lesson.
 * The constructor wires cancel and submit. Submit checks the text, starts createEvaluation and
 * closes the sheet at once, so the reply arrives after the sheet is gone and is reported only by
 * toasts. On success, refreshHost tells the host fragment to reload, picking the call by the
 * host's runtime type.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.playvideo.EvaluationFragment;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.AddRating;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

/**
 * Evaluation editor of a lesson: stars (whole stars, sent as "1".."5") and a text. Sends
 * course_review_create; after it is added the host shows it: the course page's
 * EvaluationFragment reloads its list, an H5 WebFragment refreshes its page.
 */
public class AddEvaluationPopWindow extends SheetPopWindow {
	private String courseId;
	private String lessonId;
	/**
	 * Told to reload after a success; a host of any other type is left as it is.
	 */
	private Fragment host;
	/**
	 * Kept for the toasts and for the request, both of which outlive the dismissed sheet.
	 */
	private Activity context;

	public AddEvaluationPopWindow(String courseId, String lessonId, Fragment host, final Activity context) {
		super(context, R.layout.add_evaluation_pop);
		this.courseId = courseId;
		this.lessonId = lessonId;
		this.host = host;
		this.context = context;
		final EditText evaluationEdit = (EditText) conentView.findViewById(R.id.add_evaluation_edit);
		final RatingBar ratingBar = (RatingBar) conentView.findViewById(R.id.add_evaluation_rating);

		// the keyboard opens for the edit box and resizes the popup rather than cover it
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		conentView.findViewById(R.id.add_evaluation_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		conentView.findViewById(R.id.add_evaluation_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = evaluationEdit.getText().toString();
				if (StringUtils.isEmpty(content)) {
					UIHelper.ToastMessage(context, "评价内容不能为空!!");
				} else {
					// The cast drops any fraction, so a bar showing 3.5 stars sends "3", and the
					// sheet closes without waiting for the reply.
					createEvaluation(String.valueOf((int) ratingBar.getRating()), content);
					dismiss();
				}
			}
		});
	}

	private void createEvaluation(String rating, String content) {
		new NDCourseImpl().course_review_create(courseId, lessonId, rating, content,
				new NDAnalyzeBackBlock<AddRating>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult r, AddRating data) {
						// A success code with no AddRating body matches none of the later checks
						// and ends in the generic failure toast.
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == r.getResultCode()
								&& data != null) {
							UIHelper.ToastMessage(context, "评价成功!!");
							refreshHost();
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == r.getResultCode()) {
							// Server failures show the description mapped by ErrorMessageUtils
							// rather than a fixed text.
							UIHelper.ToastMessage(context, ErrorMessageUtils.GetErrorMsgDes(r.getResultDesc()));
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == r.getResultCode()) {
							UIHelper.ToastMessage(context, "网络连接失败,请稍后再试!!");
						} else {
							UIHelper.ToastMessage(context, "评价失败,请稍后再试!!");
						}
					}
				}, context);
	}

	private void refreshHost() {
		// instanceof also makes a null host do nothing.
		if (host instanceof EvaluationFragment) {
			((EvaluationFragment) host).getNewData();
		} else if (host instanceof WebFragment) {
			((WebFragment) host).reFlash();
		}
	}
}
