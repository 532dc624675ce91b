/*
 * A progress bar set to indeterminate in its constructor, after the layout attributes, so it
 * always spins without a value.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning sign the recents lists show while the call log loads.
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
