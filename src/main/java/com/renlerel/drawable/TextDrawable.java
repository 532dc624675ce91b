/*
 * Builds and paints letter tiles. The builder gathers text colour, font, boldness, border and
 * shape, and the private constructor turns them into three paints. draw() paints the fill, then
 * the optional ring, then the centred text onto the current bounds. Alpha and colour filters go to
 * all three paints together. Callers start at builder(), may open beginConfig() and close it with
 * endConfig(), may call round(), and finish with build().
 */
package com.renlerel.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Letter tile: the text drawn centred on a square, or with round() a circle, of one colour. It has
 * no intrinsic size, so it fills the view it is set on. The text size is half the bounds' height.
 */
public class TextDrawable extends Drawable {

	private final String text;
	private final boolean round;
	private final boolean hasBorder;
	private final Paint shapePaint;
	private final Paint borderPaint;
	private final Paint textPaint;

	/**
	 * The builder's choices are copied into fields and paints here, so changing that builder later
	 * leaves this drawable as it is. Only the fill colour comes from build's argument.
	 */
	private TextDrawable(Builder builder, String text, int color) {
		this.text = text;
		this.round = builder.round;
		this.hasBorder = builder.hasBorder;

		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setStyle(Paint.Style.FILL);
		shapePaint.setColor(color);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(builder.borderColor);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(builder.textColor);
		textPaint.setTypeface(builder.font);
		textPaint.setFakeBoldText(builder.bold);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The chain starts at the shape stage. One Builder object serves both interfaces, so
	 * beginConfig() and endConfig() only switch between the two views of it.
	 */
	public static IShapeBuilder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bounds.width();
		int height = bounds.height();
		// Empty or negative bounds, such as before layout, paint nothing.
		if (width <= 0 || height <= 0) {
			return;
		}

		RectF shape = new RectF(bounds);
		if (round) {
			canvas.drawOval(shape, shapePaint);
		} else {
			canvas.drawRect(shape, shapePaint);
		}

		if (hasBorder) {
			// The ring is a twentieth of the smaller side, drawn inside the bounds.
			float thickness = Math.max(1f, Math.min(width, height) / 20f);
			// Example: a 100 x 60 tile gets a 3 px ring, and a 10 px tile gets 0.5, which is
			// raised to the 1 px floor.
			borderPaint.setStrokeWidth(thickness);
			RectF ring = new RectF(shape);
			// A stroke is centred on its path, so insetting by half its width keeps the whole ring
			// inside the bounds.
			ring.inset(thickness / 2f, thickness / 2f);
			if (round) {
				canvas.drawOval(ring, borderPaint);
			} else {
				canvas.drawRect(ring, borderPaint);
			}
		}

		if (text != null) {
			textPaint.setTextSize(height / 2f);
			// ascent is negative, so half of descent + ascent is the baseline's offset from the
			// text's middle. Example: height 80 gives size 40. With ascent -37 and descent 9 that
			// offset is -14, so the baseline sits 14 px below the centre.
			float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		shapePaint.setAlpha(alpha);
		borderPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		shapePaint.setColorFilter(colorFilter);
		borderPaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Always translucent, because the corners outside a round tile stay empty and alpha can be
		// lowered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}

	/** Text settings, ended by endConfig(). */
	public interface IConfigBuilder {
		IConfigBuilder textColor(int color);

		IConfigBuilder useFont(Typeface font);

		IConfigBuilder bold();

		IConfigBuilder withBorder(int borderColor);

		IShapeBuilder endConfig();
	}

	/** Shape choice and the final build. */
	public interface IShapeBuilder {
		IConfigBuilder beginConfig();

		IShapeBuilder round();

		TextDrawable build(String text, int color);
	}

	/**
	 * Defaults are white text, the default font, not bold, no border and square. Every setter
	 * returns this, so calls chain in either interface.
	 */
	private static class Builder implements IConfigBuilder, IShapeBuilder {
		private int textColor = 0xFFFFFFFF;
		private Typeface font = Typeface.DEFAULT;
		private boolean bold;
		private boolean hasBorder;
		private int borderColor;
		private boolean round;

		public IConfigBuilder beginConfig() {
			return this;
		}

		public IConfigBuilder textColor(int color) {
			textColor = color;
			return this;
		}

		public IConfigBuilder useFont(Typeface font) {
			this.font = font;
			return this;
		}

		public IConfigBuilder bold() {
			bold = true;
			return this;
		}

		public IConfigBuilder withBorder(int borderColor) {
			hasBorder = true;
			this.borderColor = borderColor;
			return this;
		}

		public IShapeBuilder endConfig() {
			return this;
		}

		public IShapeBuilder round() {
			round = true;
			return this;
		}

		public TextDrawable build(String text, int color) {
			return new TextDrawable(this, text, color);
		}
	}
}
