/*
 * Lists the notes for one course lesson, with pull-to-refresh and paging at the list end. The
 * course and lesson ids come in through the arguments built by newInstance. Every request passes
 * them, together with a page number, to the course service. Paging uses the same scheme as the
 * message list: currentPage and oldPage decide whether a callback's page is handed, about one
 * second later, to handler. The handler then clears the rows and adds the page (refresh) or
 * appends it (load). changeLessonId switches the lesson and reloads from page 0, and a tap opens
 * the note's detail screen.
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
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我获取别人的笔记界面
 */
public class MyNoteAcquisitionListFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private View view;

	private adapterQuick adapter;

	private Context context;

	private AutoListView listview;

	/**
	 * Argument keys under which newInstance stores the ids and onCreate reads them back.
	 */
	private static final String ARG_COURSEID = "courseId";
	private String courseId;

	private static final String ARG_LESSIONID = "lessonId";
	private String lessonId;

	/**
	 * Last page that returned data; -1 until one has.
	 */
	private int oldPage = -1;

	/**
	 * Last page requested; starting at -1 makes the first loadNewData fetch page "0".
	 */
	private int currentPage = -1;

	private ArrayList<LessonNote> items_list = new ArrayList<LessonNote>();

	// 最新数据
	private ArrayList<LessonNote> new_items_list = new ArrayList<LessonNote>();

	private NDCourseImpl nds = new NDCourseImpl();

	public static MyNoteAcquisitionListFragment newInstance(String courseId,
			String lessonId) {
		MyNoteAcquisitionListFragment fragment = new MyNoteAcquisitionListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COURSEID, courseId);
		args.putString(ARG_LESSIONID, lessonId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned only inside this branch; newInstance always attaches a Bundle, so
		// fragments made through it get one.
		if (getArguments() != null) {
			courseId = getArguments().getString(ARG_COURSEID);
			lessonId = getArguments().getString(ARG_LESSIONID);
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and fetches only on the first call; a kept view is detached from its previous
		// parent before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.note_fragment, container, false);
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

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.note_list_view);
		listview.setOnRefreshListener(MyNoteAcquisitionListFragment.this);
		listview.setOnLoadListener(MyNoteAcquisitionListFragment.this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.note_fragment_item,
				items_list);
		listview.setAdapter(adapter);
	}

	public void getNewData() {
		// Shows header state 3 on the list before requesting page "0" of the current lesson.
		listview.state = 3;
		listview.refreshHeaderViewByState();
		nds.course_lesson_note_list("0", courseId, lessonId,
				new NDAnalyzeBackBlock<GetLessonNoteList>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetLessonNoteList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {// ok
							if (data != null) {// 正常更新最新数据
								// Reset paging so the next scroll load asks for page 1;
								// loadData(0) clears the previous rows before the handler adds
								// this page.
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
								.getResultCode()) {
							listview.setResultSize(0);
						}
					}
				}, context);
	}

	public void loadNewData() {
		// Incremented first so the callback can compare it with oldPage; each branch without data
		// decrements it again.
		currentPage++;
		nds.course_lesson_note_list(currentPage + "", courseId, lessonId,
				new NDAnalyzeBackBlock<GetLessonNoteList>() {

					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetLessonNoteList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {// ok
							if (data != null) {// 正常更新最新数据
								// Marking this page as delivered lets loadData(1) pass its guard.
								oldPage = currentPage;
								new_items_list = data;
								// 告诉handler 更新adapter
								loadData(1);
							} else {
								// 没有新数据
								loadData(1);
								// loadData(1) above returned at once because oldPage still lags
								// currentPage; e.g. page 3 requested with oldPage 2 posts nothing
								// and currentPage returns to 2.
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
		// Sleeps about a second off the caller's thread, then posts what to handler.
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
	 * Runs on the looper of the thread that built the fragment; what 0 replaces the rows, what 1
	 * appends them.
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

	class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter index is the click position minus one. The whole note is passed as a
			// Serializable under "NOTE_DETAIL", and the screen change slides in from the right.
			LessonNote note = adapter.getItem(position - 1);
			Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NOTE_DETAIL", note);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}

	}

	/**
	 * Keeps courseId, stores the new lessonId and refreshes from page 0, so later page loads also
	 * use the new lesson.
	 */
	public void changeLessonId(String lessonId) {
		this.lessonId = lessonId;
		getNewData();
	}

	class adapterQuick extends QuickAdapter<LessonNote> {

		public adapterQuick(Context context, int layoutResId,
				List<LessonNote> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, LessonNote item) {
			// Note content is parsed as HTML and shown as plain text.
			helper.setText(R.id.note_item_content,
					Html.fromHtml(item.getContent()).toString());
			helper.setText(R.id.note_user_nickname, item.getNickname());
			// The avatar loads through the shared image loader as a rectangular image.
			helper.setImageUrl(R.id.note_user_head, item.getAvatar(),
					NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);

			// createdTime must parse as a decimal long; the date and the hour:minute go into two
			// separate views.
			helper.setText(
					R.id.time_nyr,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
			helper.setText(
					R.id.time_sf,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "HH:mm"));

			// Label joins course title, chapter and lesson numbers; title "Algebra", chapter 2,
			// lesson 5 gives "Algebra 2" then "-5", i.e. "Algebra 2-5".
			helper.setText(R.id.chapter_title_lesson_id,
					item.getCourseTitle() + " " + item.getChapterNumber() + "-"
							+ item.getLessonNumber());

		}
	}

}
