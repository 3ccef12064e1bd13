/*
 * Lists fixed labels from string resources and highlights the one equal to ratioType. A tap
 * reports the tapped label to OnRatioListClickListener and moves the highlight. currentView holds
 * the highlighted row: the constructor first builds it directly from the adapter, convert replaces
 * it when the matching row is bound, and onItemClick replaces it with the tapped row. The two
 * constructors differ only in how many labels they list.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class FullplayRadiosView extends LinearLayout implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mListView;
    private View currentView;
    private OnRatioListClickListener listener;
    /**
     * Filled by the constructors before the adapter is built; the adapter is given this list, so
     * its order is the row order.
     */
    private List<String> mRatioList = new ArrayList<String>();

    /**
     * Lists all three labels; ratioType must equal one label's text exactly to be highlighted.
     */
    public FullplayRadiosView(Context context, String ratioType) {
        super(context);
        mContext = context;
        mRatioList.clear();
        mRatioList.add(mContext.getResources().getString(R.string.ratio_480));
        mRatioList.add(mContext.getResources().getString(R.string.ratio_720));
        mRatioList.add(mContext.getResources().getString(R.string.ratio_1080));
        View view = LayoutInflater.from(mContext).inflate(R.layout.fullplay_radio_layout, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        // These are RelativeLayout params, so the centring takes effect only if the list's parent
        // in the inflated layout is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mListView.setLayoutParams(params);
        mListView.setAdapter(new QuickAdapter<String>(mContext, R.layout.fullplay_section_item_layout,
                mRatioList) {

            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.name, item);

                // Every bind sets the row background, so a reused row does not keep an earlier
                // highlight.
                if (item.equals(ratioType)) {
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
        // index ends at the matching label's position, or at the list size when none matches. With
        // three labels, the 720 label gives 1 and an unknown string gives 3, which Math.min clamps
        // to 2.
        int index = 0;
        for (String label : mRatioList) {
            if (label.equals(ratioType))
                break;
            index++;
        }
        // Gives currentView a value before the list lays out its rows (a detached last row when
        // ratioType is not listed). convert replaces it with the real row when that row is bound.
        currentView = mListView.getAdapter().getView(Math.min(index, mRatioList.size() - 1), null, mListView);
        currentView.setBackgroundColor(mContext.getResources().getColor(
                R.color.fullplay_listview_selected_bg));
        addView(view);
    }

    /**
     * maxLevel 3 lists three labels, 2 lists the first two, and any other value, such as 0 or 5,
     * lists only the first.
     */
    public FullplayRadiosView(Context context, String ratioType, int maxLevel) {
        super(context);
        mContext = context;
        mRatioList.clear();
        if (maxLevel == 3) {
            mRatioList.add(mContext.getResources().getString(R.string.ratio_480));
            mRatioList.add(mContext.getResources().getString(R.string.ratio_720));
            mRatioList.add(mContext.getResources().getString(R.string.ratio_1080));
        } else if (maxLevel == 2) {
            mRatioList.add(mContext.getResources().getString(R.string.ratio_480));
            mRatioList.add(mContext.getResources().getString(R.string.ratio_720));

        } else {
            mRatioList.add(mContext.getResources().getString(R.string.ratio_480));
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.fullplay_radio_layout, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mListView.setLayoutParams(params);
        mListView.setAdapter(new QuickAdapter<String>(mContext, R.layout.fullplay_section_item_layout,
                mRatioList) {

            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.name, item);

                if (item.equals(ratioType)) {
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
        int index = 0;
        for (String label : mRatioList) {
            if (label.equals(ratioType))
                break;
            index++;
        }
        // With maxLevel 1 and ratioType equal to the 720 label, index becomes 1 and is clamped to
        // 0, so the only row is highlighted.
        currentView = mListView.getAdapter().getView(Math.min(index, mRatioList.size() - 1), null, mListView);
        currentView.setBackgroundColor(mContext.getResources().getColor(
                R.color.fullplay_listview_selected_bg));
        addView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is told first. Then the old row's highlight is cleared and redrawn, and the
        // tapped row becomes currentView, so the highlight follows the tap.
        String type = (String) parent.getAdapter().getItem(position);
        if (listener != null)
            listener.onRatioListClick(type);
        currentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        currentView.invalidate();
        view.setBackgroundColor(mContext.getResources().getColor(R.color.fullplay_listview_selected_bg));
        currentView = view;
    }

    public interface OnRatioListClickListener {
        public void onRatioListClick(String type);
    }

    /**
     * Without a listener, taps still move the highlight but report nothing.
     */
    public void setOnRatioListClickListener(OnRatioListClickListener listener) {
        this.listener = listener;
    }
}
