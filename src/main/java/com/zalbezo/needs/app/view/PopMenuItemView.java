/*
 * Builds a popup menu body as a vertical strip with one left-aligned, transparent-backed button
 * per list entry, plus a separator image between neighbouring entries. Each button stores its list
 * index as its tag. A click looks that index up in the same list and hands both the index and the
 * entry to the registered listener. Labels come from String entries directly or from an
 * NDMenuItem's show name.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbezo.needs.logic.Model.NDMenuItem;
import com.dalvodex.app.R;

import java.util.List;

public class PopMenuItemView<T> extends LinearLayout
        implements View.OnClickListener {

    /**
     * Receives the position of the tapped entry and the entry itself, which is whatever object the
     * list held at that position.
     */
    public interface OnPopItemClickListener {
        void onPopItemClick(int index, Object item);
    }

    private Context mContext;
    private List<?> data;

    public void setListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

    private OnPopItemClickListener listener;


    public PopMenuItemView(Context context, List<T> items) {
        super(context);
        mContext = context;
        data = items;
        addView(getView(context, items));
    }

    /**
     * Separators go after every entry except the last, so three entries give button, separator,
     * button, separator, button. An empty list yields an empty layout. An entry that is neither
     * String nor NDMenuItem gets a blank label but is still a clickable button.
     */
    private View getView(Context context, List<T> items) {

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(this.getResources().getColor(R.color.fullplay_bg));
        Button button = null;
        for (int i = 0; i < items.size(); i++) {
            if (i != items.size() - 1) {

                String name = "";

                if (items.get(i) instanceof String) {
                    name = (String) items.get(i);
                } else if (items.get(i) instanceof NDMenuItem) {
                    name = ((NDMenuItem) items.get(i)).getShowName();
                }
                button = getButton(context, name, i);
                ImageView side = getImageView(context);
                layout.addView(button);
                layout.addView(side);
            } else {
                String name = "";

                if (items.get(i) instanceof String) {
                    name = (String) items.get(i);
                } else if (items.get(i) instanceof NDMenuItem) {
                    name = ((NDMenuItem) items.get(i)).getShowName();
                }

                button = getButton(context, name, i);
                layout.addView(button);
            }
        }

        return layout;
    }

    private static ImageView getImageView(Context c) {
        ImageView side = new ImageView(c);
        side.setBackgroundResource(R.drawable.dis_popup_side);
        side.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return side;
    }


    private Button getButton(Context context, String name, int i) {
        Button button = new Button(context);
        button.setText(name);
        ColorStateList csl = context.getResources().getColorStateList(R.color.popmenu_text);
        if (csl != null) {
            button.setTextColor(csl);
        }
        button.setTextSize(16);
        button.setGravity(Gravity.LEFT);

        // The index tag is what onClick parses back into a position, so it must match the entry's
        // place in data.
        button.setTag(i);
        button.setPadding(6, 15, 50, 15);
        // Fully transparent, so only the popup's background colour shows behind the text.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Parsing the tag's text recovers the int set in getButton. With no listener set, taps do
        // nothing.
        int itemindex = Integer.parseInt(v.getTag().toString());
        if (listener != null) {
            listener.onPopItemClick(itemindex, data.get(itemindex));
        }
    }
}
