/*
 * Stand-in for the game's native library "movingbook" (the C++ game is not rebuilt here). Each
 * native method of MovingBook, DictationManager and CocosPlatformBridge prints its call and
 * arguments as one line on System.out; those that return boolean answer false.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void println(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

/* Prints "name(a, b, ...)"; each argument is a C string, a null one shows as "null". */
static void report(JNIEnv *env, const char *name, int count, const char **args) {
    size_t size = strlen(name) + 3;
    for (int i = 0; i < count; i++) size += (args[i] ? strlen(args[i]) : 4) + 2;
    char *line = malloc(size);
    strcpy(line, name);
    strcat(line, "(");
    for (int i = 0; i < count; i++) {
        if (i > 0) strcat(line, ", ");
        strcat(line, args[i] ? args[i] : "null");
    }
    strcat(line, ")");
    println(env, line);
    free(line);
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void report0(JNIEnv *env, const char *name) {
    report(env, name, 0, NULL);
}

static void reportString(JNIEnv *env, const char *name, jstring a) {
    const char *args[] = {chars(env, a)};
    report(env, name, 1, args);
    release(env, a, args[0]);
}

static void reportStrings(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *args[] = {chars(env, a), chars(env, b)};
    report(env, name, 2, args);
    release(env, a, args[0]);
    release(env, b, args[1]);
}

static void reportIntString(JNIEnv *env, const char *name, jint n, jstring a) {
    char number[16];
    snprintf(number, sizeof number, "%d", (int) n);
    const char *args[] = {number, chars(env, a)};
    report(env, name, 2, args);
    release(env, a, args[1]);
}

static void reportInt(JNIEnv *env, const char *name, jint n) {
    char number[16];
    snprintf(number, sizeof number, "%d", (int) n);
    const char *args[] = {number};
    report(env, name, 1, args);
}

#define MB(name) Java_jp_elvevio_movingBook_MovingBook_##name

JNIEXPORT void JNICALL MB(nativeWebViewDidFailLoad)(JNIEnv *env, jclass c) { report0(env, "nativeWebViewDidFailLoad"); }
JNIEXPORT void JNICALL MB(nativeWebViewDidFinishLoad)(JNIEnv *env, jclass c) { report0(env, "nativeWebViewDidFinishLoad"); }
JNIEXPORT jboolean JNICALL MB(nativeRequestUrl)(JNIEnv *env, jclass c, jstring path) {
    reportString(env, "nativeRequestUrl", path);
    return JNI_FALSE;
}
JNIEXPORT void JNICALL MB(nativePurchasingResult)(JNIEnv *env, jclass c, jint result, jstring productId) {
    reportIntString(env, "nativePurchasingResult", result, productId);
}
JNIEXPORT void JNICALL MB(nativeRestoringResult)(JNIEnv *env, jclass c, jint result, jstring productIds) {
    reportIntString(env, "nativeRestoringResult", result, productIds);
}
JNIEXPORT void JNICALL MB(nativePurchasedSubscription)(JNIEnv *env, jclass c, jstring id, jstring token) {
    reportStrings(env, "nativePurchasedSubscription", id, token);
}
JNIEXPORT void JNICALL MB(nativeUnpurchasedSubscription)(JNIEnv *env, jclass c, jstring id) {
    reportString(env, "nativeUnpurchasedSubscription", id);
}
JNIEXPORT void JNICALL MB(nativeCanceledSubscription)(JNIEnv *env, jclass c) { report0(env, "nativeCanceledSubscription"); }
JNIEXPORT void JNICALL MB(nativeFailedSubscription)(JNIEnv *env, jclass c) { report0(env, "nativeFailedSubscription"); }
JNIEXPORT void JNICALL MB(nativePresentDownload)(JNIEnv *env, jclass c, jint bookId) {
    reportInt(env, "nativePresentDownload", bookId);
}
JNIEXPORT void JNICALL MB(nativeRefreshShelf)(JNIEnv *env, jclass c) { report0(env, "nativeRefreshShelf"); }
JNIEXPORT jboolean JNICALL MB(nativeShouldOverrideUrlLoading)(JNIEnv *env, jclass c, jstring url) {
    reportString(env, "nativeShouldOverrideUrlLoading", url);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_elvevio_lib_DictationManager_onResults(JNIEnv *env, jclass c, jobjectArray results) {
    jsize count = results ? (*env)->GetArrayLength(env, results) : 0;
    jstring *strings = malloc(sizeof(jstring) * (count + 1));
    const char **args = malloc(sizeof(char *) * (count + 1));
    for (jsize i = 0; i < count; i++) {
        strings[i] = (jstring) (*env)->GetObjectArrayElement(env, results, i);
        args[i] = chars(env, strings[i]);
    }
    report(env, "DictationManager.onResults", count, args);
    for (jsize i = 0; i < count; i++) release(env, strings[i], args[i]);
    free(strings);
    free(args);
}

JNIEXPORT void JNICALL Java_jp_elvevio_lib_DictationManager_onError(JNIEnv *env, jclass c, jint error) {
    reportInt(env, "DictationManager.onError", error);
}

JNIEXPORT void JNICALL Java_jp_elvevio_cradle_bridge_CocosPlatformBridge_onSuccess(JNIEnv *env, jobject self, jstring response) {
    reportString(env, "CocosPlatformBridge.onSuccess", response);
}

JNIEXPORT void JNICALL Java_jp_elvevio_cradle_bridge_CocosPlatformBridge_onError(JNIEnv *env, jobject self, jstring error, jstring detail) {
    reportStrings(env, "CocosPlatformBridge.onError", error, detail);
}
