package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralverio.pssuite.data.GameDataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Adapter providing {@link GameView} items for a {@link GameDataSource}. Cover
 * images are loaded asynchronously in the background and cached around the
 * visible range.
 */
public final class GameDataSourceAdapter extends BaseAdapter implements
  GameDataSource.GameDataSourceObserver {
  public final static String TAG = GameDataSourceAdapter.class.getName();

  /**
   * Use this interface to get a callback each time, new items have been loaded.
   */
  public interface Listener {
    public void onNewItemsLoaded(int itemCount);
  }

  private final Handler mMainHandler;

  /** Limit of cachable images in front and behind the items found in view. */
  private final int mPreloadLimit = 5;
  /** Last position of the current preload range */
  private int mCachePositionBack;
  /** First position of the current preload range */
  private int mCachePositionFront;

  /** The provider used to access information about which items are in view */
  private AdapterViewStateProvider mViewStateProvider;

  /**
   * Positions whose views get the transparent place holder instead of the
   * regular one the next time a place holder is set
   */
  private final HashSet<Integer> mUseEmptyPlaceHolder;

  /** Cache used to save created item views */
  private final HashMap<Integer, GameView> mGameViewCache;

  /**
   * Set after the cache has been cleared, so that the next call to getView
   * marks the positions around it for transparent place holders.
   */
  private boolean mIsInitial = true;

  /** Context used to create new views */
  private final Context mContext;

  /** ImageLoader used to load bitmap data asynchronously in the background */
  private final ImageLoader mImageLoader;

  /**
   * Flag to indicate whether this adapters is in the process of shutting down
   */
  private boolean mIsShutdown;

  /**
   * Toggle this to disable loading as a source. Views then only show place
   * holders.
   */
  private boolean mLoadingIsDisabled;

  /** Listener used to get informed about updates on the data source */
  private Listener mListener;

  /** Set this to have your own data source */
  private GameDataSource mGameDataSource;

  /** Whether a reflection is created for loaded cover images. */
  private final boolean mReflectionEnabled = true;

  /**
   * @param c
   *          Context to be used for View creation.
   */
  public GameDataSourceAdapter(final Context c) {
    mContext = c;
    mUseEmptyPlaceHolder = new HashSet<Integer>();
    mGameViewCache = new HashMap<Integer, GameView>();

    // The Handler binds to the looper of the thread that constructs the adapter, so loaded bitmaps
    // are handled on that thread.
    mMainHandler = new Handler() {
      public void handleMessage(final Message msg) {
        // A null bitmap is a failed load, handled in onImageFinishedLoading.
        if (msg.obj == null || msg.obj instanceof Bitmap) {
          // Bitmaps arriving after shutDown or with no view state provider are recycled here,
          // since no view will take them.
          if (mViewStateProvider != null && !mIsShutdown) {
            // arg1 carries the position the loader thread attached to this bitmap.
            onImageFinishedLoading((Bitmap) msg.obj, msg.arg1);
          } else if (msg.obj != null) {
            ((Bitmap) msg.obj).recycle();
          }
        }
      }
    };
    mImageLoader = new ImageLoader();
    mImageLoader.start();

    mIsInitial = true;
  }

  /**
   * Sets a provider for information about which items are in view.
   */
  public void setViewStateProvider(
    final AdapterViewStateProvider viewStateProvider) {
    mViewStateProvider = viewStateProvider;
  }

  /**
   * Sets the data source to operate on
   */
  public void setDataSource(final GameDataSource dataSource) {
    mGameDataSource = dataSource;
  }

  @Override
  /*
   * (non-Javadoc) Returns the amount of items in the content item list
   * 
   * @see android.widget.Adapter#getCount()
   */
  public int getCount() {
    // After shutDown the adapter reports no items, whatever the data source holds.
    return (mGameDataSource != null && !mIsShutdown) ? mGameDataSource
      .getCount() : 0;
  }

  @Override
  public Object getItem(final int position) {
    // The item for a position is the position itself.
    return position;
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  /**
   * Returns the view for the given position. Views that are not visible but
   * in the preload range are created in the cache as well. After the cache has
   * been cleared, the positions around the first requested one are marked to
   * use the empty place holder.
   */
  @Override
  public View getView(final int position, final View convertView,
    final ViewGroup parent) {

    /*
     * As soon as we have our first new data source, fill empty cache with new
     * items and add them to the place holder index list
     */
    if (mIsInitial) {
      // cache has been emptied entirely
      final int startKey =
        Math.max(0, position - mPreloadLimit + (2 * mPreloadLimit) / 3);
      final int endKey = position + 2;
      // With mPreloadLimit 5, startKey is position - 5 + 10 / 3 = position - 2 by integer
      // division. A first request at 10 marks 8..12, and one at 0 marks 0..2.
      for (int i = startKey; i <= endKey; i++) {
        mUseEmptyPlaceHolder.add(Integer.valueOf(i));
      }
      mIsInitial = false;
    }

    GameView gameView = mGameViewCache.get(position);

    // A cached view is returned as it is, without a new place holder or a new load.
    final boolean inCache = gameView != null;

    /*
     * If we dont have a cached element, use convertView View. But if its not
     * instance of GameView, create a new one
     */
    if (gameView == null) {
      if (convertView != null && convertView instanceof GameView) {
        gameView = (GameView) convertView;
      } else {
        gameView = new GameView(mContext, parent);
      }
    }

    if (!mIsShutdown) {
      if (mLoadingIsDisabled) {
        // With loading disabled nothing is put into the cache, so each uncached view is reset to
        // the place holder.
        if (!inCache) {
          gameView.displayPlaceHolder();
        }
      } else if (mGameDataSource != null) {
        /*
         * First figure out where to set the window for asynchronous bitmap
         * loading.
         */
        final int firstIndexInView =
          mViewStateProvider.getFirstVisiblePosition();
        final int lastIndexInView = mViewStateProvider.getLastVisiblePosition();
        // The window is set before any request below, so a visible position lands in the high
        // priority queue.
        mImageLoader.setWindow(firstIndexInView, lastIndexInView);
        if (!inCache) {
          // The view is cached before its load starts so onImageFinishedLoading can find it by
          // position.
          mGameViewCache.put(position, gameView);
          /*
           * We can have two different place holders. One is an empty place
           * holder that can be used initially, so that every item is not loaded
           * at first. The other place holder is actually just a grey area, so
           * that you recognize a yet not visible item.
           */
          setPlaceHolder(position, gameView);
          startAsyncLoading(position);
        }
        /*
         * Preload items before the first item in view and after the last item
         * in view in a memory friendly approach
         */
        final int firstCache = Math.max(0, firstIndexInView - mPreloadLimit);
        // For example, visible 7..12 with 20 items preloads 2..6 and 13..17. With last visible 18,
        // lastCache is clamped to 19.
        final int lastCache =
          Math.min(lastIndexInView + mPreloadLimit, getCount() - 1);
        for (int i = firstCache; i < firstIndexInView; i++) {
          if (!mGameViewCache.containsKey(i)) {
            final GameView neighbor = new GameView(mContext, parent);
            /*
             * Only put views in the cache that will be shown eventually.
             */
            mGameViewCache.put(i, neighbor);
            /*
             * We can have two different place holders. One is an empty place
             * holder that can be used initially, so that every item is not
             * loaded at first. The other place holder is actually just a grey
             * area, so that you recognize a yet not visible item.
             */
            setPlaceHolder(i, neighbor);
            startAsyncLoading(i);
          }
        }
        for (int i = lastIndexInView + 1; i <= lastCache; i++) {
          if (!mGameViewCache.containsKey(i)) {
            final GameView neighbor = new GameView(mContext, parent);
            /*
             * Only put views in the cache that will be shown eventually.
             */
            mGameViewCache.put(i, neighbor);
            /*
             * We can have two different place holders. One is an empty place
             * holder that can be used initially, so that every item is not
             * loaded at first. The other place holder is actually just a grey
             * area, so that you recognize a yet not visible item.
             */
            setPlaceHolder(i, neighbor);
            startAsyncLoading(i);
          }
        }
      } else {
        gameView = null;
      }
    }
    return gameView;
  }

  /**
   * @param position
   *          of the view in the cache
   * @param gameView
   *          view that needs to be set to either place holder state
   * @see #mUseEmptyPlaceHolder
   */
  private void setPlaceHolder(final int position, final GameView gameView) {
    // A position gets the transparent place holder at most once. After that it gets the grey one.
    if (mUseEmptyPlaceHolder.contains(Integer.valueOf(position))) {
      mUseEmptyPlaceHolder.remove(Integer.valueOf(position));
      gameView.displayTransparentPlaceholder();
    } else {
      gameView.displayPlaceHolder();
    }
  }

  /**
   * Starts loading a image from the data source asynchronously
   * 
   * @param position
   *          index of the image to be loaded
   */
  private void startAsyncLoading(final int position) {
    if (mImageLoader != null) {
      mImageLoader.addRequest(position);
    }
  }

  /**
   * @param bitmap
   *          The bitmap that has been loaded.
   * @param position
   *          Index of the bitmap that has been loaded.
   */
  private void onImageFinishedLoading(final Bitmap bitmap, final int position) {

    mViewStateProvider.post(new Runnable() {
      @Override
      public void run() {
        /*
         * Recheck if we are still connected to the view state provider. This is
         * easier and save than trying to really clear the post queue from all
         * postings to prevent any post to still get through.
         */
        if (mViewStateProvider != null) {
          final int count = getCount();
          final int firstIndexInView =
            mViewStateProvider.getFirstVisiblePosition();
          final int lastIndexInView =
            mViewStateProvider.getLastVisiblePosition();
          /*
           * Drop cached views that have moved out of the preload range.
           */
          final int frontCacheCount = firstIndexInView - mCachePositionFront;
          // Trimming happens only when the old front lies more than mPreloadLimit before the first
          // visible item. For example, front 0 and first visible 12 gives 12 > 5, so positions
          // 0..6 are removed and the front becomes 7.
          final int newCachePositionFront =
            Math.max(firstIndexInView - mPreloadLimit, 0);

          final int backCacheCount = mCachePositionBack - lastIndexInView;
          final int newCachePositionBack =
            Math.min(lastIndexInView + mPreloadLimit, count - 1);

          if (frontCacheCount > mPreloadLimit) {
            for (int i = mCachePositionFront; i < newCachePositionFront; i++) {
              removeFromCacheAndRecycle(i);
            }
          }

          if (backCacheCount > mPreloadLimit) {
            // For example, back 30, last visible 20 and count 100 gives 10 > 5, so the new back is
            // 25 and positions 26..30 are removed.
            for (int i = newCachePositionBack + 1; i <= mCachePositionBack; i++) {
              removeFromCacheAndRecycle(i);
            }
          }

          // The bounds are stored even when nothing was removed, so the next trim measures from
          // the current range.
          mCachePositionFront = newCachePositionFront;
          mCachePositionBack = newCachePositionBack;

          // Bitmap can be null if loading failed.
          if (bitmap != null) {
            // The reflection is created before checking the cache and is recycled below if the
            // view is gone.
            final Bitmap reflection =
              mReflectionEnabled ? Utils.getReflection(bitmap) : null;
            final GameView gv = mGameViewCache.get(position);
            if (gv != null) {
              final BitmapDrawable bitmapDrawable =
                new BitmapDrawable(bitmap);
              // Only visible positions animate. Preloaded ones are set without animation.
              final boolean animate =
                (position >= firstIndexInView && position <= lastIndexInView);
              // From here the cached view holds both bitmaps until it is recycled in
              // removeFromCacheAndRecycle.
              gv.setImageData(bitmapDrawable, reflection, animate);
            } else {
              /*
               * Recycle when the image belongs to an item that is no longer in
               * the cache.
               */
              bitmap.recycle();
              if (reflection != null) {
                reflection.recycle();
              }
            }
          } else {
            // A failed load leaves the regular place holder, even where the transparent one was
            // shown.
            Log.e(TAG, "Bitmap == null on pos: " + position);
            final GameView gv = mGameViewCache.get(position);
            if (gv != null) {
              gv.displayPlaceHolder();
            }
          }
        }
      }
    });
  }

  /**
   * Removes an item from the cache, cancels its pending load request and
   * recycles it's bitmaps.
   * 
   * @param index
   *          index to be removed from the cache
   */
  private void removeFromCacheAndRecycle(final int index) {
    // The pending request goes first, so a load not yet started never yields a bitmap for this
    // position. A load already running is recycled when it finishes, because the position is no
    // longer cached.
    mImageLoader.removeRequest(index);
    final GameView gv =
      mGameViewCache.remove(Integer.valueOf(index));
    if (gv != null) {
      gv.recycle();
    }
  }

  /**
   * For debugging only. Logs all entries of the cache in ascending order.
   */
  void printCache() {
    final Object[] keys = mGameViewCache.keySet().toArray();
    Arrays.sort(keys);
    final StringBuffer keyString = new StringBuffer();
    for (int i = 0; i < keys.length; i++) {
      final Integer key = (Integer) keys[i];
      keyString.append(key + ", ");
    }
    Log.w(TAG, "Buffer contains: " + keyString.toString());
  }

  /**
   * Implementation of {@link GameDataSource.GameDataSourceObserver}
   * 
   */
  @Override
  public void onGameDataSourceUpdated() {
    // Clearing first sets mIsInitial and drops views and requests of the old content, so getView
    // rebuilds from the new source.
    clearCache();

    if (mViewStateProvider != null && mGameDataSource != null) {
      mViewStateProvider.updateSelection(mGameDataSource.getSelectedIndex());
    }

    if (mListener != null) {
      // A listener needs a data source, since the count is read without a null check.
      mListener.onNewItemsLoaded(mGameDataSource.getCount());
    }

    notifyDataSetChanged();
  }

  /**
   * Get the underlying GameDataSource instance.
   */
  public GameDataSource getGameDataSource() {
    return mGameDataSource;
  }

  /**
   * This needs to be called to ensure that no further loading is being done. It
   * also will clear the cache and recycle all it's bitmaps.
   */
  public void shutDown() {
    mImageLoader.stopImageLoader();

    clearCache();
    // Bitmaps still queued on the handler after this point are recycled on arrival because
    // mIsShutdown is set.
    mIsShutdown = true;
  }

  /**
   * This method will recycle and remove all items from the cache
   */
  public void clearCache() {
    mIsInitial = true;
    final Iterator<Integer> keyItr = mGameViewCache.keySet().iterator();
    final int[] keys = new int[mGameViewCache.size()];
    int i = 0;
    while (keyItr.hasNext()) {
      keys[i++] = keyItr.next().intValue();
    }
    /*
     * We iterate over that stored key array and call the
     * removeFromCacheAndRecycle to delete the entries. That way, we avoid a ConcurrentModificationExeption.
     */
    for (int j = 0; j < keys.length; j++) {
      removeFromCacheAndRecycle(keys[j]);
    }
  }

  public void setLoadingDisabled(final boolean disabled) {
    mLoadingIsDisabled = disabled;
  }

  /**
   * Sets a new listener used to let someone know about new items.
   * 
   * @param listener
   *          to be notified about updates on the source. Can be null to unset
   *          the current listener.
   */
  public void setListener(final Listener listener) {
    mListener = listener;
  }

  /**
   * {@link ImageLoader} loads image data asychnonously. It uses 2 queues
   * internally to distingush between in view load requests and temporary load
   * requests.
   */
  class ImageLoader extends Thread {

    /** Used to sync the lower and the higher prio request queue */
    private final Object mLock = new Object();

    /**
     * Volatile so the loader loop and the checks in this class see a stop without holding mLock.
     */
    private volatile boolean mStopped = false;

    private final ConcurrentLinkedQueue<Integer> mHighPrioQueue =
      new ConcurrentLinkedQueue<Integer>();

    private final ConcurrentLinkedQueue<Integer> mLowPrioQueue =
      new ConcurrentLinkedQueue<Integer>();

    private int mFirstVisibleInView = 0;
    private int mLastVisibleInView = 0;

    /**
     * Sets the window of currently visible positions. Requests inside the
     * window are handled with high priority.
     */
    public void setWindow(final int firstVisibleInView, final int lastVisibleInView) {
      // mLock guards the window and the moves between the queues, and run polls under the same
      // lock. A poll therefore never happens in the middle of a move.
      synchronized (mLock) {
        mFirstVisibleInView = firstVisibleInView;
        mLastVisibleInView = lastVisibleInView;
        if (!mStopped) {
          /*
           * Since our window is moved, all high priority queue requests
           * that are not anymore in the window can now be temporary
           * ones.
           */
          Integer value;
          for (Iterator<Integer> iterator = mHighPrioQueue.iterator(); iterator.hasNext();) {
            value = iterator.next();
            // Window bounds are inclusive on both ends.
            if (value > lastVisibleInView || value < firstVisibleInView) {
              iterator.remove();
              mLowPrioQueue.add(value);
            }
          }

          /*
           * On the other hand, all temporary requests that now came into the
           * window, need to be handled with high priority
           */
          for (Iterator<Integer> iterator = mLowPrioQueue.iterator(); iterator.hasNext();) {
            value = iterator.next();
            if (value <= lastVisibleInView && value >= firstVisibleInView) {
              iterator.remove();
              mHighPrioQueue.add(value);
            }
          }
          /*
           * New window means new requests handled. get the thread entering
           * these lines to enter it's loop again.
           */
          mLock.notify();
        }
      }
    }

    /**
     * Add object to the queue. Depends on the actual window, it is placed in
     * the high or low priority queue.
     */
    public void addRequest(final int position) {
      synchronized (mLock) {
        if (!mStopped) {
          // if it is in the window, high prio...
          if (position >= mFirstVisibleInView
            && position <= mLastVisibleInView) {
            // remove it from the temporary queue if present
            mLowPrioQueue.remove(Integer.valueOf(position));
            // Removing from the other queue first keeps a position in only one of the two queues.
            mHighPrioQueue.add(Integer.valueOf(position));
          } else {
            // remove it from the high prio queue if present
            mHighPrioQueue.remove(Integer.valueOf(position));
            mLowPrioQueue.add(Integer.valueOf(position));
          }
          // Wakes the loader if it is waiting on an empty queue.
          mLock.notify();
        }
      }
    }

    /**
     * Invalidate all requests so far.
     */
    public void removeAllRequests() {
      synchronized (mLock) {
        if (!mStopped) {
          mHighPrioQueue.clear();
          mLowPrioQueue.clear();
          mLock.notify();
        }
      }
    }

    /**
     * Removes a request from queue.
     */
    public void removeRequest(final int position) {
      synchronized (mLock) {
        if (!mStopped) {
          mHighPrioQueue.remove(Integer.valueOf(position));
          mLowPrioQueue.remove(Integer.valueOf(position));
          mLock.notify();
        }
      }
    }

    @Override
    public void run() {
      while (!mStopped) {
        Integer position;
        synchronized (mLock) {
          // First, handle high prio queue first
          if (!mHighPrioQueue.isEmpty()) {
            // The high priority queue is drained fully before any low priority request is served.
            position = mHighPrioQueue.poll();
          } else // Now handle the low prio queue...
          if (!mLowPrioQueue.isEmpty()) {
            position = mLowPrioQueue.poll();
          } else {
            // both quques are empty. Well, we just wait on the lock...
            try {
              // The wait happens inside the same lock the producers notify under, so a request
              // added between the isEmpty checks and the wait still wakes this thread.
              mLock.wait();
            } catch (final InterruptedException e) {
            }
            // in anycase, continue here...
            continue;
          }
        }

        // Loading runs outside mLock, so calls to setWindow, addRequest and removeRequest don't
        // block while a cover image is produced.
        final Bitmap bitmap = mGameDataSource.getGameCoverImage(position);
        final Message returnMessage = mMainHandler.obtainMessage();
        returnMessage.obj = bitmap;
        returnMessage.arg1 = position;
        // After a stop the bitmap is not handed on, so it is recycled here because nothing else
        // holds it.
        if (!mStopped) {
          mMainHandler.sendMessage(returnMessage);
        } else {
          if (bitmap != null) {
            bitmap.recycle();
          }
        }
      }
    }

    public void stopImageLoader() {
      mStopped = true;
      removeAllRequests();
      // Once stopped, removeAllRequests notifies no one: the interrupt ends the loader's wait on
      // empty queues, or its next one.
      interrupt();
    }
  }
}
