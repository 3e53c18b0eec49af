/*
 * Lets callers update selection, read visible positions and post runnables.
 */
package com.ralverio.pssuite.ui;

public interface AdapterViewStateProvider {
	void updateSelection(int selection);
	int getFirstVisiblePosition();
	int getLastVisiblePosition();
	boolean post(Runnable action);
}
