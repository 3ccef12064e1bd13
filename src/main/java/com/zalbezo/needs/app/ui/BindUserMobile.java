/*
 * Two-step screen that binds a mobile number. Step 1 validates the number, shows a captcha dialog
 * and, on confirm, asks NDUserImpl for an SMS-code token. Success switches to step 2, keeps mtoken
 * and starts a 60-second resend countdown. Step 2 sends mtoken with the typed SMS code, and a
 * "true" success flag stores the number locally and returns it as the "mobile" extra. position
 * tracks the step so the back button either returns to step 1 or closes the screen.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.SureCaptchaVerifyView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  绑定手机
 */
public class BindUserMobile extends Activity implements View.OnClickListener {

	private Context mContext;//上下文
	private NDUserImpl userImp;
	private ImageView back;
	private ImageView next_1;
	private ImageView next_2;
	private TextView topTitle;
	private TextView btnText;
	private TextView surePhone;
	private EditText mobileNum;
	private Timer timer;
	
	private String phone; // 手机号码
	private String smsCode; // 验证码
	/**
	 * 1 means the number-entry step and 2 means the SMS-code step; only the back button reads it.
	 */
	private int position = 1;//步骤标记
	/**
	 * Set by the token request in step 1 and reused by both resend and bind; it stays null if the
	 * token response carried no data.
	 */
	private String mtoken;
	/**
	 * Stays false until a countdown reaches zero, so the resend button is ignored while the first
	 * countdown is running.
	 */
	private boolean canResend = false;
	/**
	 * Receives countdown ticks from the Timer thread and updates the button text on the thread
	 * that created the activity.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A countdown starting at i = 60 shows 60 down to 1 seconds; the tick carrying 0
			// arrives about 60.2 s after the start and enables resend.
			if(msg.what > 0){
				btnText.setText(msg.what +"秒后重新获取");
			}else{
				canResend = true;
				btnText.setText("点击重新获取");
				// Stops further ticks from the Timer currently held in the field, which is the
				// most recently started one.
				timer.cancel();
			}
		}
		
	};
	private int uid = Contants.DEFAULT_UID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_user_mobile);
	
		mContext = this;
		try{
			back = (ImageView) findViewById(R.id.back_to_user_info);
			btnText = (TextView) findViewById(R.id.btn_text);
			mobileNum = (EditText) findViewById(R.id.mobileNum);
			back.setOnClickListener(this);
			next_1 = (ImageView) findViewById(R.id.next_1);
			next_2 = (ImageView) findViewById(R.id.next_2);
			topTitle = (TextView) findViewById(R.id.top_title);
			surePhone = (TextView) findViewById(R.id.sure_phone);
			next_1.setOnClickListener(this);
			next_2.setOnClickListener(this);
			findViewById(R.id.sms_captcha_btn).setOnClickListener(this);
			userImp = new NDUserImpl();
			// Parsed last: a UID that fails to parse leaves the screen wired.
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID, this).toString());
		}catch(Exception e){
			
		}
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_to_user_info:
			// From step 2, back returns to step 1 and clears the number instead of closing the
			// screen.
			if(1 == position){
			   finish();
			}else if(2 == position){
				position = 1;
				topTitle.setText("请填写要绑定的手机");
				findViewById(R.id.step_1).setVisibility(View.VISIBLE);
				findViewById(R.id.step_2).setVisibility(View.GONE);
				mobileNum.setText("");
			}

			break;
		case R.id.next_1:
		   phone = mobileNum.getText().toString();
		   // The number must be non-empty and pass StringUtils.isMobile before the captcha dialog
		   // opens.
		   if(StringUtils.isEmpty(phone)){
			   UIHelper.ToastMessage(mContext, "请您输入手机号码！"); 
			   return; 
		   }
		   if (!StringUtils.isMobile(phone)) { 
			   UIHelper.ToastMessage(mContext, "请您输入正确手机格式！"); 
			   return; 
		   }
		   
		    //触发验证弹层
			final SureCaptchaVerifyView captchaView=new SureCaptchaVerifyView(mContext);
			// Tapping outside cancels the dialog; the token is requested only from the confirm
			// callback.
			final Dialog dialog= NDDialog.show(captchaView, R.style.NetworkDialogStyle, mContext);
			dialog.setCanceledOnTouchOutside(true); 
			captchaView.setVerfiyMoibleNum(phone); 
			captchaView.setConfirmListener(new SureCaptchaVerifyView.IConfimListener() { 
				@Override 
				public void confim() { 
				  if (!StringUtils.isEmpty(phone)) { 
					  userImp.user_mobile_smscode_token(phone, new NDAnalyzeBackBlock<RegisterToken>() { 
						  @Override 
						  public void OnAnalyzeBackBlock(NDCommonResult commonResult, RegisterToken data) { 
							  if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) { 
								  UIHelper.ToastMessage(mContext, "验证码发送成功!"); 
								  // mtoken is updated only when the response carries data;
								  // otherwise any earlier value is kept.
								  if (null != data) { 
									  mtoken = data.getMtoken(); 
								  } 
								  
								  findViewById(R.id.step_1).setVisibility(View.GONE);
						          findViewById(R.id.step_2).setVisibility(View.VISIBLE);
						          position = 2;
						          surePhone.setText("+86  "+phone);
						          topTitle.setText("请输入短信验证码");
						          TextView text = (TextView) findViewById(R.id.sms_authcode);
						          text.setText("");
						          
						          // The dialog is closed only on success, so after a failure it
						          // stays open with the error toast shown.
						          dialog.dismiss();
								  
							        timer = new Timer();
							        // First tick after 200 ms, then one every second; i counts
							        // down 60, 59, ... so the button reads "60秒后重新获取" first.
							        timer.scheduleAtFixedRate(new TimerTask() {
										int i = 60;
										
										@Override
										public void run() {
											Message msg = new Message();
											msg.what = i--;
											handler.sendMessage(msg);
										}
									}, 200, 1000);
				
							  } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) { 
								  UIHelper.ToastMessage(mContext, ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc())); 
							  } 
						  } 
					  }, mContext); 
				  } 
				} 
				@Override 
				public void cancel() { 
					dialog.dismiss(); 
				} 
			});  
			
			break;
		case R.id.sms_captcha_btn:
			// Ignored until the countdown has finished; the flag is cleared right away so repeated
			// taps cannot start a second timer.
			if(canResend){
				canResend = false;
		          // The countdown restarts before the request is sent, so the button counts down
		          // even if the resend fails.
		          timer = new Timer();
		          timer.scheduleAtFixedRate(new TimerTask() {
						int i = 60;
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					}, 200, 1000);
				// The resend reuses mtoken and phone from step 1.
				userImp.user_mobile_smscode(mtoken, phone, new NDAnalyzeBackBlock<MobileBindToken>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult, MobileBindToken data) {
						UIHelper.ToastMessage(mContext, NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()
								? "验证码发送成功!" : ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc()));
					}
				}, mContext);
			}
			
			break;
		case R.id.next_2:
			
			   TextView text = (TextView) findViewById(R.id.sms_authcode);
			   smsCode = text.getText().toString();
			   if(StringUtils.isEmpty(smsCode)){
				   UIHelper.ToastMessage(mContext, "请填写短信验证码!");
				   return;
			   }
			   
			   // Only mtoken and the typed code are sent; the phone number is used just for local
			   // storage and the result.
			   userImp.user_mobile_bind(mtoken, smsCode, new NDAnalyzeBackBlock<MobileBindToken>() {
					
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							MobileBindToken data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
							// A success code alone is not enough: data must be present and its
							// success field must be the string "true"; the constant-first equals
							// also handles a null field.
							if(null != data && "true".equals(data.getSuccess())){
									UIHelper.ToastMessage(mContext, "手机校验码验证通过");
									// The number is saved locally before the result is returned,
									// so the stored profile and the caller see the same value.
									NDSaveData.EditUserInfo(Contants.MOBILE, phone, mContext);
								 Intent intent=new Intent();
	                           intent.putExtra("mobile", phone);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								UIHelper.ToastMessage(mContext, "手机校验码失败");
							}
						}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()){
							UIHelper.ToastMessage(mContext,ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc()));
						}
					}
				},mContext);
			  
			break;
		}
	}

}
