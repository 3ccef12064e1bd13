/*
 * Lists the user's live courses page by page in an AutoListView: pull-to-refresh reloads page 0
 * and load-more asks for the next page. Each NDCourseImpl callback stores the page in
 * new_items_list and calls loadData. Its worker thread waits one second and then messages the
 * handler, which clears the adapter on a refresh, appends new_items_list and reports its size to
 * the list. The first page is requested once, when the view is first inflated. Rows for courses
 * not yet joined show a join button, which joins through NDUserImpl and redraws that row.
 */
package com.zalbezo.needs.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetCourselist;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseLiveListFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View view;
	private AutoListView listview;
	private adapterQuick adapter;
	/**
	 * oldPage is the last page that returned data and currentPage is the last page requested
	 * (stepped back when a load-more brings no page); load-more results are shown only while the
	 * two match.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private String coureType = "live";
	private String sortType = "latest";

	private ArrayList<course> items_list = new ArrayList<course>();
	private ArrayList<course> new_items_list = new ArrayList<course>();
	private NDCourseImpl nds = new NDCourseImpl();

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept when the fragment's view is re-created; on reuse it is taken
		// off its old parent so the container can add it again, and no new request is made.
		if (view == null) {
			view = inflater.inflate(R.layout.my_course_live, container, false);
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
		listview = (AutoListView) view
				.findViewById(R.id.fragment_my_course_live_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(getActivity(),
				R.layout.my_course_live_list_item, items_list);
		listview.setAdapter(adapter);
	}

	/**
	 * 初始化刷新获得第一页数据
	 */
	public void getNewData() {
		// Sets the header to its state 3, then requests page "0". When data comes back, the page
		// counters reset to 0 and -1 and loadData(0) clears the adapter before adding the page.
		// Empty, failed or null results only report size 0 and keep the old rows.
		listview.state = 3;
		listview.refreshHeaderViewByState();
		nds.my_course_list("0", coureType, sortType,
				new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult, GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								currentPage = 0;
								oldPage = -1;
								new_items_list = data;
								loadData(0);
							} else {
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

				}, getActivity());
	}

	public void loadNewData() {
		// currentPage is advanced before the request, so the first call from onCreateView asks for
		// page "0" (-1 to 0). Every outcome except a returned page steps it back, so the same page
		// is requested next time.
		currentPage++;
		nds.my_course_list(currentPage + "", coureType, sortType,
				new NDAnalyzeBackBlock<GetCourselist>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult, GetCourselist data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (data != null) {
								oldPage = currentPage;
								new_items_list = data;
								loadData(1);
							} else {
								// With one request in flight, oldPage is still behind currentPage
								// here (first load: -1 against 0), so loadData returns without
								// posting anything.
								loadData(1);
								currentPage--;
								listview.setResultSize(0);
							}

						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							currentPage--;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {
							currentPage--;
							listview.setResultSize(0);
						}
					}

				}, getActivity());
	}

	private void loadData(final int what) {
		// A refresh (what 0) bypasses this check. For example, after page 1 arrives both counters
		// are 1 and the message is posted.
		if (what == 1 && oldPage != currentPage) {
			return;
		}
		// Hand the result to the handler after a short delay
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The message carries only what; handleMessage reads new_items_list when it runs,
				// so it shows whichever list was stored last.
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		getNewData();
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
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

			// Runs in both cases: a refresh replaces the rows with the new page, a load-more
			// appends it, and the list is told that page's size.
			adapter.addAll(new_items_list);
			listview.setResultSize(new_items_list.size());
		}
	};

	class JoinCourseTolearn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A missing or non-numeric stored UID leaves uid at 0 and opens the login screen
			// instead of joining.
			int uid = 0;
			try {
				uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
						getActivity()).toString());
			} catch (Exception e) {

			}
			if (uid == 0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				return;
			}
			// The tag is the course that convert bound to this row's button.
			final course courseInfo = (course) v.getTag();

			String cId = courseInfo.getId();

			NDUserImpl userimpl = new NDUserImpl();
			userimpl.user_course_join(cId, new NDAnalyzeBackBlock<Object>() {

				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						Object data) {
					if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
							.getResultCode()) {
						// On success the same course object is marked joined and written back at
						// its adapter index, so the row redraws with its join button hidden.
						int index = adapter.getItemIdex(courseInfo);
						courseInfo.setiJoined("1");
						adapter.set(index, courseInfo);

					} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
							.getResultCode()) {
						UIHelper.ToastMessage(getActivity(), ErrorMessageUtils
								.GetErrorMsgDes(commonResult.getResultDesc()));
					}
				}

			}, getActivity());
		}

	}

	class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter index is the click position minus one, so a click at position 1 reads
			// item 0. Joined courses do nothing here; unjoined ones only get a toast.
			course info = adapter.getItem(position - 1);
			if ("0".equals(info.getiJoined())) {
				UIHelper.ToastMessage(getActivity(), "请先加入学习");
			}
		}

	}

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
			helper.setImageUrl(R.id.my_course_live_item_cover,
					item.getMiddlePicture(), NDCacheManager.getInstance()
							.getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			helper.setText(R.id.my_course_live_item_title, item.getTitle());
			helper.setText(R.id.my_course_live_item_detail, item.getSubtitle());
			helper.setText(R.id.my_course_live_item_author,
					"讲师:" + item.getTeacherName());
			helper.setText(
					R.id.my_course_live_student_num_now_max,
					item.getStudentNum() + "/"
							+ item.getMaxStudentNum());
			// startTime is parsed as a number and formatted twice, once as a date and once as a
			// time; a non-numeric startTime or rating throws NumberFormatException.
			helper.setText(R.id.my_course_live_start_date, ChangeTime
					.getStandardTime(Long.parseLong(item.getStartTime()),
							"yyyy/MM/dd"));
			helper.setText(R.id.my_course_live_start_time, ChangeTime
					.getStandardTime(Long.parseLong(item.getStartTime()),
							"HH:mm"));
			helper.setText(R.id.my_course_live_length, item.getLength());
			helper.setRating(R.id.my_course_live_item_rate,
					Float.parseFloat(item.getRating()));
			// A course not joined yet shows the join button, which holds its course.
			helper.getView(R.id.my_course_live_item_join).setVisibility(
					"0".equals(item.getiJoined()) ? View.VISIBLE : View.GONE);
			helper.getView(R.id.my_course_live_item_join).setTag(item);
			helper.getView(R.id.my_course_live_item_join).setOnClickListener(
					new JoinCourseTolearn());

		}
	}
}
