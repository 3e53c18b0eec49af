/*
 * Stand-in for libpswave_jni, the wave background's native OpenGL renderer, which can't be had
 * here. It holds the JNI functions that com.sonyericsson.android.pswave.PsWaveJniWrapper declares;
 * each draws nothing and prints one line with its name and arguments to standard error.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_com_sonyericsson_android_pswave_PsWaveJniWrapper_##name

static void say(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    fprintf(stderr, "pswave_jni: ");
    vfprintf(stderr, format, args);
    fprintf(stderr, "\n");
    fflush(stderr);
    va_end(args);
}

JNIEXPORT void JNICALL FN(nativeInitializeEgl)(JNIEnv *env, jclass cls)
{
    say("nativeInitializeEgl()");
}

JNIEXPORT void JNICALL FN(nativeTerminateEgl)(JNIEnv *env, jclass cls)
{
    say("nativeTerminateEgl()");
}

JNIEXPORT void JNICALL FN(nativeSurfaceCreated)(JNIEnv *env, jobject self, jobject surface)
{
    say("nativeSurfaceCreated(%s)", surface ? "surface" : "null");
}

JNIEXPORT void JNICALL FN(nativeSurfaceDestroyed)(JNIEnv *env, jobject self)
{
    say("nativeSurfaceDestroyed()");
}

JNIEXPORT void JNICALL FN(nativeSurfaceChanged)(JNIEnv *env, jobject self, jobject surface,
        jint format, jint width, jint height)
{
    say("nativeSurfaceChanged(%s, %d, %d, %d)",
            surface ? "surface" : "null", format, width, height);
}

JNIEXPORT void JNICALL FN(nativeCreate)(JNIEnv *env, jobject self, jint waveType)
{
    say("nativeCreate(%d)", waveType);
}

JNIEXPORT void JNICALL FN(nativeDestroy)(JNIEnv *env, jobject self)
{
    say("nativeDestroy()");
}

JNIEXPORT void JNICALL FN(nativeGenerateRipple)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
    say("nativeGenerateRipple(%.1f, %.1f)", x, y);
}

JNIEXPORT void JNICALL FN(nativeSetRippleMode)(JNIEnv *env, jobject self, jint mode)
{
    say("nativeSetRippleMode(%d)", mode);
}

JNIEXPORT void JNICALL FN(nativeSetRippleIntensity)(JNIEnv *env, jobject self, jfloat percent)
{
    say("nativeSetRippleIntensity(%.2f)", percent);
}

static void printColors(JNIEnv *env, jfloatArray array)
{
    jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
    jfloat *values = n ? (*env)->GetFloatArrayElements(env, array, NULL) : NULL;
    fprintf(stderr, "[");
    for (jsize i = 0; i < n; i++) {
        fprintf(stderr, i ? ", %.2f" : "%.2f", values[i]);
    }
    fprintf(stderr, "]");
    if (values) {
        (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
    }
}

JNIEXPORT void JNICALL FN(nativeSetCornerColors)(JNIEnv *env, jobject self, jfloatArray colors,
        jfloatArray overlayColor)
{
    fprintf(stderr, "pswave_jni: nativeSetCornerColors(");
    printColors(env, colors);
    fprintf(stderr, ", ");
    printColors(env, overlayColor);
    fprintf(stderr, ")\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL FN(nativeSetWaveType)(JNIEnv *env, jobject self, jint waveType)
{
    say("nativeSetWaveType(%d)", waveType);
}

JNIEXPORT void JNICALL FN(nativeSetWaveOffset)(JNIEnv *env, jobject self, jfloat offset)
{
    say("nativeSetWaveOffset(%.2f)", offset);
}

JNIEXPORT void JNICALL FN(nativeStartAnimation)(JNIEnv *env, jobject self)
{
    say("nativeStartAnimation()");
}

JNIEXPORT void JNICALL FN(nativeStopAnimation)(JNIEnv *env, jobject self)
{
    say("nativeStopAnimation()");
}
