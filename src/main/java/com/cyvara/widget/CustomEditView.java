/*
 * An EditText with no added behavior, created from layout XML through the attribute constructor,
 * which is its only constructor.
 */
package com.cyvara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the live chat; face phrases are typed into it as plain text.
 */
public class CustomEditView extends EditText {

	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
