package com.ralverio.pssuite.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 *<b>Icon.java</b><br>
 * Handles normal icon, selected icon and labels.
 */
class Icon {
    private final Drawable normalIcon;
    private final Drawable selectedIcon;
    private final Drawable selectedAndFocusedIcon;

    private final Drawable pressedIcon;
    private Drawable currentSelectedIcon;
    private int selectedAlpha;
    private boolean isFocused;
    private int mOverlayOffsetX;
    private int mOverlayOffsetY;
    private boolean isPressed;
    private boolean isSleeping;

    private final Drawable mOverlayIcon;

    private final String label;
    int textCenterX;
    int textCenterY;

    private static final Paint defaultPaint = new Paint();

    private long mLastBlinkTime;
    private float mPulseFactor = 1.0f;
    private float increase = 0.1f;
    private float min = 0.4f;
    private boolean mPulseFadingIn;

    private long fadeTime = 700;

    private Paint selectedTextPaint;
    private Paint unSelectedTextPaint;

    /**
     * Length of the crossfade from the normal to the selected icon, in milliseconds.
     */
    private static final long TRANSITION_DURATION = 300L;
    private static final int STATE_DESELECTED = 0;
    private static final int STATE_SELECTED = 1;
    private static final int STATE_SELECTING = 2;
    private static final int STATE_DESELECTING = 3;
    private int state;
    private long startTime;

    private AnimTimer animTimer;
    /**
     * After 30 seconds of focus the pulse stops (sleeping) until focus or the timer is restarted.
     */
    private static final long CURSOR_TIME = 30 * 1000;

    public Icon(Drawable normal, Drawable selected, Drawable selectedAndFocused, Drawable pressed,
            Drawable overlayIcon, String label, int labelOffsetX, int labelOffsetY) {
        // Adjust label offset for scale density factor.
        labelOffsetX = (int) (labelOffsetX * UISettings.getInstance().getDensityScale());
        labelOffsetY = (int) (labelOffsetY * UISettings.getInstance().getDensityScale());

        this.label = label;
        this.normalIcon = normal;
        this.pressedIcon = pressed;
        this.selectedIcon = selected;
        this.selectedAndFocusedIcon = selectedAndFocused;
        mOverlayIcon = overlayIcon;
        currentSelectedIcon = selectedIcon;
        selectedAlpha = 255;
        if (label != null) {
            // The X offset is halved along with the width: width 100 and offset 20 give 60. The Y
            // offset is added in full to half the height.
            textCenterX = (normal.getIntrinsicWidth() + labelOffsetX) / 2;
            textCenterY = (normal.getIntrinsicHeight() / 2) + labelOffsetY;
        }
        // Both labels share one static Paint until setPaint replaces them.
        selectedTextPaint = defaultPaint;
        unSelectedTextPaint = defaultPaint;
        animTimer = new AnimTimer(CURSOR_TIME);
    }

    public void setPaint(Paint newSelectedTextPaint, Paint newUnSelectedTextPaint) {
        selectedTextPaint = newSelectedTextPaint;
        unSelectedTextPaint = newUnSelectedTextPaint;
    }

    /**
     * Sets focused state of object. Here focus means if is the cursor is over the icon
     * 
     * @param f focus state, true if cursor is over
     */
    public void setFocused(boolean f) {
        Drawable newIcon = null;
        // The icon changes only when focus actually flips. Focusing without a selected-and-focused
        // drawable keeps the current one.
        if (f == true && isFocused == false) {
            isFocused = true;
            if (selectedAndFocusedIcon != null) {
                newIcon = selectedAndFocusedIcon;
            }
        } else if (f == false && isFocused == true) {
            isFocused = false;
            newIcon = selectedIcon;
            // Resetting to 1.0 makes the next focus start the pulse at full brightness.
            mPulseFactor = 1.0f;
        }
        if (newIcon != null) {
            currentSelectedIcon = newIcon;
        }
        // The sleep timer restarts on every call with true, even if already focused.
        if (f == true) {
            animTimer.restart();
            mLastBlinkTime = System.currentTimeMillis();
        } else {
            animTimer.stop();
        }
        // Sets sleeping state to false so the cursor animation can run again
        isSleeping = false;
    }

    /**
     * Sets icon selected state. Selected mean it will display the selected icon, not focused
     * 
     * @param s Select icon state. If true, icon will be drawn with selected icon.
     */
    public void setSelected(boolean s) {
        if (s == true) {
            // Mark icon to start transition between normal icon and selected icon
            if (state == STATE_DESELECTED || state == STATE_DESELECTING) {
                state = STATE_SELECTING;

                // Backdates startTime so a crossfade resumes from the current alpha. With
                // selectedAlpha 255, as after deselection, the offset is 0 and the full 300 ms
                // runs.
                float percent = (255.0f - selectedAlpha) / 255.0f;
                long elapsed = (long) (TRANSITION_DURATION * percent);
                startTime = System.currentTimeMillis() - elapsed;
            }
        } else {
            // Mark icon deselected
            state = STATE_DESELECTED;

            // Deselection is immediate with no fade. The selected drawables are hidden so stale
            // alpha cannot show on reselection.
            selectedAlpha = 255;

            getNormalIcon().setAlpha(255);
            selectedIcon.setAlpha(0);
            if (selectedAndFocusedIcon != null) {
                selectedAndFocusedIcon.setAlpha(0);
            }
        }
    }

    /**
     * Draw Icon at x, y location on canvas with alpha
     * 
     * @param x Point in canvas (x)
     * @param y Point in canvas (y)
     * @param canvas Canvas in which draw
     * @param alpha Alpha value, from 0.0 (transparent) to 1.0 (opaque)
     */
    public boolean draw(int x, int y, Canvas canvas, float alpha) {
        int w = getNormalIcon().getIntrinsicWidth();
        int h = getNormalIcon().getIntrinsicHeight();

        int selectedWidth = currentSelectedIcon.getIntrinsicWidth();
        int selectedHeight = currentSelectedIcon.getIntrinsicHeight();

        // Both icons are anchored at the top-left x, y at their own intrinsic sizes, so differing
        // sizes are not centered.
        getNormalIcon().setBounds(x, y, x + w, y + h);
        currentSelectedIcon.setBounds(x, y, x + selectedWidth, y + selectedHeight);

        boolean stillInAnimation = false;

        /*
         * Draw
         */
        if (alpha > 1.0f) {
            alpha = 1.0f;
        }

        if (alpha < 0.0f) {
            alpha = 0.0f;
        }

        // Pressed overrides every state, and the selection transition does not advance while
        // pressed.
        if (isPressed && pressedIcon != null) {
            final int pressedWidth = pressedIcon.getIntrinsicWidth();
            final int pressedHeight = pressedIcon.getIntrinsicHeight();

            pressedIcon.setBounds(x, y, x + pressedWidth, y + pressedHeight);
            pressedIcon.draw(canvas);

            // Draw text after press icon
            drawLabel(x, y, canvas, unSelectedTextPaint);
        } else if (state == STATE_SELECTED) {
            float pulseFactor = 1.0f;

            // Check sleep mode timer
            if (animTimer.isTimeUp()) {
                animTimer.stop();
                isSleeping = true;
            }

            // Check if pulse factor must be applied to selected icon.
            if (isFocused && !isSleeping) {
                pulseFactor = mPulseFactor;
            }

            // Alpha 0.5 with pulse 0.4 gives 255 * 0.5 * 0.4 = 51.
            currentSelectedIcon.setAlpha((int) (255 * alpha * pulseFactor));
            // Display selected icon
            currentSelectedIcon.draw(canvas);
            // Draw title after selected icon
            drawLabel(x, y, canvas, selectedTextPaint);

            // Returning true tells the caller to keep redrawing while the pulse runs.
            if (isFocused && !isSleeping) {
                stepBlink();
                stillInAnimation = true;
            }
        } else if (state == STATE_DESELECTED) {
            getNormalIcon().setAlpha((int) (255 * alpha));

            // Display normal icon
            getNormalIcon().draw(canvas);
            // Draw title after normal icon
            drawLabel(x, y, canvas, unSelectedTextPaint);
        } else if (state == STATE_SELECTING) {
            // At 150 ms, percent is 0.5, so selectedAlpha is 127 and the normal icon gets 128; the
            // two alphas sum to 255.
            long time = System.currentTimeMillis() - startTime;

            if (time < TRANSITION_DURATION) {

                // Still transitioning
                float percent = time / ((float) TRANSITION_DURATION);
                selectedAlpha = (int) (255 * percent);

                // Draw selected icon
                currentSelectedIcon.setAlpha((int) (selectedAlpha * alpha));
                getNormalIcon().setAlpha((int) ((255 - selectedAlpha) * alpha));

                // Display normal icon underneath
                getNormalIcon().draw(canvas);

                // Display selected icon
                currentSelectedIcon.draw(canvas);
                // Draw title after selected icon
                drawLabel(x, y, canvas, selectedTextPaint);
            } else {
                currentSelectedIcon.setAlpha((int) (255.0f * alpha));
                // Fully selected icon
                currentSelectedIcon.draw(canvas);
                // Draw title after selected icon
                drawLabel(x, y, canvas, selectedTextPaint);

                // Set state to STATE_SELECTED
                state = STATE_SELECTED;
                if (isFocused) {
                    stillInAnimation = true;
                    // Starting the blink clock here keeps the first pulse step from absorbing the
                    // transition time.
                    mLastBlinkTime = System.currentTimeMillis();
                }
            }
        }

        if (mOverlayIcon != null) {
            final int overlayIconWidth = mOverlayIcon.getIntrinsicWidth();
            final int overlayIconHeight = mOverlayIcon.getIntrinsicHeight();
            // Calculate ox:oy as x:y adjusted for the offset of the overlay icon relative to the
            // base icon and further corrected for center alignment.
            final int ox = x + ((w - overlayIconWidth) / 2) + mOverlayOffsetX;
            final int oy = y + ((h - overlayIconHeight) / 2) + mOverlayOffsetY;

            mOverlayIcon.setBounds(ox, oy, ox + overlayIconWidth, oy + overlayIconHeight);
            mOverlayIcon.draw(canvas);
        }
        return stillInAnimation;
    }

    private void stepBlink() {

        long currTime = System.currentTimeMillis();
        long delta = currTime - mLastBlinkTime;
        mLastBlinkTime = System.currentTimeMillis();

        // The step scales with elapsed time, not frame count: a 16 ms frame moves about 0.023.
        // Fading from 1.0 to 0.4 takes 420 ms.
        increase = (float) delta / fadeTime;
        if (mPulseFadingIn) {
            mPulseFactor += increase;
            if (mPulseFactor >= 1.0f) {
                mPulseFactor = 1.0f;
                mPulseFadingIn = false;
            }
        } else {
            mPulseFactor -= increase;
            if (mPulseFactor <= min) {
                mPulseFactor = min;
                mPulseFadingIn = true;
            }
        }
    }

    private void drawLabel(int x, int y, Canvas canvas, Paint paint) {
        if (label != null) {
            int centerX = textCenterX + x;
            int centerY = textCenterY + y;
            canvas.drawText(label, centerX, centerY, paint);
        }
    }

    /**
     * Return true if icon is executing any transition. E.g.: selecting
     * 
     * @return true if icon is transitioning, otherwise false.
     */
    public boolean isTransitioning() {
        // True only during a crossfade; deselection sets the state directly, so in practice this
        // means selecting.
        return state == STATE_DESELECTING || state == STATE_SELECTING;
    }

    /**
     * Set Pressed icon state
     * 
     * @param p true if iconis pressed, otherwise false.
     */
    public void setPressed(boolean p) {
        isPressed = p;
    }

    /**
     * Return the normal icon drawable
     * 
     * @return normal icon drawable
     */
    Drawable getNormalIcon() {
        return normalIcon;
    }

    /**
     * Set Icon overlay offset
     * 
     * @param x X-offset.
     * @param y Y-offset.
     */
    public void setOverlayIconOffset(int x, int y) {
        mOverlayOffsetX = x;
        mOverlayOffsetY = y;
    }

    /**
     * Restart Animation timer for cursor
     */
    public void restartAnimTimer() {
        isSleeping = false;
        animTimer.restart();
        mLastBlinkTime = System.currentTimeMillis();
    }

    /**
     * Stop Animation timer for cursor
     */
    public void stopAnimTimer() {
        isSleeping = false;
        animTimer.stop();
    }

}
