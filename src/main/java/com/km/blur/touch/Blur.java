/*
 * Box-blurs a bitmap with two passes of a sliding-window average. Each pass blurs one row at a
 * time and writes its output transposed, so the same routine serves both directions.
 */
package com.km.blur.touch;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	/**
	 * Returns a new bitmap of the same size, box-blurred over radius pixels along rows and then
	 * columns. The given bitmap is left as it was.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass writes its result transposed, so the second pass blurs the columns and turns
		// the picture back.
		pixels = blurRows(blurRows(pixels, w, h, radius), h, w, radius);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with the n = 2*radius+1 pixels around it in its row, with each 8-bit
	 * channel handled separately, and stores pixel (x, y) at out[x*h+y]. For the column pass the
	 * caller swaps w and h.
	 */
	private static int[] blurRows(int[] in, int w, int h, int radius) {
		int[] out = new int[w * h];
		int n = 2 * radius + 1;
		int[] sum = new int[4];
		for (int y = 0; y < h; y++) {
			int row = y * w;
			// The running sums start again for every row, so rows never bleed into each other.
			sum[0] = sum[1] = sum[2] = sum[3] = 0;
			// The window reaches past the edges, where the edge pixel is repeated.
			for (int i = -radius; i <= radius; i++)
				add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
			for (int x = 0; x < w; x++) {
				int pixel = 0;
				// Integer division truncates each channel. A channel sum is at most 255*n, so each
				// quotient fits in 8 bits and the shifted channels never overlap.
				for (int c = 0; c < 4; c++)
					pixel |= sum[c] / n << (8 * c);
				out[x * h + y] = pixel;
				// This slides the window one step: the pixel entering on the right is added and
				// the one leaving on the left is taken away, both clamped to the row. With radius
				// 2 at x=0 the window held pixels 0,0,0,1,2; it gains pixel 3 and drops one copy
				// of pixel 0.
				add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
				add(sum, in[row + Math.max(x - radius, 0)], -1);
			}
		}
		return out;
	}

	/**
	 * Adds each channel of pixel to sum, or subtracts it when sign is -1. Channel c is bits 8c to
	 * 8c+7, and the unsigned shift keeps alpha from sign-extending.
	 */
	private static void add(int[] sum, int pixel, int sign) {
		for (int c = 0; c < 4; c++)
			sum[c] += sign * (pixel >>> (8 * c) & 0xff);
	}
}
