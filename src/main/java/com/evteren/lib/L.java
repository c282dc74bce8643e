/*
 * Gates Android log output behind one static switch that starts off, so no v, d, i, w or e call
 * writes anything until allow() is called, and output stops again after deny(). Each level comes
 * in three forms. One tags the line with the class's simple name. One tags it with the context's
 * package name and puts the class name before the message. One uses the class tag and adds a
 * throwable. When the context is null, the Context forms fall back to the class-tag form, which
 * still checks the switch.
 */
package com.evteren.lib;

import android.content.Context;
import android.util.Log;

/**
 * 调试日志类
 */
public class L {
    /**
     * 禁止对类进行实例化
     */
    protected L() {
    }

    /**
     * 是否允许调试输出
     */
    private static boolean FlagDebug = false;

    /**
     * 允许调试
     */
    public static void allow() {
        // The flag is static, so this turns output on for every caller at once.
        FlagDebug = true;
    }

    /**
     * 禁止调试
     */
    public static void deny() {
        FlagDebug = false;
    }

    /**
     * 获取当前是否允许调试输出
     *
     * @return 是否允许调试输出
     */
    public static boolean isDebugging() {
        return FlagDebug;
    }

    public static void v(Class<?> cls, String msg) {
        if (FlagDebug)
            Log.v(cls.getSimpleName(), msg);
    }

    /**
     * With package name p, class Foo and msg "hi", this logs "Foo: hi" under tag p; a null msg
     * logs "Foo: " rather than the text "null".
     */
    public static void v(Context context, Class<?> cls, String msg) {
        // A null context gives no package name, so this delegates to the two-argument form, where
        // the class name becomes the tag.
        if (context == null)
            L.v(cls, msg);
        else if (FlagDebug)
            Log.v(context.getPackageName(), String.format("%s: %s", cls.getSimpleName(), msg == null ? "" : msg));
    }

    /**
     * The throwable is handed to Log, so its stack trace is printed after msg.
     */
    public static void v(Class<?> cls, String msg, Throwable throwable) {
        if (FlagDebug)
            Log.v(cls.getSimpleName(), msg, throwable);
    }

    public static void d(Class<?> cls, String msg) {
        if (FlagDebug)
            Log.d(cls.getSimpleName(), msg);
    }

    /**
     * Same shape as the Context form of v, at debug level.
     */
    public static void d(Context context, Class<?> cls, String msg) {
        if (context == null)
            L.d(cls, msg);
        else if (FlagDebug)
            Log.d(context.getPackageName(), String.format("%s: %s", cls.getSimpleName(), msg == null ? "" : msg));
    }

    public static void d(Class<?> cls, String msg, Throwable throwable) {
        if (FlagDebug)
            Log.d(cls.getSimpleName(), msg, throwable);
    }

    public static void i(Class<?> cls, String msg) {
        if (FlagDebug)
            Log.i(cls.getSimpleName(), msg);
    }

    /**
     * Same shape as the Context form of v, at info level.
     */
    public static void i(Context context, Class<?> cls, String msg) {
        if (context == null)
            L.i(cls, msg);
        else if (FlagDebug)
            Log.i(context.getPackageName(), String.format("%s: %s", cls.getSimpleName(), msg == null ? "" : msg));
    }

    public static void i(Class<?> cls, String msg, Throwable throwable) {
        if (FlagDebug)
            Log.i(cls.getSimpleName(), msg, throwable);
    }

    public static void w(Class<?> cls, String msg) {
        if (FlagDebug)
            Log.w(cls.getSimpleName(), msg);
    }

    /**
     * Same shape as the Context form of v, at warning level.
     */
    public static void w(Context context, Class<?> cls, String msg) {
        if (context == null)
            L.w(cls, msg);
        else if (FlagDebug)
            Log.w(context.getPackageName(), String.format("%s: %s", cls.getSimpleName(), msg == null ? "" : msg));
    }

    public static void w(Class<?> cls, String msg, Throwable throwable) {
        if (FlagDebug)
            Log.w(cls.getSimpleName(), msg, throwable);
    }

    /**
     * Error output is also silenced while the switch is off.
     */
    public static void e(Class<?> cls, String msg) {
        if (FlagDebug)
            Log.e(cls.getSimpleName(), msg);
    }

    /**
     * Same shape as the Context form of v, at error level.
     */
    public static void e(Context context, Class<?> cls, String msg) {
        if (context == null)
            L.e(cls, msg);
        else if (FlagDebug)
            Log.e(context.getPackageName(), String.format("%s: %s", cls.getSimpleName(), msg == null ? "" : msg));
    }

    public static void e(Class<?> cls, String msg, Throwable throwable) {
        if (FlagDebug)
            Log.e(cls.getSimpleName(), msg, throwable);
    }
}
