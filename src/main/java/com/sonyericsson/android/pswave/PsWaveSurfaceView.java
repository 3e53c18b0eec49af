package com.sonyericsson.android.pswave;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

/**
 * Display and animate the PsWave.
 */
public class PsWaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = "PsWaveSurfaceView";
    private final PsWaveJniWrapper mJniWrapper = new PsWaveJniWrapper();
    /**
     * Color updates run on this background-priority thread, so setCornerColors is called off the
     * UI thread while every other native call comes from the caller's thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread("PsWaveSurfaceViewHandlerThread",
            Process.THREAD_PRIORITY_BACKGROUND);
    private Handler mHandler;
    private int mMode = 0;
    private int mIndex = 0;
    /**
     * 1 after stopAnimation(), 0 after startAnimation(). surfaceChanged and setPreferences restart
     * the animation only while this is 0.
     */
    private int mExplicitStop = 0;
    /**
     * These buffers are filled in place on every color update and reused, never reallocated.
     */
    private final float[] mColors = new float[16];
    private final float[] mOverlayColor = new float[4];
    private int mWaveType = PsWaveSurfaceView.WAVE_DEFAULT;

    public static final int RIPPLE_ADDITIVE = 0;
    public static final int RIPPLE_DIRECT = 1;
    public static final int RIPPLE_DEFAULT = RIPPLE_ADDITIVE;

    public static final int WAVE_PS3 = 0;
    public static final int WAVE_CLASSIC = 1;
    public static final int WAVE_ORIGINAL = WAVE_PS3;
    public static final int WAVE_DEFAULT = WAVE_PS3;

    /**
     * In milliseconds, for postDelayed: 30 * 1000 = 30000.
     */
    private final static int COLOR_UPDATE_INTERVAL = 30 * 1000; // 30 seconds

    /**
     * Constructor.
     * Used when creating objects directly from code.
     * @param context The current context.
     */
    public PsWaveSurfaceView(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     * Used when inflating view from layout.
     * @param context The current context.
     * @param set XML attribute set.
     */
    public PsWaveSurfaceView(final Context context, final AttributeSet set) {
        super(context, set);
        init();
    }

    /**
     * Constructor.
     * Used when inflating view from layout.
     * @param context The current context.
     * @param set XML attribute set.
     * @param defStyle Current theme style.
     */
    public PsWaveSurfaceView(final Context context, final AttributeSet set, final int defStyle) {
        super(context, set, defStyle);
        init();
    }

    private void init() {
        // The thread must be started before getLooper(), or no looper exists for the Handler.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        if (!mJniWrapper.isLoaded()) {
            // Callers drop a view whose library did not load, and it is never attached.
            mHandlerThread.quit();
        }
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Stop animating, tear down GL, and terminate EGL.
     */
    public void kill() {
        internalStopAnimation();
        mJniWrapper.surfaceDestroyed();
        mJniWrapper.destroy();
        PsWaveJniWrapper.terminateEgl();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is not used once its window is gone, so the color thread ends with it.
        mHandlerThread.quit();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // EGL is initialized before the native object is created. surfaceDestroyed and kill undo
        // these steps in reverse order.
        PsWaveJniWrapper.initializeEgl();
        holder.setFormat(PixelFormat.RGBX_8888);
        mJniWrapper.create(mWaveType);
        // This is applied after create() so that it reaches the new native instance.
        setWaveOffset(0.5f); // initialize water plane height to '50%'
        mJniWrapper.surfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Color updates and animation stop before the native surface and object are torn down.
        internalStopAnimation();
        mJniWrapper.surfaceDestroyed();
        mJniWrapper.destroy();
        PsWaveJniWrapper.terminateEgl();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
            final int height) {
        // The animation is stopped while the native side takes the new size, then resumed.
        internalStopAnimation();
        mJniWrapper.surfaceChanged(holder.getSurface(), format, width, height);
        if (mExplicitStop == 0) {
            /** Do not resume if the animation is stopped explicitly*/
            startAnimation();
        }
    }

    /**
     * Start the water animation.
     */
    public void startAnimation() {
        mExplicitStop = 0;
        mJniWrapper.startAnimation();
        // Each start reschedules the color updates for the current mode.
        setColorCallbacks();
    }

    /**
     * Stop the water animation.
     */
    public void stopAnimation() {
        mExplicitStop = 1;
        internalStopAnimation();
    }

    private void internalStopAnimation() {
        removeColorCallbacks();
        mJniWrapper.stopAnimation();
    }

    /**
     * Generate a ripple at the given position.
     * @param x X-coordinate in screen space.
     * @param y Y-coordinate in screen space.
     */
    public void generateRipple(float x, float y) {
        mJniWrapper.generateRipple(x, y);
    }

    /**
     * Set the ripple mode.
     * @param mode Valid modes are 0 for Additive and 1 for Direct.
     */
    public void setRippleMode(final int mode) {
        mJniWrapper.setRippleMode(mode);
    }

    /**
     * Set the ripple intensity.
     * @param intensity is a scale factor used to scale the ripples generated.
     */
    public void setRippleIntensity(final float intensity) {
        mJniWrapper.setRippleIntensity(intensity);
    }

    /**
     * Set the wave height.
     * @param waveOffset Value between 0.0 (min) and 1.0 (max).
     */
    public void setWaveOffset(final float waveOffset) {
        mJniWrapper.setWaveOffset(waveOffset);
    }

    /**
     * Set the current wave color, chooses the wave color mode and the index to be used for
     * override.
     * @param waveType Desired wave color.
     * @param mode Desired wave color mode.
     * @param index index to be used for override color.
     */
    public void setPreferences(final int waveType, final int mode, final int index) {
        // These are stored first so that startAnimation below already schedules the new mode.
        mMode = mode;
        mIndex = index;
        // Native code is touched only when the type actually changes. Repeated calls with the same
        // type just reschedule the colors.
        if (waveType != mWaveType) {
            // stop the animation before changing the wave type in native code
            internalStopAnimation();
            mJniWrapper.setWaveType(waveType);
            if (mExplicitStop == 0) { /** Do not resume if the animation is stopped explicitly*/
                startAnimation();
            }
        }
        mWaveType = waveType;
        // Pending runs are cleared before reposting, so each update chain exists at most once.
        removeColorCallbacks();
        setColorCallbacks(); /* Persistently check for time change every 30 seconds*/
    }

    public boolean isJniLoaded() {
        return mJniWrapper.isLoaded();
    }

    private void setColorCallbacks() {
        // Mode 1 follows the time of day, mode 0 the current month and mode 2 the caller's index.
        // Any other mode schedules nothing.
        if (1 == mMode) {
            // colors follow the time of day
            mHandler.post(mUpdateColorForTimed);
        } else if (mMode == 0) {
            // palette index follows the current month
            mIndex = PsWaveColorTable
                    .getIndexForMonth(Calendar.getInstance().get(Calendar.MONTH));
            mHandler.post(mUpdateColorForIndexed);
        } else if (2 == mMode) {
            // palette index given by the caller
            mHandler.post(mUpdateColorForIndexed);
        }
    }

    private void removeColorCallbacks() {
        mHandler.removeCallbacks(mUpdateColorForTimed);
        mHandler.removeCallbacks(mUpdateColorForIndexed);
    }

    private final Runnable mUpdateColorForIndexed = new Runnable() {
        @Override
        public void run() {
            // A duplicate pending run is dropped before the next one is queued, keeping a single
            // 30-second cycle.
            mHandler.removeCallbacks(mUpdateColorForIndexed);
            Calendar calendar = Calendar.getInstance();
            PsWaveColorTable.getColorsByIndex(mColors, mOverlayColor, mIndex,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            mJniWrapper.setCornerColors(mColors, mOverlayColor);
            mHandler.postDelayed(mUpdateColorForIndexed, COLOR_UPDATE_INTERVAL);
        }
    };

    private final Runnable mUpdateColorForTimed = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mUpdateColorForTimed);
            Calendar calendar = Calendar.getInstance();
            PsWaveColorTable.getColorsByTime(mColors, mOverlayColor,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            mJniWrapper.setCornerColors(mColors, mOverlayColor);
            mHandler.postDelayed(mUpdateColorForTimed, COLOR_UPDATE_INTERVAL);
        }
    };
}
