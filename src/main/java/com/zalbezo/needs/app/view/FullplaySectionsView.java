/*
 * Lists the lessons that share the given section's chapter, taken from a mixed list in which only
 * lesson objects count, and highlights the section by id. A tap reports the lesson to
 * OnSectionListClickListener and moves the highlight. currentView tracks the highlighted row as it
 * is first built in the constructor, rebound in convert or tapped.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.lesson;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class FullplaySectionsView extends LinearLayout implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mListView;
    private List<lesson> mSectionList = new ArrayList<lesson>();
    private View currentView;
    private OnSectionListClickListener listener;

    public FullplaySectionsView(Context context, List<Object> chapterLessonList, lesson section) {
        super(context);
        mContext = context;
        // index is the section's position among the kept lessons, counted by j, not its position
        // in chapterLessonList. For example, a chapter object, then lesson A of chapter 1, lesson
        // B of chapter 2 and lesson C of chapter 1, with section C, give the list [A, C] and index
        // 1. With no id match, index stays 0.
        int index = 0;
        int j = 0;
        for (Object object : chapterLessonList) {
            if (object instanceof lesson) {
                // equals is called on each lesson's chapter id and id, so those must be non-null.
                if (((lesson) object).getChapterId().equals(section.getChapterId())) {
                    if (((lesson) object).getId().equals(section.getId())) {
                        index = j;
                    }
                    mSectionList.add((lesson) object);
                    j++;
                }
            }
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.fullplay_section_layout, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setAdapter(new QuickAdapter<lesson>(mContext, R.layout.fullplay_section_item_layout,
                mSectionList) {

            @Override
            protected void convert(BaseAdapterHelper helper, lesson item) {
                helper.setText(R.id.name, item.getTitle());

                if (item.getId().equals(section.getId())) {
                    helper.getView().setBackgroundColor(
                            mContext.getResources().getColor(R.color.fullplay_listview_selected_bg));
                    currentView = helper.getView();
                } else {
                    helper.getView().setBackgroundColor(
                            mContext.getResources().getColor(android.R.color.transparent));
                }

            }
        });
        mListView.setOnItemClickListener(this);
        // A row is built directly so currentView is set before the list lays out; convert
        // overwrites it when the matching row binds.
        currentView = mListView.getAdapter().getView(index, null, mListView);
        currentView.setBackgroundColor(mContext.getResources().getColor(
                R.color.fullplay_listview_selected_bg));
        addView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lesson section = (lesson) parent.getAdapter().getItem(position);
        Log.e("FullplaySectionsView", "onItemClick");
        if (listener != null)
            listener.onSectionListClick(section);

        // The listener is told first; then the highlight moves from the previous row to the tapped
        // one.
        currentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        view.setBackgroundColor(mContext.getResources().getColor(R.color.fullplay_listview_selected_bg));
        currentView = view;
    }

    public interface OnSectionListClickListener {
        public void onSectionListClick(lesson section);
    }

    public void setOnSectionListClickListener(OnSectionListClickListener listener) {
        this.listener = listener;
    }
}
