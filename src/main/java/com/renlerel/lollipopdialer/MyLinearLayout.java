/*
 * A linear layout that passes each touch to a Ripple and paints the ripple from dispatchDraw,
 * after its children, so the circle covers them.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout with MyButton's tap ripple, drawn over its children.
 */
public class MyLinearLayout extends LinearLayout {

	private Ripple ripple = new Ripple(this);

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		ripple.onTouchEvent(e);
		return super.onTouchEvent(e);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// dispatchDraw runs even when a layout skips onDraw for lack of a background, so the
		// ripple is drawn either way.
		super.dispatchDraw(canvas);
		ripple.draw(canvas);
	}

	void setShadowColor(String color) {
		ripple.shadowColor = color;
		invalidate();
	}
}
