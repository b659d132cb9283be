package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

/**
 * Colour, scaling and bitmap helpers. Colours are ARGB ints as android.graphics.Color uses them.
 */
public class GraphicsHelper {

	public static final String TAG = GraphicsHelper.class.getName();

	/**
	 * Corner radius, in pixels, when none is given.
	 */
	private static final float DEFAULT_CORNER_RADIUS = 7f;

	/**
	 * The width, in points, that the launcher sizes in the configuration are laid out for.
	 */
	private static final int CONFIGURED_DISPLAY_WIDTH = 320;

	private Context context;

	public GraphicsHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns "#AARRGGBB", the form Color.parseColor reads.
	 */
	public static String RgbToHex(int alpha, int red, int green, int blue) {
		return String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
	}

	public static int RgbToInt(int alpha, int red, int green, int blue) {
		return Color.argb(alpha, red, green, blue);
	}

	public static int getAlpha(int color) {
		return Color.alpha(color);
	}

	/**
	 * Returns the colour with its alpha replaced.
	 */
	public static int changeAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	/**
	 * Moves each channel by the fraction change (-1 to 1) of the way towards white (change above
	 * 0) or black (below 0). Alpha is kept.
	 */
	public static int changeLightness(int color, float change) {
		int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < rgb.length; i++) {
			if (change > 0) {
				rgb[i] = Math.round(rgb[i] + (255 - rgb[i]) * change);
			} else {
				rgb[i] = Math.round(rgb[i] * (1 + change));
			}
		}
		return Color.argb(Color.alpha(color), rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * Converts a size in dip to pixels.
	 */
	public static int getScaledSizeBasedOnDensity(int size, Context context) {
		return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Converts a configured launcher width to pixels, in proportion to the shorter screen side,
	 * which is the launcher's page width.
	 */
	public static int getScaledWidthBasedOnDisplay(int width, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return width * Math.min(dm.widthPixels, dm.heightPixels) / CONFIGURED_DISPLAY_WIDTH;
	}

	/**
	 * Scales the bitmap to the screen width, keeping its aspect ratio.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap, DEFAULT_CORNER_RADIUS);
	}

	/**
	 * Returns a copy of the bitmap with its corners cut round, radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF000000);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Only the pixels inside the round rect take the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns the image with its mirror image below it, after a gap in dip. The reflection is
	 * 1/length of the image's height and fades from startColor's alpha to endColor's.
	 */
	public Bitmap makeRefelctedImageView(Bitmap original, int gap, int length, int startColor, int endColor) {
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = height / length;
		int top = height + getScaledSizeBasedOnDensity(gap, context);

		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

		Bitmap output = Bitmap.createBitmap(width, top + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, top, null);

		// DST_IN keeps the reflection only as far as the gradient's alpha goes.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, top, 0, output.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, top, width, output.getHeight(), paint);
		return output;
	}
}
