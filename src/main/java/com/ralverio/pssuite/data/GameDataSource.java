/*
 * Abstract base for a list of games addressed by position, which subclasses fill and callers read
 * one field at a time (title, cover, path, dates, badge, launch intent). Callers pass one of the
 * SORT_ constants to init before reading, and call recycle when done. A subclass reports changed
 * data by calling triggerObserverUpdate, which reaches the single registered
 * GameDataSourceObserver. Subclasses share the enabled flag, which setEnabled writes and which
 * they can consult before refreshing.
 */
package com.ralverio.pssuite.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public abstract class GameDataSource {

    public abstract Uri getContentUri();

    /**
     * Written only by setEnabled; subclasses read it to decide whether a change should refresh at
     * once.
     */
    protected boolean enabled = true;

    /**
     * Holds at most one observer: a second call to setGameDataSourceObserver replaces the first,
     * and null turns notification off.
     */
    protected GameDataSourceObserver mGameDataSourceObserver;

    public static final String EMPTY_STRING = "";
    /**
     * Values for the sorting argument of init; how each is applied is up to the subclass.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_TITLE = 1;
    public static final int SORT_LAST_PLAYED = 2;
    public static final int SORT_INSTALL_TIME = 3;

    public enum Type {
        PSX,
        PSP,
        ZSYSTEM,
        DEFAULT
    }

    /*
     * Abstract Methods *
     */
    public abstract void init(Activity activity, int sorting);

    /**
     * Valid positions for the per-position getters run from 0 to getCount() - 1.
     */
    public abstract int getCount();

    public abstract Bitmap getGameCoverImage(int position);

    public abstract String getGamePath(int position);

    public abstract long getInstallDate(int position);

    public abstract String getParentalControl(int position);

    public abstract String getPublisher(int position);

    public abstract String getDescription(int position);

    public abstract String getGameTitle(int position);

    public abstract Uri getGameUri(int position);

    public abstract long getLastPlayed(int position);

    public abstract boolean hasManual(int position);

    public abstract Type getType(int position);

    public abstract int getSelectedIndex();

    public abstract void setSelectedIndex(int position);

    public abstract void recycle();

    public abstract Bitmap getBadge(int position);

    /*
     * Methods with default implementation *
     */
    public String getPackageName(int position) {
        return null;
    }

    public void setGameDataSourceObserver(GameDataSourceObserver observer) {
        mGameDataSourceObserver = observer;
    }

    /**
     * Does nothing while no observer is set, so subclasses can call it at any time.
     */
    public void triggerObserverUpdate() {
        if(mGameDataSourceObserver!= null){
            mGameDataSourceObserver.onGameDataSourceUpdated();
        }
    }

    /**
     * Default no-op hooks; subclasses that cache or defer refreshes override them.
     */
    public void refreshCachedData() {

    }

    public void setDisableRefresh(boolean disable) {

    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Returns the Intent to launch a specific game. If the implementation of this
     * GameDataSource is not intended to be launched, this methods can safely return
     * null.
     *
     * @param position
     *            Index of the game to be launched
     * @return An Intent to launch the requested game
     */
    public Intent getLaunchIntent(int position) {
        return null;
    }

    /**
     * Text shown when the list is empty; the base returns the empty string.
     */
    public String getPlaceholderString() {
        return EMPTY_STRING;
    }

    public static interface GameDataSourceObserver {
        public abstract void onGameDataSourceUpdated();
    }

}
