/*
 * Stand-in for the StartApp SDK's entry point; there is no ad server to set up here.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
