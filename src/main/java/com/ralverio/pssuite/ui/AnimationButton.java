/*
 * A focusable, clickable View that draws one Icon at its top-left padding corner and sizes itself
 * to the normal icon's intrinsic size plus padding. While the icon is transitioning or its draw
 * reports a tick, onDraw keeps calling invalidate to run the animation, unless the view is paused.
 * A touch down or up toggles the icon's pressed state, and gaining or losing focus sets its
 * selected and focused state. D-pad keys are first offered to the FocusChangeDelegate, which may
 * consume them. setPaint must come before setIcon to reach the icon. The touch, focus, pause and
 * overlay-offset methods use mIcon directly, so setIcon must be called before any of them.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A Button that draws an animated icon
 */
public class AnimationButton extends View implements FocusChangeProvider, Pausable {
	public interface OnTabSelectedListener {
		/**
		 * @param tabId
		 * @param isLongTab
		 *            if the tab was longpressed
		 */
		void onTabSelected(int tabId, boolean isLongTab);
	}
	public static final String TAG = AnimationButton.class.getSimpleName();
	public static boolean DEBUG_INFO = false;

	/**
	 * When true, onDraw stops asking for the next frame, which halts the redraw loop until
	 * setPaused(false).
	 */
	private boolean mIsPaused;
	private FocusChangeDelegate mFocusDelegate;
	private int mMaxIconHeight;
	/**
	 * Unlike the height, this is not reset in measureWidth, so it keeps its last value while no
	 * icon is set.
	 */
	private int mMaxIconWidth;
	private Icon mIcon;
	private Paint selectedTextPaint;
	private Paint unSelectedTextPaint;

	public AnimationButton(final Context context) {
		super(context);
		init(context);
	}

	public AnimationButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Sets a paint for the text when it's selected and unselected
	 * 
	 * @param selectedPaint
	 * @param unselectedPaint
	 */
	public void setPaint(Paint selectedPaint, Paint unselectedPaint) {
		this.selectedTextPaint = selectedPaint;
		this.unSelectedTextPaint = unselectedPaint;
	}

	/**
	 * Sets the icon and the label for this button
	 * 
	 * @param icon
	 * @param iconSelected
	 * @param iconSelectedFocused
	 * @param iconSelectedPressed
	 * @param overlayIcon
	 * @param label
	 * @param labelOffsetX
	 * @param labelOffsetY
	 */
	public void setIcon(Drawable icon, Drawable iconSelected,
			Drawable iconSelectedFocused, Drawable iconSelectedPressed,
			Drawable overlayIcon, String label, int labelOffsetX,
			int labelOffsetY) {
		mIcon = new Icon(icon, iconSelected, iconSelectedFocused,
				iconSelectedPressed, overlayIcon, label, labelOffsetX,
				labelOffsetY);
		// The paints are handed to the Icon only here, so a later setPaint call does not affect an
		// icon that already exists.
		mIcon.setPaint(selectedTextPaint, unSelectedTextPaint);
	}

	private void init(final Context context) {
		setFocusable(true);
		setEnabled(true);
		setClickable(true);
	}

	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		super.onMeasure(widthSpec, heightSpec); // needs be called before
												// setmeasureddimensions
		final int measuredWidth = measureWidth(widthSpec);
		final int measuredHeight = measureHeight(heightSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Gives FILL_PARENT or WRAP_CONTENT by name and any other dimension as a decimal string, for
	 * example 48 gives "48".
	 */
	String getLayoutParamString(int dimension) {
		String result = "";

		if (dimension == ViewGroup.LayoutParams.FILL_PARENT) {
			result = "FILL_PARENT";
		} else if (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
			result = "WRAP_CONTENT";
		} else {
			result = Integer.toString(dimension);
		}

		return result;
	}
	
	/**
	 * The wanted size is the intrinsic height plus the top and bottom padding. EXACTLY takes the
	 * spec size, AT_MOST takes the smaller of the two, and UNSPECIFIED takes the wanted size. For
	 * example, a 64 px icon with padding 8+8 wants 80, and AT_MOST 72 gives 72.
	 */
	private int measureHeight(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		// Reset on each pass so that without an icon only the padding counts.
		mMaxIconHeight = 0;
		if (mIcon != null) {
			mMaxIconHeight = mIcon.getNormalIcon().getIntrinsicHeight();
		}
		
		final int padding = getPaddingTop() + getPaddingBottom();
		result = mMaxIconHeight + padding;

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Use the smallest size
			result = Math.min(specSize, result);
		} 

		return result;
	}

	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		final int padding = getPaddingLeft() + getPaddingRight();

		if (mIcon != null) {
			mMaxIconWidth = mIcon.getNormalIcon().getIntrinsicWidth();
		}

		result = mMaxIconWidth + padding;
		
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Use the smallest size
			result = Math.min(specSize, result);
		}
		
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		int currentX = paddingLeft;
		int currentY = paddingTop;

		// The icon is drawn at the padding origin; its return value and its transition state
		// decide whether another frame is needed.
		if (mIcon != null) {
			boolean hasTicked = false;
			hasTicked |= mIcon.draw(currentX, currentY, canvas, 1);

			if (mIcon.isTransitioning() || hasTicked) {
				if (!mIsPaused) {
					invalidate();
				}
			}
		}

	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored, and the method always returns true, so this view
        // receives the whole gesture, including the up event.
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mIcon.setPressed(false);
            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIcon.setPressed(true);
            invalidate();
        }

        invalidate();
        return true;
    }
	
	 /**
     * {@inheritDoc}
     * Handles dpad navigation.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	// -1 marks a key that is not a d-pad direction, so it is not offered to the delegate.
    	int soundEffect = -1;
        int direction = -1;

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                soundEffect = AudioManager.FX_FOCUS_NAVIGATION_LEFT;
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                soundEffect = AudioManager.FX_FOCUS_NAVIGATION_RIGHT;
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                soundEffect = AudioManager.FX_FOCUS_NAVIGATION_UP;
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                soundEffect = AudioManager.FX_FOCUS_NAVIGATION_DOWN;
                direction = View.FOCUS_DOWN;
                break;
            default:
                break;
        }
        
        // If the delegate returns true, the key is consumed and the matching navigation sound
        // plays. Otherwise the default View key handling runs.
        if (direction != -1 && mFocusDelegate != null) {
            final boolean isConsumed = mFocusDelegate.onFocusWillChange(false, this, direction); 
            if (isConsumed) {
                if (soundEffect != -1) {
                    playSoundEffect(soundEffect);
                }
                return true;
            } 
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gain, selected is set before focused and the delegate is told with true as its first
        // argument (onKeyDown passes false). On loss, the order is reversed and the delegate is
        // not called.
        if (gainFocus) {
        	mIcon.setSelected(gainFocus);
        	mIcon.setFocused(gainFocus);
            if (mFocusDelegate != null) {
                mFocusDelegate.onFocusWillChange(true, this, direction);
            }
        }else {
        	mIcon.setFocused(gainFocus);
        	mIcon.setSelected(gainFocus);
        }

        invalidate();
    }

	@Override
	public void setFocusDelegate(final FocusChangeDelegate delegate) {
		mFocusDelegate = delegate;
	}
	
	/**
	 * Forwards to the icon, so setIcon must have been called first.
	 */
	public void setOverlayIconOffset(int x, int y) {
	    mIcon.setOverlayIconOffset(x, y);
	}

	@Override
	public void setPaused(boolean paused) {
		mIsPaused = paused;
		// Pausing stops the icon's timer. Resuming restarts it and calls invalidate, because
		// onDraw no longer schedules frames while paused.
		if (paused) {
			mIcon.stopAnimTimer();
		} else {
			mIcon.restartAnimTimer();
			invalidate();
		}
	}

}
