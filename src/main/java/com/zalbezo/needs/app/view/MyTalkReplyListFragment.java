/*
 * Shows the user's lesson discussion threads as a paged list, fetching each page through
 * nds.my_course_post_thread_list with the page number as a string. Pull-to-refresh (getNewData)
 * asks for page "0" and resets the paging counters, while load-more (loadNewData) asks for the
 * next page. Each successful response is stored in new_items_list, and loadData then posts a
 * message from a background thread after a one-second pause. The handler uses that message to
 * finish the list's refresh or load state and add the items to the adapter, which is backed by
 * items_list. Tapping a row opens PostListDetailActivity for a result, passing that row's
 * discussion.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.ui.PostListDetailActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.LessonDiscussion;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程讨论列表界面
 */
public class MyTalkReplyListFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	public static final int REQUSET = 9;
	private View view;
	private Context context;
	/**
	 * oldPage is the last page whose load-more returned data, and currentPage is the page last
	 * requested. Both start at -1, so the first loadNewData requests page 0.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private AutoListView listview;
	private ArrayList<LessonDiscussion> items_list = new ArrayList<LessonDiscussion>();
	private ArrayList<LessonDiscussion> new_items_list = new ArrayList<LessonDiscussion>();

	private NDCourseImpl nds = new NDCourseImpl();

	public static MyTalkReplyListFragment newInstance() {
		MyTalkReplyListFragment fragment = new MyTalkReplyListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public MyTalkReplyListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused. On later calls it is detached from its old parent
		// so it can be attached again, and data is loaded only when the view is first created.
		if (view == null) {

			view = inflater.inflate(R.layout.discussion_fragment, container, false);
			showListView();
			loadNewData();

			return view;
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
	}

	private adapterQuick adapter;

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.discussion_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.discussion_item, items_list);
		listview.setAdapter(adapter);
	}

	// 刷新数据
	public void getNewData() {
		// The header is redrawn from this state before the request starts, so it updates while the
		// refresh runs.
		listview.state = 3;
		listview.refreshHeaderViewByState();
		nds.my_course_post_thread_list("0", new NDAnalyzeBackBlock<GetLessonDiscussionList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonDiscussionList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					if (data != null) {
						// After a successful refresh, currentPage is 0 and oldPage is -1, so the
						// next load-more requests page 1.
						currentPage = 0;
						oldPage = -1;
						new_items_list = data;
						// 0: refresh
						loadData(0);
					} else {
						listview.setResultSize(0);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()) {
					listview.setResultSize(0);
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()) {
					listview.setResultSize(0);
				}
			}
		}, context);
	}

	// 加载数据
	public void loadNewData() {
		currentPage++;
		nds.my_course_post_thread_list(currentPage+"", new NDAnalyzeBackBlock<GetLessonDiscussionList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonDiscussionList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					if (data != null) {
						// Setting oldPage to currentPage is what lets loadData(1) post its
						// message. For example, going from page 0 to 1 sets oldPage to 1, so the
						// check passes.
						oldPage = currentPage;
						new_items_list = data;
						// 1: load more
						loadData(1);
					} else {
						loadData(1);
						currentPage--;
						listview.setResultSize(0);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result.getResultCode()) {
					// Undoing the increment means the next load-more asks for the same page again.
					currentPage--;
					listview.setResultSize(0);
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()) {
					currentPage--;
					listview.setResultSize(0);
				}
			}
		}, context);
	}

	/** 加载缓存数据 */
	private void loadData(final int what) {
		// A refresh (what 0) always posts a message. A load-more posts only when oldPage equals
		// currentPage.
		if (what != 1 || oldPage == currentPage) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The message is sent through the handler created with the fragment, so the
					// adapter and list are changed from that handler's thread.
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh clears the adapter before the new page is added, replacing the list. A
				// load-more (case 1) appends to it instead.
				listview.onRefreshComplete();
				adapter.clear();
				break;
			case 1:
				listview.onLoadComplete();
				break;
			}
			adapter.addAll(new_items_list);
			// The list is told how many items this batch added.
			listview.setResultSize(new_items_list.size());
		};
	};

	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// Called by AutoListView when the user pulls to refresh.
		getNewData();
	}

	/**
	 * 加载更多事件
	 */
	@Override
	public void onLoad() {
		// Called by AutoListView when more rows are needed.
		loadNewData();
	}

	/**
	 * 课程改变事件
	 */
	public void changeLessonId(String lessonId) {
		// Reloads the list from page 0, the same as a pull-to-refresh.
		getNewData();
	}

	class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The adapter index is one less than the clicked row position.
			LessonDiscussion discussion = adapter.getItem(position - 1);
			
			Intent intent = new Intent(MyTalkReplyListFragment.this.getActivity(), PostListDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("POST_FIRST", discussion);
			intent.putExtras(bundle);
			// The activity is started through the host activity with REQUSET, so the result goes
			// to that activity.
			getActivity().startActivityForResult(intent, REQUSET);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	class adapterQuick extends QuickAdapter<LessonDiscussion> {

		public adapterQuick(Context context, int layoutResId, List<LessonDiscussion> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, LessonDiscussion item) {
			// The content is treated as HTML and reduced to plain text before display.
			helper.setText(R.id.discussion_item_content, Html.fromHtml(item.getContent()).toString());
			helper.setText(R.id.discussion_user_nickname, item.getNickname());
			helper.setImageUrl(R.id.discussion_user_head, item.getAvatar(), NDCacheManager.getInstance().getImageLoader(),
					0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			// createdTime must be a numeric string. Otherwise Long.parseLong throws a
			// NumberFormatException while the row is being bound.
			helper.setText(R.id.time_nyr,
					ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
			helper.setText(R.id.time_sf, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "HH:mm"));
			helper.setText(R.id.post_num, item.getPostNum());
			// The label is built as the course title, then a space, then chapter-lesson; for
			// example chapter 2 and lesson 5 give "Title 2-5".
			helper.setText(R.id.chapter_title_lesson_id, item.getCourseTitle()+" "+item.getChapterNumber()+"-"+item.getLessonNumber());

		}
	}

}
