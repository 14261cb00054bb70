/*
 * Writes debug messages to Logcat unless the build type equals release, ignoring case; the public
 * flag can also be flipped at runtime.
 */
package com.prinolor.nocopyrightsounds.util;

import android.util.Log;

import com.prinolor.nocopyrightsounds.BuildConfig;

public class LogUtil {
    public static boolean LOGGING_ENABLED = !"release".equalsIgnoreCase(BuildConfig.BUILD_TYPE);

    public static void d(String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.d(TAG, message);
        }
    }
}
