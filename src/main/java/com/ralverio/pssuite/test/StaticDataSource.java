/*
 * Game data source for testing that serves fixed data from StaticContentProvider. init must run
 * first: it records the current time, decodes twenty copies of the placeholder cover, and queries
 * the provider's full list of twenty rows. Titles and URIs are read from that cursor by position.
 * Other fields are constants, or, for last played, the time recorded in init.
 */
package com.ralverio.pssuite.test;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.GameDataSource;

public class StaticDataSource extends GameDataSource {

  private Cursor mCursor;
  private long mTime;
  private Activity mActivity;
  private Integer[] mImageIds;
  private Bitmap[] mBitmaps;
  public static final String TAG = StaticDataSource.class.getSimpleName();

  public StaticDataSource() {
    mCursor = null;
  }

  @Override
  public void init(Activity activity, int sortingMethod) {
    mTime = System.currentTimeMillis();
    mActivity = activity;
    // Twenty slots, all using the same placeholder drawable; getGameCoverImage wraps indexes onto
    // this length.
    mImageIds = new Integer[20];

    mBitmaps = new Bitmap[mImageIds.length];
    for (int i = 0; i < mImageIds.length; i++) {
      mImageIds[i] = R.drawable.cover_placeholder;
      mBitmaps[i] = BitmapFactory.decodeResource(
          mActivity.getResources(),
          mImageIds[i]);
    }
    String[] columns = new String[] {
        "_id",
        "container_id",
        "icon",
        "name",
        "publisher_name",
        "description",
        "manual",
        "last_time_played",
        "parental_control",
        "package_location",
        "title_id"
    };
    try {
      // A RuntimeException from the query is only logged, leaving mCursor null, so getCount
      // returns 0 and titles fall back to "FOO BAR".
      mCursor = mActivity.managedQuery(StaticContentProvider.CONTENT_URI, columns, null, null, null);
    } catch (java.lang.RuntimeException re) {
      Log.i(TAG,"RunTimeException: " + re);
    }
  }

  @Override
  public Bitmap getGameCoverImage(int i) {
    // The index wraps modulo 20 (for example, 23 gives bitmap 3), and each caller receives its own
    // immutable ARGB_8888 copy instead of the shared bitmap.
    return mBitmaps[i%mBitmaps.length].copy(
        Bitmap.Config.ARGB_8888, false);
  }

  @Override
  public String getGameTitle(int i) {
    String retVal="FOO BAR";
    // Positions at or past the row count, or a missing cursor, keep the "FOO BAR" fallback.
    if (mCursor != null && i < mCursor.getCount()) {
      mCursor.moveToPosition(i);
      retVal = mCursor.getString(mCursor.getColumnIndex("name"));
    }
    return retVal;
  }

  @Override
  public String getPublisher(int i) {
    return "Publisher";
  }

  @Override
  public String getDescription(int i) {
    return "";
  }

  @Override
  public boolean hasManual(int i) {
    return false;
  }

  @Override
  public long getLastPlayed(int i) {
    // Every game reports the same time, the moment init ran.
    return mTime;
  }

  @Override
  public String getParentalControl(int i) {
    return "Level 1";
  }

  @Override
  public String getGamePath(int i) {
    return "";
  }

  @Override
  public Uri getGameUri(int i) {
    Uri retVal = null;
    // Appends the row's _id to CONTENT_URI, so position 5 gives CONTENT_URI/5, which the provider
    // answers with a single row.
    if (mCursor != null && i < mCursor.getCount()) {
      mCursor.moveToPosition(i);
      retVal = ContentUris.withAppendedId(StaticContentProvider.CONTENT_URI,
          mCursor.getLong(mCursor.getColumnIndex("_id")));
    }
    return retVal;
  }

  @Override
  public void recycle() {

  }

  @Override
  public Uri getContentUri() {
    return StaticContentProvider.CONTENT_URI;
  }

  @Override
  public int getCount() {
    int retVal=0;
    if (mCursor!=null) {
      retVal = mCursor.getCount();
    }
    return retVal;
  }

  @Override
  public Bitmap getBadge(int i) {
    return null;
  }

  @Override
  public long getInstallDate(int i) {
    return 0;
  }

  @Override
  public Type getType(int pos) {
    Type retVal = Type.DEFAULT;
    // Even positions are DEFAULT and odd positions are PSX, so 0 is DEFAULT and 1 is PSX.
    if (pos % 2 != 0) {
      retVal = Type.PSX;
    }
    return retVal;
  }

  @Override
  public int getSelectedIndex() {
    return 0;
  }

  @Override
  public void setSelectedIndex(int index) {
  }
}
