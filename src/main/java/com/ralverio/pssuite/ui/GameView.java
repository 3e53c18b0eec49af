/*
 * Draws one game cover with its reflection below it and, when glowing and focused, a glow frame
 * around it. setImageData either swaps the cover at once (STATE_FINISHED) or builds a cross-fade,
 * which onDraw moves through STATE_INITIAL, STATE_FADE_IN and STATE_FINISHED across frames while
 * fading the old reflection out and the new one in. The placeholder drawables, their reflections
 * and the glow bitmap are static, built by init and shared by every instance, so recycle leaves
 * them alone. Redraws are requested on the parent view, and the paused and click-sound flags are
 * static, so they apply to all instances at once.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.sound.SoundPlayer;

/**
 * The view used for rendering game covers
 */

public class GameView extends View implements Pausable {
  public static final String TAG = GameView.class.getSimpleName();

  /**
   * Length in ms of the cover cross-fade and reflection fade; onDraw divides elapsed uptime by it,
   * so 256 ms in gives a reflection alpha of 127.
   */
  private static final int TRANSITION_DURATION = 512;

  /**
   * EMPTY marks the transparent placeholder and hides the glow; INITIAL is set by an animated
   * setImageData and turned into FADE_IN on the next draw; FINISHED draws without animating.
   */
  public static final int STATE_EMPTY = 0;
  public static final int STATE_INITIAL = 1;
  public static final int STATE_FADE_IN = 2;
  public static final int STATE_FINISHED = 3;

  /**
   * Shift applied before drawing the glow bitmap so its inner area lines up with the cover, which
   * is drawn frameWidth in from the view's edge.
   */
  private static int glowOffsetX;
  private static int glowOffsetY;

  /**
   * Static, so one view's pause or focus sound setting affects every GameView.
   */
  private static boolean mShouldPlayOnFocus = true;
  private static boolean mIsPaused;
  private static Bitmap mPlaceHolderReflectionBitmap;
  private static Drawable mPlaceHolderDrawable;
  private static Bitmap mEmptyPlaceHolderReflectionBitmap;
  private static Drawable mEmptyPlaceHolderDrawable;
  private static Bitmap mGlowBitmap;

  private final Paint mReflectionStartPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Paint mReflectionEndPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  private final View mParent;

  private final int mCoverWidth;
  private final int mCoverHeight;

  private Drawable mCoverImage;
  private Bitmap mReflectionEndBitmap;
  private Bitmap mReflectionStartBitmap;

  private Rect mReflectionRect;

  /**
   * Consecutive frames drawn with a clip not at the origin; reset by setGlowEnabled and capped at
   * 30 retries.
   */
  private int mDirty = 0;
  private int mReflectionDestHeight;
  private int mReflectionAlpha;

  private long mStartTime;

  private int mState;

  private boolean mFadingFromEmpty;

  private final int mReflectionSpace = 0;

  private int frameWidth = 8;
  private Paint glowPaint;
  private int glowAlpha;
  private boolean mGlowEnabled;
  private boolean isSleeping;
  private boolean isFocused;

  /**
   * Restarted on focus gain and on resume; once isTimeUp reports true in onDraw the view is marked
   * sleeping.
   */
  private AnimTimer animTimer = new AnimTimer(30000);

  public GameView(Context context, View parent) {
    super(context);
    mParent = parent;
    mCoverWidth = UISettings.getInstance().getGameCoverViewWidth();
    mCoverHeight = UISettings.getInstance().getGameCoverViewHeight();
    init(context);
  }

  private void init(Context context) {
    mState = STATE_EMPTY;

    setFocusable(true);
    setFocusableInTouchMode(false);

    UISettings uiSettings = UISettings.getInstance();
    int imageWidth = uiSettings.getGameCoverViewWidth();
    int imageHeight = uiSettings.getGameCoverViewHeight();

    // Height stacks mirror height, cover, mirror distance and one frame; width adds a frame on
    // both sides, so a 200 px cover gives a 216 px wide view.
    int height = uiSettings.getMirrorHeight() + imageHeight + mReflectionSpace
        + uiSettings.getMirrorDistance() + frameWidth;
    int width = imageWidth + frameWidth * 2;
    setLayoutParams(new Gallery.LayoutParams(width, height));

    // Static assets are built only while mGlowBitmap is null; if the bordered bitmap cannot be
    // made, the glow stays null and this block runs again for the next instance.
    if (mGlowBitmap == null) {
      mPlaceHolderDrawable = context.getResources().getDrawable(R.drawable.cover_placeholder);
      Bitmap coverPlaceholderBitmap = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.cover_placeholder);
      mPlaceHolderReflectionBitmap = Utils.getReflection(coverPlaceholderBitmap);

      mEmptyPlaceHolderDrawable = context.getResources().getDrawable(
          R.drawable.cover_empty_placeholder);
      Bitmap coverEmptyPlaceholderBitmap = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.cover_empty_placeholder);
      mEmptyPlaceHolderReflectionBitmap = Utils.getReflection(coverEmptyPlaceholderBitmap);

      NinePatchDrawable glowNinePatch = (NinePatchDrawable) context.getResources().getDrawable(
          R.drawable.glow);
      // A fully transparent bitmap the size of the cover is wrapped in the glow nine-patch, giving
      // a glow frame whose padding sets the draw offsets.
      Bitmap blackBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(blackBitmap);
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);

      BorderedBitmap borderedBitmap = BorderedBitmap.createBorderedBitmap(glowNinePatch,
          blackBitmap, Bitmap.Config.ARGB_8888);

      if (borderedBitmap != null) {
        Rect borderPadding = borderedBitmap.getBorderPadding();

        glowOffsetX = -(borderPadding.left) + (frameWidth);
        glowOffsetY = -(borderPadding.top) + (frameWidth);
        mGlowBitmap = borderedBitmap.getComposedBitmap();
      }

      // Only the composed glow is kept, so the temporary bitmap is released here.
      blackBitmap.recycle();
    }

    glowPaint = new Paint();
    glowAlpha = 255;
    mReflectionAlpha = 0;
    mReflectionRect = new Rect();
  }

  public void setImageData(Drawable gameCover, Bitmap reflection, boolean animate) {
    Drawable oldGameCover = mCoverImage;

    // Cross-fade happens only with an existing cover, a non-null new cover and animate set;
    // otherwise the cover is replaced at once with a fully opaque reflection.
    if (oldGameCover != null && gameCover != null && animate) {
      mState = STATE_INITIAL;
      Drawable[] array = new Drawable[2];
      array[0] = oldGameCover;
      array[1] = gameCover;

      TransitionDrawable transitionDrawable = new TransitionDrawable(array);
      transitionDrawable.setCrossFadeEnabled(true);
      mCoverImage = transitionDrawable;

      Bitmap oldReflection = mReflectionEndBitmap;
      mReflectionEndBitmap = reflection;

      // If either reflection is missing, the destination height and alpha keep their earlier
      // values.
      if (oldReflection != null && reflection != null) {
        mReflectionStartBitmap = oldReflection;
        mReflectionEndBitmap = reflection;

        int width = UISettings.getInstance().getGameCoverViewWidth();
        // Reflection is scaled to the cover width keeping its aspect: a 100x40 reflection for a
        // 200 px cover gives factor 2 and height 80.
        float scaleFactor = (float) width / reflection.getWidth();
        mReflectionDestHeight = Math.round(reflection.getHeight() * scaleFactor);
        mReflectionAlpha = 0;
      }
    } else {
      mState = STATE_FINISHED;
      mCoverImage = gameCover;

      if (reflection != null) {
        mReflectionEndBitmap = reflection;

        int myWidth = UISettings.getInstance().getGameCoverViewWidth();
        float scaleFactor = (float) myWidth / reflection.getWidth();
        mReflectionDestHeight = Math.round(reflection.getHeight() * scaleFactor);
        mReflectionAlpha = 255;
      }
    }

    mParent.invalidate();
  }

  public void displayPlaceHolder() {
    setImageData(mPlaceHolderDrawable, mPlaceHolderReflectionBitmap, false);
    // Cleared so the glow uses its own alpha rather than following the reflection fade.
    mFadingFromEmpty = false;
  }

  public void displayTransparentPlaceholder() {
    setImageData(mEmptyPlaceHolderDrawable, mEmptyPlaceHolderReflectionBitmap, false);
    mFadingFromEmpty = true;
    // setImageData just set STATE_FINISHED; forcing EMPTY here makes onDraw draw the glow at alpha
    // 0.
    mState = STATE_EMPTY;
  }

  public void recycle() {
    Drawable gameCover = mCoverImage;


    // For a cross-fade only the incoming layer, index 1, is checked and recycled.
    if (gameCover instanceof TransitionDrawable) {
      gameCover = ((TransitionDrawable) gameCover).getDrawable(1);
    }

    if (gameCover instanceof BitmapDrawable) {
      // Shared placeholders are never recycled because other views still draw them; a recycled
      // cover falls back to the placeholder with no new reflection.
      if (gameCover != mPlaceHolderDrawable && gameCover != mEmptyPlaceHolderDrawable) {
        ((BitmapDrawable) gameCover).getBitmap().recycle();
        setImageData(mPlaceHolderDrawable, null, false);
      }
    }

    if (shouldRecycleReflection(mReflectionStartBitmap)) {
      mReflectionStartBitmap.recycle();
      // Recycled reflections are swapped for the shared empty reflection so onDraw does not draw a
      // recycled bitmap.
      mReflectionStartBitmap = mEmptyPlaceHolderReflectionBitmap;
    }

    if (shouldRecycleReflection(mReflectionEndBitmap)) {
      mReflectionEndBitmap.recycle();
      mReflectionEndBitmap = mEmptyPlaceHolderReflectionBitmap;
    }
  }

  private boolean shouldRecycleReflection(Bitmap bitmap) {
    return bitmap != null && bitmap != mPlaceHolderReflectionBitmap
        && bitmap != mEmptyPlaceHolderReflectionBitmap;
  }

  public void setGlowEnabled(boolean glowEnabled) {
    mGlowEnabled = glowEnabled;
    // Gives a newly enabled glow a fresh set of 30 redraw attempts.
    mDirty = 0;
  }

  public void setGlowAlpha(int alpha) {
    this.glowAlpha = alpha;
  }

  @Override
  public void onDraw(Canvas canvas) {

    boolean shouldInvalidate = false;
    mCoverImage.setBounds(frameWidth, frameWidth, mCoverWidth + frameWidth, mCoverHeight
        + frameWidth);
    mCoverImage.draw(canvas);

    if (mGlowEnabled) {
      Rect clipRect = canvas.getClipBounds();
      if (clipRect != null) {
        // A clip not starting at the origin makes the view ask the parent for up to 30 more
        // redraws, then log and give up.
        if (clipRect.left != 0 || clipRect.top != 0) {
          if (mDirty > 30) {
            Log.w(TAG, "30 frames with wrong canvas size. Giving up");
          } else {
            mDirty++;
            mParent.invalidate();
          }
        }
      }
    }

    switch (mState) {
    default:
    case STATE_EMPTY:
    case STATE_FINISHED:
      // do nothing
      break;

    // The transition and mStartTime start on the same frame, so the cover cross-fade and the
    // reflection fade stay in step.
    case STATE_INITIAL:
      mState = STATE_FADE_IN;
      if (mCoverImage instanceof TransitionDrawable) {
        ((TransitionDrawable) mCoverImage).startTransition(TRANSITION_DURATION);
      }
      shouldInvalidate = true;
      mStartTime = SystemClock.uptimeMillis();
      mReflectionAlpha = 0;
      break;

    case STATE_FADE_IN:

      long pastTime = SystemClock.uptimeMillis() - mStartTime;

      float percentage = pastTime / (float) TRANSITION_DURATION;

      // At 384 ms the percentage is 0.75, giving reflection alpha 191.
      if (percentage < 1.0f) {
        mReflectionAlpha = (int) (255.0f * Math.min(percentage, 1.0f));
      } else {
        mState = STATE_FINISHED;
        // Dropping the start reflection stops it being drawn once the fade is done.
        mReflectionStartBitmap = null;
        mReflectionAlpha = 255;
        mFadingFromEmpty = false;
      }

      shouldInvalidate = true;

      break;
    }

    final int left = 0;
    final int viewWidth = mCoverWidth;
    final int viewHeight = mCoverHeight;

    final int reflectTop = viewHeight + mReflectionSpace + frameWidth;
    mReflectionRect.set(left + frameWidth, reflectTop, left + viewWidth + frameWidth, reflectTop
        + mReflectionDestHeight);

    if (mReflectionEndBitmap != null) {
      mReflectionEndPaint.setAlpha(mReflectionAlpha);
      canvas.drawBitmap(mReflectionEndBitmap, null, mReflectionRect, mReflectionEndPaint);
    }

    if (mReflectionStartBitmap != null) {
      // Drawn over the end reflection with the complementary alpha, so together they cross-fade.
      mReflectionStartPaint.setAlpha(255 - mReflectionAlpha);
      canvas.drawBitmap(mReflectionStartBitmap, null, mReflectionRect, mReflectionStartPaint);
    }

    if (mGlowEnabled && mGlowBitmap != null && isFocused) {
      canvas.translate(glowOffsetX, glowOffsetY);

      // A sleeping view shows a steady full-alpha glow and stops asking for redraws; an awake one
      // keeps redrawing so the alpha set by setGlowAlpha shows.
      if (isSleeping == true) {
        glowAlpha = 255;
      } else {
        shouldInvalidate = true;
      }

      if (mState == STATE_EMPTY) {
        glowPaint.setAlpha(0);
      } else {
        if (mFadingFromEmpty) {
          // While fading from empty the glow tracks reflection progress: reflection alpha 128 and
          // glowAlpha 200 give about 100.
          glowPaint.setAlpha((int) ((mReflectionAlpha / 255.0f) * glowAlpha));
        } else {
          glowPaint.setAlpha(glowAlpha);
        }
      }
      canvas.drawBitmap(mGlowBitmap, 0, 0, glowPaint);
      canvas.translate(-glowOffsetX, -glowOffsetY);
    }

    final boolean isTimeUp = animTimer.isTimeUp();
    // Redraws continue only while the static paused flag is clear.
    if (shouldInvalidate && !mIsPaused) {
      mParent.invalidate();
    }

    if (isTimeUp) {
      isSleeping = true;
      animTimer.stop();
    }
  }

  /**
   * Left empty so calls to clearFocus do not drop this view's focus.
   */
  @Override
  public void clearFocus() {
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    isFocused = gainFocus;
    if (isFocused) {
      mParent.invalidate();

      // The click plays only if the shared flag allows it and the window has focus; the flag is
      // then set back to true, so a suppression covers one focus change.
      if (mShouldPlayOnFocus && hasWindowFocus()) {
        SoundPlayer.getInstance().playClick();
      }
      mShouldPlayOnFocus = true;

      animTimer.restart();
    } else {
      animTimer.stop();
    }
    isSleeping = false;
  }

  @Override
  public void setPaused(boolean paused) {
    isSleeping = false;
    if (paused) {
      // Pausing silences the next focus click; on resume the click stays silenced outside touch
      // mode.
      mShouldPlayOnFocus = false;
      animTimer.stop();
    } else {
      animTimer.restart();
      mParent.invalidate();

      if (isInTouchMode()) {
        mShouldPlayOnFocus = true;
      } else {
        mShouldPlayOnFocus = false;
      }
    }

    mIsPaused = paused;
  }

}
