/*
 * Stand-in for the AdMob SDK's interstitial ad. No ad server can be reached from here, so a load
 * never brings an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty, so no callback of any kind follows.
     */
    public void loadAd(AdRequest request) {
    }
}
