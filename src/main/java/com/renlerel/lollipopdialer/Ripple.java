/*
 * Animates a ring that grows from the point where a finger lifts. onTouchEvent records the point
 * and starts an animator, which calls setRadius on every frame. setRadius rebuilds the gradient
 * paint and invalidates the view, whose draw pass then calls draw. Position, radius and paint are
 * shared between these calls, so draw shows whatever the latest frame set.
 */
package com.renlerel.lollipopdialer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * MyButton's tap ripple for views that cannot extend MyButton (MyLinearLayout, MyImageView). The
 * view hands it its touch events and its canvas; the animator drives setRadius here.
 */
public class Ripple {

	private View view;
	private Path clipPath = new Path();
	private Path holePath = new Path();
	private float touchX;
	private float touchY;
	private Paint paint;
	private float radius;
	/**
	 * Must hold a "#RRGGBB" string before the first touch-up, as in MyButton.
	 */
	String shadowColor;

	Ripple(View view) {
		this.view = view;
		paint = new Paint();
		// setColor also sets the alpha, so the alpha comes after it.
		paint.setColor(Color.RED);
		paint.setAlpha(100);
	}

	void onTouchEvent(MotionEvent e) {
		// The ripple starts where the finger is released
		if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			touchX = e.getX();
			touchY = e.getY();
			// The radius grows from 0 to three times the view width, so a 100 px wide view ends at
			// 300 px. ObjectAnimator finds setRadius from the property name.
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", 0, view.getWidth() * 3);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(400);
			animator.start();
		}
	}

	public void setRadius(float radius) {
		this.radius = radius;
		if (this.radius > 0) {
			// The gradient spans three times the current radius and takes the colour with 50 put
			// after the '#' as alpha, so "#D32F2F" becomes "#50D32F2F". The paint's alpha of 100
			// still scales the gradient.
			RadialGradient gradient = new RadialGradient(touchX, touchY, this.radius * 3,
					Color.parseColor(shadowColor.replace("#", "#50")), Color.WHITE,
					Shader.TileMode.MIRROR);
			paint.setShader(gradient);
		}
		view.invalidate();
	}

	void draw(Canvas canvas) {
		canvas.save();
		// Draws only inside the circle, less a hole in its centre, as MyButton does
		clipPath.reset();
		clipPath.addCircle(touchX, touchY, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		holePath.reset();
		holePath.addCircle(touchX, touchY, radius / 3, Path.Direction.CW);
		// At radius 0, as before any touch, both circles are empty, so nothing is drawn.
		canvas.clipPath(holePath, Region.Op.DIFFERENCE);
		canvas.drawCircle(touchX, touchY, radius, paint);
		canvas.restore();
	}
}
