/*
 * Stand-in for libtingReader, the native library that com.torbedor.iReader.JNI.aac loads (the
 * DRM AAC reader of audio books), which is not part of this source. It keeps the DRM clock the
 * app sets and passes stream data through unchanged: the audio it reads is plain AAC, nothing is
 * decrypted. getHeaderLength measures an ID3v2 tag; getAacInfo copies the head of a file.
 * Build (the library must then be on java.library.path):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libtingReader.so stubs/native/tingReader.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    int err;
} Reader;

static long long g_mem_time;
static long long g_phone_time;

JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_getHeaderLength(JNIEnv *env, jclass cls, jbyteArray data, jint flag) {
    jbyte h[10];
    if (data == NULL || (*env)->GetArrayLength(env, data) < 10) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, data, 0, 10, h);
    if (h[0] != 'I' || h[1] != 'D' || h[2] != '3') {
        return 0;
    }
    jint size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
    return 10 + size + ((h[5] & 0x10) ? 10 : 0);
}

JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_getAacInfo(JNIEnv *env, jclass cls, jstring path, jbyteArray buf, jint flag) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return -1;
    }
    jsize cap = (*env)->GetArrayLength(env, buf);
    jbyte *tmp = malloc(cap > 0 ? cap : 1);
    jint n = (jint) fread(tmp, 1, cap, f);
    fclose(f);
    (*env)->SetByteArrayRegion(env, buf, 0, n, tmp);
    free(tmp);
    return n;
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_JNI_aac_setMemTime(JNIEnv *env, jclass cls, jstring time) {
    const char *t = (*env)->GetStringUTFChars(env, time, NULL);
    g_mem_time = atoll(t);
    (*env)->ReleaseStringUTFChars(env, time, t);
}

JNIEXPORT jboolean JNICALL Java_com_torbedor_iReader_JNI_aac_setPhoneCurtTime(JNIEnv *env, jclass cls, jlong time) {
    if (time <= 0) {
        return JNI_FALSE;
    }
    g_phone_time = time;
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_torbedor_iReader_JNI_aac_create(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Reader));
}

JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_init(JNIEnv *env, jclass cls, jlong ptr, jstring data, jstring key) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_initStream(JNIEnv *env, jclass cls, jlong ptr, jbyteArray data, jint len, jbyteArray id3, jint flag) {
    return 0;
}

/* Copies the stream's bytes into buf unchanged; returns how many. */
JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_readStream(JNIEnv *env, jclass cls, jlong ptr, jbyteArray buf, jint bufLen, jbyteArray data, jint len, jint rawLen) {
    jint n = len < bufLen ? len : bufLen;
    if (n <= 0) {
        return 0;
    }
    jbyte *tmp = malloc(n);
    (*env)->GetByteArrayRegion(env, data, 0, n, tmp);
    (*env)->SetByteArrayRegion(env, buf, 0, n, tmp);
    free(tmp);
    return n;
}

/* Nothing is held back by readStream, so there is no data left to read. */
JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_readData(JNIEnv *env, jclass cls, jlong ptr, jbyteArray buf, jint off, jint len) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbedor_iReader_JNI_aac_getErrType(JNIEnv *env, jclass cls, jlong ptr) {
    return ptr == 0 ? -1 : ((Reader *) (intptr_t) ptr)->err;
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_JNI_aac_getOperateError(JNIEnv *env, jobject self, jlong ptr, jobject err) {
    jfieldID code = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, err), "code", "I");
    (*env)->SetIntField(env, err, code, ptr == 0 ? -1 : ((Reader *) (intptr_t) ptr)->err);
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_JNI_aac_delete(JNIEnv *env, jclass cls, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_JNI_aac_release(JNIEnv *env, jclass cls, jlong ptr) {
}
