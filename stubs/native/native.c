/*
 * Stand-in for the game's native library (libnative.so), whose C++ code is not part of this
 * repository. It gives the game's id, and logs what the purchase plugins hand to the game, as
 * the game would log it, through android.util.Log with the tag "native".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GAME_APP_ID "telriria-game"

JNIEXPORT jstring JNICALL
Java_net_telriria_skeleton_common_JniUtil_nativeGetAppId(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, GAME_APP_ID);
}

static void log_result(JNIEnv *env, const char *call, jstring className, jint ret, jstring data)
{
    const char *name = (*env)->GetStringUTFChars(env, className, NULL);
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    size_t size = strlen(call) + strlen(name) + strlen(text) + 32;
    char *message = malloc(size);
    snprintf(message, size, "%s %s %d %s", call, name, (int) ret, text);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"),
                                (*env)->NewStringUTF(env, message));

    free(message);
    (*env)->ReleaseStringUTFChars(env, data, text);
    (*env)->ReleaseStringUTFChars(env, className, name);
}

JNIEXPORT void JNICALL
Java_net_telriria_skeleton_plugins_IAPWrapper_nativeOnProductsResult(JNIEnv *env, jclass cls,
        jstring className, jint ret, jstring data)
{
    log_result(env, "nativeOnProductsResult", className, ret, data);
}

JNIEXPORT void JNICALL
Java_net_telriria_skeleton_plugins_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass cls,
        jstring className, jint ret, jstring data)
{
    log_result(env, "nativeOnPayResult", className, ret, data);
}
