/*
 * Process-wide static flags for ad loaded and ad failed, both initially false.
 */
package com.velnono.lockscreen;

public class AdFlags {
    public static boolean  adLoaded = false;
    public static boolean adFailed = false;

}
