/*
 * Base for the package's full-window pop-ups. It inflates the given layout as conentView for
 * subclasses to wire up, and closes the window on a release above the sheet.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvodex.app.R;

/**
 * The pop-ups of this package: the layout covers the whole window on a transparent background,
 * its pop_win_main is the sheet, and a touch above the sheet closes it.
 */
class SheetPopWindow extends PopupWindow {
	protected final View conentView;

	SheetPopWindow(Context context, int layoutId) {
		super(context);
		conentView = LayoutInflater.from(context).inflate(layoutId, null);
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets subclasses' edit boxes take input and lets the back key close the window.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		conentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is relative to pop_win_main's parent, so comparing it with the root's
				// event.getY() assumes the sheet sits directly in the root.
				int sheetTop = conentView.findViewById(R.id.pop_win_main).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < sheetTop) {
					dismiss();
				}
				// Returning true consumes every touch on the root, not only the ones that close
				// it.
				return true;
			}
		});
	}
}
