/*
 * Wraps the mobile_verify_dialog layout in a LinearLayout. The one-argument constructor inflates
 * it and registers this view as the click listener of its two buttons, and onClick maps the button
 * id to IConfimListener.confim or cancel. setVerfiyMoibleNum adds the number to the layout's hint
 * line.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.app.R;

/**
 * Confirmation view that inflates the dialog layout and forwards the OK and cancel clicks to an
 * IConfimListener.
 */
public class SureCaptchaVerifyView extends LinearLayout implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private Context mContext;
	private View view = null;
	private IConfimListener listener;
	private TextView showtipinfo;
	
	public SureCaptchaVerifyView(Context context) {
		super(context, null);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		init();
	}
	
	/**
	 * This constructor skips init, so a view inflated from XML has no children and showtipinfo
	 * stays null.
	 */
	public SureCaptchaVerifyView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
	}
	private void init() {
		// Inflating with a null parent drops the root's layout_ attributes; addView then gives it
		// this LinearLayout's default params.
		view = inflater.inflate(R.layout.mobile_verify_dialog, null);
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		showtipinfo = (TextView) view.findViewById(R.id.tv_dialog_hint);
		addView(view);
	}
	
	public void setConfirmListener(IConfimListener confimListener) {
		this.listener = confimListener;
	};

	/**
	 * Each call appends again to the current hint, so calling it twice shows the number twice.
	 */
	public void setVerfiyMoibleNum(String mobilenum) {
		if (showtipinfo != null) {
			String text = showtipinfo.getText().toString();
			text+= "\r\n";
			text+= mobilenum;
			// The joined text is parsed as HTML, so any markup inside mobilenum is rendered rather
			// than shown as written.
			showtipinfo.setText(Html.fromHtml(text));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored until a listener is set.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.btn_dialog_ok:
				listener.confim();
				break;
			case R.id.btn_dialog_cancel:
				listener.cancel();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Receives the OK and cancel clicks; the view keeps only the latest listener set.
	 */
	public interface IConfimListener {
		public void confim();
		public void cancel();
	}
}
