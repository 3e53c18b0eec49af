/*
 * Thin Java front for the native pswave_jni library, which draws the animated wave and its ripples
 * on a Surface. Each public method forwards its arguments unchanged to a matching native method,
 * and nothing is checked on the Java side. The static initializer tries to load the library once
 * per class load and records the outcome, which isLoaded reports. If the load failed, any
 * forwarding call throws UnsatisfiedLinkError, so callers should check isLoaded first.
 */
package com.sonyericsson.android.pswave;

import android.view.Surface;

public class PsWaveJniWrapper
{
    /**
     * TAG is used for debug log output.
     * @see android.util.Log
     */
    public static final String TAG = "PsWaveJniWrapper";

    // wave animation types
    public static final int WAVE_PS3 = 0;
    /**
     * WAVE_DEFAULT and WAVE_ORIGINAL both alias WAVE_PS3, so all three pass 0 to native code.
     */
    public static final int WAVE_CLASSIC = 1;
    public static final int WAVE_DEFAULT = WAVE_PS3;
    public static final int WAVE_ORIGINAL = WAVE_PS3;

    // ripple types
    public static final int RIPPLE_ADDITIVE = 0;
    public static final int RIPPLE_DIRECT = 1;
    public static final int RIPPLE_DEFAULT = RIPPLE_ADDITIVE;

    /**
     * Static, so one load result is shared by every instance.
     */
    private static boolean sLoaded = false;

    private Surface mSurface = null;
    private int mPointer = 0;

    static {
        // Starts true and is reset only if loading throws; UnsatisfiedLinkError is an Error, not
        // an Exception, so it has to be caught explicitly.
        sLoaded = true;
        try {
            System.loadLibrary("pswave_jni");
        } catch (Exception | UnsatisfiedLinkError ex) {
            sLoaded = false;
        }
    }

    // EGL/Surface management
    public void surfaceCreated(Surface surface) {
        nativeSurfaceCreated(surface);
    }

    public void surfaceDestroyed() {
        nativeSurfaceDestroyed();
    }

    public void surfaceChanged(Surface surface, int format, int width, int height) {
        nativeSurfaceChanged(surface, format, width, height);
    }

    // OpenGL lifecycle management
    public void create(int wave_type) {
        nativeCreate(wave_type);
    }

    public void destroy() {
        nativeDestroy();
    }

    public void generateRipple(float x, float y) {
        nativeGenerateRipple(x, y);
    }

    public void setRippleMode(int mode) {
        nativeSetRippleMode(mode);
    }

    public void setRippleIntensity(float percent) {
        nativeSetRippleIntensity(percent);
    }

    /**
     * PsWaveColorTable fills exactly this pair: 16 floats holding four RGBA colors and 4 floats
     * holding one RGBA overlay, all in the 0 to 1 range.
     */
    public void setCornerColors(float[] colors,float[] overlay_color) {
        nativeSetCornerColors(colors,overlay_color);
    }

    public void setWaveType(int wave_type) {
        nativeSetWaveType(wave_type);
    }

    public void setWaveOffset(float offset) {
        nativeSetWaveOffset(offset);
    }

    public void startAnimation() {
        nativeStartAnimation();
    }

    public void stopAnimation() {
        nativeStopAnimation();
    }

    /**
     * Static, unlike the surface and animation calls, because it does not depend on any one
     * wrapper instance.
     */
    public static void initializeEgl() {
        nativeInitializeEgl();
    }

    public static void terminateEgl() {
        nativeTerminateEgl();
    }

    public boolean isLoaded() {
        return sLoaded;
    }

    // internal method declarations
    private static native void nativeInitializeEgl();
    private static native void nativeTerminateEgl();
    private native void nativeSurfaceCreated(Surface surface);
    private native void nativeSurfaceDestroyed();
    private native void nativeSurfaceChanged(Surface surface, int format, int width, int height);
    private native void nativeCreate(int wave_type);
    private native void nativeDestroy();
    private native void nativeGenerateRipple(float x, float y);
    private native void nativeSetRippleMode(int mode);
    private native void nativeSetRippleIntensity(float percent);
    private native void nativeSetCornerColors(float[] colors,float[] overlay_color);
    private native void nativeSetWaveType(int wave_type);
    private native void nativeSetWaveOffset(float offset);
    private native void nativeStartAnimation();
    private native void nativeStopAnimation();
}
