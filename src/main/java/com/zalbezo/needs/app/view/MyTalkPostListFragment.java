/*
 * Lists the user's own course discussion threads with paging, pull-to-refresh and load-more, and
 * opens a thread's detail screen on tap. Requests go through NDCourseImpl.my_course_thread_list
 * with a page number as text. A successful reply is stored in new_items_list, and after a
 * one-second delay on a worker thread, handler adds it to the adapter, clearing the adapter first
 * on a refresh. currentPage and oldPage are read and written by the callbacks and by loadData to
 * decide whether a load-more reply is displayed and which page comes next.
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

public class MyTalkPostListFragment extends Fragment implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * Filled in onCreate only when arguments are present, which newInstance guarantees with an
     * empty Bundle.
     */
    private Context context;

    private View view;

    private AutoListView listview;

    private adapterQuick adapter;

    /**
     * Last load-more page that was accepted; loadData(1) posts only while this matches
     * currentPage.
     */
    private int oldPage = -1;

    /**
     * Page last asked for. Starting at -1 makes the first loadNewData request page 0; failed or
     * empty load-more replies decrement it again.
     */
    private int currentPage = -1;

    private ArrayList<LessonDiscussion> items_list = new ArrayList<LessonDiscussion>();
    /**
     * Page most recently received, replaced on each successful reply and read by handler once the
     * delay ends.
     */
    private ArrayList<LessonDiscussion> new_items_list = new ArrayList<LessonDiscussion>();

    private NDCourseImpl nds = new NDCourseImpl();

    /**
     * Request code given to the host activity's startActivityForResult, so the detail screen's
     * result comes back to the activity's onActivityResult with code 8, not to this fragment.
     */
    public final static int REQUSET = 8;

    public static MyTalkPostListFragment newInstance() {
        MyTalkPostListFragment fragment = new MyTalkPostListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyTalkPostListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            context = this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the view and triggers the initial load; later calls return
        // the same view with its rows intact.
        if (view == null) {
            view = inflater.inflate(R.layout.discussion_fragment, container, false);
            showListView();
            loadNewData();
            return view;
        } else {
            // The cached view is removed from its previous container, because Android refuses to
            // add a view that already has a parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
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
     * Refresh always fetches page "0"; on data it resets currentPage to 0 and oldPage to -1, so
     * the next load-more requests page 1.
     */
    public void getNewData() {
        listview.state = 3;
        listview.refreshHeaderViewByState();
        nds.my_course_thread_list("0", new NDAnalyzeBackBlock<GetLessonDiscussionList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonDiscussionList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        currentPage = 0;
                        // The page check in loadData applies only to what 1, so this mismatch does
                        // not block the refresh from being shown.
                        oldPage = -1;
                        new_items_list = data;
                        loadData(0);
                    } else {
                        // For a null reply, an empty result or a network failure, the rows and
                        // counters stay as they were and the list is told zero results arrived.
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

    /**
     * Increments currentPage before the request. The initial call therefore fetches page 0, and
     * each later load-more fetches the next page.
     */
    public void loadNewData() {
        currentPage++;
        nds.my_course_thread_list(currentPage + "", new NDAnalyzeBackBlock<GetLessonDiscussionList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonDiscussionList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        // Setting oldPage equal to currentPage right before loadData(1) lets that
                        // call pass its check.
                        oldPage = currentPage;
                        new_items_list = data;
                        loadData(1);
                    } else {
                        // oldPage is not updated in this branch. With oldPage 0 and currentPage 1,
                        // loadData(1) returns early, and currentPage falls back to 0, so page 1 is
                        // retried next time.
                        loadData(1);
                        currentPage--;
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
                    // Rolling back the increment keeps the next load-more on the same page number.
                    currentPage--;
                    listview.setResultSize(0);
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()) {
                    currentPage--;
                    listview.setResultSize(0);
                }
            }
        }, context);
    }

    /**
     * 延迟一秒后通知handler更新列表（0为刷新，1为加载更多）
     */
    private void loadData(final int what) {
        // Load-more messages are dropped unless oldPage equals currentPage; refresh messages (what
        // 0) skip this check.
        if (what == 1)
            if (oldPage != currentPage) {
                return;
            }
        // Sleeping on a separate thread keeps the caller free. The message then reaches handler on
        // the Looper it was bound to at construction.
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

    class adapterQuick extends QuickAdapter<LessonDiscussion> {

        public adapterQuick(Context context, int layoutResId, List<LessonDiscussion> data) {
            super(context, layoutResId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @SuppressWarnings({"unused", "deprecation"})
        @Override
        protected void convert(BaseAdapterHelper helper, LessonDiscussion item) {
            // Html.fromHtml reduces the HTML content to plain text for display.
            helper.setText(R.id.discussion_item_content, Html.fromHtml(item.getContent()).toString());
            helper.setText(R.id.discussion_user_nickname, item.getNickname());
            helper.setImageUrl(R.id.discussion_user_head, item.getAvatar(),
                    NDCacheManager.getInstance().getImageLoader(),
                    0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
            // Long.parseLong throws NumberFormatException on a non-numeric createdTime. The parsed
            // time is shown as a date and, separately, as hour and minute.
            helper.setText(R.id.time_nyr, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
            helper.setText(R.id.time_sf, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "HH:mm"));
            // Shows the thread's post count from getPostNum.
            helper.setText(R.id.post_num, item.getPostNum());
            // Label pattern is course title, a space, then chapter-lesson, e.g. "Title 3-2".
            helper.setText(R.id.chapter_title_lesson_id, item.getCourseTitle() + " " + item.getChapterNumber() + "-" + item.getLessonNumber());
        }
    }

    /**
     * 处理加载更多Handler
     * 并处理获取新数据的返回UI操作
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listview.onRefreshComplete();
                    // On refresh the adapter is emptied, so the add after the switch replaces the
                    // rows instead of appending.
                    adapter.clear();

                    break;
                // Load-more leaves the existing rows and appends the new page.
                case 1:
                    listview.onLoadComplete();
                    break;
                default:
                    break;
            }

            // Executed for every message type, so the page currently held in new_items_list is
            // what gets added and counted.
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

    class onItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position minus one maps list position 1 to adapter item 0.
            LessonDiscussion discussion = adapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), PostListDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("POST_FIRST", discussion);
            intent.putExtras(bundle);
            // Launched through the activity, not the fragment, so the result is delivered to the
            // activity's onActivityResult with REQUSET.
            getActivity().startActivityForResult(intent, REQUSET);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
