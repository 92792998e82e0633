/*
 * Stand-in for the AdMob SDK's ad listener: a() is called when an ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
