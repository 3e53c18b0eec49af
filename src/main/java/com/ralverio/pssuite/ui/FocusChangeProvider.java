package com.ralverio.pssuite.ui;

import android.view.View;

/**
 * An interface to support giving hints of what's next during focus changes.
 */
public interface FocusChangeProvider {
    /**
     * The focus change hint delegate. 
     */
    public interface FocusChangeDelegate {
        /**
         * Gets called when the focus of the requesting view is about to change
         * or has changed.
         * 
         * @param causedByExternalKey flag passed by the requesting view describing the
         *        origin of the focus change
         * @param requestingView the view that has initiated the focus change hint
         * @param relativeDirection the direction as specified by View#Focus_< direction >
         * @return true if consumed otherwise false
         */
        boolean onFocusWillChange(boolean causedByExternalKey, View requestingView, int relativeDirection);
    }

    /**
     * Sets the delegate for focus change
     * @param delegate the delegate
     */
    void setFocusDelegate(FocusChangeDelegate delegate);
}
