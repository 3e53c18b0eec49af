/*
 * Button that moves focus itself on D-pad keys and plays a click sound when focus moves. onKeyDown
 * asks the parent for the next view in the pressed direction; if that view takes focus, it plays a
 * click and consumes the key, and otherwise Button handles the key. onFocusChanged plays a click
 * on gaining focus unless the direction is FOCUS_FORWARD or a static flag shared by all
 * PushButtons is off.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;

import com.ralverio.pssuite.sound.SoundPlayer;

/**
 * Custom button class which has implemented Focus movement in all four
 * orientations.
 */
public class PushButton extends Button {
    /**
     * Static, so a single flag is shared by every instance. Any focus gain clears it, a focus loss
     * in touch mode sets it, and each constructor sets it to true.
     */
    private static boolean mShouldPlayOnFocus = true;

    public PushButton(Context context) {
        super(context);
        mShouldPlayOnFocus = true;
    }

    public PushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShouldPlayOnFocus = true;
    }

    public PushButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShouldPlayOnFocus = true;
    }

    /* (non-Javadoc)
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (focus(View.FOCUS_LEFT)) {
                playClick();
                return handled;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (focus(View.FOCUS_RIGHT)) {
                playClick();
                return handled;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_UP:
            if (focus(View.FOCUS_UP)) {
                playClick();
                return handled;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (focus(View.FOCUS_DOWN)) {
                playClick();
                return handled;
            }
            break;

        default:
            break;
        }

        // Reached for keys other than the D-pad, or when no view accepted focus in that direction.
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /* (non-Javadoc)
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            // Focus gained in the FOCUS_FORWARD direction is silent.
            if (direction != View.FOCUS_FORWARD) {
                if (mShouldPlayOnFocus) {
                    playClick();
                }
            }

            // Clearing the flag after a gain means a D-pad move, already clicked in onKeyDown,
            // doesn't click a second time when the target button gains focus.
            mShouldPlayOnFocus = false;
        } else if (isInTouchMode()) {
            mShouldPlayOnFocus = true;
        }
    }

    /**
     * Play click sound.
     */
    private void playClick() {
        // Plays two sounds: the app's own click through SoundPlayer and the system click effect.
        SoundPlayer.getInstance().playClick();
        playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * Changes focus.
     * @param direction focus direction
     */
    private boolean focus(final int direction) {
        View view = getParent().focusSearch(this, direction);

        // Counts as moved only if a view was found and it actually accepted focus.
        return (view != null) && view.requestFocus();
    }
}
