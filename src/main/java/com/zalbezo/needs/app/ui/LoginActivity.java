/*
 * Runs the login screen, which offers account-and-password login, SMS code login and QQ login. On
 * success it stores the token and user, broadcasts the login, and opens or returns to the main
 * screen before finishing. Each path shows the shared loading dialog and sends its request through
 * NDUserImpl, the Retrofit client or NDLogin, then hands the reply to processLoginSuccess.
 * Requesting an SMS code starts a 60-second countdown, driven by a Timer posting to handler, and
 * keeps the returned mtoken for the later SMS login. A content observer, registered in onCreate
 * and removed in onDestroy, watches incoming SMS and fills the code field.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.bean.NeedsUser;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.CommonUtil;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDJsonUtils;
import com.zalbezo.needs.base.NDLogin;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.Model.GetCollegeList;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.NDMobileApiClient;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDLoadDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends Activity implements OnClickListener {
	/**
	 * Assigned in onCreate to whichever instance of this activity was created most recently.
	 */
	static public LoginActivity instance = null;
	private Context mContext;

	EditText userName = null;
	EditText passWord = null;
	EditText phoneCode = null;
	EditText mobileNum = null;
	private TextView tvTourist;
	GetCollegeList new_items_list = null;
	ImageView ivClear = null;
	TextView loginType = null;
	RelativeLayout account_rl = null;
	RelativeLayout pwd_rl = null;
	RelativeLayout mobile_rl;
	RelativeLayout phonecode_rl = null;
	private Timer timer;
	Button obtainBtn;
	TextView toptitle = null;
	SmsContent content;
	/**
	 * True while no countdown is running. obtainSmsCode clears it before sending a request, and
	 * handler sets it again when the countdown reaches 0, so a second tap during the countdown
	 * sends nothing.
	 */
	private boolean bReObtainflag = true;

	/**
	 * Runs on the main thread and receives the countdown values posted by the timer thread. A
	 * positive value is shown on the button as the remaining seconds. At 0 the button label and
	 * style are restored and the timer is stopped. The first value, 60, arrives after 200 ms, and
	 * 0 arrives about 60 seconds later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				obtainBtn.setText("重新获取(" + msg.what + ")");
			} else {
				bReObtainflag = true;
				// 当倒计时时达到0时进行执行 1.设置为初始的显示 2.设置当前重复获得按钮状态为true
				obtainBtn.setText(R.string.getphoneCode);
				obtainBtn.setBackground(getResources().getDrawable(
						R.drawable.btn_sms_normal));
				timer.cancel();
			}
		}
	};

	NeedsUser user;
	/**
	 * Filled from the obtainSmsCode response and sent as "mtoken" by smsCodeLogin. It stays empty
	 * if no code was requested or the response carried an error.
	 */
	String mToken = "";
	String loginUserName = "";
	String loginPassWord = "";
	String loginPhoneCode = "";
	String loginMobileNum = "";
	String btn = "";
	public static Boolean needShowMain = true;
	NDUserImpl nui = new NDUserImpl();
	ImageView ivForget = null;
	TextView tvForget = null;

	/**
	 * Any message finishes the activity. Because processLoginSuccess posts the message, finish
	 * runs on a later pass of the main loop, after the toast, broadcast and main-screen start have
	 * been issued.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoginActivity.this.finish();
		};
	};

	/**
	 * Collects every run of exactly six digits that has no digit directly before or after it,
	 * printing each one, and returns the last run found, or "" when there is none. For "code
	 * 123456, ref 9876543" the seven-digit run does not match, so the result is "123456".
	 */
	public static String getDynamicPassword(String str) {
		Pattern continuousNumberPattern = Pattern
				.compile("(?<![0-9])([0-9]{6})(?![0-9])");

		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			System.out.print(m.group());
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	class Register implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterUser.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

	};

	/**
	 * Called when NDLogin finishes. It reads token, platform_name and sid from the "user_info"
	 * defaults and parses the result data as JSON. Any exception thrown along the way is caught
	 * and printed.
	 */
	class NDLoginCallBack implements NDLogin.NDLoginBackListener {
		@Override
		public void OnLoginBack(NDCommonResult commresult) {
			String token = NDUserDefaults.getUserDefaults(mContext,
					"user_info").getString("token");
			String plattype = NDUserDefaults.getUserDefaults(mContext,
					"user_info").getString("platform_name");
			String sid = NDUserDefaults.getUserDefaults(mContext, "user_info")
					.getString("sid");
			try {
				String jsonstring = commresult.getResultData();
				HashMap<String, Object> hashmap = NDJsonUtils
						.fromJson(jsonstring);
				// Only the QQ platform is handled here; a result for any other platform sends no
				// server request.
				if (plattype.equals(NDLogin.NDLoginType.ND_LOGIN_TYPE_QQ.getLoginType())) {
					// 用户昵称
					String nickname = (String) hashmap.get("nickname");
					// 用户性别
					String gender = (String) hashmap.get("gender");

					// The server receives "male" or "female" for the two recognised values and
					// "secret" for anything else.
					if (gender.equals("男")) {
						gender = "male";
					} else if (gender.equals("女")) {
						gender = "female";
					} else {
						gender = "secret";
					}
					// 原始账号头像
					String avatarUrl = (String) hashmap.get("figureurl_qq_2");
					NDUserImpl userapi = new NDUserImpl();

					// Registers or logs in the platform account on the server, and a successful
					// reply goes through the same processLoginSuccess as the other login paths.
					userapi.user_snslogin_callback(sid, nickname, token,
							plattype, avatarUrl, gender,
							new NDAnalyzeBackBlock<LoginSuccesRsp>() {
								@Override
								public void OnAnalyzeBackBlock(
										NDCommonResult commonResult,
										LoginSuccesRsp data) {
									// Closes the dialog that qqLogin opened before calling
									// NDLogin.
									loading.dismiss();
									if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
											.getResultCode()) {
										if (data != null) {
											processLoginSuccess(data);
										}
									} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
											.getResultCode()) {
										String des = ErrorMessageUtils
												.GetErrorMsgDes(commonResult.getResultDesc());
										UIHelper.ToastMessage(mContext, des);

									}
								}
							}, mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	class backToMian implements OnClickListener {

		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}

	}

	class loginToMain implements OnClickListener {

		@Override
		public void onClick(View v) {
			btn = "login";
			if (getResources().getString(R.string.phoneCodeLogin)
					.equalsIgnoreCase(loginType.getText().toString()))// 切换按钮显示验证码登录时，当前为账号密码登录
			{
				normalLogin();
			} else {
				smsCodeLogin();
			}
		}

	};

	class qqLogin implements OnClickListener {
		@Override
		public void onClick(View v) {
			btn = "qq";
			// The dialog is created before login starts so the server callback can dismiss it.
			loading = NDLoadDialog.createLoginLoadingDialog(mContext);
			loading.show();
			NDLogin nd = NDLogin.loginInstance();
			nd.login(mContext, "QQ", new NDLoginCallBack());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If the main screen already exists, closing this activity is enough to return to it;
		// otherwise it is started first.
		case R.id.tourist:
			if (!NDMainActivity.isExist) {
				startActivity(new Intent(this, NDMainActivity.class));
				this.finish();
			} else {
				this.finish();
			}
			break;
		case R.id.clearbtn:
			userName.setText("");
			break;
		case R.id.obtainBtn:
			obtainSmsCode();
			break;
		case R.id.frogeticon:
		case R.id.frogettext: {
			Intent intent = new Intent(mContext, ForgetPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		case R.id.loginType:// 切换登陆类型
		{
			switchLoginType();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks that the mobile number is not empty and that it passes StringUtils.isMobile, showing
	 * a toast for the first check that fails. Only then does it start the countdown and request a
	 * code.
	 */
	private void obtainSmsCode() {
		loginMobileNum = mobileNum.getText().toString();
		if (StringUtils.isEmpty(loginMobileNum)) {
			Toast.makeText(getApplicationContext(), R.string.emptymobile,
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isMobile(loginMobileNum)) {
			Toast.makeText(getApplicationContext(), R.string.illegalmobile,
					Toast.LENGTH_SHORT).show();
		} else {
			if (bReObtainflag) {
				bReObtainflag = false;
				obtainBtn.setBackground(getResources().getDrawable(
						R.drawable.btn_gray_normal));
				timer = new Timer();
				// The countdown starts when the request is sent, whatever the server replies, so
				// the button stays blocked for the full 60 seconds.
				timer.scheduleAtFixedRate(new TimerTask() {
					int i = 60;

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
				}, 200, 1000);
				Map<String, String> options = new HashMap<String, String>();
				options.put("mobileNo", loginMobileNum);
				options.put("appType", "app");
				options.put("channelId", CommonUtil.getChannelString(mContext));

				Call<RegisterToken> smstoken = NDMobileApiClient
						.getEvvaNixApiClient().obtainSmsCode(options);
				smstoken.enqueue(new retrofit2.Callback<RegisterToken>() {
					@Override
					public void onResponse(Call<RegisterToken> request,
							Response<RegisterToken> resp) {
						if (resp.body() != null) {
							if (resp.body().getError() != null) {
								UIHelper.ToastMessage(mContext, resp.body()
										.getError());
							} else {
								// Kept so smsCodeLogin can send it back together with the code.
								mToken = resp.body().getMtoken();
							}
						}
					}

					@Override
					public void onFailure(Call<RegisterToken> request,
							Throwable error) {

					}

				});
			}
		}

	}

	/**
	 * Swaps the visible rows between account/password and mobile/code. It also swaps the text of
	 * loginType and the title, so loginType always names the other mode.
	 */
	private void switchLoginType() {
		if (getResources().getString(R.string.phoneCodeLogin)
				.equalsIgnoreCase(loginType.getText().toString()))// 切换按钮显示验证码登录时，切换为验证码登录
		{
			account_rl.setVisibility(View.GONE);
			pwd_rl.setVisibility(View.GONE);
			mobile_rl.setVisibility(View.VISIBLE);
			phonecode_rl.setVisibility(View.VISIBLE);
			loginType
					.setText(getResources().getString(R.string.normalLogin));
			toptitle.setText(
					getResources().getString(R.string.phoneCodeLogin));
		} else {
			mobile_rl.setVisibility(View.GONE);
			phonecode_rl.setVisibility(View.GONE);
			account_rl.setVisibility(View.VISIBLE);
			pwd_rl.setVisibility(View.VISIBLE);
			loginType
					.setText(getResources().getString(
									R.string.phoneCodeLogin));
			toptitle
					.setText(getResources().getString(
									R.string.normalLogin));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		getContentResolver().unregisterContentObserver(content);
	}

	private void ShowGuide() {
		startActivity(new Intent(this, NDGuideActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_login_activity);
		mContext = this;
		instance = this;
		this.initControl();
		// Created with a Handler made on the main thread, so onChange, which writes to phoneCode,
		// runs on the main thread. The observer watches the SMS URI and its descendants.
		content = new SmsContent(new Handler());
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);

		if (Contants.isShowGuide) {
			ShowGuide();
		}

	}

	/**
	 * Shared by all three login paths. Each path creates a new dialog and its own callback
	 * dismisses it.
	 */
	private Dialog loading;

	/**
	 * 初始化控件
	 */
	private void initControl() {
		View back = findViewById(R.id.back_to_main);
		toptitle = (TextView) findViewById(R.id.toptitle);
		userName = (EditText) findViewById(R.id.user_name);
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (userName.getText().toString().length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tvTourist = (TextView) findViewById(R.id.tourist);
		tvTourist.setOnClickListener(this);
		// Tourist entry is offered only when the feature flag is on and no main screen exists yet.
		if (Contants.isSupportTourist && !NDMainActivity.isExist) {
			tvTourist.setVisibility(View.VISIBLE);
		} else {
			tvTourist.setVisibility(View.GONE);
		}
		ivClear = (ImageView) findViewById(R.id.clearbtn);
		ivClear.setOnClickListener(this);
		findViewById(R.id.frogeticon).setOnClickListener(this);
		findViewById(R.id.frogettext).setOnClickListener(this);
		account_rl = (RelativeLayout) findViewById(R.id.account_rl);
		pwd_rl = (RelativeLayout) findViewById(R.id.passwd_rl);
		// The account and password rows start hidden.
		account_rl.setVisibility(View.GONE);
		pwd_rl.setVisibility(View.GONE);

		mobile_rl = (RelativeLayout) findViewById(R.id.mobile_rl);
		phonecode_rl = (RelativeLayout) findViewById(R.id.phoneCode_rl);
		obtainBtn = (Button) findViewById(R.id.obtainBtn);
		obtainBtn.setOnClickListener(this);
		loginType = (TextView) findViewById(R.id.loginType);
		findViewById(R.id.loginType).setOnClickListener(this);
		passWord = (EditText) findViewById(R.id.pass_word);
		mobileNum = (EditText) findViewById(R.id.user_mobile);
		phoneCode = (EditText) findViewById(R.id.phonecode_word);

		mobileNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Styling only: more than 6 characters gives the normal style if no countdown is
				// running, anything else gives the grey style. A click still goes through the
				// checks in obtainSmsCode, and typing during a countdown keeps the button grey.
				if (mobileNum.getText().toString().length() > 6) {
					if (bReObtainflag) {
						obtainBtn.setBackground(getResources().getDrawable(
								R.drawable.btn_sms_normal));// 当手机号码长度足够且可重新获取时，恢复正常样式
					}
				} else {
					obtainBtn.setBackground(getResources().getDrawable(
							R.drawable.btn_gray_normal));// 当手机号码长度不符合规范时，点击字体置为灰色
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		View loginBtn = findViewById(R.id.but_login);

		loginBtn.setOnClickListener(new loginToMain());
		TextView registerBtn = (TextView) findViewById(R.id.regist);
		registerBtn.setOnClickListener(new Register());
		findViewById(R.id.qq_login).setOnClickListener(new qqLogin());

		back.setOnClickListener(new backToMian());

	}

	/**
	 * Does nothing on a null reply and only shows a toast when the reply carries an error.
	 * Otherwise it stores the token under Contants.TOKEN and saves the user. It then marks the app
	 * logged in and broadcasts USER_LOGIN_ACTION so listeners can refresh.
	 */
	void processLoginSuccess(LoginSuccesRsp respdata) {
		if (respdata != null) {
			if (respdata.getError() != null) {
				UIHelper.ToastMessage(mContext, respdata.getError());
			} else {
				String token = respdata.getToken();
				NDUserDefaults userdefault = NDUserDefaults.getUserDefaults(
						mContext, Contants.USERINFO_FILE);
				userdefault.putString(Contants.TOKEN, token);
				NDSaveData.saveUserInfo(respdata.getUser(), mContext);
				AppContext.login = true;
				UIHelper.ToastMessage(mContext, "登录成功！");
				sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing main-screen instance forward
				// instead of stacking another one.
				if (!NDMainActivity.isExist) {
					startActivity(new Intent(this, NDMainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Requires both the mobile number and the code to be non-empty. It sends them with the stored
	 * mtoken and the channel id, and hands the reply body to processLoginSuccess.
	 */
	private void smsCodeLogin() {
		loginMobileNum = mobileNum.getText().toString();
		loginPhoneCode = phoneCode.getText().toString();
		if (!StringUtils.isEmpty(loginMobileNum)
				&& !StringUtils.isEmpty(loginPhoneCode)) {

			loading = NDLoadDialog.createLoginLoadingDialog(mContext);
			loading.show();
			Map<String, String> options = new HashMap<String, String>();
			options.put("mobileNo", loginMobileNum);
			options.put("code", loginPhoneCode);
			options.put("mtoken", mToken);
			options.put("channelId", CommonUtil.getChannelString(mContext));

			Call<LoginSuccesRsp> smsLogin = NDMobileApiClient
					.getEvvaNixApiClient().loginBySmsCode(options);

			smsLogin.enqueue(new retrofit2.Callback<LoginSuccesRsp>() {
				@Override
				public void onResponse(Call<LoginSuccesRsp> smsLogin,
						Response<LoginSuccesRsp> resp) {
					loading.dismiss();
					// resp.body() is null when Retrofit has no parsed body, for example on an
					// unsuccessful HTTP status. In that case processLoginSuccess does nothing, and
					// only the dialog is closed.
					processLoginSuccess(resp.body());
				}

				@Override
				public void onFailure(Call<LoginSuccesRsp> smsLogin,
						Throwable err) {
					loading.dismiss();
				}

			});
		} else {
			Toast.makeText(getApplicationContext(), "手机号码或验证码不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the user name and password through NDUserImpl. A success result with data leads to
	 * processLoginSuccess, and a failure result shows the error text that ErrorMessageUtils maps
	 * from the result description.
	 */
	private void normalLogin() {
		loginUserName = userName.getText().toString();
		loginPassWord = passWord.getText().toString();

		if (!StringUtils.isEmpty(loginUserName)
				&& !StringUtils.isEmpty(loginPassWord)) {

			loading = NDLoadDialog.createLoginLoadingDialog(mContext);
			loading.show();
			NDUserImpl userapi = new NDUserImpl();
			userapi.user_login_with_email(loginUserName, loginPassWord,
					new NDAnalyzeBackBlock<LoginSuccesRsp>() {

						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult, LoginSuccesRsp data) {
							loading.dismiss();
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
									.getResultCode()) {
								if (data != null) {
									processLoginSuccess(data);
								}
							} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
									.getResultCode()) {
								String des = ErrorMessageUtils
										.GetErrorMsgDes(commonResult.getResultDesc());
								UIHelper.ToastMessage(mContext, des);
							}

						}
					}, mContext);

			return;
		} else {
			// 判断用户名是否为空

			if (StringUtils.isEmpty(loginUserName)
					|| StringUtils.isEmpty(loginPassWord)) {
				Toast.makeText(getApplicationContext(), "用户名或密码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	/*
	 * 短信内容监控类
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		/**
		 * On any change under the SMS URI, it queries the inbox for unread messages from one fixed
		 * sender, newest first. It then puts the six-digit code found in the newest message's body
		 * into phoneCode.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收信箱中指定号码的短信
			cursor = managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					" address=? and read=?", new String[] { "10690092044016",
							"0" }, "_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// A new cursor sits before the first row, so this step moves it to the newest
				// matching message.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);

				phoneCode.setText(getDynamicPassword(smsBody));// 将captcha验证码显示在textview上
			}
			// Below API level 14 the cursor is closed here. On later versions it is left to the
			// activity, which manages cursors returned by managedQuery.
			if (cursor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
	}

}
