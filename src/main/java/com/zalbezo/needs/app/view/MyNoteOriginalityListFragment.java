/*
 * Shows the user's own lesson notes in a paged list with pull-to-refresh and load-more, and opens
 * a note's detail screen on tap. Each request goes through NDCourseImpl with the page number as a
 * string. On success the callback stores that page in new_items_list and calls loadData, which
 * waits one second on a worker thread and then messages handler. handler appends the page to the
 * adapter, clearing the adapter first on a refresh. currentPage and oldPage are shared by the
 * refresh, load-more and handler paths to decide which reply is shown and which page is asked for
 * next.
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

public class MyNoteOriginalityListFragment extends Fragment implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * Set only in onCreate and only when arguments exist; newInstance always attaches an empty
     * Bundle, so instances made through it get the host activity here.
     */
    private Context context;

    private View view;

    private AutoListView listview;

    private adapterQuick adapter;

    /**
     * Last load-more page whose reply was accepted; a load-more result is posted only while this
     * equals currentPage.
     */
    private int oldPage = -1;

    /**
     * Page most recently requested. It starts at -1 so the first loadNewData asks for page 0, and
     * it is stepped back by one when a load-more reply brings nothing.
     */
    private int currentPage = -1;

    /**
     * Backing list handed to the adapter; rows reach it through adapter.clear and adapter.addAll.
     */
    private ArrayList<LessonNote> items_list = new ArrayList<LessonNote>();
    /**
     * Latest page from the server, read by handler after the delay; each successful reply replaces
     * it rather than merging into it.
     */
    private ArrayList<LessonNote> new_items_list = new ArrayList<LessonNote>();

    private NDCourseImpl nds = new NDCourseImpl();

    public static MyNoteOriginalityListFragment newInstance() {
        MyNoteOriginalityListFragment fragment = new MyNoteOriginalityListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyNoteOriginalityListFragment() {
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
        // The inflated view is kept across calls so the list and its loaded rows survive view
        // recreation; only the first call starts the initial page load.
        if (view == null) {
            view = inflater.inflate(R.layout.note_fragment, container, false);
            showListView();
            loadNewData();
            return view;
        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
    }

    private void showListView() {
        listview = (AutoListView) view.findViewById(R.id.note_list_view);
        listview.setOnRefreshListener(this);
        listview.setOnLoadListener(this);
        listview.setOnItemClickListener(new onItemClick());
        // Relies on context having been set in onCreate, since the adapter is built with it.
        adapter = new adapterQuick(context, R.layout.note_fragment_item, items_list);
        listview.setAdapter(adapter);
    }

    /**
     * Pull-to-refresh path: always asks for page "0" and, when data arrives, resets paging so the
     * next load-more asks for page 1.
     */
    public void getNewData() {
        listview.state = 3;
        listview.refreshHeaderViewByState();
        nds.my_course_note_list("0", new NDAnalyzeBackBlock<GetLessonNoteList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonNoteList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        currentPage = 0;
                        // loadData(0) does not compare oldPage with currentPage, so a refresh is
                        // posted even though the two now differ.
                        oldPage = -1;
                        new_items_list = data;
                        loadData(0);
                    } else {
                        // A null, empty-result or network-failure reply leaves the shown rows and
                        // the paging counters untouched and only reports a result size of zero.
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
     * Load-more path, also used for the first page: currentPage is incremented before sending, so
     * from the initial -1 the requests go "0", "1", "2"…
     */
    public void loadNewData() {
        currentPage++;
        nds.my_course_note_list(currentPage + "", new NDAnalyzeBackBlock<GetLessonNoteList>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetLessonNoteList data) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
                    if (data != null) {
                        // Marking the page as accepted just before loadData(1) is what lets its
                        // page check pass.
                        oldPage = currentPage;
                        new_items_list = data;
                        loadData(1);
                    } else {
                        // oldPage still holds the last accepted page here. With oldPage 1 and
                        // currentPage 2, loadData(1) returns without posting, and currentPage then
                        // drops back to 1, so the next load-more asks for page 2 again.
                        loadData(1);
                        currentPage--;
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
                    // Undoing the increment means the same page number is requested on the next
                    // load-more.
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
        // For load-more (what 1) nothing is posted unless oldPage equals currentPage; a refresh
        // (what 0) is always posted.
        if (what == 1)
            if (oldPage != currentPage) {
                return;
            }
        // The one-second sleep runs on a new thread so the calling thread is not blocked. The
        // message is then delivered on the thread whose Looper handler was created with.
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

    class adapterQuick extends QuickAdapter<LessonNote> {

        public adapterQuick(Context context, int layoutResId, List<LessonNote> data) {
            super(context, layoutResId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @SuppressWarnings({"unused", "deprecation"})
        @Override
        protected void convert(BaseAdapterHelper helper, LessonNote item) {
            // Html.fromHtml turns the stored HTML content into plain text, dropping the markup.
            helper.setText(R.id.note_item_content, Html.fromHtml(item.getContent()).toString());
            helper.setText(R.id.note_user_nickname, item.getNickname());
            helper.setImageUrl(R.id.note_user_head, item.getAvatar(),
                    NDCacheManager.getInstance().getImageLoader(),
                    0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
            // createdTime must be a numeric string or Long.parseLong throws NumberFormatException.
            // The same value is formatted twice, once as a date and once as hour and minute.
            helper.setText(R.id.time_nyr, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
            helper.setText(R.id.time_sf, ChangeTime.getStandardTime(Long.parseLong(item.getCreatedTime()), "HH:mm"));
            // Produces labels such as "Title 3-2" for chapter 3, lesson 2.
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
                    // A refresh replaces the rows: the old ones are cleared before the add that
                    // follows the switch.
                    adapter.clear();

                    break;
                // Load-more keeps the existing rows and only appends.
                case 1:
                    listview.onLoadComplete();
                    break;
                default:
                    break;
            }

            // Runs for every message, unknown what values included, so whatever page
            // new_items_list holds at delivery time is appended.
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
            // Click positions are shifted down by one, so position 1 opens adapter item 0.
            LessonNote note = adapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
            Bundle bundle = new Bundle();
            // The note travels to NoteDetailActivity as a Serializable extra under the key
            // "NOTE_DETAIL".
            bundle.putSerializable("NOTE_DETAIL", note);
            intent.putExtras(bundle);
            startActivity(intent);
            // The slide transition is applied right after startActivity, so it covers this launch.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
