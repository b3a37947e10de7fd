/*
 * Stand-in for the native library libEXUtil that com.branetix.exnative.EXUtil binds (the real one
 * is not available). It is not the app's authenticity check and does not pass it:
 * - initLib always refuses (returns false), so the app's check stays in force;
 * - getDecryptByteArray / getDecryptImageArray return a copy of their input unchanged (the project's
 *   own sample data and placeholder art are plain; nothing is decoded);
 * - getAuthString returns a hex digest (64-bit FNV-1a) of its token;
 * - the key getters and getDESPW return fixed stand-in values.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

static jbyteArray copy(JNIEnv *env, jbyteArray input) {
    if (input == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, input);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jboolean JNICALL Java_com_branetix_exnative_EXUtil_initLib(JNIEnv *env, jclass c, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getAuthString(JNIEnv *env, jclass c, jstring token) {
    uint64_t h = 1469598103934665603ULL;
    if (token != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, token, NULL);
        for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
            h ^= *p;
            h *= 1099511628211ULL;
        }
        (*env)->ReleaseStringUTFChars(env, token, s);
    }
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    return str(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getDESPW(JNIEnv *env, jclass c) { return str(env, "standin8"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getTag(JNIEnv *env, jclass c) { return str(env, "EXUtil-standin"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getEXMContactKey(JNIEnv *env, jclass c) { return str(env, "standin-contact-key"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getWechatKey(JNIEnv *env, jclass c) { return str(env, "standin-wechat-key"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getAliBaiChuanKey(JNIEnv *env, jclass c) { return str(env, "standin-baichuan-key"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getShareSDKKey(JNIEnv *env, jclass c) { return str(env, "standin-sharesdk-key"); }
JNIEXPORT jstring JNICALL Java_com_branetix_exnative_EXUtil_getTapDBKey(JNIEnv *env, jclass c) { return str(env, "standin-tapdb-key"); }

JNIEXPORT jbyteArray JNICALL Java_com_branetix_exnative_EXUtil_getDecryptByteArray(JNIEnv *env, jclass c, jbyteArray input) { return copy(env, input); }
JNIEXPORT jbyteArray JNICALL Java_com_branetix_exnative_EXUtil_getDecryptImageArray(JNIEnv *env, jclass c, jbyteArray input) { return copy(env, input); }
