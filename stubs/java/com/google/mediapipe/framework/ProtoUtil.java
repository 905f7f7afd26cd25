package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's ProtoUtil, which tells the native side a proto class's type name; the
 * stand-in graph needs no registry.
 */
public class ProtoUtil {
    public static void registerTypeName(Class<?> clazz, String typeName) {
    }
}
