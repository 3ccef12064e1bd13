/*
 * Shows a paged list of video courses in a pull-to-refresh, load-more list and lets the user sign
 * up for or open a course. Refresh and load-more each call courseImpl.course_list for one page and
 * keep the reply in new_items_list. loadData then waits one second on a worker thread and posts to
 * handler, which clears the adapter on refresh or appends on load-more. Network-restored and
 * login/logout broadcasts trigger a refresh. Row clicks and the row sign-up button share one flow:
 * log in if needed, then either a direct join for free courses or a sign-up dialog for paid ones.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetCourselist;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AutoListView calls onRefresh for pull-down and onLoad for the bottom of the list, and each one
 * starts a page request.
 */
public class VideoCourseFragment extends Fragment implements AutoListView.OnRefreshListener, 
	AutoListView.OnLoadListener 
{
	private View view;
	private Context context;
	private AutoListView listview;
	private adapterQuick adapter;
	private int clickPosition;
	/**
	 * oldPage is the page whose reply arrived last, and loadData(1) only posts when it equals
	 * currentPage.
	 */
	private int oldPage = -1;
	/**
	 * currentPage is the page last asked for; starting at -1 makes the first loadNewData ask for
	 * page 0.
	 */
	private int currentPage = -1;
	/**
	 * Sent as the course type in every request and never changed here.
	 */
	private String coureType = "video";
	private String sortType = "latest";

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		// A new sort value only applies to the next request; it does not reload the list.
		this.sortType = sortType;
	}

	/**
	 * An empty category is sent until setCategoryType is called; a new key also waits for the next
	 * request.
	 */
	private String categoryType = "";
	/**
	 * Never assigned in this class, so every request passes null here.
	 */
	private String recommended;

	public void setCategoryType(String key)
	{
		categoryType = key;		
		
	}
	
	/**
	 * items_list is the list handed to the adapter. new_items_list holds the latest page returned
	 * and is replaced by each successful reply.
	 */
	private ArrayList<course> items_list = new ArrayList<course>();
	private ArrayList<course> new_items_list = new ArrayList<course>();

	private NDCourseImpl courseImpl = new NDCourseImpl();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// newInstance constructor for creating fragment with arguments
	public static VideoCourseFragment newInstance() {
		// Create the fragment through this method. onCreate sets context only when arguments
		// exist, and the receivers, the adapter and the click handlers all read context.
		VideoCourseFragment fragment = new VideoCourseFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	// Store instance variables based on arguments passed
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			context = getActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both receivers are registered here and unregistered in onDestroy, so the two steps must
		// stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		// 注册一个监听网络链接的消息
		context.registerReceiver(mNetworkListener, intentFilter);

		// 此处监听用户登录事件
		IntentFilter intentLogin = new IntentFilter();
		intentLogin.addAction(Contants.USER_LOGIN_ACTION);
		intentLogin.addAction(Contants.USER_LOGOUT_ACTION);
		context.registerReceiver(receiver, intentLogin);
		super.onActivityCreated(savedInstanceState);
	}

	// Inflate the view for the fragment based on layout XML
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so returning to the fragment neither
		// inflates again nor refetches the list. A reused view is detached from its old parent,
		// because Android rejects adding a view that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.video_course, container, false);
			showListView();
			// currentPage is still -1 at this point, so this requests page 0.
			loadNewData();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(mNetworkListener);
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 初始化界面
	 */
	private void showListView() {
		// Must run before any request, because getNewData and the handler use listview and
		// adapter.
		listview = (AutoListView) view.findViewById(R.id.fragment_video_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.video_course_list_item,
				items_list);
		listview.setAdapter(adapter);
	}

	/**
	 * 接收用户变化信息
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Login and logout both reload the list from page 0.
			if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
				getNewData();
			} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
				getNewData();
			}
		}
	};

	/**
	 * 网络状态改变的消息的监听
	 */
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reloads only when the connection comes back. For example, a previous status of none
			// and a current status of Wi-Fi reloads, while a change from Wi-Fi to mobile does
			// nothing.
			int previousNetwork = intent.getExtras().getInt("previous_network");
			if (NDNetwork.currentNetwork(context) != NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE
					&& previousNetwork == NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE
							.value()) {
				Log.i("recve network readey", "getnewdata");
				getNewData();
			}
		}
	};

	/**
	 * 初始加载页面
	 */
	public void getNewData() {
		// refreshing state of the list header
		listview.state = 3;
		listview.refreshHeaderViewByState();

		// The saved college id goes into every request as the academy id.
		String academyId = NDSaveData.getCollegeId(getActivity());
		// Refresh always asks for page "0", whatever page was loaded before.
		courseImpl.course_list("0", coureType, sortType, categoryType,
				academyId, recommended, new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								// Resets the paging after a refresh. loadData(0) skips the page
								// guard, so the reply replaces the list.
								currentPage = 0;
								oldPage = -1;
								new_items_list = data;
								loadData(0);
							} else {
								// An empty reply, an empty result code or a network failure all
								// report zero results to the list and leave the shown items
								// unchanged.
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {
							listview.setResultSize(0);
						}
					}
				}, context);
	}

	/**
	 * 加载分页的下一页
	 */
	public void loadNewData() {
		// The page counter moves forward before the request. Each non-data outcome moves it back,
		// so the next onLoad asks for the same page again; for example, if page 3 fails,
		// currentPage returns to 2 and the next load asks for 3.
		currentPage += 1;
		String academyId = NDSaveData.getCollegeId(getActivity());
		courseImpl.course_list(currentPage+"", coureType, sortType, categoryType,
				academyId, recommended, new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								// Marks this page as received, so the guard in loadData lets the
								// append through.
								oldPage = currentPage;
								new_items_list = data;
								loadData(1);
							} else {
								loadData(1);
								currentPage = currentPage - 1;
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							currentPage = currentPage - 1;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {
							currentPage = currentPage - 1;
							listview.setResultSize(0);
						}
					}
				}, context);
	}

	// what: 0 = refresh, 1 = load more
	private void loadData(final int what) {
		// For load-more, the post goes ahead only when the stored page is the one last asked for;
		// with currentPage 3 and oldPage 3 it posts.
		if(what == 1 && oldPage != currentPage)
			return;
		// The worker only sleeps and then messages handler. Handler() with no looper binds to the
		// looper of the thread that built the fragment, so the list changes in handleMessage run
		// there and not on this thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		// new_items_list is read when the message is handled, not when it was posted, so the
		// handler adds whatever the latest reply stored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listview.onRefreshComplete();
				adapter.clear();
				break;
			case 1:
				listview.onLoadComplete();
				break;
			}
			adapter.addAll(new_items_list);
			// Reports the size of the page just added, not the size of the whole list.
			listview.setResultSize(new_items_list.size());
		}
	};

	@Override
	public void onRefresh() {
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	class onItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Kept in a field because the asynchronous join callback below reads the course again
			// through it.
			clickPosition = position;
			// Click positions are one ahead of adapter indexes, so position-1 gives the clicked
			// course. iJoined "0" marks a course not yet joined.
			if ("0".equals(((course) adapter.getItem(position-1)).getiJoined())) {
				if("approving".equals(((course) adapter.getItem(position-1)).getApprovalStatus()))
				{
					UIHelper.ToastMessage(context, "学习申请正在审核中");
					return;
				}
				// A missing or non-numeric saved uid leaves uid at 0, which sends the user to
				// LoginActivity.
				int uid = 0;
				try {
					uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
							context).toString());
				} catch (Exception e) {
				}

				if (uid == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					final course courseInfo = (course) adapter
							.getItem(position-1);
					String cId = courseInfo.getId();
					NDUserImpl userimpl = new NDUserImpl();
					// Only the exact string "0.00" counts as free; "0" or "0.0" would go to the
					// paid sign-up dialog.
					if ("0.00".equals(courseInfo.getPrice())) 
					{
						userimpl.user_course_join(cId,
								new NDAnalyzeBackBlock<Object>() {
									@Override
									public void OnAnalyzeBackBlock(
											NDCommonResult commonResult, Object data) {
										if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
												.getResultCode()) {
											// After a successful join, the row is marked joined in
											// place, and the course is then read again through
											// clickPosition to open its detail screen.
											int index= adapter.getItemIdex(courseInfo);
											courseInfo.setiJoined("1");
											adapter.set(index, courseInfo);
											String categoryId =((course) adapter
														.getItem(clickPosition-1)).getId();
											// ShowNeedActivity receives the course id, the
											// serialized course, its title and its middle picture
											// path.
											Intent intent = new Intent();
											intent.putExtra("id", categoryId);
											Bundle bundle = new Bundle();
											bundle.putSerializable("course",
													(Serializable) adapter.getItem(clickPosition-1));
											intent.putExtras(bundle);
											intent.putExtra("id", categoryId);
											intent.putExtra(
													"courseTitle",
													((course) adapter
															.getItem(clickPosition-1))
															.getTitle());
											intent.putExtra(
													"imgPath",
													((course) adapter
															.getItem(clickPosition-1))
															.getMiddlePicture());
											intent.setClass(context,
													ShowNeedActivity.class);
											startActivity(intent);
											getActivity().overridePendingTransition(
													R.anim.in_from_right,
													R.anim.out_to_left);
										} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
												.getResultCode()) {
											// Only the failure code shows a toast, using the
											// decoded server description; any other result code is
											// ignored.
											String JsonSting = commonResult
													.getResultDesc();
											String des = ErrorMessageUtils
													.GetErrorMsgDes(JsonSting);
											UIHelper.ToastMessage(context, des);
										}
									}
								}, context);
					}else
					{
					 // Paid courses open the sign-up dialog instead. Confirming with true marks
					 // the course approving locally, so the next click on it shows the
					 // pending-review toast.
					 GuideUserSignCouseView guideview = new		
					 GuideUserSignCouseView(context,courseInfo);
					 final Dialog dialog =  NDDialog.show(guideview, R.style.NetworkDialogStyle, context);
					 dialog.setCanceledOnTouchOutside(true);
					 guideview.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
					    @Override	
						public void confirm(Boolean bOk) {
							if(bOk)
							{
								int index= adapter.getItemIdex(courseInfo);
								courseInfo.setApprovalStatus("approving");
								adapter.set(index, courseInfo);
							}
							dialog.dismiss();
						}
						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
					}

				}

			} else {
				// A course the user has already joined opens its detail screen directly, with no
				// login check.
				String courseId = adapter.getItem(position-1)
						.getId();
				Intent intent = new Intent();
				intent.putExtra("id", courseId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("course",
						adapter.getItem(position-1));
				intent.putExtras(bundle);
				intent.putExtra("id", courseId);
				intent.putExtra("courseTitle",
						adapter.getItem(position-1).getTitle());
				intent.putExtra("imgPath",
						adapter.getItem(position-1).getMiddlePicture());
				intent.setClass(context, ShowNeedActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	}

	/**
	 * Binds each course to a list row: cover, texts, rating, price label and the sign-up or
	 * learning state.
	 */
	class adapterQuick extends QuickAdapter<course> {
		public adapterQuick(Context context, int layoutResId,
				List<course> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, course item) {
			helper.setImageUrl(R.id.video_course_item_cover,
					item.getMiddlePicture(), NDCacheManager.getInstance()
							.getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			helper.setText(R.id.video_course_item_title, item.getTitle());
			helper.setText(R.id.video_course_item_detail, item.getSubtitle());
			helper.setText(R.id.video_course_item_author,
					"教师:" + item.getTeacherName());
			helper.setText(R.id.video_course_hit_num, item.getHitNum());
			helper.setText(R.id.video_course_time_length, item.getLength());
			// The rating string must parse as a float; a null or non-numeric rating throws while
			// the row is bound.
			helper.setRating(R.id.video_course_item_rate, Float.parseFloat(item.getRating()));

			// Free courses are labelled by the exact price "0.00"; any other price is shown with a
			// currency sign in front.
			if ("0.00".equals(item.getPrice())) {
				helper.setText(R.id.couseprice, "免费");
			} else {
				helper.setText(R.id.couseprice, "￥"+item.getPrice());
			}

			// If the course is already joined, the else branch below hides joinlearn again, so the
			// review label only shows on rows not yet joined.
			if("approving".equals(item.getApprovalStatus()))
			{
				helper.getView(R.id.joinlearn).setVisibility(View.VISIBLE);
				helper.setText(R.id.coueseState, "申请审核中");
			}
			
			// getiJoined must not be null here, because equals is called on it.
			if(item.getiJoined().equals("0")) {
				helper.getView(R.id.learnstats).setVisibility(View.GONE);
				helper.getView(R.id.joinlearn).setVisibility(View.VISIBLE);
				// The course is stored as the view tag, so JoinCourseTolearn can read it from the
				// clicked view.
				helper.getView(R.id.joinlearn).setTag(item);
				// The sign-up click handler is attached only for "unapprove" and "approve_fail";
				// other rows drop the one a reused row view may hold. An "approving" row shows its
				// review label set above.
				if("unapprove".equals(item.getApprovalStatus())||"approve_fail".equals(item.getApprovalStatus()))
				{
					helper.setText(R.id.coueseState, "报名学习");
					helper.getView(R.id.joinlearn).setOnClickListener(
							new JoinCourseTolearn());
				} else {
					helper.getView(R.id.joinlearn).setOnClickListener(null);
				}
				
			} else {
				helper.getView(R.id.joinlearn).setVisibility(View.GONE);
				helper.getView(R.id.learnstats).setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Runs the same login, join and dialog steps as the row click. It is only attached to rows
	 * whose status is "unapprove" or "approve_fail". After a free join it updates the row and does
	 * not open the detail screen.
	 */
	class JoinCourseTolearn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A missing or non-numeric saved uid leaves uid at 0, which sends the user to
			// LoginActivity.
			int uid = 0;
			try {
				uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
						context).toString());
			} catch (Exception e) {
			}

			if (uid == 0) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				// Read from the view tag set in convert, so it is the course of the row that holds
				// this button.
				final course courseInfo = (course) v.getTag();
				String cId = courseInfo.getId();
				NDUserImpl userimpl = new NDUserImpl();
				if ("0.00".equals(courseInfo.getPrice())) 
				{
					userimpl.user_course_join(cId,
							new NDAnalyzeBackBlock<Object>() {
								@Override
								public void OnAnalyzeBackBlock(
										NDCommonResult commonResult, Object data) {
									if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
											.getResultCode()) {
										// getItemIdex finds the course in the adapter, and set
										// redraws that row as joined, which hides the sign-up
										// button.
										int index= adapter.getItemIdex(courseInfo);
										courseInfo.setiJoined("1");
										adapter.set(index, courseInfo);
									} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
											.getResultCode()) {
										String JsonSting = commonResult
												.getResultDesc();
										String des = ErrorMessageUtils
												.GetErrorMsgDes(JsonSting);
										UIHelper.ToastMessage(context, des);
									}
								}
							}, context);
				}else
				{
				 GuideUserSignCouseView guideview = new		
				 GuideUserSignCouseView(context,courseInfo);
				 final Dialog dialog =  NDDialog.show(guideview, R.style.NetworkDialogStyle, context);
				 dialog.setCanceledOnTouchOutside(true);
				 guideview.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
				    @Override	
					public void confirm(Boolean bOk) {
						// bOk is a Boolean, so it is unboxed here and must not be null.
						if(bOk)
						{
							int index= adapter.getItemIdex(courseInfo);
							courseInfo.setApprovalStatus("approving");
							adapter.set(index, courseInfo);
						}
						dialog.dismiss();
					}
					@Override
					public void cancel() {
						dialog.dismiss();
					}
				});
				}

			}
		}
	}
}
