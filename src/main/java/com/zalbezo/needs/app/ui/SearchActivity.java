/*
 * Searches courses as the user types and shows the results in two lists. The top list holds
 * suggestions or saved search history. The lower AutoListView holds course results and supports
 * refresh and load-more. Each text change fetches page 0 through NDCourseImpl. The callback stores
 * the courses in new_items_list and their titles in searchList. loadData then posts the code held
 * in what to handler after a one-second pause, and handler decides which list to refill. History
 * is kept in the "history" SharedPreferences entry as one comma-joined string and in HistoryList;
 * whenever HistoryList holds terms, it ends with an empty-string row drawn as the clear-history
 * button.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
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

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    /**
     * Set to currentPage when a load-more page arrives; loadData lets a code-1 message through
     * only while the two are equal.
     */
    private int oldPage = -1;                   //上页
    /**
     * Page last requested: getNewData sets it to 0, and loadNewData raises it before asking and
     * lowers it again when no page comes back.
     */
    private int currentPage = -1;               //当前页
    private ArrayList<String> defaultList = new ArrayList<String>();
    /**
     * Search terms in the order they were first entered, plus a trailing "" row when there are
     * any; addHistory persists it.
     */
    private ArrayList<String> HistoryList = new ArrayList<String>();
    /**
     * Titles of the last page-0 result, in the same order as new_items_list, so a top-list
     * position also indexes that list.
     */
    private ArrayList<String> searchList = new ArrayList<String>();
    private ArrayList<course> items_list = new ArrayList<course>();
    /**
     * Courses from the most recent successful request; handler reads it when it refills the
     * results list.
     */
    private ArrayList<course> new_items_list = new ArrayList<course>();
    private NDCourseImpl nds = new NDCourseImpl();
    private adapterQuickAfter adapterafter;                    //下框适配器

    private adapterQuickBefor adapterbefor;                //上框适配器
    private ListView searchListview;            //上框listview
    private SharedPreferences search;           //属性
    private SharedPreferences.Editor editor;
    private EditText searchBox;                 //搜索框
    private AutoListView listview;              //下面listview
    private String input;                       //搜索框输入内容
    private String coureType = "video";              //类型
    private String sortType = "latest";                        //排序
    /**
     * Set by a suggestion click and shown alone by the search_history message.
     */
    private course choice;                      //点击内框
    /**
     * Message code that a fetch callback passes to loadData, read when the callback runs:
     * R.id.search_listview after typing, 0 for refresh, 1 for load-more, 3 for a history pick.
     */
    private int what;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        // One private preferences file; the single editor below is reused by every history write.
        search = getSharedPreferences("history", MODE_PRIVATE);
        editor = search.edit();
        TextView cancel = (TextView) findViewById(R.id.search_cancel);
        cancel.setOnClickListener(this);

        listview = (AutoListView) findViewById(R.id.result_listview);
        listview.setOnRefreshListener(this);
        listview.setOnLoadListener(this);
        listview.setOnItemClickListener(new onItemClick());

        adapterafter = new adapterQuickAfter(this, R.layout.my_course_video_item_layout, items_list);
        listview.setAdapter(adapterafter);


        searchListview = (ListView) findViewById(R.id.search_listview);
        adapterbefor = new adapterQuickBefor(this, R.layout.search_item_on_top, defaultList);
        searchListview.setAdapter(adapterbefor);
        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String searchString = adapterbefor.getItem(position);
                // The "" sentinel is the clear-history row. Saved history, HistoryList in memory
                // and the top list are emptied.
                if ("".equals(searchString)) {
                    editor.putString("history", "");
                    editor.commit();
                    HistoryList.clear();
                    Message msg = handler.obtainMessage();
                    msg.what = R.id.clear_history;
                    handler.sendMessage(msg);
                } else {
                    // An empty box lists the history, any text lists the suggestions.
                    boolean fromHistory = "".equals(searchBox.getText().toString());
                    // Setting the text fires afterTextChanged, which shows the top list and starts
                    // a page-0 fetch; the list is hidden again below, and what is overwritten
                    // before this handler returns.
                    searchBox.setText(searchString.trim());
                    searchBox.setSelection(searchString.trim().length());
                    addHistory(searchString);
                    findViewById(R.id.search_listview).setVisibility(View.GONE);
                    if (fromHistory) {
                        // The search the new text has started shows the term's results.
                        what = 3;
                        return;
                    }
                    // Suggestion rows come from searchList, whose order matches new_items_list, so
                    // the clicked position picks the matching course.
                    choice = new_items_list.get(position);
                    Message msg = handler.obtainMessage();
                    msg.what = R.id.search_history;
                    handler.sendMessage(msg);
                }
            }
        });


        searchBox = (EditText) findViewById(R.id.search_content);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the top list, saves the term and posts code 3, so the results list shows
                // the courses already fetched for the current text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findViewById(R.id.search_listview).setVisibility(View.GONE);
                    String str = v.getText().toString();
                    addHistory(str);

                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);


                }
                // Returning false lets the system also apply its default handling of the action.
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                findViewById(R.id.search_listview).setVisibility(View.VISIBLE);
                input = s.toString();
                // Set before the fetch so its callback refreshes the top list rather than the
                // results.
                what = R.id.search_listview;
                getNewData();
            }

        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        String historyString = search.getString("history", "");
        if ("".equals(historyString)) {
            findViewById(R.id.search_listview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.search_listview).setVisibility(View.VISIBLE);
            // Splits on the comma that addHistory writes between terms, so "java,kotlin" gives
            // ["java", "kotlin", ""] once the sentinel is added.
            String[] historys = historyString.split(",");
            for (String string : historys) {
                HistoryList.add(string);
            }
            HistoryList.add("");
        }
        // With an empty box this fills the top list from HistoryList.
        Message msg = handler.obtainMessage();
        msg.what = R.id.search_listview;
        handler.sendMessage(msg);


    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    /**
     * Adds a trimmed, non-empty term once, rewrites the whole saved string and restores the
     * trailing "" row. Example: ["java", ""] plus " kotlin " saves "java,kotlin" and leaves
     * ["java", "kotlin", ""].
     */
    public void addHistory(String str) {
        if (!StringUtils.isEmpty(str)) {
            // The sentinel is taken off first so it is neither saved nor compared.
            if (HistoryList != null && HistoryList.size() > 0 && "".equals(HistoryList.get(HistoryList.size() - 1))) {
                HistoryList.remove(HistoryList.size() - 1);
            }
            boolean isNew = true;
            // A term already present is kept in its old place, not moved to the end.
            for (String element : HistoryList) {
                if (element.equals(str.trim())) {
                    isNew = false;
                }
            }
            if (isNew) {
                HistoryList.add(str.trim());
            }

            StringBuffer buffer = new StringBuffer();

            for (String temp : HistoryList) {
                buffer.append(temp);
                buffer.append(",");
            }
            // Drops the final comma; the list cannot be empty here, since the term was either just
            // added or already present.
            buffer.deleteCharAt(buffer.length() - 1);
            editor.putString("history", buffer.toString());
            editor.commit();
            HistoryList.add("");
        }
    }

    /**
     * Built during activity construction on the main thread, so messages posted from loadData's
     * background thread are handled on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.search_listview:
                    if ("".equals(searchBox.getText().toString())) {
                        adapterbefor.clear();
                        adapterbefor.addAll(HistoryList);
                    } else {
                        adapterbefor.clear();
                        adapterbefor.addAll(searchList);
                    }
                    break;
                // Shows only the chosen course, with a result size of 1.
                case R.id.search_history:
                    adapterafter.clear();
                    adapterafter.add(choice);
                    listview.setResultSize(1);
                    break;
                case R.id.clear_history:
                    adapterbefor.clear();
                    break;
                case 0:
                    adapterafter.clear();
                    adapterafter.addAll(new_items_list);
                    listview.setResultSize(new_items_list.size());
                    break;
                // Load-more appends the page, unlike codes 0 and 3, which replace the results.
                case 1:
                    listview.onLoadComplete();
                    adapterafter.addAll(new_items_list);
                    listview.setResultSize(new_items_list.size());
                    break;
                case 3:
                    adapterafter.clear();
                    adapterafter.addAll(new_items_list);
                    listview.setResultSize(new_items_list.size());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens ShowNeedActivity for a result row, passing the course id and the course itself.
     */
    class onItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is taken one lower before indexing the adapter, so row 1 reads item
            // 0.
            course item = adapterafter.getItem(position - 1);
            if (item != null) {
                String courseId = item.getId();
                Intent intent = new Intent();
                intent.putExtra("id", courseId);
                intent.putExtra("course", item);
                intent.setClass(SearchActivity.this, ShowNeedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    class adapterQuickAfter extends QuickAdapter<course> {


        public adapterQuickAfter(Context context, int layoutResId,
                                 List<course> data) {
            super(context, layoutResId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, course item) {

            if (item != null) {
                helper.getView(R.id.my_course_video_item_layout_search).setVisibility(View.GONE);
                helper.setImageUrl(R.id.my_course_video_item_cover, item.getMiddlePicture(), NDCacheManager.getInstance().getImageLoader(), 0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
                helper.setText(R.id.my_course_video_item_title, item.getTitle());
                helper.setText(R.id.my_course_video_item_detail, item.getSubtitle());
                helper.setText(R.id.my_course_video_item_author, "讲师:" + item.getTeacherName());
                helper.setText(R.id.my_course_video_hit_num, item.getHitNum());
                helper.setText(R.id.my_course_video_time_length, item.getLength());
                // The progress value is the integer percentage from percentage, so getiFinished
                // and getLessonCount must hold whole numbers.
                helper.setBarProgress(R.id.my_course_video_roundProgressBar, percentage(item.getiFinished(), item.getLessonCount()));
                // getRating must hold a decimal string; Float.parseFloat throws otherwise.
                helper.setRating(R.id.my_course_video_rate, Float.parseFloat(item.getRating()));
            } else {
                // A null course hides the whole row.
                helper.getView(R.id.my_course_video_item_layout_item).setVisibility(View.GONE);
            }


        }

    }


    class adapterQuickBefor extends QuickAdapter<String> {


        public adapterQuickBefor(Context context, int layoutResId,
                                 List<String> data) {
            super(context, layoutResId, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, String item) {
            // The "" entry draws the clear-history control instead of a term.
            if ("".equals(item)) {
                helper.getView(R.id.search_history).setVisibility(View.GONE);
                helper.getView(R.id.clear_history).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.search_history).setVisibility(View.VISIBLE);
                helper.getView(R.id.clear_history).setVisibility(View.GONE);
                helper.setText(R.id.search_string, item);
            }
        }

    }

    /**
     * Posts what to handler from a background thread after one second, so the lists change on the
     * main thread.
     */
    private void loadData(final int what) {
        // A load-more result passes only after loadNewData set oldPage to currentPage. After a
        // refresh, oldPage is -1 and currentPage is 0, so a stray code 1 is dropped.
        if (what == 1 && oldPage != currentPage) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is printed and the message is still sent.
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
     * Integer division rounds down: 3 of 8 lessons gives 300 / 8 = "37"; zero lessons gives "0".
     * Both strings must parse as ints.
     */
    private String percentage(String iFinished, String lessonCount) {
        int all = Integer.parseInt(lessonCount);
        int ok = Integer.parseInt(iFinished);
        return all == 0 ? "0" : ((ok * 100) / all) + "";
    }

    /**
     * Requests page 0 for the current input; the callback uses what as it stands when the reply
     * arrives.
     */
    public void getNewData() {
        nds.my_course_list_search("0", coureType, sortType, input, new NDAnalyzeBackBlock<GetCourselist>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult rest, final GetCourselist courses) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == rest.getResultCode()) {
                    if (courses != null) {
                        // A fresh first page resets paging, so the next load-more asks for page 1.
                        currentPage = 0;
                        oldPage = -1;

                        // Titles are taken in result order so suggestion positions line up with
                        // new_items_list.
                        searchList.clear();
                        for (course temp : courses) {
                            searchList.add(temp.getTitle());
                        }

                        new_items_list = courses;
                        loadData(what);
                    } else {
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == rest.getResultCode()) {
                    // No course for this text: its suggestions and results are empty.
                    searchList.clear();
                    new_items_list.clear();
                    // Still posts, so whichever list what targets is redrawn empty.
                    loadData(what);
                    listview.setResultSize(0);
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == rest.getResultCode()) {
                    // A network failure leaves both lists as they were.
                    listview.setResultSize(0);
                }
            }
        }, this);
    }

    public void loadNewData() {
        // Advanced before the request; a load that brings no page steps it back.
        currentPage++;
        // Example: from page 0 this asks for "1"; an empty reply sets currentPage back to 0, so
        // the next load asks for page 1 again.
        nds.my_course_list_search(currentPage + "", coureType, sortType, input, new NDAnalyzeBackBlock<GetCourselist>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult rest, final GetCourselist courses) {
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == rest.getResultCode()) {
                    if (courses != null) {
                        // Marks the page as arrived, which lets loadData post code 1.
                        oldPage = currentPage;
                        new_items_list = courses;
                        loadData(what);

                    } else {
                        currentPage--;
                        listview.setResultSize(0);
                    }
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == rest.getResultCode()) {
                    currentPage--;
                    listview.setResultSize(0);
                } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == rest.getResultCode()) {
                    currentPage--;
                    listview.setResultSize(0);
                }
            }
        }, this);
    }

    @Override
    public void onRefresh() {
        // Code 0 makes handler replace the results with the new first page.
        what = 0;
        getNewData();
    }

    @Override
    public void onLoad() {
        // Code 1 makes handler append the next page.
        what = 1;
        loadNewData();
    }

}
