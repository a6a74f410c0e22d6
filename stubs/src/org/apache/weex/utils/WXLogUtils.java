/* Stand-in for Weex's WXLogUtils: logs through android.util.Log. */
package org.apache.weex.utils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXLogUtils {
    private static final String TAG = "weex";
    private static final List<JsLogWatcher> watchers = new CopyOnWriteArrayList<>();

    /** Hears the log lines of the pages' scripts. */
    public interface JsLogWatcher {
        void onJsLog(int level, String message);
    }

    public static void addJsLogWatcher(JsLogWatcher watcher) {
        watchers.add(watcher);
    }

    public static void removeJSLogWatcher(JsLogWatcher watcher) {
        watchers.remove(watcher);
    }

    /** A log line of a page's script, at an android.util.Log level. */
    public static void jsLog(int level, String message) {
        Log.println(level, "jsLog", message);
        for (JsLogWatcher watcher : watchers) {
            watcher.onJsLog(level, message);
        }
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void eTag(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
