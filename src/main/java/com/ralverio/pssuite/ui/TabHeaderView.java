package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * This class represents a tab header. It can be in focused and unfocused state. That is dependent
 * on whether this View itself has focus or not.
 */
public class TabHeaderView extends View implements GestureDetector.OnGestureListener, FocusChangeProvider, Pausable {

    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }
    public interface FocusDelegate {
        void onFocusChanged(boolean hasFocus, int direction);
    }

    private static final String TAG = TabHeaderView.class.getSimpleName();

    public static boolean DEBUG_INFO = false;

    private static final int STATE_VISIBLE = 1;
    private static final int STATE_FADING = 0;
    private static final int TRANSITION_DURATION = 500;

    // the value for the index when user has not touched down on any of the tabs, or
    // after a cancelled action
    private static final int NO_DOWN_REGISTERED = -1;

    // the value for the index when the user has not pressed any of the tabs.
    private static final int NONE_PRESSED = -1;

    private Icon[] mIcons;
    private int mState;
    private long mStartTime;
    private int mSelectedIndex;
    private int mPressedIndex = NONE_PRESSED;
    private int mSpacing;
    private boolean mFadePending;

    private OnTabSelectedListener mListener;
    private GestureDetector mGestureDetector;
    private int mMaxIconHeight;
    private int mMaxIconWidth;
    private int mPrevDownIndex;
    private boolean mShouldReleaseFocusAtLeftEdge = true;
    private boolean mShouldReleaseFocusAtRightEdge = true;
    private FocusChangeProvider.FocusChangeDelegate mFocusDelegate;

    private Paint selectedTextPaint;
    private Paint unSelectedTextPaint;
    private boolean isFirstSelection = true;
    private boolean mIsPaused;


    public TabHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabHeaderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The listener fires only when the index really changes, except on the very first call. That
     * call may report the current tab (index 0 by default) so the listener learns the initial
     * selection.
     */
    public void setSelectedTab(int newIndex) {
        // the same index as the current one may be selected again on the first selection
        if ((newIndex != mSelectedIndex || isFirstSelection) && newIndex >= 0 && newIndex < mIcons.length) {
            mIcons[mSelectedIndex].setSelected(false);
            mSelectedIndex = newIndex;
            mIcons[mSelectedIndex].setSelected(true);
            if (mListener != null) {
                mListener.onTabSelected(mSelectedIndex);
            }
        }
        // Cleared after any first call, even one with an out-of-range index, so the allowance is
        // used up either way.
        if (isFirstSelection) {
            isFirstSelection = false;
        }
    }

    /**
     * Focus moves from the old icon to the new one. An out-of-range index returns before anything
     * changes, so the old icon keeps focus.
     */
    private void setSelectedTabWithFocus(int newIndex) {
        if (newIndex < 0 || newIndex >= mIcons.length) {
            return; // bail
        }
        mIcons[mSelectedIndex].setFocused(false);
        setSelectedTab(newIndex);
        mIcons[mSelectedIndex].setFocused(true);
    }

    public void setListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setPaint(Paint selectedTextpaint, Paint notselectedTextPaint) {
        selectedTextPaint = selectedTextpaint;
        this.unSelectedTextPaint = notselectedTextPaint;
    }

    /**
     * normal and selected must have at least one entry per icon, and normal must not be empty. The
     * other arrays may be null, but if given they need an entry per icon.
     */
    public void setIcons(Drawable[] normal, Drawable[] selected, Drawable[] selectedFocused, Drawable[] pressed, String names[], int nameXOffsets[], int nameYOffset) {
        mIcons = new Icon[normal.length];
        for (int i = 0; i < mIcons.length; ++i) {
            Drawable p = null;
            Drawable sf = null;
            if (pressed != null) {
                p = pressed[i];
            }
            if (selectedFocused != null) {
                sf = selectedFocused[i];
            }
            String name = null;
            if (names != null) {
                name = names[i];
            }
            int offsetX = 0;
            if (nameXOffsets != null) {
                offsetX = nameXOffsets[i];
            }
            mIcons[i] = new Icon(normal[i], selected[i], sf, p, null, name, offsetX, nameYOffset);
            // Icons take the paints current at this point, so setPaint must be called before
            // setIcons. A later setPaint does not reach icons already built.
            mIcons[i].setPaint(selectedTextPaint, unSelectedTextPaint);
        }
        // Marks icon 0, matching the default mSelectedIndex of 0.
        mIcons[0].setSelected(true);
    }

    public void setIconSpacing(int spacing) {
        mSpacing = spacing;
    }

    /**
     * The fade only starts on the next onDraw, and its start time is taken there, not here.
     */
    public void shouldFade(boolean shouldFade) {
        mFadePending = shouldFade;
    }

    private void init(Context context) {
        mFadePending = false;
        mState = STATE_VISIBLE;
        mPrevDownIndex = NO_DOWN_REGISTERED;
        mGestureDetector = new GestureDetector(this);

        setFocusable(true);
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Also caches the tallest icon height as a side effect of measuring.
        mMaxIconHeight = 0;
        if (mIcons != null) {
            for (int icon = 0; icon < mIcons.length; ++icon) {
                int loopHeight = mIcons[icon].getNormalIcon().getIntrinsicHeight();
                mMaxIconHeight = (loopHeight <= mMaxIconHeight) ? mMaxIconHeight : loopHeight;
            }
        }
        int paddingY = getPaddingTop() + getPaddingBottom();
        int result = mMaxIconHeight + paddingY;

        if (specMode == MeasureSpec.EXACTLY) {
            // This means that the exact size of the view has been set. We don't
            // have to consider anything else; so take this value as the measured height.
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // This means that the size of the view can be as big as specSize.
            result = Math.min(specSize, result);
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int paddingX = getPaddingLeft() + getPaddingRight();
        int nrIcons = 0;

        mMaxIconWidth = 0;
        if (mIcons != null) {
            nrIcons = mIcons.length;
            for (int icon = 0; icon < mIcons.length; ++icon) {
                int loopWidth = mIcons[icon].getNormalIcon().getIntrinsicWidth();
                mMaxIconWidth = (loopWidth <= mMaxIconWidth) ? mMaxIconWidth : loopWidth;
            }
        }
        int totalSpace = (nrIcons - 1) * mSpacing;
        // With 3 icons of width 40, spacing 10 and 8 px padding each side: 3 * 40 + 2 * 10 + 16 =
        // 156.
        int result = mMaxIconWidth * nrIcons + totalSpace + paddingX;

        if (specMode == MeasureSpec.EXACTLY) {
            // This means that the exact size of the view has been set. We don't
            // have to consider anything else; so take this value as the measured width.
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // This means that the size of the view can be as big as specSize.
            result = Math.min(specSize, result);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mFadePending) {
            mFadePending = false;
            mState = STATE_FADING;
            mStartTime = SystemClock.uptimeMillis();
        }
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        if (mIcons != null) {
            // When not fading, every icon gets a value of at least 1. While fading, stepCount
            // rises from 0 to the icon count over TRANSITION_DURATION, and icon i gets stepCount -
            // i, so icons lag one step each from left to right. With 4 icons at 250 ms, stepCount
            // is 2.0 and the icons get 2, 1, 0 and -1.
            float stepCount = mIcons.length;

            if (mState == STATE_FADING) {
                float delay = SystemClock.uptimeMillis() - mStartTime;
                stepCount = mIcons.length * delay / TRANSITION_DURATION;
                if (stepCount > mIcons.length) {
                    stepCount = mIcons.length;
                    mState = STATE_VISIBLE;
                }
            }

            for (int i = 0; i < mIcons.length; i++) {
                boolean stillAnimating = false;
                // Avoid feeding the || operator a reference to stillAnimating since
                // it won't be evaluated if the first operand evaluates to true and
                // Java currently has no way to tell it to always evaluate the operand
                stillAnimating |= mIcons[i].draw(xPos, yPos, canvas, stepCount - i);
                stillAnimating |= mIcons[i].isTransitioning() || mState == STATE_FADING;
                // Icons sit on a fixed grid using the widest icon, so mMaxIconWidth from measuring
                // must be set before drawing or hit testing.
                xPos += mMaxIconWidth + mSpacing;

                // The view redraws itself while any icon is animating or the fade runs. Pausing
                // breaks this loop, and setPaused(false) restarts it.
                if ((stillAnimating) && !mIsPaused) {
                    invalidate();
                }
            }
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Maps an x position to a tab column by inverting the draw grid: (x - left padding) / (max
     * icon width + spacing). With padding 8, width 40 and spacing 10, x = 63 gives 55 / 50 = 1. A
     * point in the gap after an icon counts as that icon. The result can be at or past the icon
     * count, so callers also check the upper bound.
     */
    private int getSelectedIconIndex(int xPos, int yPos) {
        int selectedIndex = -1;
        // allow +20 extra pixels for the text under the icons
        if (xPos >= 0 && yPos >= 0 && xPos < getWidth() && yPos < (getHeight() + 20)) {
            selectedIndex = (xPos - getPaddingLeft()) / (mMaxIconWidth + mSpacing);
        }
        return selectedIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handledByGD = false;

        // A tab is selected on ACTION_UP, and only when the up lands on the same tab as the last
        // down. Dragging from one tab to another selects nothing, but any pressed highlight is
        // cleared. A cancel clears the highlight and the down, and selects nothing.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mPrevDownIndex = NO_DOWN_REGISTERED;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int xPos = (int) ev.getX();
            int yPos = (int) ev.getY();

            int selectedIndex = getSelectedIconIndex(xPos, yPos);
            if (mPressedIndex != NONE_PRESSED) {
                mIcons[mPressedIndex].setPressed(false);
                invalidate();
                mPressedIndex = NONE_PRESSED;
            }
            if (selectedIndex >= 0 && selectedIndex < mIcons.length) {
                // Do we have a down event without a cancel in between?
                if (selectedIndex == mPrevDownIndex && mPrevDownIndex != NO_DOWN_REGISTERED) {
                    setSelectedTab(selectedIndex);
                    invalidate();
                }
                mPrevDownIndex = NO_DOWN_REGISTERED;
                // An in-range up is consumed here and never reaches the gesture detector, which
                // only drives onDown.
                return true;
            }

        }
        if (!handledByGD) {
            // This is needed for onDown to be called
            handledByGD = mGestureDetector.onTouchEvent(ev);
        }
        return handledByGD;
    }

    /**
     * The down index is recorded even for the selected tab, so tapping it again still completes
     * the down/up pair. Pressed state and click sound are only shown for the other tabs.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        int xPos = (int) e.getX();
        int yPos = (int) e.getY();

        int selectedIndex = getSelectedIconIndex(xPos, yPos);
        if (selectedIndex >= 0 && selectedIndex < mIcons.length) {
            // only show the pressed state on non-selected icons
            if (selectedIndex != mSelectedIndex) {
                mPressedIndex = selectedIndex;
                mIcons[mPressedIndex].setPressed(true);
                invalidate();
                playSoundEffect(SoundEffectConstants.CLICK);
            }
            mPrevDownIndex = selectedIndex;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // the selected tab is set on ACTION_UP in onTouchEvent
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            sendToDelegate(true, direction);
            // FOCUS_LEFT means focus arrived from the right, so the last tab is taken; FOCUS_RIGHT
            // takes the first. Other directions keep the current tab. The delegate hears of the
            // gain before the tab changes.
            switch (direction) {
                case View.FOCUS_LEFT:
                    if (mIcons.length > 0) {
                        setSelectedTabWithFocus(mIcons.length-1);
                    }
                    break;
                case View.FOCUS_RIGHT:
                    setSelectedTabWithFocus(0);
                    break;
                default:
                    mIcons[mSelectedIndex].setFocused(true);
                    break;
            }
        } else {
            mIcons[mSelectedIndex].setFocused(false);
        }

        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;
        int soundEffect = -1;
        switch (keyCode) {
            // Up and down are consumed only if the delegate accepts the move; otherwise they fall
            // through to the default handling.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                eventConsumed = sendToDelegate(false, View.FOCUS_DOWN);
                soundEffect = SoundEffectConstants.NAVIGATION_DOWN;
                break;
            // Left and right are always consumed, even at an edge where focus is kept, so focus
            // never leaves by the default handling. There the sound is dropped. When focus is
            // released, the delegate's answer is ignored.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                eventConsumed = true;
                soundEffect = SoundEffectConstants.NAVIGATION_LEFT;
                if (mSelectedIndex > 0) {
                    setSelectedTabWithFocus(mSelectedIndex -1);
                    invalidate();
                } else {
                    if (mShouldReleaseFocusAtLeftEdge) {
                        sendToDelegate(false, View.FOCUS_LEFT);
                    } else {
                        soundEffect = -1; //silence if ignored
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                eventConsumed = true;
                soundEffect = SoundEffectConstants.NAVIGATION_RIGHT;
                if (mSelectedIndex < (mIcons.length - 1)) {
                    setSelectedTabWithFocus(mSelectedIndex + 1);
                    invalidate();
                } else {
                    if (mShouldReleaseFocusAtRightEdge) {
                        sendToDelegate(false, View.FOCUS_RIGHT);
                    } else {
                        soundEffect = -1; //silence if ignored
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                eventConsumed = sendToDelegate(false, View.FOCUS_UP);
                soundEffect = SoundEffectConstants.NAVIGATION_UP;
                break;
        }
        
        if (soundEffect != -1) {
            playSoundEffect(soundEffect);
        }

        // keys not handled here go to the default handling
        if (!eventConsumed) {
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }
    
    /**
     * Without a delegate this returns false, so the key is treated as not consumed.
     */
    private boolean sendToDelegate(boolean hasFocus, int direction) {
        boolean result = false;
        if (mFocusDelegate != null) {
            result = mFocusDelegate.onFocusWillChange(hasFocus, this, direction);
        }
        return result;
    }

    public void setReleaseFocusAtLeftEdge(boolean state) {
        mShouldReleaseFocusAtLeftEdge = state;
    }

    public void setReleaseFocusAtRightEdge(boolean state) {
        mShouldReleaseFocusAtRightEdge = state;
    }

    @Override
    public void setFocusDelegate(FocusChangeDelegate delegate) {
        mFocusDelegate = delegate;
    }

    @Override
    public void setPaused(boolean pause) {
        mIsPaused = pause;
        if (!mIsPaused) {
            invalidate();
        }
    }
}
