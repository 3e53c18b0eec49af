package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ralverio.pssuite.sound.SoundPlayer;

/**
 * A Gallery where the selected item is scaled up by up to MAX_SCALE_ADD compared to the other
 * items, and pulses with a glow while selected.
 */
public class GameGallery extends Gallery
    implements AdapterViewStateProvider, FastScrollView.FastScrollListener, Pausable {
  public static final String TAG = GameGallery.class.getSimpleName();

  /**
   * Fling speed is clamped to this in both directions before Gallery or the FlingListener sees it.
   */
  public static final float MAX_VELOCITY = 2000.0f;

  /**
   * The first selected item will be 127%
   */
  private static final float MAX_SCALE_ADD = 0.2739f;

  /** Offset of the selected child from the gallery center within which it gets scaled up */
  private static final int maxOffset = 80;

  /** The calculated alpha value */
  private float mPulseFactor = 0.0f;

  /** True if we're fading in, false if in fading out */
  private boolean mPulseFadingIn;

  /** Time of the last calculation occurred */
  private long mLastBlinkTime;

  /** Time in milliseconds for the pulse factor to change by 1.0 */
  private final float fadeTime = 700f;

  /** Minimum alpha value for the pulse */
  private final float min = 0.3f;

  private boolean mPaused;
  private boolean mIsAnimating;

  /**
   * The last factor sent to the TransformListener. Starting at -1 makes the first frame report.
   * GalleryScroller reads a value above 0.99 as the selected item being exactly centered, which is
   * offset 0; this is only kept up to date while a listener is set.
   */
  private float mLastScaleFactor = -1;

  /** The selected view of the previous frame */
  private GameView mPreviousSelected;

  /** The TransformListener */
  private TransformListener mTransformListener;

  /** Listener used for notifying that the child items are currently moving around */
  private FlingListener flingListener;

  /** Gallery scroller */
  private final GalleryScroller mGalleryScroller = new GalleryScroller();

  /**
   * Simple constructor to use when creating a view from code.
   * 
   * @param context The Context the view is running in, through which it can access the current
   *        theme, resources, etc.
   */
  public GameGallery(Context context) {
    super(context);
    init();
  }

  /**
   * Constructor that is called when inflating a view from XML. This is called when a view is being
   * constructed from an XML file, supplying attributes that were specified in the XML file. This
   * version uses a default style of 0, so the only attribute values applied are those in the
   * Context's Theme and the given AttributeSet.
   * 
   * <p>
   * The method onFinishInflate() will be called after all children have been added.
   * </p>
   * 
   * @param context The Context the view is running in, through which it can access the current
   *        theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
   */
  public GameGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Perform inflation from XML and apply a class-specific base style. This constructor of View
   * allows subclasses to use their own base style when they are inflating. For example, a Button
   * class's constructor would call this version of the super class constructor and supply
   * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the theme's button style
   * to modify all of the base view attributes (in particular its background) as well as the Button
   * class's attributes.
   * 
   * @param context The Context the view is running in, through which it can access the current
   *        theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond
   *        what is included in the theme). This may either be an attribute resource, whose value
   *        will be retrieved from the current theme, or an explicit style resource.
   * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
   */
  public GameGallery(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  };

  private void init() {
    // Fading edges are turned off; the scaled, glowing selected item is drawn over its neighbours
    // instead.
    setHorizontalFadingEdgeEnabled(false);
  }

  /**
   * Scales the selected child up as it nears the gallery center and pushes its neighbours apart to
   * make room. Returning true makes Gallery apply the matrix to every child.
   */
  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {

    final Matrix m = t.getMatrix();
    final int galleryWidth = getWidth();
    final int childIndex = getPositionForView(child);
    final int selectedIndex = getSelectedItemPosition();
    final GameView gameView = (GameView) child;

    float childScaleFactor = 1.0f;
    final View selectedView = getSelectedView();
    final int center = galleryWidth / 2;
    // The offset is taken from the selected view, not from child. Every child therefore sees the
    // same factor and offsets in a frame, and neighbours move in step with the selected item.
    final int childCenter = (selectedView.getLeft() + (selectedView.getWidth() / 2));
    int offset = Math.abs(center - childCenter);
    float factor = 0;
    // The factor falls linearly from 1 at the center to 0 at 80 px away. At offset 0 the scale is
    // 1.2739. At offset 40 the factor is 0.5 and the scale is about 1.137.
    if (offset < maxOffset) {
      factor = (maxOffset - offset) / ((float) maxOffset);
      childScaleFactor += MAX_SCALE_ADD * factor;
    }

    float xOffset = 0;
    float yOffset = 0;

    int height = selectedView.getHeight();
    int width = selectedView.getWidth();

    // A negative shift of half the extra width keeps the scaled item centered. For width 200 at
    // full scale: (200 - 254.78) / 2 = -27.39.
    xOffset = (width - width * childScaleFactor) / 2;
    // This lifts the item as it grows. The amount is proportional to how far the height exceeds
    // maxOffset.
    yOffset = (height - maxOffset) * (1 - childScaleFactor);

    if (child == selectedView) {
      // Only one view glows at a time. The glow moves only when the selection has changed since
      // the last frame.
      if (gameView != mPreviousSelected) {
        if (mPreviousSelected != null) {
          mPreviousSelected.setGlowEnabled(false);
        }
        gameView.setGlowEnabled(true);
        mPreviousSelected = gameView;
      }

      // The glow is zero away from center and pulses between 30% and 100% at center. For example,
      // factor 1 with a pulse of 0.3 gives alpha 76.
      gameView.setGlowAlpha((int) (factor * 255.0 * mPulseFactor));
      // The listener is notified only when the factor actually changes, so idle frames do not spam
      // it.
      if (Math.abs(factor - mLastScaleFactor) > 0.000001 && mTransformListener != null) {
        mTransformListener.onSelectedItemTransformChanged(factor);
        mLastScaleFactor = factor;
      }

      m.postScale(childScaleFactor, childScaleFactor);
      m.postTranslate(xOffset, yOffset);
    } else {
      // Items before the selection move left and items after move right, each by the selected
      // item's half growth. No scaling is applied to them.
      m.postTranslate((childIndex < selectedIndex) ? xOffset : -xOffset, 0);
    }

    return true;
  }

  /**
   * An index of -1 falls back to the item before the current one, or to 0 when already at the
   * start.
   */
  @Override
  public void updateSelection(int index) {
    if ((index != -1)) {
      setSelection(index, false);
    } else {
      setSelection((getSelectedItemPosition() > 0) ? getSelectedItemPosition() - 1 : 0, false);
    }

    // Listeners are called directly after the selection changes.
    updateOnItemSelectedListeners();
  }

  /**
   * Call OnItemSelected listeners for selected item.
   */
  public void updateOnItemSelectedListeners() {
    AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
    if (listener != null) {
      listener.onItemSelected(this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
    }
  }

  /**
   * Reports two items before the selection instead of the children actually laid out. Returns 0
   * for an empty adapter.
   */
  @Override
  public int getFirstVisiblePosition() {
    int retVal = 0;
    if (getCount() > 0) {
      int selected = getSelectedItemPosition();
      retVal = (selected - 2 > 0) ? selected - 2 : 0;
    }

    return retVal;
  }

  /**
   * Two items after the selection, capped at getCount().
   */
  @Override
  public int getLastVisiblePosition() {
    int nbrOfItems = getCount();
    int selected = getSelectedItemPosition();

    return (selected + 2 <= nbrOfItems) ? selected + 2 : nbrOfItems;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // The same clamped velocity is passed to both the listener and Gallery. velocityY is left
    // untouched.
    if (velocityX > MAX_VELOCITY) {
      velocityX = MAX_VELOCITY;
    } else if (velocityX < -MAX_VELOCITY) {
      velocityX = -MAX_VELOCITY;
    }
    if (flingListener != null) {
      flingListener.onFling(velocityX);
    }
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  /**
   * Update the value of the fade (mPulseFactor) and invalidate the view while animating
   */
  public void onDraw(Canvas c) {
    super.onDraw(c);
    // mLastBlinkTime starts at 0, so the first frame's step is huge and snaps the pulse to an end.
    // Starting from 0 while fading out, it clamps to 0.3 and begins fading in.
    long msCurrent = System.currentTimeMillis();
    float msSinceLast = msCurrent - mLastBlinkTime;
    mLastBlinkTime = msCurrent;
    float max = 1;
    // Moving the full 0.3 to 1.0 range takes 490 ms; a 16 ms frame moves about 0.023.
    float diff = msSinceLast / fadeTime;
    if (mPulseFadingIn) {
      mPulseFactor += diff;
      if (mPulseFactor >= max) {
        mPulseFactor = max;
        mPulseFadingIn = false;
      }
    } else {
      mPulseFactor -= diff;
      if (mPulseFactor <= min) {
        mPulseFactor = min;
        mPulseFadingIn = true;
      }
    }
    // Redrawing from onDraw keeps the pulse running. It stops once paused or no longer animating.
    if (!mPaused && mIsAnimating) {
      invalidate();
    }
  }

  /**
   * While the selected child lacks focus, an arrow key only gives it focus and is reported as
   * handled. Other keys always go through.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    View view = getSelectedView();
    if (view.isFocused()
        || !(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (flingListener != null) {
          flingListener.onKey(false);
        }
        result = super.onKeyDown(keyCode, event);
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (flingListener != null) {
          flingListener.onKey(true);
        }
        result = super.onKeyDown(keyCode, event);
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        // Up plays the click sound when it moves focus out; down does not.
        View v = getParent().focusSearch(this, FOCUS_UP);
        if (v != null) {
          SoundPlayer.getInstance().playClick();
          v.requestFocus();
        } else {
          result = super.onKeyDown(keyCode, event);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        View viewBelow = getParent().focusSearch(this, FOCUS_DOWN);
        if (viewBelow != null) {
          viewBelow.requestFocus();
        } else {
          result = super.onKeyDown(keyCode, event);
        }
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
      }
    } else {
      view.setFocusable(true);
      view.requestFocus();
    }

    return result;
  }

  public void setTransformListener(TransformListener listener) {
    mTransformListener = listener;
  }

  public interface TransformListener {
    public void onSelectedItemTransformChanged(float progress);
  }

  public void startScrollingRight() {
    mGalleryScroller.start(1f);
  }

  public void startScrollingLeft() {
    mGalleryScroller.start(-1f);
  }

  public void stopScrolling() {
    mGalleryScroller.stop();
  }

  @Override
  public void onScrollerPositionChanged(float position) {
    // Squaring the position keeps its sign but gives finer control near zero. A position of 0.5
    // gives a velocity of 0.25.
    mGalleryScroller.start(position);
  }

  @Override
  public void onScrollerPositionCentered() {
    mGalleryScroller.stop();
    // Snaps the selected item to center with animation. Loading is then turned back on and the
    // adapter refreshed.
    setSelection(getSelectedItemPosition(), true);
    final GameDataSourceAdapter adapter = (GameDataSourceAdapter) getAdapter();
    adapter.setLoadingDisabled(false);
    adapter.notifyDataSetChanged();
  }

  /**
   * @param flingListener The flingListener to set.
   */
  public void setFlingListener(FlingListener flingListener) {
    this.flingListener = flingListener;
  }

  /**
   * @return Returns the flingListener.
   */
  public FlingListener getFlingListener() {
    return flingListener;
  }

  public interface FlingListener {
    public void onFling(float velocity);

    public void onKey(boolean right);
  }

  /**
   * Invalidating restarts the onDraw loop. Turning animation off lets the loop end on its next
   * frame.
   */
  public void setIsAnimating(boolean animating) {
    if (animating) {
      invalidate();
    }
    mIsAnimating = animating;
  }

  @Override
  public void setPaused(boolean paused) {
    // Only children that currently exist are paused. mPaused stops the pulse loop in onDraw.
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      GameView view = (GameView) getChildAt(i);
      view.setPaused(paused);
    }
    mPaused = paused;
  }

  /**
   * Drives Gallery scrolling from a -1..1 velocity by posting itself once per frame until stopped
   * or the end is reached.
   */
  class GalleryScroller implements Runnable {

    private static final int MAX_PIXELS_TO_MOVE = 300;
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_NONE = -1;

    float velocityX;
    private boolean isRunning;

    private boolean reachedEnd;
    private int currentDirection = DIRECTION_NONE;

    long lastAnimationTime;
    float maxPixelsPerSec = 8000;
    /**
     * The same fixed event is passed as both events; the movement comes from pixelsToMove alone.
     */
    MotionEvent dummyEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);

    @Override
    public void run() {
      final GameDataSourceAdapter adapter = (GameDataSourceAdapter) getAdapter();
      // Loading is disabled above 2500 px/s, which means |velocityX| above 0.3125.
      if (maxPixelsPerSec * Math.abs(velocityX) > 2500) {
        adapter.setLoadingDisabled(true);
      } else {
        adapter.setLoadingDisabled(false);
      }

      int diff = (int) (System.currentTimeMillis() - lastAnimationTime);
      lastAnimationTime = System.currentTimeMillis();

      // 8 px per ms times velocity. 16 ms at velocity 1 gives 128 px, and a 40 ms gap would give
      // 320, clamped to 300.
      float pixelsToMove = diff * maxPixelsPerSec / 1000f;
      pixelsToMove *= velocityX;
      if (pixelsToMove > MAX_PIXELS_TO_MOVE) {
        pixelsToMove = MAX_PIXELS_TO_MOVE;
      } else if (pixelsToMove < -MAX_PIXELS_TO_MOVE) {
        pixelsToMove = -MAX_PIXELS_TO_MOVE;
      }

      int pos = getSelectedItemPosition();
      int lastPos = adapter.getCount() - 1;
      // The end is reached only once the first or last item sits exactly centered while scrolling
      // toward that end.
      if (mLastScaleFactor > 0.99f) {
        if ((pos == 0 && currentDirection == DIRECTION_LEFT)
            || (pos == lastPos && currentDirection == DIRECTION_RIGHT)) {
          reachedEnd = true;
        }
      }

      GameGallery.this.onScroll(dummyEvent, dummyEvent, pixelsToMove, 0);
      if (!reachedEnd) {
        if (isRunning) {
          GameGallery.this.post(this);
        }
      } else {
        adapter.setLoadingDisabled(false);
        adapter.notifyDataSetChanged();
        stop();
      }
    }

    public void start(float velocity) {
      int newDirection = (velocity < 0) ? DIRECTION_LEFT : DIRECTION_RIGHT;
      boolean directionChanged = (newDirection == currentDirection) ? false : true;
      currentDirection = newDirection;

      // Pushing further into a reached end does nothing. Reversing direction clears reachedEnd.
      if (reachedEnd && !directionChanged) {
        return;
      }

      reachedEnd = false;
      velocityX = velocity * velocity;
      if (velocity < 0) {
        velocityX = -velocityX;
      }

      // Posting only when idle keeps a single runnable queued. Resetting lastAnimationTime keeps
      // the first step small.
      if (!isRunning) {
        isRunning = true;
        lastAnimationTime = System.currentTimeMillis();
        GameGallery.this.post(this);
      }
    }

    public void stop() {
      GameGallery.this.removeCallbacks(this);
      isRunning = false;
      // Clearing the direction makes the next start count as a change, so it is never blocked by
      // reachedEnd.
      currentDirection = DIRECTION_NONE;
    }
  }

  /**
   * This runs on both gaining and losing focus. Either way, focus is handed to the selected child,
   * which is made focusable first.
   */
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    final View view = getSelectedView();
    if (view != null) {
      if (!view.isFocusable()) {
        view.setFocusable(true);
      }
      view.requestFocus();
    }
  }
}
