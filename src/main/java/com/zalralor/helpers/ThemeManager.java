/*
 * Builds the app's themed drawables, colour state lists and one play-button bitmap from colours
 * read off a ConfigurationManager, so that views can be styled in code rather than from resource
 * files. Every member is static and each call builds new objects, so no drawable is shared between
 * callers. getHsvChange is the shared colour step: it shifts a colour's HSV value up or down and
 * keeps its alpha, and most factories get their gradient ends from it. The state-list methods at
 * the end put together the single-state factories above them, and the pro media-player pieces take
 * their base colour from the launcher data key "footer_rgba" instead of a themed getter.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.WindowManager;

import com.zalralor.models.DataRow;

public class ThemeManager{

	public static final String TAG = ThemeManager.class.getName();
	
	/**
	 * Sentinel index for getMainTabBackground that asks for a flat active-tab colour with no
	 * gradient.
	 */
	public static final int NO_GRADIEN = -1;
	/**
	 * Readable values for the withStroke arguments of the list and group background factories.
	 */
	public  static final boolean LIST_WITH_STROKE = true;
	public static final boolean LIST_NO_STROKE = false;

	public static final boolean STATE_ENABLED = true;
	public static final boolean STATE_DISABLED = false;

	/**
	 * The STATE_* pairs are plain true/false values that callers can pass to the isPressed and
	 * enabled flags.
	 */
	public static final boolean STATE_PRESSED = true;
	public static final boolean STATE_NORMAL = false;

	/**
	 * Values for the which argument of getListBackgroundColor; LIST_EVEN (0) maps straight to the
	 * even list colour.
	 */
	public static final int LIST_EVEN = 0;
	public static final int LIST_ODD = 1;
	
	public static final int LIST_DIVIDER_LIGHT = 0;
	public static final int LIST_DIVIDER_DARK = 1;
	
	/**
	 * Type codes for getBubble; any other value falls back to the add-comment colour.
	 */
	public static final int BUBBLE_TYPE_ADD_COMMENT = 0;
	public static final int BUBBLE_TYPE_NUMBER_OF_COMMENTS = 1;


	/**
	 * Normal state fades from the button colour down to a brighter copy (value +0.1); pressed
	 * state starts brighter still (+0.2 to +0.3), so a press reads as a flash of light. For
	 * example, a button colour with HSV value 0.5 gives 0.5 to 0.6 normally and 0.7 to 0.8 when
	 * pressed.
	 */
	public static GradientDrawable getButtonBackground(ConfigurationManager confMan, boolean isPressed) {

		int startColor;
		int endColor;
		if (!isPressed) {
			startColor = confMan.getButtonColor();
			endColor = getHsvChange(confMan.getButtonColor(), 0.1f);
		} else {
			startColor = getHsvChange(confMan.getButtonColor(), 0.2f);
			endColor = getHsvChange(confMan.getButtonColor(), 0.3f);

		}
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(5.0f);
		mDrawable.setStroke(1, 0xFF222222);

		return mDrawable;

	}

	public static GradientDrawable getRoundedBackgroundWithColorAndBorder(ConfigurationManager confMan,
																		  int fillColor, Integer borderColor, float cornerRadius,
																		  Float gradientHsv) {

		int endColor;
		// A null gradientHsv gives a flat fill and a null borderColor leaves out the stroke.
		if (gradientHsv != null) {
			endColor = GraphicsHelper.changeLightness(fillColor, gradientHsv);
		} else {
			endColor = fillColor;
		}

		// With a null gradientHsv both ends are fillColor, so the two-stop gradient paints a
		// single flat colour.
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { fillColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setCornerRadius(cornerRadius);
		if (borderColor != null) {
			mDrawable.setStroke(1, borderColor);
		}

		return mDrawable;

	}

	public static LayerDrawable getRoundedImageBackground(Bitmap bitmap) {


		// The rounded-corner bitmap comes from GraphicsHelper; the single-layer LayerDrawable only
		// wraps it.
		BitmapDrawable bDrawable = new BitmapDrawable(GraphicsHelper.getRoundedCornerBitmap(bitmap));

		Drawable[] drawables = new Drawable[1];
		drawables[0] = bDrawable;


		LayerDrawable lDrawable = new LayerDrawable(drawables);

		return lDrawable;

	}


	public static LayerDrawable getImageBackground(Bitmap bitmap) {


		BitmapDrawable bDrawable = new BitmapDrawable(bitmap);
		// Layer 0 is a fully transparent gradient drawn under the bitmap, so on its own it adds
		// nothing visible.
		GradientDrawable tDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x00000000, 0x00000000 });

		Drawable[] drawables = new Drawable[2];
		drawables[0] = tDrawable;
		drawables[1] = bDrawable;


		LayerDrawable lDrawable = new LayerDrawable(drawables);

		return lDrawable;

	}




	public static LayerDrawable getRoundedBackgroundGlossy(ConfigurationManager confMan,
														   int fillColorEnd, Integer borderColor, float cornerRadius) {


		// The upper half gets a variant of the end colour made by GraphicsHelper.changeLightness
		// with 0.07, so the top and bottom halves differ slightly.
		int fillColor = GraphicsHelper.changeLightness(fillColorEnd, 0.07f);

		// Thirty stops spaced evenly: 15 of fillColor, then 15 of fillColorEnd. Only the gap
		// between stop 15 and 16 (1/29 of the height) blends, so the result is two near-flat bands
		// with a sharp step at the middle, which gives the glossy look.
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				fillColor, fillColor, fillColor, fillColor, fillColor, fillColor, fillColor,
				fillColor, fillColor, fillColor, fillColor, fillColor, fillColor, fillColor,
				fillColor, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd,
				fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd});

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setCornerRadius(cornerRadius);

		int bgColor = 0xFF000000;


		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setColor(bgColor);

		baseDrawable.setShape(GradientDrawable.RECTANGLE);
		baseDrawable.setCornerRadius(cornerRadius);
		if (borderColor != null) {
			baseDrawable.setStroke(1, borderColor);
		}


		// Layers draw in array order, so the black base with its border sits under the glossy fill
		// and shows only at the stroke and wherever the fill is see-through.
		Drawable[] drawables = new Drawable[2];
		drawables[0] = baseDrawable;
		drawables[1] = mDrawable;


		LayerDrawable lDrawable = new LayerDrawable(drawables);

		return lDrawable;

	}
	
	/**
	 * borderColor is unboxed for setColor, so a null value throws NullPointerException; the oval
	 * fills the drawable's bounds.
	 */
	public static LayerDrawable getStrokeBackground(ConfigurationManager confMan, Integer borderColor) {


		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setColor(borderColor);

		baseDrawable.setShape(GradientDrawable.OVAL);


		Drawable[] drawables = new Drawable[1];
		drawables[0] = baseDrawable;

		LayerDrawable lDrawable = new LayerDrawable(drawables);

		return lDrawable;

	}

	public static LayerDrawable getRoundedBackgroundGlossy2(ConfigurationManager confMan,
															int fillColorEnd, Integer borderColor, Float cornerRadius, int imageHeight) {


		int bgColor = 0xFFFFFFFF;
		int baseColor = 0xFFC4BCA9;

		// The passed fill and border colors are replaced by a fixed base color
		Integer borderColorValue = baseColor;
		int fillColor = baseColor;
		fillColorEnd = GraphicsHelper.changeAlpha(fillColor, 220);



		// Thirty evenly spaced stops, 16 of the base colour then 14 of its changeAlpha(…, 220)
		// variant, so the step sits just below the middle.
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				fillColor, fillColor, fillColor, fillColor, fillColor, fillColor, fillColor,
				fillColor, fillColor, fillColor, fillColor, fillColor, fillColor, fillColor,
				fillColor, fillColor, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd,
				fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd, fillColorEnd});

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		// cornerRadius is a Float unboxed here, so passing null throws NullPointerException.
		mDrawable.setCornerRadius(cornerRadius);



		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setColor(bgColor);

		baseDrawable.setShape(GradientDrawable.RECTANGLE);
		baseDrawable.setCornerRadius(cornerRadius);
		if (borderColorValue != null) {
			baseDrawable.setStroke(1, borderColorValue);
		}


		// The returned LayerDrawable holds only the gradient layer.
		Drawable[] drawables = new Drawable[1];
		drawables[0] = mDrawable;


		LayerDrawable lDrawable = new LayerDrawable(drawables);

		return lDrawable;

	}

	/**
	 * Same as the six-argument overload with alpha fixed at 255.
	 */
	public static GradientDrawable getBackgroundColorDrawableWithRoundCorners(int startColor, int endColor, float[] r, int strokeColor, int strokeSize) {
		return 
				getBackgroundColorDrawableWithRoundCorners(startColor, endColor, r, strokeColor, strokeSize,255);
	}

	/**
	 * r is handed to setCornerRadii, which takes eight values, an x/y radius pair for each corner
	 * in the order top-left, top-right, bottom-right, bottom-left. alpha applies to the whole
	 * drawable, stroke included, and 255 leaves it unchanged.
	 */
	public static GradientDrawable getBackgroundColorDrawableWithRoundCorners(int startColor, int endColor, float[] r, int strokeColor, int strokeSize,int alpha) {
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadii(r);
		mDrawable.setStroke(strokeSize, strokeColor);
		mDrawable.setAlpha(alpha);

		return mDrawable;
	}

	/**
	 * Uniform-radius form; delegates with alpha 255.
	 */
	public static GradientDrawable getBackgroundColorDrawableWithRoundCorners(int startColor, int endColor, float r,int strokeColor, int strokeSize)
	{
		return getBackgroundColorDrawableWithRoundCorners(startColor, endColor, r, strokeColor, strokeSize, 255);
	}
	/**
	 * Same as the float[] overload except that one radius is used for all four corners.
	 */
	public static GradientDrawable getBackgroundColorDrawableWithRoundCorners(int startColor, int endColor, float r,int strokeColor, int strokeSize,int alpha) {
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(r);
		mDrawable.setStroke(strokeSize, strokeColor);
		mDrawable.setAlpha(alpha);

		return mDrawable;
	}

	public static GradientDrawable getTransparentBackgroundColorDrawableWithRoundCorners(int startColorNorml, int endColorPrssd, float r,int strokeColor, int strokeSize,
																						 int transparancy){


		// Unlike the overloads above, the transparency is applied to each gradient colour through
		// GraphicsHelper.changeAlpha rather than through setAlpha, so the stroke colour is left as
		// passed.
		startColorNorml= GraphicsHelper.changeAlpha(startColorNorml, transparancy);
		endColorPrssd = GraphicsHelper.changeAlpha(endColorPrssd, transparancy);

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColorNorml, endColorPrssd });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(r);
		mDrawable.setStroke(strokeSize, strokeColor);

		return mDrawable;
	}


	public static GradientDrawable getGradientDrawable(int color, float gradient, int transparancy, float cornersRadius,
													   int strokeColor, int strokeWidth, GradientDrawable.Orientation orientation) {

		// The alpha is applied first; getHsvChange carries it over, so both gradient ends share
		// the same transparency. The value change can be negative for a darker end.
		int startColor = GraphicsHelper.changeAlpha(color, transparancy);
		int endColor = getHsvChange(startColor, gradient);

		GradientDrawable mDrawable = new GradientDrawable(orientation, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(cornersRadius);
		mDrawable.setStroke(strokeWidth, strokeColor);

		return mDrawable;
	}


	/**
	 * Both ends are darker than the button colour (value −0.2 to −0.1), the reverse of the pressed
	 * look. Values that would drop below 0 are pinned to black.
	 */
	public static GradientDrawable getDisabledButtonBackground(ConfigurationManager confMan) {

		int startColor = getHsvChange(confMan.getButtonColor(), -0.2f);;
		int endColor = getHsvChange(confMan.getButtonColor(), -0.1f);;

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(5.0f);
		mDrawable.setStroke(1, 0xFF222222);

		return mDrawable;

	}

	public static ColorStateList getButtonTextColor(ConfigurationManager confMan) {

		// Both state specs are empty, and an empty spec matches every state, so the first colour
		// always wins and the list acts as one fixed colour.
		int[][] states = new int[][] {
				new int[] {  },
				new int[] {  }
		};
		int[] colors = new int[] {
				confMan.getButtonTextColor(),
				confMan.getButtonTextColor()
		};
		ColorStateList myList = new ColorStateList(states, colors);

		return myList;
	}


	public static GradientDrawable getLikeButton(boolean isDisabled) {

		int startColor;
		int endColor;

		// Enabled fades from the opaque red down to a brighter copy; disabled uses the same RGB at
		// alpha 0x55 with no gradient.
		if (!isDisabled) {
			startColor = Color.parseColor("#ffcf0101");
			endColor = getHsvChange(startColor, 0.1f);
		} else {
			startColor = Color.parseColor("#55cf0101");
			endColor = startColor;
		}

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		mDrawable.setCornerRadius(5.0f);
		mDrawable.setStroke(1, 0xFF222222);

		return mDrawable;

	}

	/**
	 * Even indexes (0, 2, …) get the odd list colour and odd indexes the even one. In Java a
	 * negative odd index such as −1 gives −1 % 2 == −1, so it takes the even colour too.
	 */
	public static GradientDrawable getListBackground(int index, ConfigurationManager confMan, boolean withStroke){
		int listColor = confMan.getListColorEven();

		if (index % 2 == 0) {
			listColor = confMan.getListColorOdd();
		}
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				listColor, listColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

		if (withStroke) {
			// A value change of 3.0 is far past the 0–1 range, so the value is pinned to 1. The
			// stroke is the brightest form of the odd list colour whatever the row index.
			mDrawable.setStroke(1, getHsvChange(confMan.getListColorOdd(), 3.0f));
		}

		return mDrawable;

	}

	public static ColorDrawable getListBackgroundColorDrawable(int index, ConfigurationManager confMan) {

		// Same parity mapping as getListBackground: index 0 gets the odd colour.
		int listColor = confMan.getListColorEven();
		if (index % 2 == 0) {
			listColor = confMan.getListColorOdd();
		}
		ColorDrawable drawable = new ColorDrawable(listColor);
		return drawable;

	}


	public static int getListBackgroundColor(int which, ConfigurationManager confMan){
		// Chooses by the constant and not by parity, so LIST_EVEN (0) returns the even colour
		// here, while getListBackground(0, …) returns the odd one.
		return (which == LIST_EVEN) ? confMan.getListColorEven() : confMan.getListColorOdd();
	}
	

	/**
	 * The 100×1 rectangle is the PathShape's standard size, so it is scaled to whatever bounds the
	 * divider gets. A null color throws NullPointerException on unboxing.
	 */
	public static ShapeDrawable getListDivider(Integer color){
		Path path = new Path();
		RectF rect = new RectF(0, 0, 100, 1);

		path.addRect(rect, Path.Direction.CW);

		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 100, 1));
		shape.getPaint().setColor(color);

		return shape;
	}

	public static ColorStateList getListTextColorTitle(ConfigurationManager confMan) {

		// Two empty specs again, so only the first colour is ever picked.
		int[][] states = new int[][] {
				new int[] {  },
				new int[] {  }
		};
		int[] colors = new int[] {
				confMan.getListColorTextTitle(),
				confMan.getListColorTextTitle()
		};
		ColorStateList myList = new ColorStateList(states, colors);

		return myList;

	}

	public static ColorStateList getListTextColorBody(ConfigurationManager confMan) {

		int normalColor = confMan.getListColorTextBody();
		// Focused and pressed text use a variant from GraphicsHelper.changeLightness with 0.5. The
		// match is first-wins, so the empty default spec has to stay last.
		int pressedColor = GraphicsHelper.changeLightness(normalColor, 0.5f);

		// No selected state: the current tab's caption, which the tab bar marks selected, keeps
		// the normal colour.
		ColorStateList colorStates = new ColorStateList(
				new int[][] {
						new int[] {android.R.attr.state_focused}, // Focused
						new int[] {android.R.attr.state_pressed}, // Pressed
						new int[] {}  // None, default
				},
				new int[] {pressedColor, pressedColor, normalColor}
		);

		return colorStates;

	}
	
	public static ColorStateList getListTextColorDimmed(ConfigurationManager confMan) {

		// Here the configured body colour is the highlight: focused, selected or pressed text
		// shows it, and the resting state shows the changeLightness(…, 0.3f) variant.
		int pressedColor = confMan.getListColorTextBody();
		int normalColor = GraphicsHelper.changeLightness(pressedColor, 0.3f);

		ColorStateList colorStates = new ColorStateList(
				new int[][] {
						new int[] {android.R.attr.state_focused}, // Focused
						new int[] {android.R.attr.state_selected}, // Selected
						new int[] {android.R.attr.state_pressed}, // Pressed
						new int[] {}  // None, default
				},
				new int[] {pressedColor, pressedColor, pressedColor, normalColor}
		);

		return colorStates;

	}

	public static ColorStateList getListTextColorInfo(ConfigurationManager confMan) {

		// Both empty specs match everything; the first info colour is the only one used.
		int[][] states = new int[][] {
				new int[] {  },
				new int[] {  }
		};
		int[] colors = new int[] {
				confMan.getListColorTextInfo(),
				confMan.getListColorTextInfo()
		};
		ColorStateList myList = new ColorStateList(states, colors);

		return myList;

	}

	public static GradientDrawable getListGroupBackground(ConfigurationManager confMan, boolean withStroke){
		int  listColor = confMan.getListGroupColor();
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				listColor, listColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

		if (withStroke) {
			// A value change of 3.0 pins the value to 1, so the stroke is the brightest form of
			// the group colour.
			mDrawable.setStroke(1, getHsvChange(listColor, 3.0f));
		}

		return mDrawable;

	}

	public static ColorStateList getListGroupTextColor(ConfigurationManager confMan) {

		int[][] states = new int[][] {
				new int[] {  },
				new int[] {  }
		};
		// The first empty spec matches every state, so the group text colour is always returned
		// and the second entry (the group background colour) is never reached.
		int[] colors = new int[] {
				confMan.getListGroupTextColor(),
				confMan.getListGroupColor()
		};
		ColorStateList myList = new ColorStateList(states, colors);

		return myList;

	}


	public static ShapeDrawable getBubble(int type, ConfigurationManager confMan, boolean isPressed){

		// The bubble is a 125×105 rounded rectangle with 12-pixel corners plus a tail drawn as a
		// separate closed contour. The tail runs from (105,105) down to a point at (50,150), back
		// up to (70,105), then along the rectangle's bottom edge to (0,105).
		Path path = new Path();
		RectF rect = new RectF(0, 0, 125, 105);
		float[] outerR = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 };

		path.moveTo(0, 0);
		path.addRoundRect(rect, outerR, Path.Direction.CW);
		path.moveTo(105, 105);
		path.lineTo(50, 150);
		path.lineTo(70, 105);
		path.lineTo(0, 105);
		path.close();

		// A 150×150 standard size covers the tail tip at y=150; PathShape scales this space to the
		// drawable's bounds.
		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 150, 150));

		int bubbleColor;

		switch (type) {
		case BUBBLE_TYPE_ADD_COMMENT:
			bubbleColor = confMan.getBubbleAddCommentColor();
			break;
		case BUBBLE_TYPE_NUMBER_OF_COMMENTS:
			bubbleColor = confMan.getBubbleNumberOfCommentsColor();
			break;
		default:
			bubbleColor = confMan.getBubbleAddCommentColor();
			break;
		}


		// The shader set below replaces this colour for the fill, but the paint still takes its
		// alpha from this colour.
		shape.getPaint().setColor(bubbleColor);

		LinearGradient gradient;

		// Normal: a slightly brighter top (value +0.15) down to the base colour. Pressed: the base
		// colour down to a value of 2.0, pinned to 1, so the bottom turns full brightness. The
		// gradient spans the full 150-high path space, tail included.
		if (!isPressed) {
			gradient = new LinearGradient(75, 0, 75, 150,
					new int[] {getHsvChange(bubbleColor, 0.15f), bubbleColor},
					null, Shader.TileMode.MIRROR);
		} else {
			gradient = new LinearGradient(75, 0, 75, 150,
					new int[] {bubbleColor, getHsvChange(bubbleColor, 2.0f)},
					null, Shader.TileMode.MIRROR);
		}



		shape.getPaint().setShader(gradient);

		return shape;

	}

	public static ColorDrawable getWindowBackground(ConfigurationManager confMan){
		int color = confMan.getWindowBackground();

		return new ColorDrawable(color);
	}

	public static Bitmap getPlayButtonBitmap(ConfigurationManager confMan, boolean isPressed){
		// The three configured colours are the outer ring, the inner disc and the triangle; a
		// press swaps the inner and triangle colours.
		int mainColor = confMan.getPlayButtonOuterColor();
		int innerColor = confMan.getPlayButtonInnerColor();
		int triangleColor = confMan.getPlayButtonCenterColor();


		// A fixed 100×100 ARGB bitmap, so the area outside the outer circle stays transparent.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);



		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);


		Path outerCirclePath = new Path();
		outerCirclePath.addCircle(50, 50, 50, Path.Direction.CCW);

		paint.setColor(mainColor);
		outerCirclePath.setFillType(Path.FillType.WINDING);
		// Drawing order matters: the 50-radius outer circle goes first, the 40-radius inner circle
		// covers all but a 10-pixel ring, and the triangle is painted last on top.
		canvas.drawPath(outerCirclePath, paint);

		Path innerCirclePath = new Path();
		innerCirclePath.addCircle(50, 50, 40, Path.Direction.CCW);

		if (!isPressed) {
			paint.setColor(innerColor);
		} else {
			paint.setColor(triangleColor);
		}

		innerCirclePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(innerCirclePath, paint);


		Path trianglePath = new Path();
		// The triangle's corners at (35,30), (75,50) and (35,70) make a right-pointing play symbol
		// that lies inside the inner circle.
		trianglePath.moveTo(35, 30);
		trianglePath.lineTo(75,50);
		trianglePath.lineTo(35,70);
		trianglePath.close();

		trianglePath.setFillType(Path.FillType.WINDING);

		if (!isPressed) {
			paint.setColor(triangleColor);
		} else {
			paint.setColor(innerColor);
		}

		canvas.drawPath(trianglePath, paint);

		return bitmap;

	}


	//-----------------------------------------------------------------------------------
	// NAVIGATION STATES
	//-----------------------------------------------------------------------------------
	public static GradientDrawable getNavigationBarTilePlain(ConfigurationManager confMan){
		// A flat tile 0.3 darker in value than the tab colour, with a near-black 1-pixel border.
		int color = getHsvChange(confMan.getNavigationTabColor(), -0.3f);

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 
				color, color });

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setStroke(1, 0xff111111);

		return mDrawable;

	}

	public static GradientDrawable getNavigationBackground(ConfigurationManager confMan, boolean isPressed){
		// Worked example for a tab colour with value 0.8: dark 0.6, darkGrad 0.7, light 0.7 (equal
		// to darkGrad), lightGrad 0.9. BOTTOM_TOP puts the first colour at the bottom, so both
		// states get lighter toward the top, and pressed is the brighter one.
		int darkColor = getHsvChange(confMan.getNavigationTabColor(), -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);

		int lightColor = getHsvChange(darkColor, 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);

		GradientDrawable mDrawable;

		if (!isPressed) {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					darkColor, darkColorGrad });
		} else {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					lightColor, lightColorGrad });
		}

		mDrawable.setGradientRadius((float)(0.8));
		mDrawable.setCornerRadius(2.0f);
		mDrawable.setStroke(1, 0xff222222);

		return mDrawable;

	}
	
	public static GradientDrawable getNavigationBackground(ConfigurationManager confMan, boolean isPressed, int alpha){
		
		int navColor = confMan.getNavigationTabColor();
		// The alpha is applied only below 255, and getHsvChange keeps it in every derived colour,
		// so the whole gradient shares it.
		if(alpha < 255)
			navColor = GraphicsHelper.changeAlpha(navColor, alpha);
		
		int darkColor = getHsvChange(navColor, -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);

		int lightColor = getHsvChange(darkColor, 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);

		GradientDrawable mDrawable;

		if (!isPressed) {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					darkColor, darkColorGrad });
		} else {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					lightColor, lightColorGrad });
		}

		mDrawable.setGradientRadius((float)(0.8));
		mDrawable.setCornerRadius(2.0f);
		mDrawable.setStroke(1, 0xff222222);

		return mDrawable;

	}
	
	public static GradientDrawable getNavigationBackgroundTransparent(Context context,ConfigurationManager confMan,
			int transparency){

		
		
		// Same colours as the pressed state of getNavigationBackground (value −0.2 then +0.1, then
		// +0.2), with the given alpha applied to both ends and a faint 0x55-alpha border.
		int lightColor = getHsvChange(getHsvChange(confMan.getNavigationTabColor(), -0.2f), 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);

		int transparent = GraphicsHelper.changeAlpha(lightColor, transparency);
		int transparentDark = GraphicsHelper.changeAlpha(lightColorGrad, transparency);
		
		
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
				transparent, transparentDark });

		mDrawable.setGradientRadius((float)(0.8));
		mDrawable.setCornerRadius(2.0f);
		mDrawable.setStroke(1, 0x55222222);

		return mDrawable;

	}

	public static GradientDrawable getIndicatorBackground(ConfigurationManager confMan, boolean isPressed){
		int darkColor = getHsvChange(confMan.getNavigationTabColor(), -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);

		// The pressed state climbs further than in getNavigationBackground: for a value of 0.8,
		// dark 0.6→0.7 and light 0.8→1.1, where the 1.1 is pinned to 1.0.
		int lightColor = getHsvChange(darkColor, 0.2f);
		int lightColorGrad = getHsvChange(lightColor, 0.3f);

		GradientDrawable mDrawable;

		if (!isPressed) {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					darkColor, darkColorGrad });
		} else {
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
					lightColor, lightColorGrad });
		}

		mDrawable.setGradientRadius((float)(0.8));
		mDrawable.setCornerRadius(2.0f);
		mDrawable.setStroke(1, 0xff222222);

		return mDrawable;

	}

	public static ColorStateList getNavigationTextColor(ConfigurationManager confMan){
		// Both empty specs match all states, so the tab text colour is fixed.
		int[][] states = new int[][] {
				new int[] {  },
				new int[] {  }
		};
		int colors[] = new int[] {
				confMan.getNavigationTabTextColor(),
				confMan.getNavigationTabTextColor()
		};
		ColorStateList myList = new ColorStateList(states, colors);
		return myList;

	}


	//-----------------------------------------------------------------------------------
	// TABS STATES
	//-----------------------------------------------------------------------------------

	public static GradientDrawable getRoundedTabBackground(ConfigurationManager confMan, boolean isPressed){

		// Pressed uses the active tab colour and unpressed the inactive one, both flat. The
		// 1-pixel stroke has alpha 0, so it cannot be seen.
		GradientDrawable mDrawable;

		if (isPressed) {
			int color = confMan.getTabBackground();
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		} else {
			int color = confMan.getTabBackgroundIntactive();
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		}

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setCornerRadius(7.0f);
		mDrawable.setStroke(1, 0x00000000);

		return mDrawable;

	}

	public static GradientDrawable getTabBackground(ConfigurationManager confMan, boolean isPressed, boolean isRoundedCorners){

		GradientDrawable mDrawable;

		if (isPressed) {
			int color = confMan.getTabBackground();
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		} else {
			int color = confMan.getTabBackgroundIntactive();
			mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		}

		mDrawable.setShape(GradientDrawable.RECTANGLE);
		if (isRoundedCorners) {
			// The radii come in x/y pairs for top-left, top-right, bottom-right, bottom-left, so
			// only the two top corners are rounded.
			mDrawable.setCornerRadii(new float[] { 7.0f, 7.0f, 7.0f, 7.0f, 0.0f, 0.0f, 0.0f, 0.0f });
		}

		return mDrawable;

	}

	public static GradientDrawable getMainTabBackground(int index, ConfigurationManager confMan, boolean isPressed, boolean withStroke){

		int colorActive = confMan.getTabBackground();
		int colorInactive = confMan.getTabBackgroundIntactive();

		int tabColor;
		// NO_GRADIEN (−1) gives a flat active colour. Otherwise even indexes take the active
		// colour and odd ones (negative odd ones included, since −3 % 2 == −1) take the inactive
		// one. The gradient end is +0.2 in value when pressed and +0.1 otherwise, and with
		// BOTTOM_TOP it sits at the top.
		if (index == NO_GRADIEN) {
			tabColor = colorActive;
		} else {
			tabColor = (index % 2 == 0) ? colorActive : colorInactive;
		}

		int tabColorGrad;
		if (index == NO_GRADIEN) {
			tabColorGrad = tabColor;
		} else {
			tabColorGrad = (isPressed) ? getHsvChange(tabColor, 0.2f) : getHsvChange(tabColor, 0.1f);
		}

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
				tabColor, tabColorGrad });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

		if (withStroke) {
			mDrawable.setStroke(1, confMan.getListSeparatorColor());
		}

		return mDrawable;

	}
	
	/**
	 * Same as the four-argument overload, plus an optional 3-pixel corner radius.
	 */
	public static GradientDrawable getMainTabBackground(int index, ConfigurationManager confMan, boolean isPressed, boolean withStroke,
			boolean roundedCorners){

		int colorActive = confMan.getTabBackground();
		int colorInactive = confMan.getTabBackgroundIntactive();

		int tabColor;
		if (index == NO_GRADIEN) {
			tabColor = colorActive;
		} else {
			tabColor = (index % 2 == 0) ? colorActive : colorInactive;
		}

		int tabColorGrad;
		if (index == NO_GRADIEN) {
			tabColorGrad = tabColor;
		} else {
			tabColorGrad = (isPressed) ? getHsvChange(tabColor, 0.2f) : getHsvChange(tabColor, 0.1f);
		}

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
				tabColor, tabColorGrad });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

		if (withStroke) {
			mDrawable.setStroke(1, confMan.getListSeparatorColor());
		}
		
		if(roundedCorners)
			mDrawable.setCornerRadius(3.0f);

		return mDrawable;

	}
	
	public static GradientDrawable getListBackgroundSelected(int index, ConfigurationManager confMan){

		int colorOdd = confMan.getListColorOdd();
		int colorEven = confMan.getListColorEven();

		int color;
		// Same parity mapping as getListBackground: even indexes get the odd list colour.
		if (index % 2 == 0) {
			color = colorOdd;
		} else {
			color = colorEven; 
		}

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
				color, color });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

	

		return mDrawable;

	}
	
	/**
	 * Unlike the two-argument overload this uses the tab colours, not the list colours: even
	 * indexes get the active tab colour and odd ones the inactive. Both are given the alpha when
	 * it is below 255.
	 */
	public static GradientDrawable getListBackgroundSelected(int index, ConfigurationManager confMan, int alpha){

		int colorActive = confMan.getTabBackground();
		int colorInactive = confMan.getTabBackgroundIntactive();
		
		if(alpha < 255){
			colorActive = GraphicsHelper.changeAlpha(colorActive, alpha);
			colorInactive = GraphicsHelper.changeAlpha(colorInactive, alpha);
		}

		int tabColor;
		if (index % 2 == 0) {
			tabColor = colorActive;
		} else {
			tabColor = colorInactive; 
		}


		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 
				tabColor, tabColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

	

		return mDrawable;

	}

	
	//-----------------------------------------------------------------------------------
	// MEDIA PLAYER RESOURCES
	//-----------------------------------------------------------------------------------

	public static ShapeDrawable getMediaPlayerButtonBackground(ConfigurationManager confMan) {

		// The first moveTo is replaced by the second, so the contour starts at (35,0), runs to the
		// arrow tip at (52,21), down to (35,42), along the bottom to (0,42) and up to (0,0);
		// close() then draws the top edge back to (35,0).
		Path path = new Path ();

		path.moveTo (0, 0);
		path.moveTo (35, 0);
		path.lineTo (52, 21);
		path.lineTo (35, 42);
		path.lineTo (0, 42);
		path.lineTo (0, 0);

		path.close();


		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, 52, 42));

		int color = confMan.getTabBackground();
		shape.getPaint().setColor(color);


		// PathShape draws through a scaled canvas, so the gradient is in path units. It runs from
		// y 0 to 50 while the path is 42 high, so the bottom edge reaches about 84% of the way to
		// the darker (value −0.4) end.
		LinearGradient g1 = new LinearGradient(25, 0, 25, 50,
				new int[] {color, getHsvChange(color, -0.4f)},
				null, Shader.TileMode.MIRROR);

		shape.getPaint().setShader(g1);

		return shape;

	}

	public static ShapeDrawable getMediaPlayerHandleBackground(ConfigurationManager confMan) {


		int color = confMan.getTabBackground();
		Path path = new Path ();

		// Same arrow outline as the button but narrower: from (10,0) to a tip at (31,21) and back
		// to (10,41), in a 31×41 space.
		path.moveTo (0, 0);
		path.moveTo (10, 0);
		path.lineTo (31, 21);
		path.lineTo (10, 41);
		path.lineTo (0, 41);
		path.lineTo (0, 0);

		path.close();


		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, 31, 41));


		shape.getPaint().setColor(color);

		LinearGradient g1 = new LinearGradient(25, 0, 25, 50,
				new int[] {color, getHsvChange(color, -0.4f)},
				null, Shader.TileMode.MIRROR);

		shape.getPaint().setShader(g1);

		return shape;

	}


	//-----------------------------------------------------------------------------------
	// MEDIA PLAYER RESOURCES FOR PRO
	//-----------------------------------------------------------------------------------

	public static ShapeDrawable getProMediaPlayerButtonBackground(ConfigurationManager confMan) {

		// The footer colour is stored as a signed decimal ARGB int; for example "-16777216" parses
		// to 0xFF000000, opaque black. A missing or non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		DataRow data = confMan.getLauncherData();

		Path path = new Path ();

		path.moveTo (0, 0);
		path.moveTo (35, 0);
		path.lineTo (48, 21);
		path.lineTo (35, 42);
		path.lineTo (0, 42);
		path.lineTo (0, 0);

		path.close();


		// The tip reaches x=48 but the standard width is 50, so two path units of empty space are
		// left at the right once the shape is scaled.
		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, 50, 42));

		// The base is the footer colour brightened by 0.3; the gradient then darkens it by 0.3
		// toward y=50.
		int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), 0.3f);

		LinearGradient g1 = new LinearGradient(25, 0, 25, 50,
				new int[] {color, getHsvChange(color, -0.3f)},
				null, Shader.TileMode.MIRROR);

		shape.getPaint().setColor(color);
		shape.getPaint().setShader(g1);

		return shape;

	}

	public static ShapeDrawable getProMediaPlayerTexturedBackground(Context context) {

		// The path width is the current screen width, so the 35-high strip spans the display
		// horizontally at scale 1 when the drawable is that wide.
		WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = winMan.getDefaultDisplay().getWidth();

		ConfigurationManager confMan = ConfigurationManager.getConfig(context);

		// The pattern colour is the footer colour darkened by 0.1, and the same colour sets the
		// paint's alpha under the bitmap shader.
		int color = getHsvChange(Integer.parseInt(confMan.getLauncherData().getValue("footer_rgba")), -0.1f);
		Bitmap bitmap = makeBitmap1(color);

		Shader mShader1;
		// REPEAT on both axes tiles the 4×4 dot pattern across the whole strip.
		mShader1 = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Path path = new Path ();

		path.moveTo (0, 0);
		path.moveTo (width, 0);
		path.lineTo (width, 35);
		path.lineTo (0, 35);
		path.lineTo (0, 0);

		path.close();


		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, width, 35));

		shape.getPaint().setColor(color);
		shape.getPaint().setShader(mShader1);

		return shape;

	}



	public static ShapeDrawable getProMediaPlayerControlsBackground(Context context) {

		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		DataRow data = confMan.getLauncherData();

		Path path = new Path ();

		path.moveTo (0, 0);
		path.moveTo (70, 0);
		path.lineTo (70, 35);
		path.lineTo (0, 35);
		path.lineTo (0, 0);

		path.close();


		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, 70, 35));


		// Unlike the button pieces, the controls strip uses the raw footer colour as the top of
		// its gradient, falling by 0.3 in value toward y=50.
		int color = Integer.parseInt(data.getValue("footer_rgba"));

		LinearGradient g1 = new LinearGradient(25, 0, 25, 50,
				new int[] {color, getHsvChange(color, -0.3f)},
				null, Shader.TileMode.MIRROR);

		shape.getPaint().setColor(color);

		shape.getPaint().setShader(g1);

		return shape;

	}


	public static ShapeDrawable getProMediaPlayerButtonBackgroundPlain(ConfigurationManager confMan) {

		DataRow data = confMan.getLauncherData();

		Path path = new Path ();

		// Unlike the arrow-shaped buttons, this path starts with lineTo from (0,0), so it traces a
		// plain 45×35 rectangle.
		path.moveTo (0, 0);
		path.lineTo (45, 0);
		path.lineTo (45, 35);
		path.lineTo (0, 35);
		path.lineTo (0, 0);

		path.close();


		ShapeDrawable shape = new ShapeDrawable (new PathShape (path, 45, 35));

		int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), 0.3f);

		LinearGradient g1 = new LinearGradient(25, 0, 25, 50,
				new int[] {color, getHsvChange(color, -0.3f)},
				null, Shader.TileMode.MIRROR);

		shape.getPaint().setColor(color);
		shape.getPaint().setShader(g1);

		return shape;

	}
	

	//-----------------------------------------------------------------------------------
	// STATE LISTS
	//-----------------------------------------------------------------------------------


	public static StateListDrawable getListColorStates(int position, Context context){
		// StateListDrawable returns the first entry whose spec matches. A spec of {0} ends
		// matching at once and so matches every state, which is why it must stay last as the
		// default. The three highlight states use position + 1, which flips the parity: for
		// position 2 the rest state is the odd list colour and the pressed state the even one.
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[] {android.R.attr.state_pressed}, getListBackgroundSelected(position + 1, confMan));
		drawable.addState(new int[] {android.R.attr.state_active}, getListBackgroundSelected(position + 1,confMan));
		drawable.addState(new int[] {android.R.attr.state_selected}, getListBackgroundSelected(position + 1,confMan));
		drawable.addState(new int[] {0}, getListBackgroundSelected(position, confMan));

		return drawable;

	}

	public static StateListDrawable getListBubbleColorStates(Context context, int alpha){
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		StateListDrawable drawable = new StateListDrawable();
		
		// All four states get an identical 200×700 bubble; each is a separate instance, so the
		// look does not change with state.
		drawable.addState(new int[] {android.R.attr.state_pressed}, getListItemBubble(confMan, 200, 700, alpha));
		drawable.addState(new int[] {android.R.attr.state_active}, getListItemBubble(confMan, 200, 700, alpha));
		drawable.addState(new int[] {android.R.attr.state_selected}, getListItemBubble(confMan, 200, 700, alpha));
		drawable.addState(new int[] {0}, getListItemBubble(confMan, 200, 700, alpha));

		return drawable;
	}
		
   public static ShapeDrawable getListItemBubble(ConfigurationManager confMan, int width, int height, int alpha) {

	   Path path = new Path();
	   // addRoundRect with zero radii adds a plain rectangle. The tail is a thin sliver from
	   // (22,height) down to (10,height+80) and back to (13,height), and the standard height
	   // includes those 80 extra units.
	   RectF rect = new RectF(0, 0, width, height);

	   path.moveTo(0, 0);
	   path.addRoundRect(rect, 0, 0, Path.Direction.CW);
	   path.moveTo(22, height);
	   path.lineTo(10, height + 80);
	   path.lineTo(13, height);

	   path.close();
	   ShapeDrawable shape = new ShapeDrawable(new PathShape(path, width, height + 80));

	   // The bubble is always white; only its alpha follows the argument, and values of 255 or
	   // more leave it opaque.
	   int bubbleColor = 0xFFFFFFFF;
	   if (alpha < 255) {
		   bubbleColor = GraphicsHelper.changeAlpha(bubbleColor, alpha);
	   }
	   shape.getPaint().setColor(bubbleColor);

	   return shape;

   }
	
	public static StateListDrawable getListColorStates(int position, Context context, int alpha){
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		StateListDrawable drawable = new StateListDrawable();

		// Same parity flip as the two-argument version, but the colours come from the tab
		// background pair with the given alpha.
		drawable.addState(new int[] {android.R.attr.state_pressed}, getListBackgroundSelected(position + 1, confMan, alpha));
		drawable.addState(new int[] {android.R.attr.state_active}, getListBackgroundSelected(position + 1,confMan, alpha));
		drawable.addState(new int[] {android.R.attr.state_selected}, getListBackgroundSelected(position + 1,confMan, alpha));
		drawable.addState(new int[] {0}, getListBackgroundSelected(position, confMan, alpha));

		return drawable;

	}

	public static StateListDrawable getNavigationColorStates(Context context, int alpha){
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		StateListDrawable drawable = new StateListDrawable();

		// Pressed, active and selected all show the pressed navigation look; the {0} default at
		// the end shows the resting one.
		drawable.addState(new int[] {android.R.attr.state_pressed}, getNavigationBackground(confMan, true, alpha));
		drawable.addState(new int[] {android.R.attr.state_active}, getNavigationBackground(confMan, true, alpha));
		drawable.addState(new int[] {android.R.attr.state_selected}, getNavigationBackground(confMan, true, alpha));
		drawable.addState(new int[] {0}, getNavigationBackground(confMan, false, alpha));

		return drawable;

	}

	//-----------------------------------------------------------------------------------
	// OTHER
	//-----------------------------------------------------------------------------------
	public static StateListDrawable getTransparentColorStates(){

		// Every state, {0} default included, maps to its own fully transparent drawable, so the
		// item never draws a highlight.
		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[] {android.R.attr.state_pressed}, getTransparentDrawable());
		drawable.addState(new int[] {android.R.attr.state_active}, getTransparentDrawable());
		drawable.addState(new int[] {android.R.attr.state_selected}, getTransparentDrawable());
		drawable.addState(new int[] {0}, getTransparentDrawable());

		return drawable;

	}

	public static GradientDrawable getTransparentDrawable() {

		int startColor = 0x00000000;
		int endColor = 0x00000000;

		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { startColor, endColor });

		mDrawable.setShape(GradientDrawable.RECTANGLE);

		return mDrawable;

	}

	/**
	 * Converts to HSV, adds change to the value (brightness) component, and converts back.
	 * HSVToColor pins an out-of-range value to 0..1 and returns an opaque colour, so the original
	 * alpha A is then passed to GraphicsHelper.changeAlpha. For example, opaque mid-grey
	 * 0xFF808080 has a value of about 0.502; a change of +0.1 gives 0.602, roughly 0xFF9A9A9A. A
	 * change of 3.0 always ends at value 1.
	 */
	public static int getHsvChange(int startColor, float change) {

		int R = Color.red(startColor);
		int G = Color.green(startColor);
		int B = Color.blue(startColor);

		int A = Color.alpha(startColor);

		float[] hsv = new float[3];

		Color.RGBToHSV(R, G, B, hsv);

		hsv[2] = hsv[2] + change;

		int preAlpha = Color.HSVToColor(hsv);

		int endColor = GraphicsHelper.changeAlpha(preAlpha, A);

		return endColor;
	}

	private static int getColor(int startColor, int saturation, int hue) {

		int R = Color.red(startColor);
		int G = Color.green(startColor);
		int B = Color.blue(startColor);

		float[] hsv = new float[3];

		Color.RGBToHSV(R, G, B, hsv);

		hsv[0] = saturation;
		hsv[1] = hue;

		int endColor = Color.HSVToColor(hsv);

		return endColor;
	}

	private static Bitmap makeBitmap1(int color1) {

		// The dot colour is the base colour brightened by 0.05 in value, a faint contrast.
		int color2 = getHsvChange(color1, 0.05f);

		// RGB_565 has no alpha channel, so any transparency in color1 is lost in the tile.
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bm);

		// make a pattern to use as a background
		c.drawColor(color1);
		Paint p = new Paint();
		p.setColor(color2);

		// make some diagonal dots
		c.drawPoint(0, 0, p);
		// Dots at (0,0) and (2,2) in a 4×4 tile repeat into diagonal lines of dots, two pixels
		// apart along each diagonal.
		c.drawPoint(2, 2, p);
		return bm;
	}


}
