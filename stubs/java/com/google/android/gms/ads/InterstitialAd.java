// Stand-in for the Google Mobile Ads SDK's InterstitialAd. There is no ad network here: every load
// fails (reported on the main looper, after the caller has set its listener), so no ad is ever
// loaded; show() only closes the ad, as the stand-in has no ad screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;

    /**
     * The context is ignored in this stub, whereas the SDK's InterstitialAd keeps it for loading
     * and showing ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        adListener.onAdClosed();
    }
}
