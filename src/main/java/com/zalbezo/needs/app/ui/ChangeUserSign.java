/*
 * Lets the user edit their signature, starting from the text passed in the "oldusersign" extra. A
 * counter shows how much of the 128 budget is left, where characters that IfChinese.isChinese
 * accepts count 2 and all others count 1. A text watcher keeps that counter current and trims
 * input that goes over the budget. Confirming sends the text through NDUserImpl; on success the
 * sign is saved locally, a login-action broadcast is sent, and the sign is returned to the caller.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.api.IfChinese;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

public class ChangeUserSign extends Activity{
	int num = 128;
	/**
	 * Denominator of the counter; num is the budget that afterTextChanged checks against.
	 */
	int maxNum = num;
	TextView hasnum;
	EditText content;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_sign);
		mContext = this;
		content = (EditText)findViewById(R.id.new_user_sign);
		String oldSign = getIntent().getStringExtra("oldusersign");
		content.setText(oldSign);
		// Weighted length, e.g. "ab中" gives 1+1+2 = 4, so the counter reads 124/128.
		int textNum = trueLength(oldSign);
		hasnum = (TextView) findViewById(R.id.sign_text_num);
		hasnum.setText((maxNum - textNum) + "/" + maxNum);
		// Puts the cursor after the pre-filled text.
		content.setSelection(oldSign.length());
		ImageView backToUserInfo = (ImageView)findViewById(R.id.sign_back_to_user_info);
		TextView changeOk = (TextView)findViewById(R.id.sign_change_ok);
		changeOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text closes the screen without sending any update.
				if(content.getText().length() > 0){
					NDUserImpl userImp = new NDUserImpl();
					// Only the second argument carries the new sign; the reply arrives through the
					// callback.
					userImp.user_info_update("","" + content.getText().toString(), "", new NDAnalyzeBackBlock<Object>()
					{
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult,Object object){
							// On any other result code the screen stays open with the edited text.
							if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()){
								Intent intent = new Intent();
								String newSign = content.getText().toString();
								// Stores the sign locally before notifying listeners and returning
								// it.
								NDSaveData.EditUserInfo(Contants.SIGN , newSign, mContext);
								sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
								intent.putExtra("usersign", newSign);
								// The caller reads the new sign from the "usersign" extra.
								ChangeUserSign.this.setResult(RESULT_OK,intent);
								ChangeUserSign.this.finish();
							}						
						}
					} ,mContext);
				}else{
					ChangeUserSign.this.finish();
				}	
			}
		});
		backToUserInfo.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ChangeUserSign.this.finish();
			}
		});
		content.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text for the over-budget check in afterTextChanged.
				temp = s;
			}

			// Same weighting as the activity's trueLength.
			int trueLength(CharSequence str) {
				int length = 0;
				for (int i = 0; i < str.length(); i++) {
					if (IfChinese.isChinese(str.charAt(i))){
						length += 2;
					} else {
						length++;
					}
				}
				return length;

			}

			@Override
			public void afterTextChanged(Editable s) {
				int number =  num - trueLength(s);
				hasnum.setText(number + "/" + maxNum);
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// When over budget, deletes the character just before the cursor, writes the text
				// back and restores the cursor from the saved end position.
				if (trueLength(temp) > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					content.setText(s);
					content.setSelection(tempSelection);
				}
			}
		});
	}
	/**
	 * Sums the weights: 2 for each character IfChinese.isChinese accepts, 1 for any other.
	 */
	private int trueLength(CharSequence str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			if (IfChinese.isChinese(str.charAt(i))){
				length += 2;
			} else {
				length++;
			}
		}
			
		return length;

	}
}
