/*
 * Inflates a caller-chosen layout into this LinearLayout and forwards taps on its exit and cancel
 * views to the IExitListener set through setIExitListener.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.app.R;

public class ExitDailogView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private IExitListener listener;

    /**
     * The layout layoutId must contain views with ids exit and cancel, because both get click
     * listeners.
     */
    public ExitDailogView(Context context, int layoutId) {
        super(context);
        mContext = context;
        // Inflated with a null parent, so the layout root's own layout params are dropped and the
        // view is added with this LinearLayout's defaults.
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        TextView exit = (TextView) view.findViewById(R.id.exit);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        exit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        addView(view);
    }

    /**
     * onClick calls exit for the exit view and cancel for the cancel view.
     */
    public interface IExitListener {
        public void exit();

        public void cancel();

        public void runback();
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set, or on other view ids, are ignored.
        if (listener != null)
            switch (v.getId()) {
                case R.id.cancel:
                    listener.cancel();
                    break;
                case R.id.exit:
                    listener.exit();
                    break;
                default:
                    break;
            }
    }

    public void setIExitListener(IExitListener listener) {
        this.listener = listener;
    }
}
