/*
 * Screen that binds an email address to the current account. It reads the stored UID and wires the
 * back and confirm buttons. On confirm it checks that all three fields are filled and that the two
 * passwords match, then sends the email and password through NDUserImpl. On success it stores the
 * email locally and hands it back to the caller as the "email" extra with RESULT_OK; on failure it
 * only shows a toast.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

//绑定邮箱

public class BindUserEmail extends Activity implements View.OnClickListener {

	private Context mContext;//上下文
	private NDUserImpl userImp;
	private ImageView back;
	private TextView over;
    private EditText et_email;
    private EditText et_password;
    private EditText et_repassword;
	/**
	 * Keeps DEFAULT_UID if the stored UID cannot be parsed.
	 */
	private int uid = Contants.DEFAULT_UID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_user_email);
		mContext = this;
		userImp = new NDUserImpl();
		// The UID is parsed first. If it throws, for example on a non-numeric value, the view
		// lookups and listeners below are skipped and the buttons do nothing.
		try{
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID, this).toString());
			back = (ImageView)findViewById(R.id.back_to_user_info);
			over = (TextView)findViewById(R.id.change_ok);
			et_email = (EditText)findViewById(R.id.email);
			et_password = (EditText)findViewById(R.id.password);
			et_repassword = (EditText)findViewById(R.id.repassword);
			back.setOnClickListener(this);
			over.setOnClickListener(this);
		}catch(Exception e){
			
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_to_user_info:
			this.finish();
			break;
		case R.id.change_ok:
			String password = et_password.getText().toString();
			String passwordRepeat = et_repassword.getText().toString();
			// The emptiness test compares with "" exactly, so text made only of spaces counts as
			// filled in.
			if (!et_email.getText().toString().equals("") && !password.equals("") && !passwordRepeat.equals("")) {
				if (!password.equals(passwordRepeat)) {
					UIHelper.ToastMessage(mContext, "两次输入密码不一致");
				} else {
					// Only the first password field is sent; the repeat field is used only for the
					// match check above.
					userImp.user_email_bind(et_email.getText().toString(),
							               et_password.getText().toString(),
							               new NDAnalyzeBackBlock<Object>() {
								@Override
								public void OnAnalyzeBackBlock(
										NDCommonResult commonResult, Object data) {
									// The email is read from the field again when the response
									// arrives, so it is whatever the field holds at that moment.
									if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
										UIHelper.ToastMessage(mContext,"邮箱绑定成功");
										NDSaveData.EditUserInfo(Contants.EMAIL, et_email.getText().toString(), mContext);
										Intent intent = new Intent();
										String email = et_email.getText().toString();
										intent.putExtra("email", email);
										// The result is set before finish() so the calling
										// activity receives the email extra.
										setResult(RESULT_OK, intent);
										finish();
									} else {
										UIHelper.ToastMessage(mContext, "邮箱绑定失败");
									}
								}
					}, mContext);
				}
			} else {
				UIHelper.ToastMessage(mContext, "请您输入完整！");
			}
			
			break;
		}
	}

}
