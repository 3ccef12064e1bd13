/*
 * Shows a paged list of courses of type "ppt" with the same refresh and load-more flow. onRefresh
 * and onLoad request page 0 or the next page through NDCourseImpl.my_course_list. The callback
 * keeps the page in new_items_list, and loadData posts to handler after one second to clear or
 * keep the rows and append the page. Each row has a join button that carries its course. Tapping
 * it sends a user with no stored uid to the login screen; otherwise it calls
 * NDUserImpl.user_course_join, and on success the course is marked joined so the next bind hides
 * the button. Tapping a row opens the detail screen.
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

public class MyCoursewareListFragment  extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener  {
    
	/* 加载数据时定义的跳转标记 */
    private int oldPage = -1;
    /**
     * Last requested page. -1 makes the first loadNewData ask for "0", and every failure steps it
     * back so the same page is retried.
     */
    private int currentPage = -1;
    private String coureType="ppt";
    private String sortType="latest";
	
    /**
     * items_list backs the adapter, while new_items_list holds only the page most recently
     * fetched.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
		if (view == null) {
	    	view = inflater.inflate(R.layout.my_course_ware, container, false);
	    	showListView();
	    	loadNewData();
	    }else{
	    	//判断当前的Fragment是否已经被加载到了屏幕上，如果是，就把它移除
	    	ViewGroup parent = (ViewGroup) view.getParent();
	    	if(parent != null){
	    		parent.removeView(view);
	    	}
	    }
	    return view;
    }
	
	private void showListView(){
		listview = (AutoListView) view.findViewById(R.id.fragment_my_course_ware_list_view);
        listview.setOnRefreshListener(this);  
        listview.setOnLoadListener(this);  
        listview.setOnItemClickListener(new onItemClick());  
        // The adapter takes getActivity() as its context, so it must be created while the fragment
        // is attached.
        adapter=new adapterQuick(getActivity(), R.layout.my_course_ware_list_item, items_list);
		listview.setAdapter(adapter);
	}
	public void getNewData(){
		// The header is switched to state 3 and redrawn before page 0 is requested.
		listview.state = 3; 
        listview.refreshHeaderViewByState(); 
        
	   	this.nds.my_course_list("0", coureType, sortType, new NDAnalyzeBackBlock<GetCourselist>() {

			public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetCourselist data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if (data != null) {
		        		// A refreshed page 0 restarts paging, so the next onLoad asks for page 1.
		        		currentPage=0;
		        		oldPage= -1;
		        		
		        		new_items_list=data;
						loadData(0);
		        	}else{
		        		listview.setResultSize(0);
		        	}

				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
					listview.setResultSize(0);

				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()){
					listview.setResultSize(0);
				}

			}

		}, getActivity());
	}
	  public void loadNewData(){
		  // Advances before the request. The failure branches undo it so paging does not skip a
		  // page.
		  currentPage=currentPage+1;
		  this.nds.my_course_list(currentPage+"", coureType, sortType, new NDAnalyzeBackBlock<GetCourselist>() {

				public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetCourselist data) {
					if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
						if (data != null) {
			        		// Matching oldPage to currentPage lets loadData post the append.
			        		oldPage=currentPage;
							new_items_list=data;
							loadData(1);
			        	}else{
			        		// With null data, oldPage still differs from currentPage (for example
			        		// 1 against 2), so loadData(1) posts nothing before the page is
			        		// stepped back.
			        		loadData(1);
			        		currentPage=currentPage-1;
			        		listview.setResultSize(0);
			        	}

					}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
						currentPage=currentPage-1;
						listview.setResultSize(0);

					}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()){
						currentPage=currentPage-1;
						listview.setResultSize(0);
					}

				}

			}, getActivity());
	  }
    // 辅助加载数据方法
	private Handler handler = new Handler(){
    	
    	@Override  
        public void handleMessage(Message msg){
    		// Case 0 finishes a refresh and drops the old rows; case 1 finishes a load-more and
    		// keeps them.
    		switch(msg.what){
    			case 0:
    	            listview.onRefreshComplete();  
    	            adapter.clear();  
    	            break; 
    			case 1:  
    	            listview.onLoadComplete();  
    	            break;
    		}
    		// Both paths append the fetched page and report its size, so a page of 0 items reports
    		// 0.
    		adapter.addAll(new_items_list);
    		listview.setResultSize(new_items_list.size());
        	
    	}
    	
    };
    // 实现加载数据线程
    private  void loadData(final int what){  
    	
    	// Load-more messages go out only after their page was received; refresh messages always
    	// do.
    	if(what==1 && oldPage!=currentPage){
    		
    	}else{
    		
    	   new Thread(new Runnable(){  
    	           public void run(){  
    	                   try {  
    	                           // The delay runs on a new thread, and the message returns the
    	                           // update to handler's thread.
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
	
	class onItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The row position minus one is the adapter index, so tapping row 1 opens item 0.
			// There is no null check here.
			course item=adapter.getItem(position - 1);
            
            String courseId=item.getId();
		    Intent intent=new Intent();
			intent.putExtra("id", courseId);
			// The course object itself goes as an extra beside its id, and the activity is started
			// without expecting a result.
			intent.putExtra("course", item);
			intent.setClass(getActivity(), ShowNeedActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
		}
		
	}
	
	//加入学习
	class JoinCourseTolearn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A uid that is missing or not numeric leaves uid at 0, which sends the user to the
			// login screen.
			int uid = 0;
			try {
				uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID, getActivity()).toString());
			} catch (Exception e1) {
			}
			if(uid ==0 ){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
			}else{
				
			     // The button's tag is the course that convert attached to this row.
			     final course courseInfo = (course) v.getTag();
			 	 String cId=	courseInfo.getId();
				  NDUserImpl userimpl = new NDUserImpl();
				  userimpl.user_course_join(cId, new NDAnalyzeBackBlock<Object>() {
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult,
								Object data) {
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
									.getResultCode()) {
								// 加入成功
								int index = adapter.getItemIdex(courseInfo);
								courseInfo.setiJoined("1");
								adapter.set(index,courseInfo);
							} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
									.getResultCode()) {
								// 加入失败，提示错误信息
								// On failure the server's error description is turned into a
								// message and shown as a toast.
								UIHelper.ToastMessage(getActivity(), ErrorMessageUtils
										.GetErrorMsgDes(commonResult.getResultDesc()));
								// Failure only shows the server's message as a toast; the course
								// stays unjoined.
								return;
							}

						}

					}, getActivity());
				
				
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
			//封面
			helper.setImageUrl(R.id.my_course_ware_item_cover, item.getMiddlePicture(), NDCacheManager.getInstance().getImageLoader(),0,0,true,NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);  
			// Rows are bound without a null check, and the rating is parsed with Float.parseFloat,
			// which throws on non-numeric text.
			helper.setText(R.id.my_course_ware_item_title,item.getTitle());
			helper.setText(R.id.my_course_ware_item_detail,item.getSubtitle());
			helper.setText(R.id.my_course_ware_item_author,"讲师:"+item.getTeacherName());
			helper.setText(R.id.my_course_ware_length,item.getLength());
			helper.setText(R.id.my_course_ware_hit_num,item.getHitNum());
			helper.setRating(R.id.my_course_ware_item_rate, Float.parseFloat(item.getRating()));
			// A course not joined yet shows the join button, which holds its course.
			helper.getView(R.id.my_course_ware_item_join).setVisibility(
					"0".equals(item.getiJoined()) ? View.VISIBLE : View.GONE);
			// Each bind stores the current course on the button and gives it a new listener, so a
			// recycled row acts on its new course.
			helper.getView(R.id.my_course_ware_item_join).setTag(item);
			helper.getView(R.id.my_course_ware_item_join).setOnClickListener(new JoinCourseTolearn());

		}
	}

}
