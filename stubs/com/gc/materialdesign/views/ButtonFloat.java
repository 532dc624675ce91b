// Stands in for the material-design library's round floating button
// (com.gc.materialdesign.views.ButtonFloat), written for this project. It shows the icon from the
// layout's android:src and stays round in the colour given to setBackgroundColor.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ButtonFloat extends ImageView {

	public ButtonFloat(Context context) {
		super(context);
	}

	public ButtonFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets an oval background of the given colour behind the icon. */
	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		setBackground(oval);
	}
}
