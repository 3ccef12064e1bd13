/*
 * Shows a paged list of courses of type "video", fetched through NDCourseImpl.my_course_list, and
 * opens a course's detail screen when a row is tapped. AutoListView calls onRefresh or onLoad,
 * which request page 0 or the next page. The callback stores the page in new_items_list and calls
 * loadData. loadData waits one second on a background thread and then posts to handler, which
 * clears the rows on a refresh or keeps them on a load-more, and then appends the page.
 * currentPage and oldPage track which page was requested and which was received. When the user
 * comes back from the detail screen, the tapped course's last chapter and lesson are updated in
 * place.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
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

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.SearchActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetCourselist;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyCourseVideoListFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private Context context;

	/* 加载数据时定义的跳转标记 */
    private int oldPage = -1;
    /**
     * Page last requested. Starting at -1 makes the first loadNewData ask for "0", then 1, 2 and
     * so on, and a refresh resets it to 0.
     */
    private int currentPage = -1;
    private String coureType = "video";
    private String sortType = "latest";
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    private int STUDYLESSON=1;////用来标记是否是从学习回来的
    
	
    /**
     * items_list backs the adapter. new_items_list holds only the latest fetched page until
     * handler appends it.
     */
    private ArrayList<course> items_list = new ArrayList<course>();
    private ArrayList<course> new_items_list = new ArrayList<course>();

	private adapterQuick adapter;

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	private View view;
	// 定义自己的 名字为listview的AutoListView类
	private AutoListView listview;
	// 实现管理业务的内容
	private NDCourseImpl nds = new NDCourseImpl();

	/**
	 * An empty argument bundle is always set, because onCreate stores the context only when
	 * arguments exist.
	 */
	public static MyCourseVideoListFragment newInstance() {
		MyCourseVideoListFragment fragment = new MyCourseVideoListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without arguments keeps a null context, which the adapter and every
		// intent here then receive.
		if (getArguments() != null) {
			context = this.getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (view == null) {
			view = inflater.inflate(R.layout.my_course_video, container, false);
			showListView();
			loadNewData();
		} else {
			// 判断当前的Fragment是否已经被加载到了屏幕上，如果是，就把它移除
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void showListView() {
		listview = (AutoListView) view.findViewById(R.id.fragment_my_course_video_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());
		adapter = new adapterQuick(context, R.layout.my_course_video_item_layout, items_list);
		listview.setAdapter(adapter);
	}

	public void getNewData() {
		// Puts the list header into state 3 and redraws it before asking for page 0.
		listview.state = 3;
		listview.refreshHeaderViewByState();

		this.nds.my_course_list("0", coureType, sortType, new NDAnalyzeBackBlock<GetCourselist>() {

			public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetCourselist data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if (data != null) {
						// A fresh first page resets paging, so the next load-more asks for page 1.
						// loadData(0) posts whatever oldPage holds.
						currentPage = 0;
						oldPage = -1;

						// GetCourselist is assignable to ArrayList<course>, so the response itself
						// is the list of courses.
						new_items_list = data;
						loadData(0);
					} else {
						listview.setResultSize(0);
					}

				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
					listview.setResultSize(0);

				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()) {
					listview.setResultSize(0);
				}

			}

		}, context);
	}

	public void loadNewData() {
		// The page advances before the request, and each failure branch below steps it back so the
		// next onLoad asks for the same page again.
		currentPage = currentPage + 1;
		this.nds.my_course_list(currentPage + "", coureType, sortType, new NDAnalyzeBackBlock<GetCourselist>() {

			public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetCourselist data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if (data != null) {
						// Making oldPage equal to currentPage is what lets loadData post the
						// append.
						oldPage = currentPage;
						new_items_list = data;
						loadData(1);
					} else {
						// With null data, oldPage still holds the previous page (for example 0
						// against currentPage 1), so loadData(1) posts nothing, and then
						// currentPage is stepped back.
						loadData(1);
						currentPage = currentPage - 1;
						listview.setResultSize(0);
					}

				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
					currentPage = currentPage - 1;
					listview.setResultSize(0);

				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()) {
					currentPage = currentPage - 1;
					listview.setResultSize(0);
				}

			}

		}, context);
	}

	// 辅助加载数据方法
	private Handler handler = new Handler() {

		// Built without a looper argument, so messages run on the thread that created the
		// fragment. A what of 0 ends a refresh and empties the rows, and a what of 1 ends a
		// load-more and keeps them.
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
			// Both cases then append the last fetched page and report its size to the list; for
			// example, 10 courses are appended and 10 is reported.
			adapter.addAll(new_items_list);
			listview.setResultSize(new_items_list.size());
		}

	};

	// 实现加载数据线程
	private void loadData(final int what) {

		// A load-more is posted only when oldPage equals currentPage, that is, when its page was
		// actually received. Refreshes (what 0) are always posted.
		if (what == 1 && oldPage != currentPage) {

		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The one-second wait runs off the handler's thread, and the message then
						// hands the work back to handler.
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

	class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The clicked row position is reduced by one to get the adapter index, so row 1 maps
			// to item 0.
			course item = adapter.getItem(position - 1);

			if (item != null) {

				String courseId = item.getId();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The course goes as a Serializable extra together with its id. Starting with
				// STUDYLESSON routes the result back to onActivityResult.
				bundle.putSerializable("course", item);
				intent.putExtras(bundle);
				intent.putExtra("id", courseId);
				intent.setClass(context, ShowNeedActivity.class);
				startActivityForResult(intent, STUDYLESSON);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
			} else {
				// 为点击的类为空
				// 跳转到搜索页面
				Intent intent = new Intent();
				intent.setClass(context, SearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

		}

	}

	class adapterQuick extends QuickAdapter<course> {

		public adapterQuick(Context context, int layoutResId, List<course> data) {
			super(context, layoutResId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
		
		@Override
		protected void convert(BaseAdapterHelper helper, course item) {
			// A null item hides the whole row. Otherwise the search entry is hidden and the course
			// fields are filled in.
			if (item != null) {
				// 隐藏搜索入口
				helper.getView(R.id.my_course_video_item_layout_search).setVisibility(View.GONE);
				// 封面
				helper.setImageUrl(R.id.my_course_video_item_cover, item.getMiddlePicture(),
						NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
						NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
				helper.setText(R.id.my_course_video_item_title, item.getTitle());
				helper.setText(R.id.my_course_video_item_detail, item.getSubtitle());
				helper.setText(R.id.my_course_video_item_author, "教师:" + item.getTeacherName());
				helper.setText(R.id.my_course_video_hit_num, item.getHitNum());
				helper.setText(R.id.my_course_video_time_length, item.getLength());
				// 设置学习进度
				helper.setBarProgress(R.id.my_course_video_roundProgressBar, percentage(item.getiFinished(),item.getLessonCount()));
				
				
				// The rating arrives as a string; a non-numeric value makes Float.parseFloat throw
				// NumberFormatException.
				helper.setRating(R.id.my_course_video_rate, Float.parseFloat(item.getRating()));
				
				// The progress text is set only when both the last chapter and the last lesson are
				// non-empty and not "0"; for example, chapter 3 and lesson 2 are both written into
				// it.
				if(!"0".equals(item.getIlastChapter())&&!"0".equals(item.getIlastLesson())
						&&!StringUtils.isEmpty(item.getIlastChapter())&&!StringUtils.isEmpty(item.getIlastLesson())){
					helper.setText(R.id.study_press_is_ok, "已学至第" + item.getIlastChapter() + "章第" + item.getIlastLesson() + "节");
				}
			} else {
				helper.getView(R.id.my_course_video_item_layout_item).setVisibility(View.GONE);
			}
		}
		
		/**
		 * Integer percentage rounded down: 3 of 8 lessons gives 300/8 = 37, so "37". A total of 0
		 * gives "0", and non-numeric strings make parseInt throw.
		 */
		private String percentage(String iFinished,String lessonCount){
			int total = Integer.parseInt(lessonCount);  
	        int finished= Integer.parseInt(iFinished);  
	        if(total==0){  
	        	return "0"; 
	        }else{  
	        	return finished*100/total+"";  
	        }
		 
		}
	}
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Only results from the detail screen are handled, and only RESULT_OK changes anything.
        if (requestCode == STUDYLESSON) {  
            switch (resultCode) {  
            case Activity.RESULT_OK: 
            	// ShowNeedActivity hands the course back as its Gson JSON string.
            	course item = new Gson().fromJson(data.getStringExtra("course"), course.class);  
            	if(item!=null){
            		String id=item.getId();
            		int position=0;
            		int count=adapter.getCount();
            		// Every row is scanned for the returned id and the last match wins. If no row
            		// matches, position stays 0.
            		for(int i=0;i<count;i++){
            			if(id.equals(adapter.getItem(i).getId())){
            				position=i;
            			}
            		}
            		adapter.getItem(position).setIlastChapter(item.getIlastChapter());
            		adapter.getItem(position).setIlastLesson(item.getIlastLesson());
            		adapter.reflash();
            	}

                break;  
            default:  
                break;  
            }  
        }  
    }

}
