/*
 * Shows the user's reply notifications in a list that refreshes on pull and loads more pages at
 * its end. onCreateView builds the view once, wires list and adapter, and requests the first page.
 * onRefresh asks the user service for page "0" again, and onLoad asks for the next page. Each
 * successful callback stores the returned page in new_items_list and calls loadData. Its
 * background thread waits about a second, then posts to handler, which either replaces the rows
 * (refresh) or appends them (load) and reports the row count to the list.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.ui.MessageThreadPostDetailActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetMyMessageList;
import com.zalbezo.needs.logic.Model.MyMessage;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;

/**
 * 我的信息 列表
 */
public class MyMessageFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private AutoListView listview;

	private adapterQuick adapter;

	private Context context;

	private View view;

	/**
	 * Number of the last page that came back with data; -1 means none yet. loadData compares it
	 * with currentPage to tell a delivered page from an empty one.
	 */
	private int oldPage = -1;

	/**
	 * Page most recently requested; starting at -1 makes the first loadNewData ask for page "0".
	 */
	private int currentPage = -1;

	/**
	 * Sent as the notification type with every list request.
	 */
	private String messageType = "thread-post";

	/**
	 * Backing list given to the adapter; rows reach it only through adapter.addAll and
	 * adapter.clear.
	 */
	private ArrayList<MyMessage> items_list = new ArrayList<MyMessage>();

	// 最新数据
	private ArrayList<MyMessage> new_items_list = new ArrayList<MyMessage>();

	private NDUserImpl nds = new NDUserImpl();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static MyMessageFragment newInstance() {
		MyMessageFragment fragment = new MyMessageFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			context = getActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		IntentFilter network_intentFilter = new IntentFilter();
		network_intentFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.USER_LOGIN_ACTION);
		intentFilter.addAction(Contants.USER_LOGOUT_ACTION);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated, and its first page requested, only once. On a later call the kept
		// view is detached from its old parent so it can be returned again, since Android rejects
		// a child that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.my_message, container, false);
			showListView();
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
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void showListView() {
		listview = (AutoListView) view
				.findViewById(R.id.fragment_my_message_list_view);
		listview.setOnRefreshListener(MyMessageFragment.this);
		listview.setOnLoadListener(MyMessageFragment.this);
		adapter = new adapterQuick(context, R.layout.my_message_list_item,
				items_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter index is the click position minus one, so a click at position 3
				// opens item 2.
				MyMessage message=adapter.getItem(position - 1);
				Intent intent=new Intent(getActivity(),
						MessageThreadPostDetailActivity.class);
				intent.putExtra("courseId",message.getContent().getCourseId());
				intent.putExtra("threadId",message.getContent().getThreadId() );
				startActivity(intent);
			}
		});
	}

	public void getNewData() {
		// Puts the list header into state 3 and redraws it before the page-0 request goes out.
		listview.state = 3;
		listview.refreshHeaderViewByState();
		nds.notification_list("0", messageType,
				new NDAnalyzeBackBlock<GetMyMessageList>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetMyMessageList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {// ok
							if (data != null) {// 正常更新最新数据
								// A refresh restarts paging: with currentPage 0 and oldPage -1,
								// the next loadNewData asks for page 1. loadData(0) makes the
								// handler clear the old rows before adding these.
								currentPage = 0;
								oldPage = -1;
								new_items_list = data;
								loadData(0);
							} else {
								// 没有新数据
								listview.setResultSize(0);
							}

						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {// 没有新数据
							// 告诉listview 当前返回size
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {// 网络ERROR
							// 告诉listview 当前返回size

							listview.setResultSize(0);
						}
					}
				}, context);
	}

	public void loadNewData() {
		// Advanced before the request so the callback can compare pages; each branch without data
		// steps it back, so the same page is asked for next time.
		currentPage++;
		nds.notification_list(currentPage + "", messageType,
				new NDAnalyzeBackBlock<GetMyMessageList>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetMyMessageList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {// ok
							if (data != null) {// 正常更新最新数据
								// Setting oldPage equal to currentPage is what lets loadData(1)
								// pass its guard.
								oldPage = currentPage;
								new_items_list = data;
								// 告诉handler 更新adapter
								loadData(1);
							} else {
								// 没有新数据
								loadData(1);
								// Here oldPage still differs from currentPage, so the loadData(1)
								// above posts nothing. For example, a request for page 2 with
								// oldPage 1 posts no message, and currentPage drops back to 1.
								currentPage--;
								listview.setResultSize(0);
							}

						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {// 没有新数据
							// 告诉listview 当前返回size
							currentPage--;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {// 网络ERROR
							// 告诉listview 当前返回size

							currentPage--;
							listview.setResultSize(0);
						}
					}
				}, context);
	}

	private void loadData(final int what) {
		// a load that brought no new page is not handed to the handler
		if (what == 1 && oldPage != currentPage)
			return;
		// The one-second wait runs on a new thread, so the caller is not blocked; the message is
		// then handled on handler's looper.
		new Thread(new Runnable() {
			@Override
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

	/**
	 * Bound to the looper of the thread that constructs the fragment. A what of 0 means refresh,
	 * and 1 means a further page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// refresh要清掉原来的数据
				listview.onRefreshComplete();
				adapter.clear();
				break;
			case 1:
				listview.onLoadComplete();
				break;
			}
			// Both cases then append the stored page, and the list is told its size so it knows
			// how many rows the last fetch brought.
			adapter.addAll(new_items_list);

			listview.setResultSize(new_items_list.size());
		};
	};

	@Override
	public void onRefresh() {
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	class adapterQuick extends QuickAdapter<MyMessage> {

		public adapterQuick(Context context, int layoutResId,
				ArrayList<MyMessage> items_list) {
			super(context, layoutResId, items_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper,
				MyMessage item) {
			helper.setText(
					R.id.message_item_detail,
					"您的话题 " + item.getContent().getThreadContent() + "有了"
							+ item.getContent().getPostUserNickname() + "的新回复。");
			// createdTime must be a decimal number string, or Long.parseLong throws
			// NumberFormatException; it is shown as date plus hours and minutes.
			helper.setText(
					R.id.message_item_time,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()),
							"yyyy-MM-dd HH:mm"));
		}
	}
}
