/*
 * A MyButton built with the platform text view style as its default, so it keeps the ripple but
 * looks like text.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text action with MyButton's tap ripple, styled as plain text rather than as a button.
 */
public class MyTextView extends MyButton {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
	}
}
