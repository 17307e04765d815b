/*
 * Routes debug, info, error and warning messages to android.util.Log only when DEVELOPER_MODE is
 * true.
 */
package com.dranotec.xx48.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Because this compile-time flag is false, every logging call does nothing.
     */
    public static final boolean DEVELOPER_MODE = false;

    public static void LOGD(String tag, String message) {
        if (DEVELOPER_MODE) Log.d(tag, message);
    }

    public static void LOGI(String tag, String message) {
        if (DEVELOPER_MODE) Log.i(tag, message);
    }

    public static void LOGE(String tag, String message) {
        if (DEVELOPER_MODE) Log.e(tag, message);
    }

    public static void LOGW(String tag, String message) {
        if (DEVELOPER_MODE) Log.w(tag, message);
    }
}
