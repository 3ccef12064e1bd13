/*
 * Lists a lesson's discussion threads with pull-to-refresh and load-more paging. Before each
 * request, the course and lesson ids are read from the hosting ShowNeedActivity. A refresh asks
 * for page 0 and replaces the list, while a load asks for the next page and appends it. Each
 * successful page is stored in new_items_list and, after a one-second delay on a worker thread,
 * handed to a Handler. The Handler updates the adapter and tells the list how many rows arrived.
 * Tapping a row opens that thread's detail screen.
 */
package com.zalbezo.needs.app.ui.playvideo;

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
import com.zalbezo.needs.app.ui.ShowNeedActivity;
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
 * @ClassName: DiscussionFragment
 * @Description: 课程讨论
 **/

public class DiscussionFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * oldPage is the last page that actually arrived, and currentPage is the page last requested.
	 * Both start at -1, so the first load asks for page 0.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private ArrayList<LessonDiscussion> items_list = new ArrayList<LessonDiscussion>();
	private ArrayList<LessonDiscussion> new_items_list = new ArrayList<LessonDiscussion>();
	private Context context;
	private AutoListView listview;
	private adapterQuick adapter;
	private View view;
	public static final int REQUSET = 1;
	public String courseId;
	public String lessonId;

	private NDCourseImpl nds = new NDCourseImpl();

	// what: 0 = 下拉刷新, 1 = 加载更多
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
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
			listview.setResultSize(new_items_list.size());
		}
	};

	public static DiscussionFragment newInstance() {
		DiscussionFragment fragment = new DiscussionFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public DiscussionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// context is set only when arguments exist. newInstance always supplies a bundle, and
			// every later cast to ShowNeedActivity depends on this field.
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is created again, and data is loaded
		// only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.discussion_fragment, container,
					false);
			showListView();
			loadNewData();
		} else {
			// A view can have only one parent, so the kept view is detached from its old container
			// before it is returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.discussion_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.discussion_item, items_list);
		listview.setAdapter(adapter);
	}

	/**
	 * 更新id值
	 * */
	public void  updateIds(){
		// The host must be a ShowNeedActivity, or this throws ClassCastException.
		this.courseId = ((ShowNeedActivity) context).getCourseId();
		this.lessonId = ((ShowNeedActivity) context).getLessonId();	
	}
	
	public void getNewData() {
		// Puts the list header into state 3 and redraws it before the request starts.
		listview.state = 3;
		listview.refreshHeaderViewByState();
		updateIds();
		// Requests page "0". On success, paging restarts from there, with currentPage 0 and
		// oldPage -1.
		nds.course_lesson_thread_list("0", courseId, lessonId,
				new NDAnalyzeBackBlock<GetLessonDiscussionList>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult,
							GetLessonDiscussionList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								currentPage = 0;
								oldPage = -1;
								new_items_list = data;
								// what 0 makes the handler clear the adapter before it adds the
								// fresh page.
								loadData(0);
							} else {
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							listview.setResultSize(0);
						} else {
							// For any other code, only the refresh indicator is stopped, and the
							// list keeps its rows.
							listview.onRefreshComplete();
						}

					}
				}, context);
	}

	public void loadNewData() {
		// The page number is incremented before the request and rolled back when no page comes,
		// so the next load asks for the same page again.
		currentPage++;
		updateIds();
		nds.course_lesson_thread_list(currentPage + "", courseId, lessonId,
				new NDAnalyzeBackBlock<GetLessonDiscussionList>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult,
							GetLessonDiscussionList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								// Marks this page as received so loadData(1) passes its check. For
								// example, with currentPage 2, oldPage also becomes 2.
								oldPage = currentPage;
								new_items_list = data;
								loadData(1);
							} else {
								// Runs before the rollback, while currentPage is still one ahead
								// of oldPage, so no message is posted. For example, with oldPage 1
								// and currentPage 2, nothing is shown and currentPage drops back
								// to 1.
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

	private void loadData(final int what) {
		// 加载更多时只有当前页已取到数据才刷新列表；延迟后交给handler处理
		if (what != 1 || oldPage == currentPage) {
			// The delay runs off the main thread, and the Handler carries the update back to its
			// own thread.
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
	}

	@Override
	public void onRefresh() {
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	public void changeLessonId() {
		getNewData();
	}

	class onItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts the list's header row, so position 1 maps to adapter item 0.
			LessonDiscussion firstPost = adapter.getItem(position - 1);
			Intent intent = new Intent(context, PostListDetailActivity.class);// 跳转到详细页面
			Bundle bundle = new Bundle();
			bundle.putSerializable("POST_FIRST", firstPost);
			intent.putExtras(bundle);
			((ShowNeedActivity) context).PauseVideo();
			// Started through the activity, so the result returns there with code REQUSET. The
			// video is paused just before.
			getActivity().startActivityForResult(intent,
					DiscussionFragment.REQUSET);
		}
	}

	class adapterQuick extends QuickAdapter<LessonDiscussion> {

		public adapterQuick(Context context, int layoutResId,
				List<LessonDiscussion> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, LessonDiscussion item) {
			// The HTML content is reduced to plain text.
			helper.setText(R.id.discussion_item_content, Html.fromHtml(item.getContent()).toString());
			helper.setText(R.id.discussion_user_nickname, item.getNickname());
			helper.setImageUrl(R.id.discussion_user_head, item.getAvatar(),
					NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			// createdTime must be a numeric string, or Long.parseLong throws. The same value is
			// split into a date and an HH:mm time.
			helper.setText(
					R.id.time_nyr,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
			helper.setText(R.id.time_sf,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "HH:mm"));
			helper.setText(R.id.post_num, item.getPostNum());
			// For example, title "Java" with chapter 2 and lesson 3 gives "Java 2-3".
			helper.setText(R.id.chapter_title_lesson_id, item.getCourseTitle()+" "+item.getChapterNumber()+"-"+item.getLessonNumber());
		}
	}
}
