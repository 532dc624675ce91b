/*
 * Hands out one of a fixed set of opaque ARGB colours, picked at random on each call, through the
 * single shared ColorPicker instance.
 */
package com.renlerel.drawable;

import java.util.Random;

/**
 * A palette of mid-dark colours that keep white text readable. ColorPicker holds the app's palette,
 * and pickColor() returns one of its colours at random.
 */
public class ColorGenerator {

	public static final ColorGenerator ColorPicker = new ColorGenerator(new int[] {
			0xFFE53935, // red
			0xFFD81B60, // pink
			0xFF8E24AA, // purple
			0xFF5E35B1, // deep purple
			0xFF3949AB, // indigo
			0xFF1E88E5, // blue
			0xFF00897B, // teal
			0xFF43A047, // green
			0xFFF4511E, // deep orange
			0xFF6D4C41 // brown
	});

	private final int[] colors;
	private final Random random = new Random();

	private ColorGenerator(int[] colors) {
		this.colors = colors;
	}

	public int pickColor() {
		// nextInt(length) returns an index from 0 to length-1. With ten colours each one has a
		// one-in-ten chance per call.
		return colors[random.nextInt(colors.length)];
	}
}
