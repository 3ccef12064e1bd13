/*
 * A LinearLayout that inflates a two-button network prompt, reports which button was pressed to an
 * INetworkListener, and dismisses the PopupWindow it was given.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvodex.app.R;

public class NetworkDailogView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private PopupWindow pop;
	private INetworkListener listener;

	public NetworkDailogView(Context context) {
		// The shorter constructors pass null for the missing texts, and a null text keeps the
		// layout's own text.
		this(context, null, null, null, null);
	}

	public NetworkDailogView(Context context, String title, String msg) {
		this(context, title, msg, null, null);
	}

	public NetworkDailogView(Context context, String title, String msg,
			String cancel) {
		this(context, title, msg, cancel, null);
	}

	public NetworkDailogView(Context context, String title, String msg,
			String cancel, String continuemsg) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is inflated without a parent and then added to this view, so this view is
		// what a PopupWindow should show.
		View v = inflater.inflate(R.layout.network_dialog_layout, null);
		TextView title_tv = (TextView) v.findViewById(R.id.title);
		if (title != null) {
			title_tv.setText(title);
		}

		TextView msg_tv = (TextView) v.findViewById(R.id.message);
		if (msg != null) {
			msg_tv.setText(msg);
		}

		TextView cancle_tv = (TextView) v.findViewById(R.id.cancle_tv);
		if (cancel != null) {
			cancle_tv.setText(cancel);
		}

		TextView continue_tv = (TextView) v.findViewById(R.id.continue_tv);
		if (continuemsg != null) {
			continue_tv.setText(continuemsg);
		}
		cancle_tv.setOnClickListener(this);
		continue_tv.setOnClickListener(this);
		addView(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_tv:
			if (listener != null) {
				listener.continuepaly();
			}
			break;
		case R.id.cancle_tv:
			if (listener != null) {
				listener.cancel();
			}
			break;
		default:
			break;
		}
		if (pop != null) {
			pop.dismiss();
		}
	};

	public interface INetworkListener {
		public void continuepaly();

		public void cancel();
	}

	public void setNetworkListener(INetworkListener listener) {
		this.listener = listener;
	}

	public void setPopupwindow(PopupWindow popWindow) {
		this.pop = popWindow;
	}

}
