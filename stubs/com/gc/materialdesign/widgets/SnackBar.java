// Stands in for the material-design library's snackbar (com.gc.materialdesign.widgets.SnackBar),
// written for this project. show() adds a bar along the bottom of the activity's content view and
// removes it about three seconds later.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

	private static final long SHOW_MILLIS = 3000;

	private final Activity activity;
	private final String text;
	private final String buttonText;
	private final View.OnClickListener onClickListener;

	public SnackBar(Activity activity, String text) {
		this(activity, text, null, null);
	}

	public SnackBar(Activity activity, String text, String buttonText,
			View.OnClickListener onClickListener) {
		this.activity = activity;
		this.text = text;
		this.buttonText = buttonText;
		this.onClickListener = onClickListener;
	}

	public void show() {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		final LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#323232"));
		bar.setPadding(padding, padding / 2, padding, padding / 2);

		TextView message = new TextView(activity);
		message.setText(text);
		message.setTextColor(Color.WHITE);
		bar.addView(message, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		if (buttonText != null) {
			Button button = new Button(activity);
			button.setText(buttonText);
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(onClickListener);
			bar.addView(button, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(bar);
			}
		}, SHOW_MILLIS);
	}
}
