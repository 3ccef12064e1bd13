/*
 * Hosts a WebFragment built from the "router" and "json" extras, with a video fragment in its own
 * container layered above it. The activity connects them to login/logout broadcasts, meeting
 * events from EventBus, Alipay results and the back key. Alipay results arrive on mHandler as
 * ALIPAYRESULT messages. A "9000" status notifies the server with the order id stored through
 * setOrderId and tells the page the payment succeeded. A successful JoinResultEvent opens
 * InteractiveLiveActivity. The back key first returns landscape video to portrait, then hides the
 * video, then leaves the page's "hand" mode, and otherwise passes back navigation to the web
 * fragment.
 */
package com.zalbezo.needs.app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.NDVideoViewFragment;
import com.zalbezo.needs.app.view.WebFragment;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.trade.NotifyPayResultEvent;
import com.zalbezo.needs.trade.PayResult;
import com.evvaNix.MeetingEvent.InitSDKEvent;
import com.evvaNix.MeetingEvent.JoinResultEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.dalvodex.app.R;
import com.cyvara.tools.ShareTools;
import com.cyvara.tools.WeakHandler;
import com.cyvara.uikit.NDLoadDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class NDShowHtmlActivity extends FragmentActivity{

	private FragmentManager fm;
	private WebFragment indexFragment;
	
 	private String router;
	/**
	 * Request code checked in onActivityResult; ALIPAYRESULT is the msg.what handled by the inner
	 * handler.
	 */
	public final static int videocourse_showneeds = 1;
	public final static int ALIPAYRESULT = 2;
	
	private String json;
	private Dialog loading;
	/**
	 * Set through setOrderId and read only by NotifyServerPaySucces, so it must hold the paid
	 * order before a success result is processed.
	 */
	private String orderId;
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	/**
	 * Each call creates a new dialog and overwrites the field, so HideLoadingDialog dismisses only
	 * the most recently created one.
	 */
	public void ShowLoadingDialog()
	{
		loading = NDLoadDialog.createLoginLoadingDialog(this);
		if(loading!=null)
		{
			loading.show();
		}
	}
	public void HideLoadingDialog()
	{
		if(loading!=null)
		{
			loading.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_activity_show_html);
		
		Bundle bundle = this.getIntent().getExtras();
		// Missing extras leave router and json null, and they are passed to
		// WebFragment.newInstance as they are.
		if (bundle != null) 
		{
			if (bundle.containsKey("router")) 
			{
				this.router = bundle.getString("router");
			}
			if (bundle.containsKey("json")) 
			{
				this.json = bundle.getString("json");
			}

		}
		indexFragment = WebFragment.newInstance(router, json);
		
		// moveVideoView reads this container's layout params, so it must be set before any video
		// positioning.
		rl_videoContainer = (RelativeLayout) findViewById(R.id.video_container);
		fm = getSupportFragmentManager();
		fm.beginTransaction().add(R.id.container, indexFragment, "index").commit();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.USER_LOGIN_ACTION);
		intentFilter.addAction(Contants.USER_LOGOUT_ACTION);
		this.registerReceiver(receiver, intentFilter);
		
		// The video fragment is created with the field, so this listener is attached in every
		// onCreate. Landscape moves the container to the top edge; portrait moves it back below
		// the status bar.
		if(ndVideoFragment!=null)
		{
			ndVideoFragment.setOnBoardChangeListener(new NDVideoViewFragment.OnVideoBoardchangeListener() {
				
				@Override
				public void onPortrait() {
					changevideoContainer(false);
				}
				
				@Override
				public void onLandscape() {
					changevideoContainer(true);					
				}
			});
		}
	}

	/**
	 * true gives a top margin of 0 (fullscreen); false gives videoTop plus the status bar height.
	 */
	protected void changevideoContainer(boolean isfull) {
		if(isfull){			
			moveVideoView(0);
		}else{
			moveVideoView(videoTop);
		}
	}


	/**
	 * Registered in onCreate for the login and logout actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
				refreshAfterLogin();
			} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
				refreshAfterLogout();
			}
		}
	};

	/**
	 * Logout broadcasts are received but change nothing on this screen.
	 */
	protected void refreshAfterLogout() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus){
				fm.beginTransaction().hide(ndVideoFragment);
				fm.beginTransaction().commit();
		}
	}
	
	/**
	 * After login the web fragment refreshes its token so the page uses the new session.
	 */
	protected void refreshAfterLogin() {
		if (indexFragment != null) {
			indexFragment.refreshToken();
		}
	}

	public void shareCourse(course cinfo)
	{
		ShareTools.getInstance().shareCousre(this, cinfo);
	}
	
	public void showPop(PopupWindow addPopWindow)
	{
		addPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	private static String Tag = NDShowHtmlActivity.class.getSimpleName();
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onEvent handlers receive only between onResume and onPause, so the join of a live screen
		// already in front does not open it a second time.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so this mirrors the registration in onResume.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * Returns true only when the video was in landscape and has been turned back to portrait,
	 * which uses up the back press. Otherwise it hides the video and returns false so back
	 * handling continues. The fragment field is never set to null in this class, so HideVideoView
	 * runs on every back press that does not leave landscape.
	 */
	boolean processVideoViewKeyBack()
	{
		if(ndVideoFragment!=null)
		{
			if(ndVideoFragment.isLandscape()){
				ndVideoFragment.changeToPortrait();
				return true;
			}
			HideVideoView();
		}
		return false;
	}
	 /**
	  * Every back key press is consumed and returns true; only other keys reach the superclass.
	  */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 boolean retval=true; 
		 if (keyCode == KeyEvent.KEYCODE_BACK) { 
			 if (!processVideoViewKeyBack()) { 
				 // When the page is in "hand" mode, back restores portrait and non-fullscreen,
				 // posts a "Refreshflip" message to the page and clears the flag instead of
				 // navigating.
				 if (indexFragment.isHand) 
				 { 
					 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
					 this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //清除全屏标志 
					
					 indexFragment.getmWebView().loadUrl("javascript:window.postMessage('Refreshflip','*')");
					 
					 indexFragment.isHand = false; 
					
					 return retval; 
				} 
				 else 
				 { 
					 indexFragment.back();
					 return retval; 
				 } 
			 } 
			 } else { 
				 retval=super.onKeyUp(keyCode, event); 
			 } 
		 return retval; 
	 }
	
	/**
	 * A non-zero init result ends the wait. A zero result keeps the dialog up until a
	 * JoinResultEvent arrives.
	 */
	public void onEvent(InitSDKEvent event)
	{
		if(event.iResult != 0){
			HideLoadingDialog();
		}
	}
	
	/**
	 * Any join result hides the dialog. Only code 0 opens the live screen, passing the lesson held
	 * by MeetingManager under the "lesson" key.
	 */
	public void onEvent(JoinResultEvent event)
	{
		HideLoadingDialog();
		if(event.iResult == 0){
			lesson linfo = MeetingManager.getInstance().lInfo;
			Intent intent = new Intent();
			intent.setClass(NDShowHtmlActivity.this, InteractiveLiveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lesson", linfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Log.e("JoinResultEvent", "加入会议失败  errorcode: "+event.iResult);
		}
	}
	
	/**
	 * For example, "9000" takes the success path, "8000" shows a pending toast, and any other
	 * status, null included, shows a failure toast.
	 */
	private void ProcessAlipayResult(String resultinfo)
	{
		PayResult payResult = new PayResult(resultinfo);
		payResult.getResult();
		// 判断resultStatus 为“9000”则代表支付成功

		String resultStatus = payResult.getResultStatus();
		if (TextUtils.equals(resultStatus, "9000")) {
			UIHelper.ToastMessage(this, "支付成功");
			NotifyServerPaySucces();
			if (indexFragment != null) {
				indexFragment.isPaySuccess = true;
				indexFragment.NotifyH5PayResult();
			}

		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			// "8000"代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				UIHelper.ToastMessage(this, "支付结果确认中");
			}
			// 其他值就可以判断为支付失败
			else {
				UIHelper.ToastMessage(this, "支付失败");
			}
		}
	}
	
	private void NotifyServerPaySucces()
	{
		// The posted event carries whether the server JSON has a "success" key, not that key's
		// value. A non-success result code, or a reply that fails to parse, posts no event.
		NDUserImpl userImpl = new NDUserImpl();
		String orderId =getOrderId();
		userImpl.pay_status_notify(orderId,new NDAnalyzeBackBlock<Object>() {
			
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object other) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode())
				{
					String serverString = result.getResultDesc();
					try
					{
						JSONObject jsonObject = new JSONObject(serverString);
						EventBus.getDefault().post(new NotifyPayResultEvent(jsonObject.has("success")));
					}catch(Exception e){
					}
				}
			}
		},this);
	}
	
	/**
	 * Holds the activity through WeakHandler, so a message that arrives after getOwner returns
	 * null is dropped. Only ALIPAYRESULT is handled; any other what value is ignored.
	 */
	private static class  NDShowHtmlActivityHandler extends WeakHandler<NDShowHtmlActivity>
	{
		public NDShowHtmlActivityHandler(NDShowHtmlActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			NDShowHtmlActivity ndHtml = getOwner();
			if(ndHtml!=null)
			{
				switch(msg.what)
				{
				case ALIPAYRESULT:
					ndHtml.ProcessAlipayResult((String)msg.obj);
					break;
				}
				
			}
		}
	}
	/**
	 * Public so payment code can post a Message with what = ALIPAYRESULT and the result string in
	 * obj, which is routed to ProcessAlipayResult on this activity.
	 */
	public Handler mHandler = new NDShowHtmlActivityHandler(this);
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Created with the activity but attached to video_container only by addVideoView.
	 */
	private NDVideoViewFragment ndVideoFragment = new NDVideoViewFragment();
	private RelativeLayout rl_videoContainer;
	/**
	 * Positions the container first. The first call adds the fragment, and
	 * executePendingTransactions completes the add at once. Later calls only show it. Bringing the
	 * container to the front places the video above the web content.
	 */
	public void addVideoView()
	{
		if(ndVideoFragment!=null)
		{
			moveVideoView(videoTop);
			if(!ndVideoFragment.isAdded()){
				fm.beginTransaction().add(R.id.video_container, ndVideoFragment).commit();
				fm.executePendingTransactions();
			}else{
				fm.beginTransaction().show(ndVideoFragment).commit();
			}
			findViewById(R.id.video_container).bringToFront();
		}
		
	}
	
	/**
	 * Raw pixel offset below the status bar for the portrait video position.
	 */
	private int videoTop = 40;
	
	/**
	 * A non-zero offset is added to the status bar height; 0 pins the container to the top. For
	 * example, with a 75 px status bar, toppix 40 gives topMargin 115. If the status bar lookup
	 * fails it returns 0, so the margin is just 40.
	 */
	public void moveVideoView(int toppix)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_videoContainer
				.getLayoutParams();
		Log.i(Tag, "moveVideoView  lp.topMargin==> "+lp.topMargin);
		
		if(toppix!=0){
			lp.topMargin = getStatusBarHeight(this)+toppix;
		}else{
			lp.topMargin = 0;
		}
		Log.i(Tag, "moveVideoView  lp.topMargin==> "+lp.topMargin);
		rl_videoContainer.setLayoutParams(lp);
		Log.i(Tag, "moveVideoView   "+ toppix);
	}
	
	public void setVideoMedia(lesson linfo)
	{
		if(ndVideoFragment!=null)
		{
			ndVideoFragment.setCourseMedia(linfo);
		}
	}
	
	/**
	 * Stops playback, then reorders the views so the web container sits in front of the video.
	 */
	public void HideVideoView()
	{
		if(ndVideoFragment!=null)
		{
			ndVideoFragment.stopPlayer();
			if(ndVideoFragment.isVisible()){
				fm.beginTransaction().hide(ndVideoFragment);
			}
		}
		setVideoViewBack();
	}
	
	/**
	 * Bringing the video container forward first and the web container second leaves the web
	 * container topmost.
	 */
	public void setVideoViewBack()
	{
		findViewById(R.id.video_container).bringToFront();
		findViewById(R.id.container).bringToFront();
	}
	
	public void deleteVideoView()
	{
		if(ndVideoFragment!=null)
		{
			fm.beginTransaction().detach(ndVideoFragment);
		}
	}
	
	/**
	 * Reads the status_bar_height resource id by reflection from the internal dimen class, then
	 * resolves it to pixels. Any failure is caught and the method returns 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int x = 0, statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.i(Tag, "getStatusBarHeight  x ==> "+x);
		Log.i(Tag, "getStatusBarHeight  statusBarHeight ==> "+statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * Only the videocourse_showneeds request with RESULT_OK and a non-empty "course" extra is
	 * forwarded to the page; every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case videocourse_showneeds:
			{
				if(resultCode==RESULT_OK)
				{
					if(data!=null)
					{
						if(!StringUtils.isEmpty(data.getStringExtra("course")))
						{
							if(indexFragment!=null)
							{
								indexFragment.NotifyH5RefreshCouseInof(data.getStringExtra("course"));
							}
						}
					}
				}
			}
			break;
		}
	}
}
