package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.SpinnerAdapter;

/**
 * Cover flow of Discography, Items and Directory. The centred cover faces the viewer; the covers
 * beside it turn about their vertical axis towards the centre and sink back, up to
 * MAX_ROTATION_ANGLE one cover width away from the centre.
 */
public class CoverFlow extends CoverAdapterView<SpinnerAdapter> {

	public static final String TAG = CoverFlow.class.getName();

	private static final int MAX_ROTATION_ANGLE = 60;
	/**
	 * How far back a cover sinks per degree of turn.
	 */
	private static final float DEPTH_PER_DEGREE = 2f;

	private Camera camera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery sets the alpha of the unselected covers; the turn is added to its matrix.
		super.getChildStaticTransformation(child, t);
		int width = child.getWidth();
		if (width == 0) {
			return true;
		}
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + width / 2;
		float angle = (float) (center - childCenter) / width * MAX_ROTATION_ANGLE;
		angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, angle));

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(angle) * DEPTH_PER_DEGREE);
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();
		// turn about the cover's centre, not its top left corner
		matrix.preTranslate(-width / 2, -child.getHeight() / 2);
		matrix.postTranslate(width / 2, child.getHeight() / 2);
		return true;
	}
}
