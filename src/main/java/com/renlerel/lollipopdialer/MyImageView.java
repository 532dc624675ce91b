/*
 * An image view that passes each touch to a Ripple and paints the ripple after the image, so the
 * circle sits on top. setShadowColor stores the colour, and it takes effect when the next
 * animation frame rebuilds the gradient.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView with MyButton's tap ripple.
 */
public class MyImageView extends ImageView {

	private Ripple ripple = new Ripple(this);

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		ripple.onTouchEvent(e);
		return super.onTouchEvent(e);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ripple.draw(canvas);
	}

	void setShadowColor(String color) {
		ripple.shadowColor = color;
		invalidate();
	}
}
