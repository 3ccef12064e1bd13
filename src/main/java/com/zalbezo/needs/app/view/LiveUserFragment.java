/*
 * Member list for a live session. getData builds the rows from MeetingManager's user list plus the
 * local user. UserAdapter keeps that list, and each LiveMemberChangeEvent received while resumed
 * rebuilds it and redraws. Each row shows the name and an audio indicator from the session User.
 * The avatar and device icon come from the static mUserInfoList cache keyed by user id, and a row
 * whose id is not cached sends a user_im_info request; a successful reply fills the cache and
 * redraws.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tee3.avd.User;

import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.evvaNix.MeetingEvent.LiveMemberChangeEvent;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.dalvodex.app.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveUserFragment extends Fragment {
	private ListView user_list;

	private View view;
	/**
	 * Static, so the cache outlives the fragment and is shared by every instance; nothing in this
	 * class removes entries.
	 */
	public static Map<String, LiveUserInfo> mUserInfoList = new HashMap<String, LiveUserInfo>();
	private UserAdapter adapter;
	private Context mContext;
	/**
	 * Issues the per-user info requests made from getView.
	 */
	private NDUserImpl nui = new NDUserImpl();

	public LiveUserFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_list_contant, container, false);
		user_list = (ListView) view.findViewById(R.id.user_list);
		return view;
	}

	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		adapter = new UserAdapter();
		user_list.setAdapter(adapter);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new list each call, with the local user appended last. Example: three remote users
	 * plus me gives four rows, me at index 3. Either source may be null and is then skipped.
	 */
	private List<User> getData() {
		List<User> users = new ArrayList<User>();
		if (MeetingManager.getInstance().getListUsers() != null) {
			users.addAll(MeetingManager.getInstance().getListUsers());
		}
		if (MeetingManager.getInstance().getMe() != null) {
			users.add(MeetingManager.getInstance().getMe());
		}

		return users;
	}

	/**
	 * Only a success carrying non-null data is cached, and the list is redrawn to show it. After a
	 * failure the id stays absent, so the next getView for that row asks again.
	 */
	private void GetSelfUserInfobyUserId(final String imUserid, String lessonId) {
		nui.user_im_info(imUserid, lessonId,
				new NDAnalyzeBackBlock<LiveUserInfo>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result,
							LiveUserInfo data) {
						// Codes other than success, and a null payload, leave the cache unchanged.
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
							if (null != data) {
								mUserInfoList.put(imUserid, data);
								adapter.notifyDataSetChanged();
							}
						}

					}
				}, mContext);
	}

	private void ProcessLiveUserInfoData(LiveUserInfo userInfo) {
		if (null != userInfo) {
			if (userInfo.getIm_userAgent().startsWith("0")) {
			}
		}
	}

	class UserAdapter extends BaseAdapter {

		/**
		 * Computed once at construction; only the member-change handler replaces it.
		 */
		List<User> users = getData();

		public UserAdapter() {
		}

		public int getCount() {

			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return users != null ? users.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.talk_member_item,
						null);
				holder = new ViewHolder();

				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.voice_open = (ImageView) convertView
						.findViewById(R.id.voice_open);
				holder.user_head = (NDImageView) convertView
						.findViewById(R.id.user_head);
				holder.user_login_device = (ImageView) convertView
						.findViewById(R.id.user_login_device);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = users.get(position);
			holder.tv_user_name.setText(user.getUserName());

			// The audio icon follows the session User's status on every bind.
			if (user.getStatus().isAudioOn()) {
				holder.voice_open.setVisibility(View.VISIBLE);
			} else {
				holder.voice_open.setVisibility(View.GONE);
			}

			holder.user_head.setDefaultImageResId(R.drawable.icon_tx);
			holder.user_head.setErrorImageResId(R.drawable.icon_tx);

			// Cached info decides the device icon (visible when the user agent starts with "0")
			// and supplies the avatar URL.
			if (mUserInfoList.containsKey(user.getUserId())) {
				LiveUserInfo needUserInfo = mUserInfoList.get(user.getUserId());
				if (needUserInfo.getIm_userAgent().startsWith("0")) {
					holder.user_login_device.setVisibility(View.VISIBLE);
				} else {
					holder.user_login_device.setVisibility(View.GONE);
				}
				holder.user_head.setImageUrl(
						mUserInfoList.get(user.getUserId()).getIm_avatarUrl(),
						NDCacheManager.getInstance().getImageLoader(), 0, 0,
						true, NDAsyncImageDefine.ImageType.CICLE_IMAGE,
						new NDImageHandleInterface() {
							@Override
							public Bitmap scaleBitmap(Bitmap paramBitmap,
									int iWidth, int iHeight) {
								return null;
							}

							@Override
							public Bitmap handleBitmapShape(Bitmap bitmap,
									NDAsyncImageDefine.ImageType mCurrentType) {
								return NDAsyncImageDefine.ImageType.CICLE_IMAGE == mCurrentType ? NDBitmapScaledAndHandled
										.toRoundBitmap(bitmap) : null;
							}
						});
			} else {
				// Not yet cached: asks for the info with the session id from MeetingManager.lInfo
				// as the lesson id.
				GetSelfUserInfobyUserId(users.get(position).getUserId(),
						MeetingManager.getInstance().lInfo.getId());
			}

			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_user_name;
		ImageView voice_open, user_login_device;
		NDImageView user_head;
	}

	/**
	 * Rebuilds the row list from MeetingManager before notifying, so joins and leaves appear; runs
	 * on the main thread under EventBus's naming convention.
	 */
	public void onEventMainThread(LiveMemberChangeEvent event) {
		if (null != adapter) {
			Log.e("LiveMemberChangeEvent", "user Count" + adapter.getCount());
			adapter.users = getData();
			adapter.notifyDataSetChanged();
		}
	}

}
