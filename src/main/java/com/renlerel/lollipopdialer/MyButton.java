package com.renlerel.lollipopdialer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import com.nineoldandroids.animation.ObjectAnimator;

public class MyButton extends Button {
	
	// We will need clip path and hole path
	private Path clipPath = new Path();
	private Path holePath = new Path();
	// Last touch position
	private float touchX;
	private float touchY;
	// This is the Paint object we will use to draw the ripple
	private Paint paint;
	// determines ripple radius
	private float radius;
	/**
	 * Must hold a "#RRGGBB" string before the first touch-up, because setRadius parses it. A null
	 * value throws, and an eight-digit value becomes ten digits after the alpha insert and fails
	 * to parse.
	 */
	String shadowColor;

	public MyButton(Context context) {
		super(context);
		initPaint();
	}
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		// setColor also sets the alpha, so the alpha comes after it.
		paint.setColor(Color.RED);
		paint.setAlpha(100);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// ACTION_UP means that the finger released from the view
		if(e.getActionMasked() == MotionEvent.ACTION_UP) {
			// Set the last touch position
			touchX = e.getX();
			touchY = e.getY();
			// Animate the ripple radius through setRadius
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius",
					0, this.getWidth() * 3);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(400);
			animator.start();
		}
		// Still delegates to Button so clicks and pressed states keep working.
		return super.onTouchEvent(e); 
	}

	public void setRadius(float radius) {
		// Just set the radius that animation can act on it
		this.radius = radius;
		// Skips building a shader at radius 0, the animator's first value.
		if (this.radius > 0) {
			// Change the ripple paint everytime when radius changes
			RadialGradient gradient = new RadialGradient(
					touchX, // Center X
					touchY, // Center Y
					this.radius * 3, // Radius
					Color.parseColor(shadowColor.replace("#", "#50")), //  Start color
					Color.WHITE, // End color
					Shader.TileMode.MIRROR); // Gradient edges
			paint.setShader(gradient);
		}

		// redraw with the new radius
		invalidate();
	}
	
	void setShadowColor(String color){
		this.shadowColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// First let the button draw himself
		super.onDraw(canvas);

		try { // Set up the clip path to allow drawing only inside the circle
				// we wanna draw the ripple effect inside
			clipPath.reset();
			// With radius 0, before any touch, the clip is empty and nothing is drawn.
			clipPath.addCircle(touchX, touchY, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);

			// make a little hole in the center of the circle.
			holePath.reset();
			holePath.addCircle(touchX, touchY, radius/3, Path.Direction.CW);
			// makes only outside the 'hole' drawable, so it gives us the effect
			// of fading
			canvas.clipPath(holePath, Region.Op.DIFFERENCE); 

			// Draw a circle with the paint we created
			canvas.drawCircle(touchX, touchY, radius, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
