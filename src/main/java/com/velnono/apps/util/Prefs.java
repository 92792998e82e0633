/*
 * Reads and writes two settings in a SharedPreferences that the caller supplies: whether the lock
 * is enabled, false until set, and the auto-record mode index, 0 until set. The setters use apply,
 * so readers see the new value at once while the disk write runs in the background.
 */
package com.velnono.apps.util;

import android.content.SharedPreferences;

/**
 * The lock settings kept in the SharedPreferences that each caller hands in.
 */
public class Prefs {
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    private static final String KEY_AUTO_RECORD_MODE = "auto_record_mode";

    public static boolean isLockEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_LOCK_ENABLED, false);
    }

    public static void setLockEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply();
    }

    /**
     * The index of the chosen entry of entries_auto_record.
     */
    public static int getAutoRecordMode(SharedPreferences prefs) {
        return prefs.getInt(KEY_AUTO_RECORD_MODE, 0);
    }

    public static void setAutoRecordMode(SharedPreferences prefs, int mode) {
        prefs.edit().putInt(KEY_AUTO_RECORD_MODE, mode).apply();
    }
}
