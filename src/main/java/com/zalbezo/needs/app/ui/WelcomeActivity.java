/*
 * Splash screen that shows an optional server-configured start image and sets analytics options.
 * After a 1.5 second delay it routes to either login or the main screen. Offline, the stored token
 * decides: empty goes to login. Online, the token is checked with checkNewToken, and a request
 * failure falls back to the stored token. Each route finishes this activity.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.LoginToken;
import com.zalbezo.needs.logic.NDMobileApiClient;
import com.dalvodex.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends Activity {

	private NDImageView welcomeImage;
	/**
	 * getAppVersionName saves the version name only while this flag is true. It starts true.
	 */
	boolean isFirstIn = true;
	private String token; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		welcomeImage = (NDImageView) findViewById(R.id.startPic);
		// Read once here, and used later by the delayed routing and the token check.
		token = NDSaveData.getUserInfo(Contants.TOKEN , getBaseContext()).toString();
		// The return value is ignored. The call is made so the version name gets saved.
		getAppVersionName(this);
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
				false);
		StatService.setDebugOn(true);
		
		getStartPage();
		// The Handler is created on the main thread, so after the 1500 ms delay the runnable runs
		// there and can start activities.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Offline: an empty stored token goes to login, and any other token goes straight
				// to the main screen.
				if(!isOpenNetwork()){
					if(StringUtils.isEmpty(token)){
						//退到登录界面
						ShowLogin();
					}else{
						ShowMain();
					}
				}else{
					//可以联网，请求检查令牌是否有效
					Call<LoginToken> callNewToken = NDMobileApiClient.getEvvaNixApiClient().checkNewToken(token);
					callNewToken.enqueue(new Callback<LoginToken>() {

						@Override
						public void onResponse(Call<LoginToken> call,
								Response<LoginToken> resp) {
							// A response's token decides: empty leads to login. Without a body, as
							// on a network failure, the stored token decides, as offline.
							if(StringUtils.isEmpty(resp.body() != null ? resp.body().getToken() : token)){
								ShowLogin();
							}else{
								ShowMain();
							}
						}

						@Override
						public void onFailure(Call<LoginToken> call, Throwable t) {
							// A failed request routes the same way as the offline case.
							if(StringUtils.isEmpty(token)){
								ShowLogin();
							}else{
								ShowMain();
							}
						}
					});
				}
			}
		}, 1500);
	}

	private void getStartPage() {
		// The start image loads only when the server config "startPage" is non-empty. Otherwise
		// the layout's own image stays.
		if(!StringUtils.isEmpty(NDSaveData.getSeverConfig("startPage", this).toString())){
			welcomeImage.setImageUrl(NDSaveData.getSeverConfig("startPage", this).toString(),
					NDCacheManager.getInstance().getImageLoader());
		}
		
	}

	/**
	 * 获取当前应用的版本名
	 * 
	 * @param context
	 * @return 版本名，获取失败时为空字符串
	 */
	private String getAppVersionName(Context context) {
		// Returns an empty string when versionName is empty or any exception is thrown. Exceptions
		// are logged, not rethrown.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			} else {
				if (isFirstIn) {
					NDSaveData.saveVersionName(versionName, context);
				}
				return versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	private void ShowGuide() {
		Intent intent = new Intent(WelcomeActivity.this, NDGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		finish();
	}

	private void ShowMain() {
		Intent intent = new Intent(WelcomeActivity.this, NDMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		finish();
	}
	
	private void ShowLogin() {
		Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		finish();
	}
	
	private boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        // The network counts as open when the active network is either available or connected.
        // With no active network, it returns false.
        if (connManager.getActiveNetworkInfo() != null && (connManager.getActiveNetworkInfo().isAvailable()||connManager.getActiveNetworkInfo().isConnected())) { 
            return true; 
        } 
        return false; 
    }
	
	@Override
	protected void onResume() {
		// Analytics page tracking: onResume and onPause mark the start and end of this page.
		super.onResume();
		// 页面开始
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 页面结束
		StatService.onPause(this);
		
		
	}

}
