/*
 * Adds a StartApp banner, centred horizontally, to the given container and shows it. The container
 * becomes visible when an ad arrives and is set to gone when none does.
 */
package com.velnono.lockscreen;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

public class StartAppBannerLoader {
    public static  void  showStartAppBanner(final Activity activity, final RelativeLayout container, final boolean fallback) {
        Banner startAppBanner = new Banner(activity);
        // Clicks are not handled; only the container's visibility follows the banner result.
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View view) {

            }

        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(startAppBanner, params);
        // The listener is set and the banner attached before showBanner, so the first result
        // already reaches the container.
        startAppBanner.showBanner();
    }
}
