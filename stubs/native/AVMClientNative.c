/*
 * Stand-in for the native media-search client libAVMClientNative, whose recognition server
 * can't be had. It implements the natives of com.pelvarex.scanner.decoding.CommonUtility:
 * the two Set...ServEnv calls keep the server list and answer true; each lookup answers "--"
 * (no match) for an empty or uniform image, and otherwise bare JSON fields for CaptureActivity's
 * result, "<name>":"<64-bit FNV-1a hash of the image bytes in hex>" (GetJasonResult adds the
 * braces).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NO_MATCH "--"

struct serv_env {
    char **urls;
    int *ports;
    int count;
};

static struct serv_env avm_env;
static struct serv_env tv_channel2_env;
static pthread_mutex_t env_lock = PTHREAD_MUTEX_INITIALIZER;

static jboolean set_serv_env(JNIEnv *env, struct serv_env *serv,
                             jobjectArray serviceUrl, jintArray port)
{
    jsize count = (*env)->GetArrayLength(env, serviceUrl);
    jsize portCount = (*env)->GetArrayLength(env, port);
    if (portCount < count)
        count = portCount;

    char **urls = calloc(count > 0 ? count : 1, sizeof(char *));
    int *ports = calloc(count > 0 ? count : 1, sizeof(int));
    jint *portValues = (*env)->GetIntArrayElements(env, port, NULL);
    for (jsize i = 0; i < count; i++) {
        jstring url = (jstring) (*env)->GetObjectArrayElement(env, serviceUrl, i);
        if (url != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
            urls[i] = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, url, chars);
            (*env)->DeleteLocalRef(env, url);
        }
        ports[i] = portValues[i];
    }
    (*env)->ReleaseIntArrayElements(env, port, portValues, JNI_ABORT);

    pthread_mutex_lock(&env_lock);
    for (int i = 0; i < serv->count; i++)
        free(serv->urls[i]);
    free(serv->urls);
    free(serv->ports);
    serv->urls = urls;
    serv->ports = ports;
    serv->count = count;
    pthread_mutex_unlock(&env_lock);
    return JNI_TRUE;
}

static int is_uniform(const unsigned char *bytes, jsize from, jsize to)
{
    for (jsize i = from + 1; i < to; i++) {
        if (bytes[i] != bytes[from])
            return 0;
    }
    return 1;
}

/*
 * lumaSize > 0 marks an NV21 frame: it is uniform when its luma plane and its chroma plane each
 * hold one value. Otherwise (a file's bytes) every byte must be equal.
 */
static jstring lookup(JNIEnv *env, jbyteArray image, jsize lumaSize, const char *field)
{
    jsize length = image != NULL ? (*env)->GetArrayLength(env, image) : 0;
    if (length == 0)
        return (*env)->NewStringUTF(env, NO_MATCH);

    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    const unsigned char *data = (const unsigned char *) bytes;
    int uniform;
    if (lumaSize > 0 && lumaSize < length)
        uniform = is_uniform(data, 0, lumaSize) && is_uniform(data, lumaSize, length);
    else
        uniform = is_uniform(data, 0, length);

    uint64_t hash = 14695981039346656037ULL;
    for (jsize i = 0; i < length; i++) {
        hash ^= data[i];
        hash *= 1099511628211ULL;
    }
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);

    if (uniform)
        return (*env)->NewStringUTF(env, NO_MATCH);

    char result[96];
    snprintf(result, sizeof(result), "\"%s\":\"%016llx\"", field, (unsigned long long) hash);
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jboolean JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_SetAVMServEnv(JNIEnv *env, jclass clazz,
        jobjectArray serviceUrl, jintArray port)
{
    return set_serv_env(env, &avm_env, serviceUrl, port);
}

JNIEXPORT jboolean JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_SetTVChannel2ServEnv(JNIEnv *env, jclass clazz,
        jobjectArray serviceUrl, jintArray port)
{
    return set_serv_env(env, &tv_channel2_env, serviceUrl, port);
}

JNIEXPORT jstring JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_getMediaID(JNIEnv *env, jclass clazz,
        jbyteArray NV21Image, jint Height, jint Width, jint orientation)
{
    return lookup(env, NV21Image, Height * Width, "mediaId");
}

JNIEXPORT jstring JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_getPosterID(JNIEnv *env, jclass clazz,
        jbyteArray NV21Image, jint Height, jint Width, jint orientation)
{
    return lookup(env, NV21Image, Height * Width, "posterId");
}

/* The clip file's bytes, as SearchClipThread reads them; the second argument is their length. */
JNIEXPORT jstring JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_getMediaIDFromMedia(JNIEnv *env, jclass clazz,
        jbyteArray NV21Image, jint format)
{
    return lookup(env, NV21Image, 0, "mediaId");
}

/* The logo JPEG file's bytes, as SearchLogoThread reads them. */
JNIEXPORT jstring JNICALL
Java_com_pelvarex_scanner_decoding_CommonUtility_getTVChannel2FromPicture(JNIEnv *env, jclass clazz,
        jbyteArray NV21Image, jint format)
{
    return lookup(env, NV21Image, 0, "channelId");
}
