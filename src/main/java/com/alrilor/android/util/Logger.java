/*
 * Sends messages to android.util.Log under a tag taken from a class's simple name.
 */
package com.alrilor.android.util;

import android.util.Log;

/** Thin tagged wrapper over android.util.Log, one per class. */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        // Each call makes a new Logger. Two classes with the same simple name in different
        // packages log under the same tag.
        return new Logger(clazz.getSimpleName());
    }

    public void d(String msg) {
        // Log rejects a null message, so String.valueOf turns null into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public void d(String format, Object... args) {
        // String.format uses the default locale here and throws if the arguments do not fit the
        // format.
        Log.d(tag, String.format(format, args));
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void i(Throwable t) {
        Log.i(tag, String.valueOf(t.getMessage()), t);
    }

    public void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void w(String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(Throwable t) {
        // getMessage may be null and is logged as "null", while the stack trace still goes out.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
