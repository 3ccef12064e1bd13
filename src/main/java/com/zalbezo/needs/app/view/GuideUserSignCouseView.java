/*
 * Builds a course sign-up form inside a LinearLayout: the constructor inflates the form, shows the
 * course title and pre-fills name, email and mobile from saved user info. Taps on the cancel and
 * continue views both go to onClick. On continue, the fields are checked in a fixed order, and the
 * first field that fails gets an inline error and focus. Only when every check passes is the apply
 * request sent, and its callback reports through INotifyClickListener.confirm. Call
 * setNotifyClickListener before the user can tap, since both click paths call the listener.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

public class GuideUserSignCouseView extends LinearLayout implements
		View.OnClickListener {
	private Context mContext;
	private course courseInfo;
	private TextView tv_courseName;
	private EditText ed_Name, ed_Email, ed_Idcard, ed_Moible;
	private INotifyClickListener listener;

	/**
	 * Receives the form's outcome: cancel() straight from the cancel tap, confirm() once the apply
	 * request answers.
	 */
	public interface INotifyClickListener {
		void cancel();

		void confirm(Boolean result);
	}

	public GuideUserSignCouseView(Context context, final course courseinfo) {
		super(context);
		this.mContext = context;
		this.courseInfo = courseinfo;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the root's layout_* attributes are not applied; the view is
		// then attached by addView at the end of the constructor.
		View layout = inflater.inflate(R.layout.guide_sign_couse, null);
		tv_courseName = (TextView) layout.findViewById(R.id.coursename);
		ed_Name = (EditText) layout.findViewById(R.id.etname);
		ed_Email = (EditText) layout.findViewById(R.id.etEmail);
		ed_Idcard = (EditText) layout.findViewById(R.id.etcardnum);
		ed_Moible = (EditText) layout.findViewById(R.id.etmobilenum);
		tv_courseName.setText(courseInfo.getTitle());
		layout.findViewById(R.id.cancle_tv).setOnClickListener(this);
		layout.findViewById(R.id.continue_tv).setOnClickListener(this);
		// Name, email and mobile are pre-filled from saved user info; the ID card field starts
		// empty.
		ed_Name.setText(NDSaveData.getUserInfo(Contants.NICKNAME, mContext)
				.toString());
		ed_Email.setText(NDSaveData.getUserInfo(Contants.EMAIL, mContext)
				.toString());
		ed_Moible.setText(NDSaveData.getUserInfo(Contants.MOBILE, mContext)
				.toString());
		addView(layout);
	}

	public void setNotifyClickListener(INotifyClickListener notifyClickListener) {
		this.listener = notifyClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_tv:
			listener.cancel();
			break;
		case R.id.continue_tv:
			NDCourseImpl couseImpl = new NDCourseImpl();
			String userName = ed_Name.getText().toString();
			String useremail = ed_Email.getText().toString();
			String userIdcard = ed_Idcard.getText().toString();
			String userMobile = ed_Moible.getText().toString();
			// Checks run in order: empty name, empty mobile, then mobile format. Each failing
			// check breaks out of the switch, so no request is sent.
			if (StringUtils.isEmpty(userName)) {

				ed_Name.setError(Html.fromHtml(mContext.getString(
						R.string.rederrortip,
						mContext.getString(R.string.emptyname))));
				ed_Name.requestFocus();
				break;
			}

			if (StringUtils.isEmpty(userMobile)) {

				ed_Moible.setError(Html.fromHtml(mContext.getString(
						R.string.rederrortip,
						mContext.getString(R.string.emptymobile))));
				ed_Moible.requestFocus();
				break;
			}

			if (!StringUtils.isMobile(userMobile)) {
				ed_Moible.setError(Html.fromHtml(mContext.getString(
						R.string.rederrortip,
						mContext.getString(R.string.illegalmobile))));
				ed_Moible.requestFocus();
				break;
			}
			// Email and ID card are sent as typed, even when empty, because no check covers them.
			couseImpl.course_student_study_apply(courseInfo.getId(), userName,
					useremail, userIdcard, userMobile,
					new NDAnalyzeBackBlock<Object>() {
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult result,
								Object r) {
							// Every code other than success, including failure, leads to
							// confirm(false).
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
									.getResultCode()) {
								listener.confirm(true);
							} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result
									.getResultCode()) {
								listener.confirm(false);
							} else {
								listener.confirm(false);
							}
						}
					}, mContext);
			break;

		}
	}
}
