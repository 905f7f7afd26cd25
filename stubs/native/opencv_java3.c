/*
 * Stand-in for libopencv_java3.so, the native library that System.loadLibrary("opencv_java3") loads on the
 * phone. The JVM build has no such code: the Java stand-ins in stubs/java do the work, so this
 * library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
