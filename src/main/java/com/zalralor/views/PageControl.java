package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot lit. A tap right of the lit dot asks
 * the listener to go forwards, a tap left of it to go backwards.
 */
public class PageControl extends View {

	public static final String TAG = PageControl.class.getName();

	/**
	 * Receives the taps on the dots.
	 */
	public interface OnPageControlClickListener {
		void goForwards();
		void goBackwards();
	}

	private int pageCount;
	private int currentPage;
	private OnPageControlClickListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius and the distance between dot centres, in pixels.
	 */
	private float radius;
	private float step;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		step = 16 * density;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	public void setOnPageControlClickListener(OnPageControlClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (pageCount * step) + getPaddingLeft() + getPaddingRight();
		int height = (int) step + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * x of the centre of the dot of page, with the row centred in the view.
	 */
	private float dotX(int page) {
		float left = (getWidth() - pageCount * step) / 2;
		return left + step * page + step / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == currentPage ? 0xffffffff : 0x80ffffff);
			canvas.drawCircle(dotX(i), y, radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			if (event.getX() > dotX(currentPage)) {
				listener.goForwards();
			} else {
				listener.goBackwards();
			}
		}
		return true;
	}
}
