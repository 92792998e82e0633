/*
 * Sends debug messages to the Android log at debug level, always under the one fixed tag.
 */
package com.velnono.apps.util;

import android.util.Log;

/**
 * Debug lines of the app, written to Android's log.
 */
public class DebugLog {
    private static final String TAG = "velnono";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
