/*
 * Runs a three-step phone registration screen: a mobile number and image captcha first, then an
 * SMS code, then a nickname and password. getMToken fetches a token with captcha image and check
 * URLs, and the captcha check, SMS and register calls all pass that token. onClick drives each
 * step's server call and switches the visible step_1/step_2/step_3 layout, recording the step in
 * position for the back button. Text watchers copy field text into string fields and enable each
 * step's next button only when its inputs are non-empty. A Timer posts countdown values to
 * handler, which gates SMS resends; after registering, setUserCollege submits the saved college
 * and closes the screens.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.SureCaptchaVerifyView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDCommonResult.NDResultCode;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.Model.CollegeAndSchool;
import com.zalbezo.needs.logic.Model.GetCollegeList;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.Model.Success;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册

 */
public class RegisterUser extends Activity implements View.OnClickListener {

	/**
	 * Tapping regByMoile shows mobileView and hides emailView.
	 */
	private TextView regByMoile;
	private LinearLayout emailView, mobileView;
	/**
	 * tvMobileNum and tvAuthCode feed step 1, smsCode step 2, nickName and pwd step 3;
	 * mobilepassWd is only cleared when step 3 opens.
	 */
	private EditText tvMobileNum, tvAuthCode,pwd,nickName,mobilepassWd, smsCode;
	/**
	 * Assigned only when a countdown starts, so it stays null until the SMS step has been reached
	 * once.
	 */
	private Timer timer;
	private ImageView captcha,Smscaptcha; // 验证图片
	private Button btngetAuthCode;
	/**
	 * token, imgUrl and checkUrl are all replaced on each successful getMToken.
	 */
	private String token;
	private String imgUrl, checkUrl;
	private ImageView changeBtn;
	/**
	 * Cached input text, written by the watchers and by some click cases, and read by onClick when
	 * requests are built.
	 */
	private String vcode, moblieNum, molibepwd,nickname,code;
	/**
	 * Visible step, 1 to 3; set whenever a step is shown, and the back button uses it to finish
	 * the screen or go back one step.
	 */
	private int position = 1;
	private Context mContext;
	private View btn1, btn2, btn3;
	private TextView title,btnText;
	/**
	 * userImpl serves the registration calls, nui only the college calls in setUserCollege.
	 */
	private NDUserImpl userImpl;
	private TextView showHidden;
	private boolean showPassword = false;
	private NDUserImpl nui = new NDUserImpl();
	/**
	 * State for setUserCollege: the fetched list, the college to submit, and online, which ends
	 * false when the server does not confirm the update.
	 */
	private GetCollegeList collegeList = null;
	private String collegeId ;
	private String collegeName;
	private boolean local;
	private boolean online;
	/**
	 * Set to true only when a countdown reaches 0, and false again when step 2 starts a new one.
	 * The resend tap on sms_captcha_btn does nothing while it is false, including before the first
	 * countdown.
	 */
	private boolean canResend=false;
	
	

	/**
	 * Binds the views that initControl does not, including captcha before getMToken can load into
	 * it. initControl must run before initLinsten, because the watchers write to fields and toggle
	 * btn1 to btn3, which initControl looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		mContext = this;
		userImpl = new NDUserImpl();
		captcha = (ImageView) findViewById(R.id.register_captcha);
		Smscaptcha = (ImageView) findViewById(R.id.sms_captcha_btn);
		Smscaptcha.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.register_title);
		nickName = (EditText) findViewById(R.id.new_nick_name);
		smsCode = (EditText) findViewById(R.id.sms_authcode);
		pwd = (EditText) findViewById(R.id.new_pass_word);
		btnText=(TextView) findViewById(R.id.btn_text);
		showHidden = (TextView) findViewById(R.id.pwd_show_hidden);
		
		initControl();
		initLinsten();
	}
	
	/**
	 * Paired with onPause so the statistics service sees each time the screen is shown and hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//注册百度统计
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Installs five watchers. Each step-1 watcher rereads both fields, so btn1 is enabled exactly
	 * when number and captcha are both non-empty; nickname and password pair the same way for
	 * btn3, while btn2 depends on the SMS code alone.
	 */
	public void initLinsten(){
		tvMobileNum.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				moblieNum = tvMobileNum.getText().toString();
				vcode = tvAuthCode.getText().toString();
				// Example: typing a digit into an empty number field while the captcha field holds
				// text enables btn1; deleting that digit disables it again.
				if (!StringUtils.isEmpty(moblieNum) 
						&& !StringUtils.isEmpty(vcode)) {
					btn1.setEnabled(true);
				} else {
					btn1.setEnabled(false);
				}
				
			}
			
		});
		tvAuthCode.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				moblieNum = tvMobileNum.getText().toString();
				vcode = tvAuthCode.getText().toString();
				if (!StringUtils.isEmpty(moblieNum) 
						&& !StringUtils.isEmpty(vcode)) {
					btn1.setEnabled(true);
				} else {
					btn1.setEnabled(false);
				}
				
				
			}
			
		});
		smsCode.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				code = smsCode.getText().toString();
				if (!StringUtils.isEmpty(code)) {
					btn2.setEnabled(true);
				} else {
					btn2.setEnabled(false);
				}
				
				
			}
			
		});
		nickName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				nickname = nickName.getText().toString();
				molibepwd = pwd.getText().toString();
				if (!StringUtils.isEmpty(nickname) 
						&& !StringUtils.isEmpty(molibepwd)) {
					btn3.setEnabled(true);
				} else {
					btn3.setEnabled(false);
				}
				
			}
			
		});
		pwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				nickname = nickName.getText().toString();
				molibepwd = pwd.getText().toString();
				if (!StringUtils.isEmpty(nickname) 
						&& !StringUtils.isEmpty(molibepwd)) {
					btn3.setEnabled(true);
				} else {
					btn3.setEnabled(false);
				}
				
				
			}
			
		});
		
		
				
	}

	/**
	 * Requests the captcha token first, then binds the step views, routes every click to onClick,
	 * seeds the cached strings from the fields and disables all three next buttons.
	 */
	private void initControl() {
		getMToken();
		regByMoile = (TextView) findViewById(R.id.reg_mobile);
		regByMoile.setOnClickListener(this);
		emailView = (LinearLayout) findViewById(R.id.email_layout);
		mobileView = (LinearLayout) findViewById(R.id.mobile_layout);
		tvMobileNum = (EditText) findViewById(R.id.mobileNum);
		tvAuthCode = (EditText) findViewById(R.id.authcode);
		mobilepassWd = (EditText) findViewById(R.id.mobilepwd);
		
		btngetAuthCode = (Button) findViewById(R.id.getSignCode);
		btn1 = findViewById(R.id.next_1);
		btn2 = findViewById(R.id.next_2);
		btn3 = findViewById(R.id.next_3);
		changeBtn = (ImageView) findViewById(R.id.change_btn);
		
		btn1.setOnClickListener(this);
		findViewById(R.id.user_rules).setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		btngetAuthCode.setOnClickListener(this);

		View back = findViewById(R.id.back_to_login);

		back.setOnClickListener(this);
		moblieNum = tvMobileNum.getText().toString();
		vcode = tvAuthCode.getText().toString();
		code = smsCode.getText().toString();
		molibepwd = pwd.getText().toString();
		nickname = nickName.getText().toString();
		// The buttons stay disabled until a watcher sees the required fields filled.
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		btn3.setEnabled(false);
		

	}
	
	/**
	 * 获取图形验证码
	 */
	public void getMToken(){
		// On success stores the token and both URLs, then loads the captcha image for that token;
		// on failure shows the mapped error text and keeps the previous token. Other result codes
		// are ignored.
		userImpl.user_mobile_smscode_token(new NDAnalyzeBackBlock<RegisterToken>() {
			
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					RegisterToken data) {
				if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					token = data.getMtoken();
	    			imgUrl = data.getImgUrl();
	    			checkUrl = data.getCheckUrl();
	    			changeAndGetSignCode();		
				}else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) {
					String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
					UIHelper.ToastMessage(mContext, des);
					
				}	
			}
		}, mContext);
	}

	/**
	 * Does nothing until both imgUrl and token are non-empty. The token is sent as the mtoken
	 * query parameter, Volley decodes the bitmap to fit within 300 by 200 pixels, and a failed
	 * load leaves the current image as it is.
	 */
	public void changeAndGetSignCode() {
		if(!StringUtils.isEmpty(imgUrl)&&!StringUtils.isEmpty(token)){
		ImageRequest imgRequest = new ImageRequest(imgUrl + "?mtoken="+ token, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						captcha.setImageBitmap(bitmap);
						
					}
				}, 300, 200, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// 加入请求队列
		NDRequestManager.getRequestQueue().add(imgRequest);		
		}
	}
	
	/**
	 * Dispatches every click by view id. The step buttons move the flow on only inside their
	 * server callbacks, so a failed request leaves the current step showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_1:
			// Validates the cached number, which the watchers keep in step with the field.
			if (!StringUtils.isMobile(moblieNum)) {
				tvMobileNum.setError(Html.fromHtml(mContext.getString(
						R.string.rederrortip,
						mContext.getString(R.string.illegalmobile))));
				tvMobileNum.requestFocus();
				return;
			}
			// Until getMToken has supplied a checkUrl, this tap does nothing.
			if (!StringUtils.isEmpty(checkUrl)) {
				// Example: token abc and captcha "x y" give checkUrl?mtoken=abc&vcode=x%20y; only
				// the captcha text is URI-encoded.
				StringRequest stringRequest = new StringRequest(checkUrl + "?mtoken="
						+ token + "&vcode=" + Uri.encode(vcode),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								// Any response body containing the text "error" counts as a wrong
								// captcha; every other body opens the confirmation dialog showing
								// the number.
								int index = s.indexOf("error");				
								if (-1 == index) {
									final SureCaptchaVerifyView view = new SureCaptchaVerifyView(
											mContext);
									final Dialog dialog =
											NDDialog.show(view,R.style.NetworkDialogStyle,mContext);
									dialog.setCanceledOnTouchOutside(true);
									view.setVerfiyMoibleNum(moblieNum);
									view.setConfirmListener(new SureCaptchaVerifyView.IConfimListener() {

										@Override
										public void confim() {	
											// The SMS is requested only after the user confirms
											// the number. Moving on needs both a success code and
											// a success field equal to "true".
											userImpl.user_mobile_bind_token(token, moblieNum, "0",
													new NDAnalyzeBackBlock<MobileBindToken>() {
														
														@Override
														public void OnAnalyzeBackBlock(
																NDCommonResult commonResult,
																MobileBindToken data) {
															if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
																	.getResultCode()&& "true".equals(data.getSuccess())) {
																UIHelper.ToastMessage(mContext,"验证码发送成功!");																
																title.setText("填写验证码");
																findViewById(R.id.step_1).setVisibility(View.GONE);
																findViewById(R.id.step_2).setVisibility(View.VISIBLE);
																findViewById(R.id.step_3).setVisibility(View.GONE);
																((EditText) findViewById(R.id.sms_authcode))
																		.setText("");
																TextView surePhone = (TextView) findViewById(R.id.sure_phone);
																surePhone.setText("+86  " + moblieNum);
																position = 2;
																//对话框消失
																dialog.dismiss();
																//倒计时
																canResend=false;
																// First countdown: after 200 ms the task sends 60,
																// 59 and so on down to 0, one per second, so the
																// resend text appears about 60 seconds later.
																timer=new Timer();
																timer.scheduleAtFixedRate(new TimerTask() {
																	   
																	  int i = 60;  
																	   
																	  @Override
																	  public void run() {
																	   Message msg = new Message();
																	   msg.what = i--; 
																	   handler.sendMessage(msg);
																	  }
																	 },200,1000);
																
															}
															// On failure the dialog closes and step 1 stays. A
															// success code whose success field is not "true"
															// matches neither branch, and the dialog stays open.
															if(NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
																	   .getResultCode()){
																dialog.dismiss();
																String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
																UIHelper.ToastMessage(mContext,des);
															}
														}
													}, mContext);

										}

										@Override
										public void cancel() {
											dialog.dismiss();
										}
									});
								} else {
									tvAuthCode
											.setError(Html.fromHtml(mContext.getString(
													R.string.rederrortip,
													mContext.getString(R.string.illegalvcode))));
									tvAuthCode.requestFocus();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
				NDRequestManager.getRequestQueue().add(stringRequest);
			}
			break;
		case R.id.sms_captcha_btn:																						 
			// Clearing canResend first makes further taps do nothing until this new countdown has also
			// run out.
			if(canResend==true){
			canResend=false;
			//倒计时
			timer=new Timer();
			// Restarts the same 60-to-0 countdown, replacing the timer field.
			timer.scheduleAtFixedRate(new TimerTask() {
				   
				  int i = 60;  
				   
				  @Override
				  public void run() {
				   Message msg = new Message();
				   msg.what = i--; 
				   handler.sendMessage(msg);
				  }
				 },200,1000);
			
			// The new SMS is requested at once, whatever the result. A failure shows data's error
			// text when data is present, else the mapped result description.
			userImpl.user_mobile_smscode(token, moblieNum, new NDAnalyzeBackBlock<MobileBindToken>() {
				
				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						MobileBindToken data) {
					if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
							.getResultCode()) {
						UIHelper.ToastMessage(mContext, "验证码发送成功!");
					} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
							.getResultCode()) {
						if (data != null) {
							UIHelper.ToastMessage(mContext, data.getError());
						} else {
							UIHelper.ToastMessage(mContext,
									ErrorMessageUtils.GetErrorMsgDes(commonResult
											.getResultDesc()));
						}
					}
				}
			}, mContext);}
			break;
			
		case R.id.next_2:
			// Rereads the field rather than trusting the cached code.
			code = smsCode.getText().toString();
			userImpl.user_mobile_smscode_verify(token, code, new NDAnalyzeBackBlock<MobileBindToken>() {
						
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult,
								MobileBindToken data) {
							// Success moves to step 3 without sending anything; the register call
							// later reuses code.
							if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
									.getResultCode()) {
								UIHelper.ToastMessage(mContext, "手机校验码验证通过");
								title.setText("设置密码");
								findViewById(R.id.step_1).setVisibility(View.GONE);
								findViewById(R.id.step_2).setVisibility(View.GONE);
								findViewById(R.id.step_3).setVisibility(View.VISIBLE);
								mobilepassWd
								.setText("");
								position = 3;

							} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
									.getResultCode()) {
								// Failure marks the SMS field: the server's error text when data
								// is present, else the mapped result description.
								if (data != null) {
									smsCode.setError(Html
											.fromHtml(mContext.getString(R.string.rederrortip,data.getError())));
									smsCode.requestFocus();
								} else {
									smsCode.setError(Html
											.fromHtml(mContext.getString(R.string.rederrortip,ErrorMessageUtils
													.GetErrorMsgDes(commonResult
															.getResultDesc()))));
									smsCode.requestFocus();

								}
							}
						}
					}, mContext);
			break;
		case R.id.back_to_login:
			// Step 1 closes the screen. Step 2 goes back to step 1, fetching a fresh token and
			// captcha, clearing both step-1 inputs and cancelling the countdown.
			if (1 == position) {
				finish();
			} else if (2 == position) { // 短信确认
				getMToken();
				title.setText("注册");
				findViewById(R.id.step_1).setVisibility(View.VISIBLE);
				findViewById(R.id.step_2).setVisibility(View.GONE);
				findViewById(R.id.step_3).setVisibility(View.GONE);		
				tvMobileNum.setText("");
				tvAuthCode.setText("");
				captcha.setImageBitmap(null);
				timer.cancel();		

				position = 1;
			} else if (3 == position) { // 设置密码
				// Going back from step 3 clears the SMS code but sends no new SMS and leaves the
				// countdown as it is.
				title.setText("填写验证码");
				findViewById(R.id.step_1).setVisibility(View.GONE);
				findViewById(R.id.step_2).setVisibility(View.VISIBLE);
				findViewById(R.id.step_3).setVisibility(View.GONE);
				((EditText) findViewById(R.id.sms_authcode))
				.setText("");
				position = 2;
			}
			break;
			
		// Nothing in this screen switches back to the email layout.
		case R.id.reg_mobile:
			regByMoile.getBackground().setLevel(1);
			regByMoile.setTextColor(getResources().getColor(R.color.white));
			emailView.setVisibility(View.GONE);
			mobileView.setVisibility(View.VISIBLE);
			break;
			
		case R.id.getSignCode:
			getMToken();
			break;
			
		case R.id.change_btn:
			// showPassword holds the current mode: the label reads *** while pwd is masked and Abc
			// while its text is visible.
			if (showPassword) {
				showHidden.setText("***");
				pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				showPassword = false;

			} else {
				showHidden.setText("Abc");
				pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				showPassword = true;
			}
			break;
			
		case R.id.next_3:

			// Sends the token, the code cached at step 2, and the nickname and password kept by
			// the watchers.
			userImpl.user_register_userMobile(token, code, nickname ,molibepwd,new NDAnalyzeBackBlock<LoginSuccesRsp>() {
						
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult,
								LoginSuccesRsp data) {
							if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
									.getResultCode()) {
								//保存token到用户偏好文件中
										String userToken = data.getToken();
										NDUserDefaults.getUserDefaults(mContext, Contants.USERINFO_FILE).putString(
												Contants.TOKEN, userToken);			
										// 保存用户信息
										NDSaveData.saveUserInfo(data.getUser(), mContext);
										String collegeId = NDSaveData.getCollegeId(mContext);
										String collegeName =NDSaveData.getCollegeName(mContext);
										setUserCollege(collegeId, collegeName);
										
										
										startActivity(new Intent(RegisterUser.this,NDMainActivity.class));
										finish();

							} else if (NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
									.getResultCode()) {
								String des = ErrorMessageUtils.GetErrorMsgDes(commonResult.getResultDesc());
								UIHelper.ToastMessage(mContext, des);
							}
						}
					}, mContext);
			break;
			
			//跳转页面
			case R.id.user_rules:
		          // Opens the online rules URL in an external viewer. Any exception, such as no
		          // app to handle the intent, is caught and nothing is shown.
		          String rulesUrl = NDSaveData.getOnlineUrl(mContext);
					Uri uri;
					try {
						uri = Uri.parse(rulesUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
			            startActivity(it);
			            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					} catch (Exception e) {
					}
			         
			             
			         
			         break;

		}
	}
	
	
	
	
	   //更新页面
		private Handler handler = new Handler(){    
		    // Runs on the UI thread that created the handler, so it may update btnText. A positive
		    // value shows the seconds left. Zero allows a resend through canResend and cancels
		    // whichever timer the field holds at that moment.
		    @Override    
		    public void handleMessage(Message msg) {    
		     super.handleMessage(msg);    
		     if(msg.what>0){    
		      btnText.setText(msg.what+"秒后重新获取");    
		     }else{    
		      canResend=true; 
		      btnText.setText("点击重新获取");  
		      timer.cancel();    
		     }    
		    }    
		   };
		   
		   
		   /*获取学院列表：
		    *列表非空且保存的学院不为"0"时，将学院提交到服务端并保存到本地；
		    *否则直接完成注册。
		    * */
		   public void setUserCollege(String collegeid,String collegeName){
				// Keeps the arguments in fields for the callbacks below, and resets local and
				// online to true.
				this.collegeId =collegeid;
				this.collegeName = collegeName;
				local =true;
				online =true;
					//判断登录
								String uid = NDSaveData.getUserInfo(Contants.UID,
										getBaseContext()).toString();
								// With an empty saved uid nothing further happens: no request, no
								// toast and no finish.
								if (!"".equals(uid)) {
										// The list is fetched only to decide whether to submit. A
										// non-success result runs nothing. A null or empty list,
										// or college id "0", completes registration without a
										// server update.
										nui.academy_list(new NDAnalyzeBackBlock<CollegeAndSchool>() {
												
												@Override
												public void OnAnalyzeBackBlock(NDCommonResult commonResult,
														CollegeAndSchool data) {
													if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
															.getResultCode()) {
															if (data != null) {
																collegeList = data.getAcademys(); 
															}
														
													if (collegeList != null && collegeList.size() > 0
															&& !"0".equals(collegeId)) {
														// Whatever the outcome, the id and name are saved
														// locally and the screen finishes. online only
														// records whether the server answered with success
														// "true".
														nui.user_put_academy(collegeId, new NDAnalyzeBackBlock<Success>() {
															
															@Override
															public void OnAnalyzeBackBlock(NDCommonResult commonResult,
																	Success data) {
																if (NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
																		.getResultCode()) {
																	
																	if (data != null) {
																				if("true".equals(data.getSuccess())){
																					online = true;
																				}else{
																					online = false;
																				}
																				
																		}else{
																			online =false;
																		}
																}else{
																	online =false;
																}
																NDSaveData.saveCollegeId(collegeId,getBaseContext());
																NDSaveData.saveCollegeName(collegeName,getBaseContext());
																//保存后台登录状态
																AppContext.login =true;
																UIHelper.ToastMessage(mContext, "注册成功！");
																finish();
																// The login screen is also finished when its static
																// instance is set, so it closes along with this one.
																if(LoginActivity.instance !=null){
																	LoginActivity.instance.finish();
																}
														
															   
															}
														},getBaseContext());
													}else{
														AppContext.login =true;
														UIHelper.ToastMessage(mContext, "注册成功！");
														finish();
														if(LoginActivity.instance !=null){
															LoginActivity.instance.finish();
														}
													}												
													
												}
												}
											}, getBaseContext());									
												
														}
							}

}
