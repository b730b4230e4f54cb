/*
 * Static debug and error logging that writes to the Android log only while the shared logEnabled
 * flag is true; setting it false silences both methods.
 */
package com.melvetia.music.player.utils;

import android.util.Log;

public class LogUtils {
    public static boolean logEnabled = true;

    public static void logD(String... messages){
        if(logEnabled) {
            for (String message: messages) {
                Log.d("LogUtils Debug", message);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void logE(Throwable... throwables){
        if(logEnabled) {
            for (Throwable throwable: throwables) {
                // A throwable with a null message is logged by its simple class name instead, so
                // the log line is never null text.
                Log.e("LogUtils Error", throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getSimpleName());
            }
        }
    }
}
