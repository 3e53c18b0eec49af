/*
 * Draws a text label into an offscreen bitmap and copies it to the view canvas, with an optional
 * icon to its right. setText measures the text with the paint from setTextPaint, so setTextPaint
 * must come first; setText then sizes the bitmap and builds edge-fade gradients. When text plus
 * twice the icon width is wider than the view, the inner TextScroller runnable starts: after a 3 s
 * delay it reposts itself and moves mScrollOffset left at 30 px/s. onDraw redraws the text at that
 * offset, with a second copy trailing 50 px behind. setText with animation starts a 300 ms fade-in
 * that onDraw advances by invalidating itself.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Label that draws its text itself in onDraw so that long text scrolls at a
 * controlled, slow speed. Also it handles icon and fading partly.
 */
public class LabelView extends View {
    private static final String TAG = LabelView.class.getSimpleName();

    /**
     * Delay in ms before scrolling begins, both on first start and after each wrap-around restart.
     */
    private static final long REPEAT_INTERVAL = 3000;
    private static final int TRANSITION_DURATION = 300;
    private static final int TRANSITION_START = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;
    /**
     * Gap in px between the end of the text and its repeated copy; it is also part of the
     * wrap-around threshold in TextScroller.
     */
    private static final int REPEAT_DISTANCE = 50;

    /**
     * Width in px of the transparent gradient masked over the right edge, and the left edge when
     * enabled, of the text bitmap.
     */
    private final int mFadeLength = 40;
    /**
     * Holds one of the TRANSITION_* values; onDraw advances the fade only while it is
     * TRANSITION_RUNNING.
     */
    private int mState;
    private float mNormalizedAlpha;
    private long mStartTime;
    private Bitmap mIcon;
    private Bitmap mTextBitmap;
    private Paint mTextPaint;
    private Paint mBitmapPaint;
    private Paint mShaderPaint;
    private LinearGradient mFadeRightShader;
    private LinearGradient mFadeLeftShader;
    private String mText;
    /**
     * Maximum alpha (0-255); onDraw scales it by mNormalizedAlpha to get the paint alpha actually
     * used.
     */
    private int mAlpha;
    private boolean mScrollingEnabled;
    private TextScroller mTextScroller;
    private int mTextWidth;
    private boolean mEnableLeftFade;
    /**
     * X position where the text is drawn while scrolling; TextScroller drives it negative, and
     * stop resets it to 0.
     */
    private int mScrollOffset = 0;
    private int mHeight;
    /**
     * Set in setText to the view width minus one icon width minus 6 px, which is the room left for
     * text.
     */
    private int mWidth;

    public LabelView(Context context) {
        super(context);

        init();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public void init() {
        mState = TRANSITION_START;
        mNormalizedAlpha = 0.0f;

        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);

        mBitmapPaint = new Paint();
        mShaderPaint = new Paint();

        mIcon = null;
    }

    /**
     * Overloads View.setAlpha(float). The paint alpha set here is replaced on every onDraw, so the
     * value takes effect through mAlpha.
     */
    public void setAlpha(int maxAlpha) {
        mAlpha = maxAlpha;
        mBitmapPaint.setAlpha(maxAlpha);
    }

    public void setIcon(Bitmap bitmap) {
        mIcon = bitmap;
    }

    public void setTextPaint(Paint paint) {
        // Copies the paint so later changes to the caller's paint don't affect this view; left
        // alignment makes x the left edge of the text.
        mTextPaint = new Paint(paint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The text bitmap needs a non-zero size, so text set before layout is rendered here. This also
     * cancels a running fade-in; the alpha given to setAlpha is kept.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ((w != 0) && (h != 0) && (mText != null)) {
            final int alpha = mAlpha;
            setText(mText);
            setAlpha(alpha);
        }
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * With animation, the alpha fades from 0 starting now; without it, the label is fully opaque
     * and mAlpha is reset to 255, which is why onSizeChanged restores the previous alpha.
     */
    public void setText(String text, boolean animationEnabled) {
        if (animationEnabled) {
            mStartTime = SystemClock.uptimeMillis();
            mState = TRANSITION_RUNNING;
            mNormalizedAlpha = 0.0f;
        } else {
            mState = TRANSITION_NONE;
            mNormalizedAlpha = 1.0f;
            mAlpha = 255;
        }

        mText = text;

        // Null or empty text is only stored; measuring, the scroller and bitmap work are all
        // skipped.
        if ((text != null) && (text.length() != 0)) {
            int bitmapWidth = 0;
            int doubleIconWidth = 0;

            int w = getWidth();
            int h = getHeight();

            if (mIcon != null) {
                doubleIconWidth = mIcon.getWidth() * 2;
            }

            mTextWidth = Math.round(mTextPaint.measureText(text));
            bitmapWidth = mTextWidth;

            // Stops any running scroll so the offset is back at 0 before the width check decides
            // again.
            if (mTextScroller != null) {
                mTextScroller.stop();
            }

            // Example: view width 300, icon width 20 (doubled to 40), text width 280. Since 320 >
            // 300, the bitmap is clipped to 300 - 20 - 6 = 274 px and scrolling starts.
            if (bitmapWidth + doubleIconWidth > w) {
                bitmapWidth = w - doubleIconWidth / 2 - 6;

                if (mTextScroller == null) {
                    mTextScroller = new TextScroller();
                }

                mTextScroller.start();
            }

            // Before layout the size is 0 and a bitmap can't be created; onSizeChanged calls
            // setText again once the size is known.
            if ((w != 0) && (h != 0)) {
                if (mTextBitmap != null) {
                    // The existing bitmap is reused only when its size matches; otherwise it is
                    // recycled and a new one is allocated.
                    if ((bitmapWidth != mTextBitmap.getWidth())
                            || (h != mTextBitmap.getHeight())) {
                        mTextBitmap.recycle();
                        mTextBitmap = Bitmap
                                .createBitmap(bitmapWidth, h,
                                        Bitmap.Config.ARGB_8888);
                    }
                } else {
                    mTextBitmap = Bitmap.createBitmap(bitmapWidth, h,
                            Bitmap.Config.ARGB_8888);
                }

                Canvas c = new Canvas(mTextBitmap);

                c.drawColor(0, PorterDuff.Mode.CLEAR);

                // The text baseline sits 6 px below the vertical middle.
                c.drawText(text, 0, h / 2 + 6, mTextPaint);

                mWidth = w - doubleIconWidth / 2 - 6;
                mHeight = h;

                // The right gradient runs from opaque to transparent over the last mFadeLength px,
                // and the left gradient does the reverse. With DST_IN, the rectangle keeps the
                // text scaled by the gradient's alpha, so the text fades out at those edges.
                mFadeRightShader = new LinearGradient(bitmapWidth
                        - mFadeLength, 0, bitmapWidth, 0, 0xffffffff,
                        0x00ffffff, Shader.TileMode.CLAMP);

                mFadeLeftShader = new LinearGradient(0, 0, mFadeLength, 0,
                        0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP);

                mShaderPaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_IN));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the measure mode, so the text never affects layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mState == TRANSITION_RUNNING) {
            // Example: 150 ms after setText, the value is 0.5. From 300 ms on, the state becomes
            // NONE and the alpha stays at 1.
            float normalized = (SystemClock.uptimeMillis() - mStartTime)
                    / ((float) TRANSITION_DURATION);

            if (normalized < 1.0f) {
                mNormalizedAlpha = normalized;
            } else {
                mState = TRANSITION_NONE;
                mNormalizedAlpha = 1.0f;
            }

            // Invalidating from onDraw requests the next fade frame; without window focus, no
            // further frames are requested.
            if (hasWindowFocus()) {
                invalidate();
            }
        }

        if ((mTextBitmap != null) && (mText != null)) {
            // Example: mAlpha 200 at fade progress 0.5 gives a paint alpha of 100.
            mBitmapPaint.setAlpha((int) (mNormalizedAlpha * mAlpha));

            int textBitmapWidth = mTextBitmap.getWidth();
            int textBitmapHeight = mTextBitmap.getHeight();

            // The bitmap is redrawn on every frame because the scroll offset changes between
            // frames.
            Canvas c = new Canvas(mTextBitmap);

            c.drawColor(0, PorterDuff.Mode.CLEAR);

            if (mScrollingEnabled) {
                c.drawText(mText, mScrollOffset, mHeight / 2 + 6, mTextPaint);

                // Example: text 400 px wide at offset -380 puts the repeat at 70. It is drawn only
                // while it starts inside mWidth.
                int pos = mScrollOffset + mTextWidth + REPEAT_DISTANCE;

                if (pos < mWidth) {
                    c.drawText(mText, pos, mHeight / 2 + 6, mTextPaint);
                }

                mShaderPaint.setShader(mFadeRightShader);
                c.drawRect(textBitmapWidth - mFadeLength, 0, textBitmapWidth,
                        textBitmapHeight, mShaderPaint);

                if (mEnableLeftFade) {
                    mShaderPaint.setShader(mFadeLeftShader);
                    c.drawRect(0, 0, mFadeLength, textBitmapHeight,
                            mShaderPaint);
                }

                // In scrolling mode the bitmap is drawn at the left edge rather than centered.
                canvas.drawBitmap(mTextBitmap, 0, 0, mBitmapPaint);
            } else {
                c.drawText(mText, 0, mHeight / 2 + 6, mTextPaint);

                // Without scrolling the bitmap is as wide as the text, so this centers the text
                // within mWidth.
                canvas.drawBitmap(mTextBitmap,
                        (mWidth - textBitmapWidth) / 2.0f, 0, mBitmapPaint);
            }

            if (mIcon != null) {
                // Places the icon 6 px to the right of the centered text bitmap.
                canvas.drawBitmap(mIcon,
                        (mWidth + textBitmapWidth) / 2 + 6, mIcon.getHeight() / 2,
                        mBitmapPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the scroller removes its pending posts so no callbacks run after detach.
        super.onDetachedFromWindow();
        if (mTextScroller != null) {
            mTextScroller.stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Runnable posted on this view's message queue; each run advances the scroll one step and
     * reposts itself.
     */
    private class TextScroller implements Runnable {
        private static final float PIXELS_PER_SEC = 30.0F;
        /**
         * Marks the first run after start, which has no previous time to measure from.
         */
        private static final int NOT_MOVED_YET = -1;
        private long lastTime = NOT_MOVED_YET;
        /**
         * Accumulates the offset as a float so small per-frame steps aren't lost to rounding;
         * mScrollOffset is its rounded value.
         */
        private float distanceMoved;

        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            long timePassed = now - lastTime;

            if (lastTime != NOT_MOVED_YET) {
                // Example: 16 ms between runs moves the text 30 * 0.016 = 0.48 px.
                float distance = PIXELS_PER_SEC * (timePassed / 1000f);

                distanceMoved -= distance;
                mScrollOffset = Math.round(distanceMoved);

                if (hasWindowFocus()) {
                    invalidate();
                }
            } else {
                // The first run only records the time and turns on the left fade; movement begins
                // on the next run.
                mEnableLeftFade = true;
            }

            lastTime = now;

            // Example: for text 400 px wide this is -450. At that offset the repeat copy sits at x
            // = 0, where the first copy began, so stop and start reset the offset to 0 with no
            // visible jump and then wait 3 s again.
            int outOfStartPosition = -mTextWidth - REPEAT_DISTANCE;
            if (mScrollOffset <= outOfStartPosition) {
                stop();
                start();
            } else {
                // Reposts itself with no delay, so the scroll step runs as often as the queue
                // allows.
                post(this);
            }

            if (mEnableLeftFade) {
                // The condition holds once mScrollOffset < -mTextWidth, meaning the first copy has
                // left and the repeat copy's start is within REPEAT_DISTANCE of the left edge; the
                // left fade is then switched off so the leading copy isn't faded.
                if (outOfStartPosition - mScrollOffset > -REPEAT_DISTANCE) {
                    mEnableLeftFade = false;
                }
            }
        }

        public void start() {
            // Scrolling mode begins immediately, so during the 3 s delay onDraw already draws at
            // offset 0 with the right fade.
            mScrollingEnabled = true;

            postDelayed(this, REPEAT_INTERVAL);
        }

        public void stop() {
            // Resets all scroll state shared with the view, and removeCallbacks cancels any
            // pending run.
            mScrollingEnabled = false;
            mScrollOffset = 0;
            distanceMoved = 0;
            lastTime = NOT_MOVED_YET;
            mEnableLeftFade = false;

            removeCallbacks(this);
        }
    }
}
