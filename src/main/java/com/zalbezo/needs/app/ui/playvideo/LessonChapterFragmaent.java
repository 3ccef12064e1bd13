/*
 * Loads a course's chapters, flattens them into one list in which each chapter header is followed
 * by its lessons, and shows that list with the lesson whose id matches defaultLessonId drawn with
 * the pressed play icon. initListView, which runs from onActivityCreated, and reFlash both send
 * the same request. On success the callback replaces listObject, rebuilds listData through
 * getDatas, and posts message 1 to mHandler, which then builds a fresh MyBaseChaperAdapter over
 * listObject. Tapping a lesson either plays it through the host activity, opens the login screen,
 * or shows a toast. The host must be ShowNeedActivity, because getActivity() is cast to that type
 * throughout.
 */
package com.zalbezo.needs.app.ui.playvideo;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.hb.views.PinnedSectionListView;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonChapterFragmaent extends Fragment {

    private ListView chapterList;
    /**
     * One map per row holding only the row's "id". getDatas rebuilds it, and isNeedHideGoPlayBtn
     * checks whether it is empty.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Chapter and lesson objects in display order. Each successful load replaces the whole list
     * instead of changing it in place, so a new adapter has to be built over the new list, which
     * mHandler does.
     */
    private List<Object> listObject = new ArrayList<Object>();
    private MyBaseChaperAdapter lvAdapter;
    private String courseId;
    /**
     * Id of the lesson drawn as playing. It is set from the activity in onActivityCreated, by
     * changeLessonId, or by getDatas, which uses the first lesson when the listener is notified.
     */
    private String defaultLessonId;
    /**
     * Taken from the arguments and used only for the try-learn label. The click handler checks the
     * activity course's iJoined instead.
     */
    private String isJoin;
    private View viewBtn;
    private View clickBtn;

    /**
     * Optional. getDatas notifies it at most once per call.
     */
    private IfirstLessonNotify listener;

    public void setListener(IfirstLessonNotify listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is not created through newInstance,
        // courseId stays null and the chapter request is sent with null.
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
            isJoin = getArguments().getString("isJoin");
        }
    }

    public static LessonChapterFragmaent newInstance(String courseId, String isJoin) {
        LessonChapterFragmaent fragment = new LessonChapterFragmaent();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putString("isJoin", isJoin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If no adapter exists yet because data has not arrived, the id is still stored and takes
     * effect when mHandler builds the adapter.
     */
    public void changeLessonId(String lessonId) {
        this.defaultLessonId = lessonId;
        if (lvAdapter != null) {
            lvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface IfirstLessonNotify {
        void onFirstLeeson(lesson lesson);
    }

    /**
     * Skips chapter rows and returns the first lesson whose free flag equals "1", ignoring case.
     * For rows [chapter, lesson free "0", lesson free "1"] it returns the third row. It returns
     * null on an empty list or when no lesson is free.
     */
    public lesson getFirstFreeItem() {
        lesson temp = null;
        if (listObject == null || listObject.isEmpty()) {
            return temp;
        }
        for (Object element : listObject) {
            if (!(element instanceof lesson)) {
                continue;
            }
            if ("1".equalsIgnoreCase(((lesson) element).getFree())) {
                temp = (lesson) element;
                break;
            }
        }
        return temp;
    }

    /**
     * Returns the first lesson row whatever its free flag is, or null when the list holds only
     * chapters or nothing.
     */
    public lesson getFirstItem() {
        lesson temp = null;
        if (listObject == null || listObject.isEmpty()) {
            return temp;
        }
        for (Object element : listObject) {
            if (!(element instanceof lesson)) {
                continue;
            }
            temp = (lesson) element;
            break;
        }
        return temp;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View pinnedView = inflater.inflate(R.layout.pinned_lesson_fragmaent,
                container, false);
        chapterList = (ListView) pinnedView.findViewById(R.id.chaper_list_view);

        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listObject directly, because the adapter is built over that
                // same list and the list has no header views.
                if (listObject.get(position) instanceof lesson) {
                    String type = ((lesson) listObject.get(position)).getType();
                    // Taps on live lessons are ignored.
                    if ("live".equals(type)) {
                        return;
                    }
                    lesson data = (lesson) listObject.get(position);
                    //免费可以播放 购买可以播放
                    if ("1".equals(((ShowNeedActivity) getActivity()).getmCourse().getiJoined()) || "1".equals(data.getFree())) {
                        reloadCurrentSection();
                        ((ShowNeedActivity) getActivity()).prePlay(data);
                    } else {
                        // A lesson that cannot be played sends a user with no stored id to login
                        // with a slide animation. A logged-in user gets a toast, which differs
                        // when the approval status is "approving".
                        Object object = NDSaveData.getUserInfo(Contants.UID, getActivity());
                        if (StringUtils.isEmpty(object.toString())) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            if ("approving".equals(((ShowNeedActivity) getActivity()).getmCourse().getApprovalStatus())) {
                                UIHelper.ToastMessage(getActivity(), "学习申请正在审核中");
                            } else {
                                UIHelper.ToastMessage(getActivity(), "请先报名课程!");
                            }
                        }
                    }
                }
            }
        });
        return pinnedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        defaultLessonId = ((ShowNeedActivity) getActivity()).getLessonId();
    }

    /**
     * Saves how far the current section was played, through the activity, before another section
     * starts. It does nothing once the fragment is detached.
     */
    public void reloadCurrentSection() {
        if (getActivity() != null) {
            lesson section = ((ShowNeedActivity) getActivity()).getCurrentPlayingSection();
            ((ShowNeedActivity) getActivity()).saveCurrentSectionDuration(section);
        }
    }

    /**
     * The position counts chapter header rows as well as lessons.
     */
    public void goTO(int position) {
        chapterList.setSelection(position);
    }

    private List<Map<String, Object>> getDatas() {
        listData.clear();
        Boolean bNeedNotify = false;
        // Notification is needed only when the user has joined the course and the activity has no
        // lesson id yet.
        boolean isJion = "1".equals(((ShowNeedActivity) getActivity()).getmCourse().getiJoined());
        if (StringUtils.isEmpty(((ShowNeedActivity) getActivity()).getLessonId()) && isJion) {
            bNeedNotify = true;
        }
        for (Object element : listObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Any element that is not a chapter is cast to lesson.
            if (element instanceof chapter) {
                map.put("id", ((chapter) element).getId());
            } else {
                // The first lesson found is reported and becomes the default, and the flag is then
                // cleared. For [chapter A, lesson 1, lesson 2], the listener receives lesson 1 and
                // defaultLessonId becomes lesson 1's id.
                if (listener != null && bNeedNotify) {
                    listener.onFirstLeeson((lesson) element);
                    bNeedNotify = false;
                    defaultLessonId = ((lesson) element).getId();
                }
                map.put("id", ((lesson) element).getId());
            }
            listData.add(map);
        }
        return listData;
    }

    public List<Object> getmChapters() {
        return listObject;
    }

    /**
     * Sends the same request as initListView but never hides the go-play button.
     */
    public void reFlash() {
        NDCourseImpl nds = new NDCourseImpl();
        nds.course_chapter_list(courseId, new NDAnalyzeBackBlock<GetChapterlist>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetChapterlist data) {
                // The screen may be gone by the time the answer comes.
                if (getActivity() == null) {
                    return;
                }
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode() && data != null) {
                    // A failed result or null data leaves the previous rows and adapter unchanged.
                    listObject = ListRankUtil.listRank(data);
                    listData = getDatas();
                    // The adapter is built by mHandler after a 10 ms delay rather than directly in
                    // this callback.
                    mHandler.sendEmptyMessageDelayed(1, 10);
                }
            }
        }, getActivity());
    }

    private void initListView() {
        NDCourseImpl nds = new NDCourseImpl();
        nds.course_chapter_list(courseId, new NDAnalyzeBackBlock<GetChapterlist>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult commonResult, GetChapterlist data) {
                // The screen may be gone by the time the answer comes.
                if (getActivity() == null) {
                    return;
                }
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode() && data != null) {
                    listObject = ListRankUtil.listRank(data);
                    listData = getDatas();
                    // Same delayed adapter build as in reFlash.
                    mHandler.sendEmptyMessageDelayed(1, 10);
                }
                // This check runs on failure too. After a failed first load, listData is still
                // empty, so the button is hidden.
                if (isNeedHideGoPlayBtn())
                    ((ShowNeedActivity) getActivity()).HideGoPlayBtn();
            }
        }, getActivity());
    }

    /**
     * Returns true when nothing can be played. Either there are no rows, or every row is a
     * chapter. Two chapters with empty lesson lists give two rows, the loop finds no lesson, and
     * the result is true.
     */
    private boolean isNeedHideGoPlayBtn() {
        boolean result = true;
        if (listData.isEmpty()) {
            return result;
        }
        for (Object element : listObject) {
            if (element instanceof lesson) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Uses one row layout that contains both a chapter header and a lesson section, and shows only
     * one of them per row.
     */
    public class MyBaseChaperAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<Object> list;
        private Context mContext;

        public MyBaseChaperAdapter(List<Object> list, Context mContext) {
            super();
            this.list = list;
            this.mContext = mContext;
            inflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row wraps the inflated layout in a fresh LinearLayout and caches its child
            // views in a Holder stored as the tag. Recycled rows reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = new LinearLayout(mContext);
                inflater.inflate(R.layout.pinned_item_layout, (LinearLayout) convertView);
                holder.chapter_layout = (LinearLayout) convertView.findViewById(R.id.pinned_top);
                holder.chapter_name = (TextView) convertView.findViewById(R.id.pinned_top_title);
                holder.section_layout = (LinearLayout) convertView.findViewById(R.id.pinned_normal);
                holder.playState = (ImageView) convertView.findViewById(R.id.play_state);
                holder.section_name = (TextView) convertView.findViewById(R.id.lesson_name);
                holder.lessonTime = (TextView) convertView.findViewById(R.id.lesson_length);
                holder.tryLearn = (TextView) convertView.findViewById(R.id.lesson_try);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof chapter) {
                holder.chapter_layout.setVisibility(View.VISIBLE);
                // The chapter number is formatted by StringUtils.foematInteger. getNumber() is
                // unboxed here, so a chapter must have a number.
                holder.chapter_name.setText("第" + StringUtils.foematInteger(((chapter) item).getNumber().intValue()) + "章  " + ((chapter) item).getTitle());
                holder.section_layout.setVisibility(View.GONE);
            } else {
                // The icon is reset in both branches, so a recycled row never keeps an old
                // highlight.
                if (defaultLessonId != null && defaultLessonId.equals(((lesson) item).getId())) {
                    holder.playState.setBackgroundResource(R.drawable.play_icon_pressed);
                } else {
                    holder.playState.setBackgroundResource(R.drawable.play_icon_normal);
                }
                // An empty price counts as 0, which makes the course free. Price text that is not
                // numeric makes parseDouble throw NumberFormatException.
                Double price = 0d;
                if (!StringUtils.isEmpty(((ShowNeedActivity) getActivity()).getmCourse().getPrice()))
                    price = Double.parseDouble(((ShowNeedActivity) getActivity()).getmCourse().getPrice());
                boolean courseFree = 0d == price;
                // With price "99", isJoin "0" and a lesson free flag of "1", the label shows. With
                // price "0", or isJoin "1", it stays invisible but still takes up space.
                if (!courseFree && "0".equals(isJoin) && "1".equals(((lesson) item).getFree())) {
                    holder.tryLearn.setVisibility(View.VISIBLE);
                } else {
                    holder.tryLearn.setVisibility(View.INVISIBLE);
                }
                // Produces text such as " 2-3 Intro" from chapter number 2, lesson number 3 and
                // title Intro.
                holder.section_name.setText(" " + ((lesson) item).getChapterNumber() + "-" +
                        ((lesson) item).getNumber() + " " + ((lesson) item).getTitle());
                holder.lessonTime.setText(((lesson) item).getLength());
                holder.section_name.setSingleLine();
                holder.chapter_layout.setVisibility(View.GONE);
                holder.section_layout.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class Holder {
            LinearLayout chapter_layout;
            TextView chapter_name;
            LinearLayout section_layout;
            ImageView playState;
            TextView section_name;
            TextView lessonTime;
            TextView tryLearn;
        }
    }

    class PinnedListAdapter extends SimpleAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {

        public PinnedListAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            if (listObject.get(position) instanceof chapter) {

                LinearLayout linetmp = (LinearLayout) view
                        .findViewById(R.id.pinned_normal);

                TextView tvname = (TextView) view
                        .findViewById(R.id.pinned_top_title);

                tvname.setText(((chapter) listObject.get(position)).getTitle());

                linetmp.setVisibility(View.GONE);

            } else {

                ImageView img = (ImageView) view
                        .findViewById(R.id.play_state);
                TextView tryStudy = (TextView) view
                        .findViewById(R.id.lesson_try);
                if (defaultLessonId != null
                        && defaultLessonId.equals(((lesson) listObject
                        .get(position)).getId())) {
                    img.setBackgroundResource(R.drawable.play_icon_pressed);
                } else {
                    img.setBackgroundResource(R.drawable.play_icon_normal);
                }

                Double price = 0d;
                if (!StringUtils.isEmpty(((ShowNeedActivity) getActivity()).getmCourse().getPrice()))
                    price = Double.parseDouble(((ShowNeedActivity) getActivity()).getmCourse().getPrice());

                boolean courseFree = 0d == price;
                if (!courseFree && "0".equals(isJoin) && "1".equals(((lesson) listObject.get(position)).getFree())) {
                    tryStudy.setVisibility(View.VISIBLE);
                } else {
                    tryStudy.setVisibility(View.INVISIBLE);
                }
                LinearLayout linetmp = (LinearLayout) view
                        .findViewById(R.id.pinned_top);
                TextView tvname = (TextView) view
                        .findViewById(R.id.lesson_name);
                tvname.setText(((lesson) listObject.get(position)).getTitle());
                tvname.setSingleLine();
                TextView tvlength = (TextView) view
                        .findViewById(R.id.lesson_length);
                tvlength.setText(((lesson) listObject.get(position))
                        .getLength());
                linetmp.setVisibility(View.GONE);

            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return listObject.get(position) instanceof chapter ? 0 : 1;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }

    }

    /**
     * Handles only message 1 and ignores it once the fragment is detached. A new adapter is built
     * on every load so that it points at the current listObject.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    lvAdapter = new MyBaseChaperAdapter(listObject,
                            getActivity());
                    chapterList.setAdapter(lvAdapter);
                    // Removes the list dividers between rows.
                    chapterList.setDivider(null);
                    lvAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

}
