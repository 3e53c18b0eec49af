/*
 * Lets a component be paused with true and resumed with false.
 */
package com.ralverio.pssuite.ui;

public interface Pausable {
    /** Pause/resume. */
    void setPaused(boolean paused);
}
