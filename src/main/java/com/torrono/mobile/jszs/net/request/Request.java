/*
 * Holds a single class-wide flag, responseOnMainThread, which starts as false.
 */
package com.torrono.mobile.jszs.net.request;

public class Request {
    /**
     * Static and non-final, so any code may change it for every reader.
     */
    public static boolean responseOnMainThread = false;

}
