/*
 * A horizontal fast-scroll thumb drawn as a bitmap, which the user drags across the view's width.
 * The thumb's pixel position is mapped to a value from -1 to 1 and sent to every
 * FastScrollListener once it moves by more than a small threshold. When the finger lifts,
 * ScrollerAnimator uses a Scroller to glide the thumb back to the center. It then sets the stored
 * position to 0 and calls onScrollerPositionCentered. A touch that does not start on the thumb
 * returns false, so the views beneath can take it.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ralverio.pssuite.R;

import java.util.LinkedList;

/**
 * View for a FastScroller
 * 
 */
public class FastScrollView extends View {

	private static final String TAG = FastScrollView.class.getSimpleName();
	/**
	 * The relative value must change by more than this to notify listeners; since the range spans
	 * 2, this is about 1% of the travel.
	 */
	private static final float POSITION_THRESHOLD = 0.02f;
	
	private Bitmap mScrollerBitmap;
	private Bitmap mScrollerBitmapSelected;
	/**
	 * Pixel x of the thumb's center, not of its left edge.
	 */
	private int mScrollerPosition;
	private boolean mIsTouched;
	private int mScrollerWidth;
	private int mWidth;
	private boolean isMeasured;
	private ScrollerAnimator mScrollerAnimator;
	private LinkedList<FastScrollListener> mFastScrollListeners;
	private float mLastRelativePosition;
    private final Context mContext;

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public FastScrollView(Context context) {
        super(context);
        mContext = context;
        init();
    }
	
	private void init() {
		mFastScrollListeners = new LinkedList<FastScrollView.FastScrollListener>();
		mScrollerAnimator = new ScrollerAnimator();
		
		mScrollerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.scroller_default);
		mScrollerBitmapSelected = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.scroller_highlight);
		
		setFocusable(false);
	}
	
	public void addListener(FastScrollListener listener) {
		mFastScrollListeners.add(listener);
	}
	
	public void removeListener(FastScrollListener listener) {
		mFastScrollListeners.remove(listener);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		final int measuredWidth = measureSide(widthSpec);
		final int measuredHeight = measureSide(heightSpec);
		
		// The thumb is centered and its width taken only on the first measure, so later layout
		// passes keep the current position.
		if(!isMeasured) {
			mScrollerPosition = measuredWidth / 2;
			mScrollerWidth = mScrollerBitmap.getWidth();
			isMeasured = true;
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
		mWidth = measuredWidth;

	}
	
	/**
	 * EXACTLY and AT_MOST both take the full spec size, so the view fills what the parent offers;
	 * UNSPECIFIED gives 0.
	 */
	private int measureSide(int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);
		
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if(specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else {
			result = 0;
		}
		
		return result;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		final int scrollerHalf = mScrollerWidth / 2;
		Bitmap scrollerBitmap = mScrollerBitmap;
		if(mIsTouched)
			scrollerBitmap = mScrollerBitmapSelected;
		
		// The center is turned into a left edge by subtracting half the thumb width, and the
		// highlighted bitmap is used while dragging.
		canvas.drawBitmap(scrollerBitmap, mScrollerPosition - scrollerHalf, 0, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_UP) {
			mScrollerAnimator.start();
			mIsTouched = false;
		} else if(event.getAction() == MotionEvent.ACTION_DOWN ||
				event.getAction() == MotionEvent.ACTION_MOVE) {
			boolean handleScroll = true;
			// A new gesture is taken only if it lands within the thumb's horizontal span. Once
			// dragging, moves anywhere keep moving the thumb.
			if(!mIsTouched) {
				//it is important that we only start the handling if the ScrollerBitmap was touched
				//otherwise it could be interfering with the touch of the underlying ListView
				final int scrollerHalf = mScrollerWidth / 2;
				final int x = (int) event.getX();
				
				if(x < (mScrollerPosition - scrollerHalf) || 
						x > (mScrollerPosition + scrollerHalf)) {
					handleScroll = false;
				}
			}
			
			if(handleScroll) {
				mIsTouched = true;
				final int x = (int) event.getX();
				// Stops a running return animation so that it does not overwrite the dragged
				// position on its next frame.
				if(mScrollerAnimator.isRunning) {
					mScrollerAnimator.stop();
				}
				mScrollerPosition = x;
				restrictScrollerPosition();
				notifyListener();
				invalidate();
			} else {
				// Not taken, so the touch goes on to the views beneath.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keeps the thumb fully inside the view: with width 400 and thumb 40, the center stays within
	 * 20..380.
	 */
	private void restrictScrollerPosition() {
		final int scrollerHalf = mScrollerWidth / 2;
		if(mScrollerPosition < scrollerHalf) {
			mScrollerPosition = scrollerHalf;
		} else if(mScrollerPosition > mWidth - scrollerHalf) {
			mScrollerPosition = mWidth - scrollerHalf;
		}
	}
	
	/**
	 * Maps the thumb's left edge over the free travel to -1..1. With width 400 and thumb 40:
	 * center 20 gives 0/360, so -1; center 200 gives 0.5, so 0; center 380 gives 1. Listeners are
	 * called only when the value differs from the last reported one by more than the threshold.
	 */
	private void notifyListener() {
		if(mFastScrollListeners != null) {
			final int scrollerHalf = mScrollerWidth / 2;
			float maxValue = (mWidth - mScrollerWidth);
			float positionValue = mScrollerPosition - scrollerHalf;
			float percent = positionValue / maxValue;
			float relativePosition = (percent * 2f - 1f);
			
			if(Math.abs(mLastRelativePosition - relativePosition) > POSITION_THRESHOLD) {
				mLastRelativePosition = relativePosition;
				
				for(FastScrollListener listener : mFastScrollListeners) {
					listener.onScrollerPositionChanged(relativePosition);
				}
			}
			
		}
		
	}
	
	/**
	 * Returns the last value reported to listeners, which can lag the thumb by up to the
	 * threshold, and 0 after centering.
	 */
	public float getCurrentScrollerPosition() {
		return mLastRelativePosition;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * Animates the scroller back to the center of the view
	 */
	private class ScrollerAnimator implements Runnable {
		
		Scroller scroller;
		private boolean isRunning;
		
		ScrollerAnimator() {
			scroller = new Scroller(mContext);
		}
		
		@Override
		public void run() {
			scroller.computeScrollOffset();
			mScrollerPosition = scroller.getCurrX();
			invalidate();
			
			if(!scroller.isFinished()) {
				post(this);
			} else {
				if(mFastScrollListeners != null) {
					mLastRelativePosition = 0;
					for(FastScrollListener listener : mFastScrollListeners) {
						listener.onScrollerPositionCentered();
					}
				}

				isRunning = false;
				removeCallbacks(this);
			}
		}
		
		/**
		 * Scrolls from the current center to mWidth / 2 using the Scroller's default duration,
		 * with the first frame posted to the view's queue.
		 */
		private void start() {
			isRunning = true;

			final int middlePosition = mWidth / 2;
			final int diff = middlePosition - mScrollerPosition;
			
			scroller.startScroll(mScrollerPosition, 0, diff, 0);
			post(this);
		}
		
		/**
		 * Removing the posted callback ends the loop, because run only continues by reposting
		 * itself.
		 */
		private void stop() {
			isRunning = false;
			removeCallbacks(this);
		}
		
	}
	
	public interface FastScrollListener {
		public void onScrollerPositionChanged(float relativePosition);
		public void onScrollerPositionCentered();
	}
}
