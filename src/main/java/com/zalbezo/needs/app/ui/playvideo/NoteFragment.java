/*
 * Shows a pageable list of lesson notes for the course and lesson that the hosting
 * ShowNeedActivity reports. Pull-to-refresh runs getNewData, which asks for page "0", and
 * scrolling to the end runs loadNewData, which asks for the next page. Each response is stored in
 * new_items_list and passed to loadData. loadData waits one second on a worker thread and then
 * posts a message to handler, which clears the adapter for a refresh or appends for a load.
 * currentPage and oldPage track paging across these callbacks, and updateIds reads the current ids
 * before each request.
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
import android.widget.ImageView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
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

public class NoteFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {
    private View view;
    private Context context;
    private AutoListView listview;
    /**
     * Last page whose data arrived; loadData(1) only posts when this equals currentPage, and -1
     * means no page has been recorded.
     */
    private int oldPage = -1;
    private int currentPage = -1;
    private adapterQuick adapter;
    private ArrayList<LessonNote> items_list = new ArrayList<LessonNote>();
    /**
     * Holds only the most recent response; handler appends it to the adapter, so replacing it here
     * never drops notes already shown.
     */
    private ArrayList<LessonNote> new_items_list = new ArrayList<LessonNote>();
    private ImageView oper_note;
    public String courseId;
    public String lessonId;
    
    private NDCourseImpl nds = new NDCourseImpl();

    /**
     * The empty argument Bundle makes getArguments non-null, which is the condition onCreate
     * checks before setting context.
     */
    public static NoteFragment newInstance() {
        NoteFragment fragment = new NoteFragment();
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
    
    /**
     * Depends on context having been set in onCreate; it is re-read before every request so a
     * changed lesson is picked up.
     */
    public void updateIds(){
    	courseId = ((ShowNeedActivity) context).getCourseId();
        lessonId = ((ShowNeedActivity) context).getLessonId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once; on later calls it is detached from its old parent so the
        // new container can take it without an exception.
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
        listview.setOnRefreshListener(this);
        listview.setOnLoadListener(this);
		listview.setOnItemClickListener(new onItemClick());

        adapter = new adapterQuick(context, R.layout.note_fragment_item, items_list);
        listview.setAdapter(adapter);
		view.findViewById(R.id.oper_rll).setVisibility(View.VISIBLE);
		oper_note = (ImageView) view.findViewById(R.id.oper_note);
		oper_note.setOnClickListener(this);
    }

    public void getNewData() {
    	// Puts the header into state 3 and redraws it before the refresh request goes out.
    	listview.state = 3;
    	listview.refreshHeaderViewByState();
    	updateIds();
		nds.course_lesson_note_list ("0", courseId, lessonId, new NDAnalyzeBackBlock<GetLessonNoteList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					GetLessonNoteList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if(data != null){
						// Resets paging so the next onLoad advances currentPage to 1; loadData(0)
						// ignores oldPage, so -1 does not block the post.
						currentPage = 0;
						oldPage = -1;
						new_items_list = data;
						loadData(0);
					}else{
						listview.setResultSize(0);
					}
					
				}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()){
					listview.setResultSize(0);
				}else{
					listview.onRefreshComplete();
				}
				
			}
		},context);
	}

    public void loadNewData() {
        // Advances before the request and steps back when no page comes; starting from -1, the
        // first call from onCreateView asks for page 0.
        currentPage ++ ;
        updateIds();
        nds.course_lesson_note_list ( (currentPage + ""), courseId, lessonId, new NDAnalyzeBackBlock<GetLessonNoteList>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					GetLessonNoteList data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
					if(data != null){
						// Recording this page in oldPage is what lets loadData(1) post the
						// message.
						oldPage = currentPage;
						new_items_list = data;
		                loadData(1);
					}else{
		                // Here oldPage still holds the earlier page, e.g. oldPage 2 and
		                // currentPage 3, so loadData(1) posts nothing and the step back returns
		                // currentPage to 2, making the next load ask for page 3 again.
		                loadData(1);
		                currentPage = currentPage - 1;
		                listview.setResultSize(0);
					}
					
	        	}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()){
	        		currentPage = currentPage - 1;
	        		listview.setResultSize(0);
	        	}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()){
	        		currentPage = currentPage - 1;
	        		listview.setResultSize(0);
	        	}
	        	
			}		
		} ,context); 
    }

    private void loadData(final int what) {
        // Deliver the result to the handler after a short delay
        if (what != 1 || oldPage == currentPage) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // handler is created with the fragment, so the list and adapter are updated on
                    // that thread rather than on this worker.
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
                    listview.onRefreshComplete();
                    // A refresh drops the old notes before the new page is added; a load keeps
                    // them, so pages accumulate.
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

    @Override
    public void onRefresh() {
        getNewData();
    }

    @Override
    public void onLoad() {
        loadNewData();
    }

    public void changeLessonId(){
    	getNewData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oper_note:
                ((ShowNeedActivity)getActivity()).showAddNotePopWindow();
                break;
            default:
                break;
        }
    }
    
	class onItemClick implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts one from the list position to index the adapter, so row 1 maps to the
			// first note.
			LessonNote note = adapter.getItem(position-1);
			Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NOTE_DETAIL", note);
			intent.putExtras(bundle);
			((ShowNeedActivity)getActivity()).PauseVideo();
			startActivity(intent);
		}
	}
	class adapterQuick extends QuickAdapter<LessonNote> {

        public adapterQuick(Context context,int view_id,List<LessonNote> list) {
			super(context, view_id, list);
		
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
		@Override
		protected void convert(BaseAdapterHelper helper, LessonNote item) {
			// Note content is parsed as HTML and shown as plain text.
			helper.setText(R.id.note_item_content,Html.fromHtml(item.getContent()).toString()); 
	    	helper.setText(R.id.note_user_nickname,item.getNickname());
	    	helper.setImageUrl(R.id.note_user_head,
              	  item.getAvatar(),NDCacheManager.getInstance().getImageLoader(),
	                0,0,true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE,null);
	    
	    	// createdTime must be a numeric string, or parseLong throws; the same value fills a
	    	// date field and an hour-minute field.
	    	helper.setText(R.id.time_nyr,ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
	    	helper.setText(R.id.time_sf,ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "HH:mm"));
	    	// Builds a label such as "Title 2-3" from course title, chapter number and lesson
	    	// number.
	    	helper.setText(R.id.chapter_title_lesson_id,item.getCourseTitle()+" "+item.getChapterNumber()+"-"+item.getLessonNumber());
		}
     
    }
}
