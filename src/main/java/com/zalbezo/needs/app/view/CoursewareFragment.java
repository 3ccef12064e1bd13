/*
 * Shows a paged list of courses fetched through NDCourseImpl.course_list, using coureType "ppt",
 * the saved college id and the sort and category fields as filters. Pull-to-refresh goes through
 * onRefresh to getNewData, which asks for page 0 and replaces the rows. Load-more goes through
 * onLoad to loadNewData, which asks for the next page and appends it. Each reply waits in
 * new_items_list until loadData posts a message whose what code tells the handler whether to clear
 * the adapter first. Rows offer a join button, and a tap opens the course detail screen.
 */
package com.zalbezo.needs.app.view;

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

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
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

public class CoursewareFragment extends Fragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View view;
	/**
	 * oldPage is the last page whose data arrived and currentPage is the page last requested. Both
	 * start at -1, so the first loadNewData asks for page 0.
	 */
	private int oldPage = -1;
	private int currentPage = -1;
	private String coureType = "ppt";
	private String sortType = "latest";
	private String categoryType = "";
	private AutoListView listview;
	private ArrayList<course> items_list = new ArrayList<course>();
	/**
	 * Holds the latest successful reply until the handler appends it to the adapter, which is
	 * backed by items_list.
	 */
	private ArrayList<course> new_items_list = new ArrayList<course>();
	private NDCourseImpl nds = new NDCourseImpl();
	private adapterQuick adapter;

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public void setCategoryType(String cate) {
		this.categoryType = cate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, and building it also starts the first page load. On
		// later calls the kept view is detached from its former parent, since an Android view can
		// have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.courseware_area, container, false);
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
				.findViewById(R.id.fragment_courseware_area_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());

		adapter = new adapterQuick(getActivity(),
				R.layout.courseware_area_list_item, items_list);
		listview.setAdapter(adapter);
	}

	/**
	 * On a non-null success it resets currentPage to 0 and oldPage to -1 and posts a refresh (what
	 * 0), so the handler clears the old rows first. Empty, network-failure or null replies only
	 * report a result size of 0.
	 */
	public void getNewData() {
		// refreshing state of the list header
		listview.state = 3;
		listview.refreshHeaderViewByState();
		String id = NDSaveData.getCollegeId(getActivity());
		nds.course_list("0", coureType, sortType, categoryType, id, "",
				new NDAnalyzeBackBlock<GetCourselist>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result,
							GetCourselist objects) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
								.getResultCode()) {
							if (objects != null) {
								currentPage = 0;
								oldPage = -1;
								new_items_list = objects;
								loadData(0);
							} else {
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result
								.getResultCode()) {
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result
								.getResultCode()) {
							listview.setResultSize(0);
						}
					}

				}, getActivity());
	}

	/**
	 * Requests the page after currentPage, for example stepping from 0 to 1. A non-null success
	 * sets oldPage to currentPage so loadData(1) passes its check. On an empty or network-failure
	 * reply, currentPage steps back, so the next onLoad asks for the same page again.
	 */
	public void loadNewData() {
		currentPage++;
		String id = NDSaveData.getCollegeId(getActivity());
		nds.course_list(currentPage + "", coureType, sortType, categoryType,
				id, "", new NDAnalyzeBackBlock<GetCourselist>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result,
							GetCourselist objects) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
								.getResultCode()) {
							if (objects != null) {
								oldPage = currentPage;
								new_items_list = objects;
								loadData(1);
							} else {
								loadData(1);
								currentPage--;
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result
								.getResultCode()) {
							currentPage--;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result
								.getResultCode()) {
							currentPage--;
							listview.setResultSize(0);
						}
					}

				}, getActivity());
	}

	/**
	 * What code 0 ends the refresh and clears the adapter, and 1 ends the load-more. In both cases
	 * the rows in new_items_list are then appended and their count is given to the list, so a
	 * refresh replaces the rows and a load-more adds to them.
	 */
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
			adapter.addAll(new_items_list);
			listview.setResultSize(new_items_list.size());

		}

	};

	// what: 0 = refresh, 1 = load more; a load only proceeds once the new page arrived
	private void loadData(final int what) {
		if (what == 1 && oldPage != currentPage) {
			return;
		}

		// The one-second pause runs on a new thread. The adapter is only touched later, in the
		// handler, through the message sent after the pause.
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

	@Override
	public void onRefresh() {
		getNewData();

	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	class adapterQuick extends QuickAdapter<course> {
		class JoinCourseTolearn implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// uid stays 0 when the saved UID is missing or not a number, and 0 is treated as
				// logged out, which opens the login screen.
				int uid = 0;
				try {
					uid = Integer.parseInt(NDSaveData.getUserInfo(
							Contants.UID, getActivity()).toString());
				} catch (Exception e) {
				}
				if (0 == uid) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					// The course was stored as the button's tag in convert. After a successful
					// join it is marked joined ("1") and written back at its index, so its row
					// shows the progress view instead of the join button. A failure shows the
					// error text built from the result description.
					final course courseInfo =  (course)v.getTag();
					final String cId = courseInfo.getId();
					NDUserImpl userimpl = new NDUserImpl();
					userimpl.user_course_join(cId,new NDAnalyzeBackBlock<Object>(){
						@Override 
						public void OnAnalyzeBackBlock(NDCommonResult result,Object objects){
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
								int index = adapter.getItemIdex(courseInfo);
								courseInfo.setiJoined("1");
								adapter.set(index, courseInfo);
							} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
								UIHelper.ToastMessage(getActivity(), ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
							}
						}
						
					},getActivity());
					
				}
			}
		}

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
			helper.setImageUrl(R.id.courseware_area_item_cover,
					item.getMiddlePicture(),
					NDCacheManager.getInstance().getImageLoader(),
					0,
					0,
					true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE,
					null);
			helper.setText(R.id.courseware_area_item_title, item.getTitle());
			helper.setText(R.id.courseware_area_item_detail, item.getSubtitle());
			helper.setText(R.id.courseware_area_item_author, "讲师:"+item.getTeacherName());
			helper.setText(R.id.courseware_area_student_num,
					item.getStudentNum());
			helper.setText(R.id.courseware_area_hit_num, item.getLength());
			helper.setRating(R.id.courseware_area_item_rate,
					Float.parseFloat(item.getRating()));
			// An iJoined value of "0" shows the join button, tagged with this course, and hides
			// the progress view. Any other value does the reverse.
			if (item.getiJoined().equals("0")) {
				helper.getView(R.id.course_ware_jia_ru)
						.setVisibility(View.VISIBLE);
				helper.getView(R.id.course_ware_jing_du).setVisibility(
						View.GONE);
				helper.getView(R.id.course_ware_jia_ru).setTag(item);
				helper.getView(R.id.course_ware_jia_ru).setOnClickListener(
						new JoinCourseTolearn());
			} else {
				helper.getView(R.id.course_ware_jia_ru).setVisibility(
						View.GONE);
				helper.getView(R.id.course_ware_jing_du).setVisibility(
						View.VISIBLE);
			}
		}
	}

	// 列表选项点击事件
	class onItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions run one ahead of adapter positions, so position 1 opens item 0. Both
			// the id and the course object are passed to the detail screen under "id" and
			// "course".
			String courseId = adapter.getItem(position - 1).getId();
			Intent intent = new Intent();
			intent.putExtra("id", courseId);
			intent.putExtra("course", adapter.getItem(position - 1));
			intent.setClass(getActivity(), ShowNeedActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
	}
	
}
