/*
 * Shows a paged list of courses in an AutoListView and lets the user open video courses or sign up
 * for courses from a row. Pull-to-refresh and the network receiver call getNewData, which asks for
 * page 0. The list's load-more and the first onCreateView call loadNewData, which asks for the
 * next page. Both put the page in new_items_list and call loadData, which waits one second on a
 * worker thread and then posts to handler; handler clears the rows for a refresh and then appends
 * new_items_list. currentPage and oldPage track which page was requested and which arrived, and
 * adapterQuick draws live, video and ppt rows from items_list.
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

import com.zalbezo.needs.app.api.ChangeTime;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created through newInstance. onCreate sets context only when arguments exist, and
 * context is used to register the receiver, build the adapter and send every request.
 */
public class NDCourseListFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Filter ids sent with every course request. All three are read from the arguments in
	 * onCreate, and categoryId can also be set by setCategoryType.
	 */
	private String categoryId;
	private String academyId;
	private String recommended;
	private int clickPosition;
	private String coursetype;
	/**
	 * Last page whose data arrived, or -1 for none since the last refresh. currentPage is the last
	 * page requested (stepped back when a load-more brings no page), and a load-more shows rows
	 * only when the two match.
	 */
	private int oldPage = -1;
	/**
	 * Sort order passed to each request. Changing it through setSortType affects only later
	 * requests and does not reload the list.
	 */
	private String sortType = "latest";
	/**
	 * Starts at -1, so the first loadNewData asks for page 0.
	 */
	private int currentPage = -1;
	private Context context;
	private adapterQuick adapter;
	private View view;
	/**
	 * Handed to the adapter in showListView; after that the fragment changes rows only through
	 * adapter calls.
	 */
	private ArrayList<course> items_list = new ArrayList<course>();
	/**
	 * Holds the most recent page from either request. handler reads it when the message runs, not
	 * when loadData was called.
	 */
	private ArrayList<course> new_items_list = new ArrayList<course>();
	private AutoListView listview;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. loadData's worker thread posts here so that adapter and list changes happen on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// what 0 comes from a refresh: the old rows are cleared before the new page is
			// appended, so only page 0 remains.
			case 0:
				listview.onRefreshComplete();
				adapter.clear();
				break;
			// what 1 comes from a load-more: the existing rows are kept and the page is appended
			// after them.
			case 1:
				listview.onLoadComplete();
				break;
			}
			adapter.addAll(new_items_list);
			// Reports the page size to the list. The failure paths make the same call with 0.
			listview.setResultSize(new_items_list.size());

		}
	};
    public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	/**
	 * Only stores the id; the list is not reloaded.
	 */
	public void setCategoryType(String categoryType) {
		this.categoryId = categoryType;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	 public NDCourseListFragment() {
		 
	 }

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param categoryId
	 * @param academyId
	 * @param recommended
	 * @return A new instance of fragment NDCourseListFragment.
	 */
	public static NDCourseListFragment newInstance(String categoryId,
			String academyId, String recommended) {
		NDCourseListFragment fragment = new NDCourseListFragment();
		Bundle args = new Bundle();
		// The filters travel as arguments so onCreate can read them back, also after the system
		// recreates the fragment.
		args.putString(Contants.CATEGORY_ID, categoryId);
		args.putString(Contants.ACADEMY_ID, academyId);
		args.putString(Contants.RECOMMENDED, recommended);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

			categoryId = getArguments().getString(Contants.CATEGORY_ID);
			academyId = getArguments().getString(Contants.ACADEMY_ID);
			recommended = getArguments().getString(Contants.RECOMMENDED);
			context = getActivity();

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		// Registered on the activity context and undone in onDestroy. The receiver reloads page 0
		// when the network returns.
		context.registerReceiver(mNetworkListener, intentFilter);
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction(Contants.USER_LOGIN_ACTION);
		loginFilter.addAction(Contants.USER_LOGOUT_ACTION);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		if (view == null) {
			// The view is inflated once per fragment instance. showListView and the first page
			// request run only then, so a later onCreateView keeps the rows already loaded.
			view = inflater.inflate(R.layout.nd_course_list_fragment, container, false);
			showListView();
			loadNewData();
		} else {
			// On later calls the kept view may still sit in its former container, and a view
			// cannot have two parents, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {

		// Pairs with the registration in onActivityCreated; unregistering a receiver that was
		// never registered throws.
		context.unregisterReceiver(mNetworkListener);
		super.onDestroy();
	}

	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// getExtras must be non-null here. The previous state arrives as an int and is
			// compared with the value of the no-network status.
			int previousNetwork = intent.getExtras().getInt("previous_network");
			if (NDNetwork.currentNetwork(context) != NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE) // 如果当前网络不是断网状态
			{
				// Reloads only on a change from no network to a connected one. A change between
				// two connected states does nothing.
				if (previousNetwork == NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE.value()) {
					Log.i("recve network readey", "getnewdata");
					getNewData();
				}
			}
		}

	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/** 展示ListView中的数据 */
	private void showListView() {
		// Must run after view is inflated and before any request, because the request callbacks
		// and handler use listview and adapter.
		listview = (AutoListView) view
				.findViewById(R.id.fragment_course_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		// 监听ListView中的单击
		listview.setOnItemClickListener(new onItemClick());
		// 实例化 adapter,绑定到listview;
		adapter = new adapterQuick(context, R.layout.nd_course_item, items_list);
		listview.setAdapter(adapter);
	}

	/**
	 * One instance serves both the refresh and the load-more requests.
	 */
	private NDCourseImpl courseImpl = new NDCourseImpl();

	// 获取最新数据
	public void getNewData() {

		listview.state = 3;
		listview.refreshHeaderViewByState();
		// Always asks for page "0", whatever currentPage is. The page counters are reset only when
		// data arrives, so a failed refresh leaves paging where it was.
		courseImpl.course_list("0", coursetype, sortType, categoryId, academyId,
				recommended, new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								// Resets paging: page 0 is now the last page requested, and
								// oldPage -1 means no load-more has arrived. loadData(0) does not
								// check either value.
								currentPage = 0;
								oldPage = -1;
								new_items_list = data;
								loadData(0);
							} else {
								// A null page, an empty result or a network failure only sets the
								// result size to 0; the rows already shown stay. Other result
								// codes do nothing.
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

	// 加载下一页数据；
	public void loadNewData() {
		// Advances before the request; a load that brings no page steps it back. For example,
		// after page 2 fails, the next call asks for page 2 again.
		currentPage++;

		// The page number is sent as text. For example, after a refresh currentPage is 0, so the
		// next call sends "1".
		courseImpl.course_list("" + currentPage, coursetype, sortType, categoryId,
				academyId, recommended, new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								// Marks this page as arrived, which is what lets loadData(1) post
								// its message.
								oldPage = currentPage;
								new_items_list = data;
								loadData(1);
							} else {
								// With null data, oldPage still holds the previous page (say 1
								// while currentPage is 2), so this loadData(1) posts nothing.
								// currentPage is then stepped back so the same page is requested
								// next time.
								loadData(1);
								currentPage--;
								listview.setResultSize(0);
							}

						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							// An empty result and a network failure both step currentPage back.
							// For example, if page 3 comes back empty, currentPage returns to 2
							// and the next load-more asks for 3 again.
							currentPage--;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {
							currentPage--;
							listview.setResultSize(0);
						}
					}
				}, context);
	}

	/**
	 * Any what other than 1 always goes ahead. A what outside 0 and 1 would reach handler and
	 * append rows without changing the list's refresh or load state.
	 */
	private void loadData(final int what) {
		// 加载更多时，只有本页数据已取到才更新界面
		if ((what == 1 && oldPage != currentPage))
			;
		else {

			// The worker thread only waits and posts; it never touches views, which change only in
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						// 模拟耗时操作，休眠1000毫秒
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt cuts the wait short, but the message is still sent.
						e.printStackTrace();
					}
					/**
					 * 发送消息，通知UI组件更新界面
					 */
					Message msg = handler.obtainMessage();
					// Carries the caller's what, which picks the branch in handler.
					msg.what = what;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		// 加载最新数据
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();

	}

	class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickPosition = position;
			// List positions run one ahead of adapter indices, so position 3 maps to item 2.
			String courseType = adapter.getItem(position - 1).getType();
			// Only video rows open a screen; clicks on live and ppt rows do nothing.
			if ("video".equals(courseType)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole course goes to the next screen as a Serializable extra under "course".
				bundle.putSerializable("course", adapter.getItem(position - 1));
				intent.putExtras(bundle);
				intent.setClass(context, ShowNeedActivity.class);
				startActivity(intent);

				// The transition is overridden right after startActivity, which is when the
				// override takes effect.
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if ("live".equals(courseType)) {

			} else if ("ppt".equals(courseType)) {

			}
		}

	}

	// 报名学习点击;
	class JoinCourseTolearn implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// A UID that is missing, cannot be parsed or equals 0 counts as not logged in. Any
			// exception from the lookup or the parse falls back to 0.
			int uid = 0;
			try {
				uid = Integer.parseInt(NDSaveData
						.getUserInfo(Contants.UID, context).toString());
			} catch (Exception e) {
				uid = 0;
			}
			if (0 == uid) {
				Intent intent = new Intent(context, LoginActivity.class);

				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				return;
			}

			// The tag is the row's course, set in convert before the listener was attached.
			final course courseInfo = (course) v.getTag();
			String cId = courseInfo.getId();
			NDUserImpl userimpl = new NDUserImpl();
			// The price is compared as text: only exactly "0.00" joins at once, so "0" or "0.0" go
			// through the paid dialog.
			if ("0.00".equals(courseInfo.getPrice())) {

				userimpl.user_course_join(cId,
						new NDAnalyzeBackBlock<Object>() {

							@Override
							public void OnAnalyzeBackBlock(
									NDCommonResult commonResult, Object data) {
								if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
										.getResultCode()) {
									// The same course object is updated and put back at its index
									// so the row redraws, and convert then treats the row as
									// joined.
									int index = adapter.getItemIdex(courseInfo);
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
			} else {

				// A paid course opens a sign-up dialog. The row changes only when the dialog
				// confirms with true.
				final GuideUserSignCouseView guideview = new GuideUserSignCouseView(
						context, courseInfo);

				final Dialog dialog = NDDialog.show(guideview,
						R.style.NetworkDialogStyle, context);
				dialog.setCanceledOnTouchOutside(true);
				guideview
						.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {

							@Override
							public void confirm(Boolean bOk) {
								if (bOk) {
									int index = adapter
											.getItemIdex(courseInfo);
									// With approving set, a redrawn video row shows the approving
									// text and its button gets no click handler.
									courseInfo.setApprovalStatus("approving");
									adapter.set(index, courseInfo);
								}
								// The dialog is closed after confirm, whatever its value, and also
								// on cancel.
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

	/**
	 * Each row layout holds all three course blocks. convert shows the one that matches the type
	 * and hides the others, which matters because row views are reused.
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
			String courseType = item.getType();
			if ("live".equals(courseType)) {
				helper.getView(R.id.live_course).setVisibility(View.VISIBLE);
				helper.getView(R.id.video_course).setVisibility(View.GONE);
				helper.getView(R.id.ppt_course).setVisibility(View.GONE);
				/** 直播模块 */
				helper.setImageUrl(R.id.live_course_item_cover,
						item.getMiddlePicture(), NDCacheManager.getInstance()
								.getImageLoader(), 0, 0, true,
						NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
				helper.setText(R.id.live_course_item_title, item.getTitle());
				helper.setText(R.id.live_course_item_detail, item.getSubtitle());
				helper.setText(R.id.live_course_item_author,
						"讲师:" + item.getTeacherName());
				helper.setText(R.id.live_course_item_num_now_max,
						item.getStudentNum() + "/" + item.getMaxStudentNum());
				// startTime is parsed as a long and formatted twice, once as a date and once as a
				// time of day. A non-numeric value throws NumberFormatException.
				helper.setText(R.id.live_course_item_start_date,
						ChangeTime.getStandardTime(
								Long.parseLong(item.getStartTime()),
								"yyyy/MM/dd"));
				helper.setText(R.id.live_course_item_start_time,
						ChangeTime.getStandardTime(
								Long.parseLong(item.getStartTime()), "HH:mm"));
				helper.setText(R.id.live_course_item_length, item.getLength());
				// The rating is parsed as a float, so a non-numeric string throws here. The same
				// holds in the video and ppt branches.
				helper.setRating(R.id.live_course_item_rate,
						Float.parseFloat(item.getRating()));

				// 默认价格状态 “免费” ,"￥399.00"
				if ("0.00".equals(item.getPrice())) {
					helper.setText(R.id.live_course_item_couseprice, "免费");
				} else {
					helper.setText(R.id.live_course_item_couseprice,
							"￥" + item.getPrice());
				}

				// iJoined “0”:未参加
				if ("0".equals(item.getiJoined())) {
					// A course not yet joined shows only the sign-up button, whatever its live
					// status. For joined courses, the branches below pick a state by liveStatus.
					helper.getView(R.id.live_course_item_bao_ming).setVisibility(
							View.VISIBLE);
					helper.getView(R.id.live_course_item_wei_kai_shi).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jing_ru).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jie_shu).setVisibility(
							View.GONE);
					// 绑定到报名事件
					helper.getView(R.id.live_course_item_bao_ming).setTag(
							item);
					// Each bind attaches a new listener, and the course reaches it through the tag
					// set just above.
					helper.getView(R.id.live_course_item_bao_ming)
							.setOnClickListener(new JoinCourseTolearn());

				}
				else if ("0".equals(item.getLiveStatus())) { // 直播未开始
					helper.getView(R.id.live_course_item_bao_ming).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_wei_kai_shi).setVisibility(
							View.VISIBLE);
					helper.getView(R.id.live_course_item_jing_ru).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jie_shu).setVisibility(
							View.GONE);
				} else if ("1".equals(item.getLiveStatus())) {// 直播中
					helper.getView(R.id.live_course_item_bao_ming).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_wei_kai_shi).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jing_ru).setVisibility(
							View.VISIBLE);
					helper.getView(R.id.live_course_item_jie_shu).setVisibility(
							View.GONE);
				} else {// 直播结束
					// Any liveStatus other than "0" or "1", null included, is shown as ended.
					helper.getView(R.id.live_course_item_bao_ming).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_wei_kai_shi).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jing_ru).setVisibility(
							View.GONE);
					helper.getView(R.id.live_course_item_jie_shu).setVisibility(
							View.VISIBLE);
				}

			} else if ("video".equals(courseType)) {
				helper.getView(R.id.live_course).setVisibility(View.GONE);
				helper.getView(R.id.video_course).setVisibility(View.VISIBLE);
				helper.getView(R.id.ppt_course).setVisibility(View.GONE);

				helper.setImageUrl(R.id.video_course_item_cover,
						item.getMiddlePicture(), NDCacheManager.getInstance()
								.getImageLoader(), 0, 0, true,
						NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
				// 课程标题
				helper.setText(R.id.video_course_item_title, item.getTitle());
				// 简介
				helper.setText(R.id.video_course_item_detail, item.getSubtitle());
				// 作者
				helper.setText(R.id.video_course_item_author,
						"讲师:" + item.getTeacherName());
				// 点击率
				helper.setText(R.id.video_course_hit_num, item.getHitNum());
				// 时长
				helper.setText(R.id.video_course_time_length, item.getLength());
				// 评级
				helper.setRating(R.id.video_course_item_rate,
						Float.parseFloat(item.getRating()));

				// 默认价格状态 “免费” ,"￥399.00"
				if ("0.00".equals(item.getPrice())) {
					helper.setText(R.id.video_course_item_couseprice, "免费");
				} else {
					helper.setText(R.id.video_course_item_couseprice,
							"￥" + item.getPrice());
				}

				// approvalStatus：
				// 未申请：unapprove； 申请审核中：approving； 申请失败：approve_fail
				if ("approving".equals(item.getApprovalStatus())) {
					// This runs before the joined check, so for a joined course the button shown
					// here is hidden again below.
					helper.getView(R.id.video_course_item_joinlearn).setVisibility(
							View.VISIBLE);
					helper.setText(R.id.video_course_item_coueseState, "申请审核中");
				}

				// getiJoined must be non-null here. The live branch compares from the constant
				// side instead, so null is allowed there.
				if (item.getiJoined().equals("0")) {
					helper.getView(R.id.video_course_item_learnstats).setVisibility(
							View.GONE);
					helper.getView(R.id.video_course_item_joinlearn).setVisibility(
							View.VISIBLE);
					helper.getView(R.id.video_course_item_joinlearn).setTag(item);

					// Only unapprove and approve_fail get a click handler; other rows drop the one
					// a reused row view may hold. For approving, the button keeps the text set above.
					if ("unapprove".equals(item.getApprovalStatus())
							|| "approve_fail".equals(item.getApprovalStatus())) {

						helper.setText(R.id.video_course_item_coueseState, "报名学习");
						helper.getView(R.id.video_course_item_joinlearn)
								.setOnClickListener(new JoinCourseTolearn());
					} else {
						helper.getView(R.id.video_course_item_joinlearn)
								.setOnClickListener(null);
					}
				} else {
					// A joined course swaps the join button for the learn-status view.
					helper.getView(R.id.video_course_item_joinlearn).setVisibility(
							View.GONE);
					helper.getView(R.id.video_course_item_learnstats).setVisibility(
							View.VISIBLE);
				}
			} else if ("ppt".equals(courseType)) {
				// ppt rows only show their fields; they have no sign-up or status handling.
				helper.getView(R.id.live_course).setVisibility(View.GONE);
				helper.getView(R.id.video_course).setVisibility(View.GONE);
				helper.getView(R.id.ppt_course).setVisibility(View.VISIBLE);

				helper.setImageUrl(R.id.ppt_course_item_cover,
						item.getMiddlePicture(), NDCacheManager.getInstance()
								.getImageLoader(), 0, 0, true,
						NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
				// 课程标题
				helper.setText(R.id.ppt_course_item_title, item.getTitle());
				// 简介
				helper.setText(R.id.ppt_course_item_detail, item.getSubtitle());
				// 作者
				helper.setText(R.id.ppt_course_item_author,
						"讲师:" + item.getTeacherName());
				// 时长
				helper.setText(R.id.ppt_course_item_length, item.getLength());
				
				helper.setText(R.id.ppt_course_item_hit_num, item.getHitNum());
				// 评级
				helper.setRating(R.id.ppt_course_item_rate,
						Float.parseFloat(item.getRating()));

				// 默认价格状态 “免费” ,"￥399.00"
				if ("0.00".equals(item.getPrice())) {
					helper.setText(R.id.ppt_course_item_couseprice, "免费");
				} else {
					helper.setText(R.id.ppt_course_item_couseprice,
							"￥" + item.getPrice());
				}
			} else {
				// 未知类型，不显示任何模块
				helper.getView(R.id.live_course).setVisibility(View.GONE);
				helper.getView(R.id.video_course).setVisibility(View.GONE);
				helper.getView(R.id.ppt_course).setVisibility(View.GONE);
			}
		}

	}

}
