/*
 * Keeps one static upload flag, false until setUploadFlag changes it, shared by every caller in
 * the process.
 */
package com.evteren.lib;

public final class E {
    private E() {
    }

    private static boolean FlagUpload = false;

    public static void setUploadFlag(boolean flag) {
        FlagUpload = flag;
    }

    public static boolean getUploadFlag() {
        return FlagUpload;
    }

    public static void reportException(Throwable tr) {
    }
}
