/*
 * Shows a paged list of lesson evaluations for the course held by the host ShowNeedActivity, with
 * pull-to-refresh and load-more on an AutoListView. A refresh (getNewData) asks for page "0" and
 * sends what=0, which clears the adapter before appending. A load-more (loadNewData) asks for the
 * next page and sends what=1, which appends to the end. Both go through loadData, which waits one
 * second on a background thread and then posts to the handler, so the list and adapter are changed
 * only in handleMessage. The network callbacks and that handler share new_items_list, currentPage
 * and oldPage.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.content.Context;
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
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.GetLessonEvaluationList;
import com.zalbezo.needs.logic.Model.LessonEvaluation;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluationFragment extends Fragment implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
        View.OnClickListener {


    private AutoListView listview;

    private adapterQuick adapter;
    private Context context;
    private View view;
    /**
     * Last page whose request returned data; loadData compares it with currentPage to decide
     * whether a load-more result is shown.
     */
    private int oldPage = -1;
    private int currentPage = -1;
    private ArrayList<LessonEvaluation> items_list = new ArrayList<LessonEvaluation>();
    /**
     * Latest page from the server; handleMessage appends it to the adapter, so it must be assigned
     * before loadData is called.
     */
    private ArrayList<LessonEvaluation> new_items_list = new ArrayList<LessonEvaluation>();
    private NDCourseImpl nds = new NDCourseImpl();

    public String courseId;
    public String lessonId;
    public ImageView oper_eval;

    /**
     * The arguments bundle is empty but non-null, which onCreate needs before it stores the
     * activity as context.
     */
    public static EvaluationFragment newInstance() {
        EvaluationFragment fragment = new EvaluationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EvaluationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // context is cast to ShowNeedActivity in updateIds and onClick, so the fragment must
            // be hosted by that activity and created with arguments, as newInstance does.
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on later calls it is detached from its
        // old parent so it can be returned again, and no new request is made.
        if (view == null) {
            view = inflater.inflate(R.layout.evaluation_fragment, container, false);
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
        listview = (AutoListView) view.findViewById(R.id.evaluation_list_view);
        listview.setOnRefreshListener(this);
        listview.setOnLoadListener(this);
        listview.setOnItemClickListener(new onItemClick());
        adapter = new adapterQuick(context, R.layout.evaluation_item, items_list);
        listview.setAdapter(adapter);

        oper_eval = (ImageView) view.findViewById(R.id.oper_eval);
        oper_eval.setOnClickListener(this);
    }

    public void updateIds() {
        // The ids are reread before each request, so a lesson change in the activity is picked up;
        // only courseId is sent to the server.
        courseId = ((ShowNeedActivity) context).getCourseId();
        lessonId = ((ShowNeedActivity) context).getLessonId();
    }

    public void getNewData() {
        listview.state = 3;
        listview.refreshHeaderViewByState();
        updateIds();
        nds.course_lesson_review_list("0",courseId, new NDAnalyzeBackBlock<GetLessonEvaluationList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonEvaluationList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        // currentPage 0 matches the page just fetched and oldPage goes back to -1;
                        // what=0 skips the page check in loadData, so a successful refresh is
                        // always shown. The next load-more then asks for page 1.
                        currentPage = 0;
                        oldPage = -1;
                        new_items_list = data;
                        loadData(0);
                    } else {
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
                    listview.setResultSize(0);
                } else {
                    // On any other result only the refresh header is closed; the adapter keeps its
                    // current items.
                    listview.onRefreshComplete();
                }
            }
        }, context);
    }

    public void loadNewData() {
        // Incremented before the request, so the first call (currentPage -1) asks for page 0, and
        // a load after a refresh (which resets currentPage to 0) asks for page 1. A load that gets
        // no page steps it back, so the next load asks for the same page again.
        currentPage++;
        updateIds();
        // The page number is sent as a decimal string, e.g. "2".
        nds.course_lesson_review_list(currentPage+"",courseId, new NDAnalyzeBackBlock<GetLessonEvaluationList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonEvaluationList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        // Marks this page as delivered so the check in loadData passes. For
                        // example, if page 2 returns data, oldPage becomes 2 and equals
                        // currentPage 2.
                        oldPage = currentPage;
                        new_items_list = data;
                        loadData(1);
                    } else {
                        // oldPage is left unchanged here, so loadData posts only if oldPage
                        // already equals currentPage.
                        loadData(1);
                        currentPage = currentPage - 1;
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
                    currentPage = currentPage - 1;
                    listview.setResultSize(0);
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE==commonResult.getResultCode()) {
                    currentPage = currentPage - 1;
                    listview.setResultSize(0);
                }
            }
        }, context);
    }

    private void loadData(final int what) {
        // A page load is only delivered when the requested page actually returned data
        if (what != 1 || oldPage == currentPage) {
            // The one-second wait runs off the calling thread; the message then reaches the
            // handler, which is bound to the looper of the thread that created the fragment.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 ends the refresh and empties the adapter, and what 1 ends the footer load.
            // Any other value only appends.
            switch (msg.what) {
                case 0:
                    listview.onRefreshComplete();
                    adapter.clear();
                    break;
                case 1:
                    listview.onLoadComplete();
                    break;
                default:
                    break;
            }
            // The append runs for every what value, so after a refresh only the fresh page is
            // shown, while a load-more adds the page after the existing items.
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

    /**
     * Reloads from page 0 exactly as a pull refresh does; getNewData rereads the ids.
     */
    public void changeLessonId() {
        getNewData();
    }

    class adapterQuick extends QuickAdapter<LessonEvaluation> {

        public adapterQuick(Context context, int layoutResId, List<LessonEvaluation> data) {
            super(context, layoutResId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, LessonEvaluation item) {
            // The content is parsed as HTML and reduced to its plain text before it is shown.
            helper.setText(R.id.evaluation_item_content, Html.fromHtml(item.getContent()).toString());
            helper.setText(R.id.evaluation_user_nickname,item.getNickname());
            helper.setImageUrl(R.id.evaluation_user_head, item.getAvatar(), NDCacheManager.getInstance().getImageLoader(), 0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
            // createdTime must be a numeric string; it is parsed once for the date view and once
            // for the time view, and a non-numeric value throws NumberFormatException.
            helper.setText(R.id.time_nyr, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()),"yyyy-MM-dd"));
            helper.setText(R.id.time_sf, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()),"HH:mm"));
            // The rating string is parsed with Float.parseFloat, so a non-numeric rating also
            // throws.
            helper.setRating(R.id.evaluation_item_rate,Float.parseFloat(item.getRating()));
            // Shows the course title, then the chapter and lesson numbers joined by a dash, e.g.
            // "Title 3-5" for chapter 3, lesson 5.
            helper.setText(R.id.chapter_lesson_id,item.getCourseTitle()+" "+
                    item.getChapterNumber()+"-"+item.getLessonNumber());
        }
    }

    class onItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button only asks the host activity to open its add-evaluation popup; the
            // list is not reloaded here.
            case R.id.oper_eval:
                ((ShowNeedActivity) context).showAddEvaluationPopWindow();
                break;
            default:
                break;
        }
    }
}
