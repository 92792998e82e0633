/*
 * Builds an AdMob banner, adds it to the given container centred horizontally, and starts a load
 * with two test devices registered on the request. The container is made visible only when the
 * banner loads. On failure, control passes to StartAppBannerLoader, which adds its own banner to
 * the same container.
 */
package com.velnono.lockscreen;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerLoader {
    public static  void  loadAdMobBanner(final Activity activity, final RelativeLayout container, final boolean fallback) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(adView, params);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The failed AdView stays in the container next to the StartApp banner, and the
                // fallback flag is passed on unchanged.
                StartAppBannerLoader.showStartAppBanner(activity, container, fallback);
            }

        });

        adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2").build());
    }
}
