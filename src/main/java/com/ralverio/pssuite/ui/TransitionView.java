package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Black full-area overlay that swallows touch, trackball and key input so nothing below reacts
 * while it is shown.
 */
public class TransitionView extends View {

	public TransitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransitionView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = measureSide(widthMeasureSpec);
		int height = measureSide(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	/**
	 * AT_MOST takes the whole offered size, so the view fills its parent. UNSPECIFIED leaves 0.
	 */
	private int measureSide(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// This means that the exact size of the view has been set. We don't
			// have to consider anything else; so take this value as the measured size.
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// This means that the size of the view can be as big as specSize;
			// take all of it.
			result = specSize;
		}
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Eat trackball events.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Eat touch events so they don't reach views below.
		return true;
	}
	
	/**
	 * Every key code is consumed while this view has focus, with no default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Eat key events so they don't reach other views.
		return true;
	}

}
