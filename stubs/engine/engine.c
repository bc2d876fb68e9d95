/*
 * Stand-in for the game's native engine (libModernCombat3), which is not rebuilt here.
 * One function per native method of com.solsatra.gl.GL2JNILib and GloftM3HP: each logs its name
 * and arguments through android.util.Log (tag "ModernCombat3") and returns false, 0 or null.
 * GL2JNILib.init also calls back GL2JNILib.createView(), as the engine would.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "ModernCombat3"
#define GL(name) Java_com_solsatra_gl_GL2JNILib_##name
#define GAME(name) Java_com_solsatra_android_GAND_GloftM3HP_GloftM3HP_##name
#define B(v) ((v) ? "true" : "false")
#define O(v) ((v) ? "object" : "null")

static void logCall(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, message));
}

/* Copies a Java string into text, or "null". */
static const char *text(JNIEnv *env, jstring s, char *out, size_t size)
{
    if (s == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

JNIEXPORT void JNICALL GL(getViewSettings)(JNIEnv *env, jclass c) { logCall(env, "getViewSettings()"); }

JNIEXPORT void JNICALL GL(init)(JNIEnv *env, jclass c)
{
    logCall(env, "init()");
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "createView", "()V"));
}

JNIEXPORT void JNICALL GL(initGL)(JNIEnv *env, jclass c) { logCall(env, "initGL()"); }
JNIEXPORT void JNICALL GL(resize)(JNIEnv *env, jclass c, jint w, jint h) { logCall(env, "resize(%d, %d)", w, h); }
JNIEXPORT void JNICALL GL(step)(JNIEnv *env, jclass c) { logCall(env, "step()"); }
JNIEXPORT void JNICALL GL(destroy)(JNIEnv *env, jclass c) { logCall(env, "destroy()"); }
JNIEXPORT void JNICALL GL(lowBattery)(JNIEnv *env, jclass c) { logCall(env, "lowBattery()"); }

JNIEXPORT void JNICALL GL(touchEvent)(JNIEnv *env, jclass c, jint action, jint pointer, jint x, jint y)
{
    logCall(env, "touchEvent(%d, %d, %d, %d)", action, pointer, x, y);
}

JNIEXPORT void JNICALL GL(accelerometerEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    logCall(env, "accelerometerEvent(%.3f, %.3f, %.3f)", x, y, z);
}

JNIEXPORT void JNICALL GL(orientationChanged)(JNIEnv *env, jclass c, jint o) { logCall(env, "orientationChanged(%d)", o); }
JNIEXPORT void JNICALL GL(stateChanged)(JNIEnv *env, jclass c, jboolean a) { logCall(env, "stateChanged(%s)", B(a)); }
JNIEXPORT void JNICALL GL(keyboardEvent)(JNIEnv *env, jclass c, jint k, jboolean up) { logCall(env, "keyboardEvent(%d, %s)", k, B(up)); }

JNIEXPORT void JNICALL GL(gyroscopeEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    logCall(env, "gyroscopeEvent(%.3f, %.3f, %.3f)", x, y, z);
}

JNIEXPORT void JNICALL GL(nativeSetTouchPadDT)(JNIEnv *env, jclass c, jfloat w, jfloat h, jint y)
{
    logCall(env, "nativeSetTouchPadDT(%.3f, %.3f, %d)", w, h, y);
}

JNIEXPORT void JNICALL GL(nativeSetTouchPadSprint)(JNIEnv *env, jclass c, jfloat w, jfloat h, jint y)
{
    logCall(env, "nativeSetTouchPadSprint(%.3f, %.3f, %d)", w, h, y);
}

JNIEXPORT void JNICALL GL(nativeSetTouchPadDTLeft)(JNIEnv *env, jclass c, jfloat w, jfloat h, jint y)
{
    logCall(env, "nativeSetTouchPadDTLeft(%.3f, %.3f, %d)", w, h, y);
}

JNIEXPORT void JNICALL GL(nativeSetTouchPadDirections)(JNIEnv *env, jclass c, jboolean r, jboolean dr, jboolean d,
        jboolean dl, jboolean l, jboolean ul, jboolean u, jboolean ur, jboolean cc)
{
    logCall(env, "nativeSetTouchPadDirections(%s, %s, %s, %s, %s, %s, %s, %s, %s)",
            B(r), B(dr), B(d), B(dl), B(l), B(ul), B(u), B(ur), B(cc));
}

JNIEXPORT void JNICALL GL(nativeKeyboardEnabled)(JNIEnv *env, jclass c, jboolean s, jboolean n)
{
    logCall(env, "nativeKeyboardEnabled(%s, %s)", B(s), B(n));
}

JNIEXPORT void JNICALL GL(nativeTouchPadPressed)(JNIEnv *env, jclass c, jint x, jint y, jint p)
{
    logCall(env, "nativeTouchPadPressed(%d, %d, %d)", x, y, p);
}

JNIEXPORT void JNICALL GL(nativeTouchPadReleased)(JNIEnv *env, jclass c, jint x, jint y, jint p)
{
    logCall(env, "nativeTouchPadReleased(%d, %d, %d)", x, y, p);
}

JNIEXPORT void JNICALL GL(nativeTouchPadMoved)(JNIEnv *env, jclass c, jint x, jint y, jint p)
{
    logCall(env, "nativeTouchPadMoved(%d, %d, %d)", x, y, p);
}

JNIEXPORT jboolean JNICALL GL(processTouchpadAsPointer)(JNIEnv *env, jclass c, jint p, jobject view, jboolean pad)
{
    logCall(env, "processTouchpadAsPointer(%d, %s, %s)", p, O(view), B(pad));
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL GL(getNumExtraContext)(JNIEnv *env, jclass c) { logCall(env, "getNumExtraContext()"); return 0; }
JNIEXPORT void JNICALL GL(setNumExtraContext)(JNIEnv *env, jclass c, jint n) { logCall(env, "setNumExtraContext(%d)", n); }

JNIEXPORT void JNICALL GL(setPaths)(JNIEnv *env, jclass c, jstring external, jstring internal, jstring cache)
{
    char a[512], b[512], d[512];
    logCall(env, "setPaths(%s, %s, %s)", text(env, external, a, sizeof a), text(env, internal, b, sizeof b),
            text(env, cache, d, sizeof d));
}

JNIEXPORT jint JNICALL GAME(getCurrentLang)(JNIEnv *env, jclass c) { logCall(env, "getCurrentLang()"); return 0; }

JNIEXPORT jboolean JNICALL GAME(nativeCheckIsLoadingState)(JNIEnv *env, jclass c)
{
    logCall(env, "nativeCheckIsLoadingState()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL GAME(nativeMC3Init)(JNIEnv *env, jclass c) { logCall(env, "nativeMC3Init()"); }
JNIEXPORT void JNICALL GAME(pauseGame)(JNIEnv *env, jclass c) { logCall(env, "pauseGame()"); }
JNIEXPORT void JNICALL GAME(Init)(JNIEnv *env, jobject self) { logCall(env, "Init()"); }
JNIEXPORT jint JNICALL GAME(initVox)(JNIEnv *env, jobject self, jint p) { logCall(env, "initVox(%d)", p); return 0; }
JNIEXPORT jboolean JNICALL GAME(isLoading)(JNIEnv *env, jobject self) { logCall(env, "isLoading()"); return JNI_FALSE; }
JNIEXPORT void JNICALL GAME(nativeHandleKey)(JNIEnv *env, jobject self, jint k) { logCall(env, "nativeHandleKey(%d)", k); }

JNIEXPORT void JNICALL GAME(nativeHandleMessage)(JNIEnv *env, jobject self, jobject m)
{
    logCall(env, "nativeHandleMessage(%s)", O(m));
}

JNIEXPORT void JNICALL GAME(nativeHideKeyboard)(JNIEnv *env, jobject self) { logCall(env, "nativeHideKeyboard()"); }

JNIEXPORT jboolean JNICALL GAME(nativeonEditorAction)(JNIEnv *env, jobject self, jobject view, jint action, jobject event)
{
    logCall(env, "nativeonEditorAction(%s, %d, %s)", O(view), action, O(event));
    return JNI_FALSE;
}

JNIEXPORT void JNICALL GAME(resumeGame)(JNIEnv *env, jobject self) { logCall(env, "resumeGame()"); }
