/* Stand-in for the app's native library "native-lib", built for the host with gcc.
 * The real keys are hidden and not part of this source: both keys are empty and every
 * signature is refused, so no purchase passes verification. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_evvario_afcatpreviouspapers_MainActivity_boolmethod(JNIEnv *env, jobject self, jint sign) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_evvario_afcatpreviouspapers_MainActivity_getPacker(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_evvario_afcatpreviouspapers_MainActivity_getPBkey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
