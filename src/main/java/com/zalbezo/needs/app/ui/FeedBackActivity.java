/*
 * Collects feedback text and an optional contact, sends both through NDUserImpl.user_feedback, and
 * finishes with RESULT_OK when the server reports success. A failure result is turned into a
 * message by ErrorMessageUtils and shown as a toast, while the activity stays open for another
 * try.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

public class FeedBackActivity extends Activity implements View.OnClickListener {


	private EditText contact;

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		View backToSet = this.findViewById(R.id.feed_back_to_set_main);
		backToSet.setOnClickListener(this);
		View postFeedback = this.findViewById(R.id.post_feedback);
		postFeedback.setOnClickListener(this);
		content = (EditText) findViewById(R.id.feedContent);
		contact = (EditText) findViewById(R.id.contacts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_to_set_main:
			this.finish();
			break;

		case R.id.post_feedback:
			String textContent = content.getText().toString();
			String textContact = contact.getText().toString();
			// Only the feedback text is required; an empty contact is sent as it is.
			if (StringUtils.isEmpty(textContent)) {
				UIHelper.ToastMessage(this, "意见没有写，怎么能提交呢");
				return;
			}
			NDUserImpl userImpl = new NDUserImpl();
			// The reply arrives through this block; a network failure matches a branch with no
			// body, so nothing is shown and the screen stays open.
			userImpl.user_feedback(textContent, textContact, new NDAnalyzeBackBlock<Object>() {
				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult, Object data) {
					if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) {
						// The server's result description is mapped to display text before being
						// toasted.
						String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
						UIHelper.ToastMessage(FeedBackActivity.this, des);
					} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()) {
					}
				}
			}, this);
			break;
		default:
			break;
		}
	}
}
