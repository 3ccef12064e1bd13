/*
 * Implements the account and settings screen: it binds the rows of the inflated layout, shows
 * either a signed-in or a signed-out state and routes each row click to another activity. The
 * field uid is the shared state. The two refresh methods set it from NDSaveData, and onClick reads
 * it, sending account-only rows to LoginActivity while it equals Contants.DEFAULT_UID. onCreate
 * must store the context before onActivityCreated uses it to read user data and register a
 * receiver for login and logout broadcasts. onDestroy unregisters that receiver. Results from
 * activities started for a result come back through onActivityResult.
 */
package com.zalbezo.needs.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.common.UpdateManager;
import com.zalbezo.needs.app.ui.AboutActivity;
import com.zalbezo.needs.app.ui.FeedBackActivity;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.NDDownloadActivity;
import com.zalbezo.needs.app.ui.NDMainActivity;
import com.zalbezo.needs.app.ui.NDMyMessageActivity;
import com.zalbezo.needs.app.ui.NDMyNoteActivity;
import com.zalbezo.needs.app.ui.NDShareActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.UserInfo;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.dalvodex.app.R;

/**
 *         描述：我的设置
 */
public class NDSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Clickable rows bound in onActivityCreated. usermessage is also shown or hidden by the
	 * refresh methods, depending on whether a user is signed in.
	 */
	private RelativeLayout usermessage, usernote, my_order, userdownload,
			feedback_layout, logout_layout, update_layout, about_layout,
			share_layout, my_coures_layout, my_Practice, my_Coursepack;
	private NDImageView mHeadImageView;
	private Context context;
	private TextView nickname, tv_sign;
	private String localCollegeId;
	private TextView tv_logout;
	/**
	 * Contants.DEFAULT_UID marks the signed-out state. Any other value is treated as a signed-in
	 * user id.
	 */
	private int uid = Contants.DEFAULT_UID;
	/**
	 * Request codes passed to startActivityForResult and matched against requestCode in
	 * onActivityResult.
	 */
	private int FEEDBACK = 1, changeCollegeId = 2, MY_DOWN = 3,
			MY_INFO_SETTING = 4;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through the host activity, not a saved root view. This works because
		// onCreateView has already returned the inflated layout by this point.
		mHeadImageView = (NDImageView) getActivity().findViewById(R.id.headimage);
		nickname = (TextView) getActivity().findViewById(R.id.nickname_tv);
		tv_sign = (TextView) getActivity().findViewById(R.id.tv_sign);
		my_coures_layout = (RelativeLayout) getActivity().findViewById(
				R.id.my_coures_layout);
		usermessage = (RelativeLayout) getActivity().findViewById(
				R.id.usermessage);
		usernote = (RelativeLayout) getActivity().findViewById(
				R.id.my_note_layout);
		userdownload = (RelativeLayout) getActivity().findViewById(
				R.id.my_down_load_layout);
		my_order = (RelativeLayout) getActivity().findViewById(R.id.my_order);
		feedback_layout = (RelativeLayout) getActivity().findViewById(
				R.id.feedback_layout);
		update_layout = (RelativeLayout) getActivity().findViewById(
				R.id.update_layout);
		about_layout = (RelativeLayout) getActivity().findViewById(
				R.id.about_layout);
		share_layout = (RelativeLayout) getActivity().findViewById(
				R.id.share_layout);
		share_layout.setOnClickListener(this);
		
		my_Practice=(RelativeLayout)getActivity().findViewById(R.id.practice_layout);
		my_Practice.setOnClickListener(this);
		
		my_Coursepack=(RelativeLayout)getActivity().findViewById(R.id.coursepack_layout);
		my_Coursepack.setOnClickListener(this);
		
		logout_layout = (RelativeLayout) getActivity().findViewById(
				R.id.logout_layout);
		logout_layout.setOnClickListener(this);

		mHeadImageView.setOnClickListener(this);
		my_coures_layout.setOnClickListener(this);
		usermessage.setOnClickListener(this);
		usernote.setOnClickListener(this);
		userdownload.setOnClickListener(this);
		my_order.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);

		tv_logout = (TextView) getActivity().findViewById(R.id.logout_label);

		mHeadImageView.setDefaultImageResId(R.drawable.user_default_pictuer);
		mHeadImageView.setErrorImageResId(R.drawable.user_default_pictuer);
		
		// Any exception while reading or parsing the stored id falls back to the signed-out
		// sentinel. For example, a stored value of "abc" makes parseInt throw, so the screen shows
		// the signed-out state.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					context).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		// Sets the initial UI before the receiver is registered. After that, changes arrive only
		// through broadcasts.
		if (uid == Contants.DEFAULT_UID) {
			refreshAfterLogout();
		} else {
			refreshAfterLogin();
		}

		// Listens for both account actions. The registration uses the context stored in onCreate
		// and must be matched by the unregister in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.USER_LOGIN_ACTION);
		intentFilter.addAction(Contants.USER_LOGOUT_ACTION);
		context.registerReceiver(receiver, intentFilter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here because onActivityCreated needs it for NDSaveData and registerReceiver, and
		// it runs after onCreate.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root element's layout_ attributes from the XML are not applied
		// against the container.
		return inflater.inflate(R.layout.setting_layout, null);
	}

	@Override
	public void onDestroy() {
		// Releases the receiver registered on the same activity in onActivityCreated. Skipping
		// this would leave the activity holding a receiver for a destroyed fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Maps each account broadcast to the matching refresh. Other actions are ignored, although the
	 * filter admits only these two.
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
	 * 登录成功，更新UI
	 */
	private void refreshAfterLogin() {
		// Re-reads the id so later clicks in onClick see the signed-in user. It falls back to the
		// sentinel on any read or parse error.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					getActivity()).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		String text = NDSaveData.getUserInfo(Contants.NICKNAME, getActivity())
				.toString();

		nickname.setText(text);

		String sign = NDSaveData.getUserInfo(Contants.SIGN, getActivity())
				.toString();
		// An empty signature is replaced with fixed placeholder text, so the line is never blank.
		if (!StringUtils.isEmpty(sign)) {
			tv_sign.setText(sign);
		} else {
			tv_sign.setText("这位同学很懒，什么也没有留下");
		}

		usermessage.setVisibility(View.VISIBLE);
		String imagepath = NDSaveData.getUserInfo(Contants.PIC, getActivity())
				.toString();
		
		// Loads the avatar through the shared image loader. The default and error images set in
		// onActivityCreated cover a missing or failed picture.
		mHeadImageView.setImageUrl(imagepath, NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
				NDAsyncImageDefine.ImageType.CICLE_IMAGE, new NDImageHandleInterface() {
					// Returns null for scaling. The only shape work here is in handleBitmapShape.
					@Override
					public Bitmap scaleBitmap(Bitmap paramBitmap, int iWidth, int iHeight) {
						return null;
					}
					
					@Override
					public Bitmap handleBitmapShape(Bitmap bitmap, NDAsyncImageDefine.ImageType imageType) {
						// Crops to a circle only for CICLE_IMAGE, which is the type passed above.
						// Any other type yields null.
						return NDAsyncImageDefine.ImageType.CICLE_IMAGE == imageType ? NDBitmapScaledAndHandled.toRoundBitmap(bitmap) : null;
					}
				});
		
		tv_logout.setText("退出当前账号");

	}

	/**
	 * 登出成功，更新UI
	 */
	private void refreshAfterLogout() {
		// The value read here is overwritten below, so it has no effect on the final state.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					getActivity()).toString());
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		usermessage.setVisibility(View.GONE);
		tv_logout.setText(R.string.login_Title);
		// Forces the sentinel whatever was read. After a logout every account-only row routes to
		// LoginActivity.
		uid = Contants.DEFAULT_UID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is a static constant of Activity, read here through the instance.
		if (requestCode == FEEDBACK && resultCode == getActivity().RESULT_OK) {
			UIHelper.ToastMessage(getActivity(), "反馈提交成功，感谢参与！");
		}

		// The cast requires the host to be NDMainActivity. Any other host would throw
		// ClassCastException here.
		if (requestCode == MY_DOWN && resultCode == getActivity().RESULT_OK) {
			if (getActivity() != null) {
				((NDMainActivity) getActivity()).UpdateLoaclQuota();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Rows are told apart by view id. Account-only rows repeat the same check: with the
		// sentinel uid they open LoginActivity, otherwise they open their target. Each launch uses
		// the same slide-in transition.
		switch (v.getId()) {
		case R.id.headimage:
			Intent infoIt = new Intent(getActivity(), UserInfo.class);
			// Opened for a result with MY_INFO_SETTING, which onActivityResult does not branch on.
			startActivityForResult(infoIt, MY_INFO_SETTING);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		case R.id.my_coures_layout:

			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				// NDShowHtmlActivity chooses its content from the "router" extra. For the course
				// list, "json" carries the category key and the title shown.
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putString("router", "showCategoryList:showCourseList");
			    bundle.putString("json", "{\"showCategory\":\"mapi_my_course_list\",\"academyName\":\"我的课程\"}");
			    intent.putExtras(bundle);
				intent.setClass(getActivity(), NDShowHtmlActivity.class) ;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
			}

			break;
		case R.id.usermessage:
			// the row shows only while signed in
			startActivity(new Intent(getActivity(), NDMyMessageActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.my_note_layout:

			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent(getActivity(), NDMyNoteActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.my_down_load_layout:

			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent(getActivity(),
						NDDownloadActivity.class);
				// Started for a result so a RESULT_OK return reaches onActivityResult, which
				// updates the host's local quota.
				startActivityForResult(intent, MY_DOWN);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

			break;
		case R.id.my_order:

			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putString("router", "showCategoryList:payOrder");
			    // Passes an empty "json" for the order page. The practice and course-pack rows
			    // below do the same.
			    bundle.putString("json", "");
			    intent.putExtras(bundle);
				intent.setClass(getActivity(), NDShowHtmlActivity.class) ;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
	
			}
			

			break;
			
		case R.id.practice_layout:
			
			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putString("router", "showCategoryList:myPractice");
			    bundle.putString("json", "");
			    intent.putExtras(bundle);
				intent.setClass(getActivity(), NDShowHtmlActivity.class) ;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
			}
			
			break;
			
		case R.id.coursepack_layout:
			
			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putString("router", "showCategoryList:myCoursePack");
			    bundle.putString("json", "");
			    intent.putExtras(bundle);
				intent.setClass(getActivity(), NDShowHtmlActivity.class) ;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
			}
			
			break;

		case R.id.feedback_layout:
			Intent feedBackIt = new Intent(getActivity(), FeedBackActivity.class);
			startActivityForResult(feedBackIt, FEEDBACK);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.update_layout:
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
			break;
		case R.id.about_layout:
			Intent aboutIt = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIt);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.share_layout:
			Intent shareIt = new Intent(getActivity(), NDShareActivity.class);
			startActivity(shareIt);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.logout_layout:

			if (uid == Contants.DEFAULT_UID) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				// Order matters: stored user data is cleared first, then the logout broadcast is
				// sent. This fragment's own receiver also gets it and switches to the signed-out
				// UI.
				NDSaveData.clearUser(getActivity());
				getActivity().sendBroadcast(new Intent(
						Contants.USER_LOGOUT_ACTION));
				// When tourist mode is off, a signed-out user may not stay on this screen. The
				// host is finished and the login screen is opened instead.
				if (!Contants.isSupportTourist) {
					getActivity().finish();
					Intent toLogin = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(toLogin);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);

				}
			}

			break;

		}
	}

}
