/*
 * Stand-in for the StartApp SDK's banner view. No ad server can be reached from here, so once
 * attached to a window the banner answers failure to its listener, once, later on the main thread.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;
    private boolean answered;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (answered)
            return;
        answered = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always failure: unlike StartApp's banner, no ad is requested; the listener is
                // read only when this runs.
                if (listener != null)
                    listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }
}
