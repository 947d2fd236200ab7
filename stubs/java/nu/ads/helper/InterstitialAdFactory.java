// Stand-in for the maker's ad helper library: makes an interstitial ad of the ad SDK (itself a
// stand-in here) for one ad unit and starts loading it.
package nu.ads.helper;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdFactory {

    public static InterstitialAd create(Activity activity, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd();
        return interstitialAd;
    }
}
