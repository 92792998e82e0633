/*
 * Reports whether the app may draw windows over other apps; below API 23 the answer is always
 * true, and the Settings check, which exists only from API 23, is never reached.
 */
package com.velnono.apps.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Runtime permission checks.
 */
public class PermissionHelper {

    /**
     * Drawing over other apps needs no grant below API 23.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
