/*
 * Shows a splash layout, then opens MainActivity either after a fixed delay or after trying to
 * show an interstitial ad. The path is chosen by comparing a launch counter stored in the
 * "settings" preferences with pendingCount. In the ad path, AdListener callbacks set flags, and a
 * Runnable on the Handler polls those flags every 300 ms. MainActivity starts when the ad closes,
 * fails to load, or the timeout passes.
 */
package nu.dorlabex.disabledata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import nu.ads.helper.InterstitialAdFactory;

public class SplashScreenActivity extends Activity {

    /**
     * Upper bound, measured from startTimeMillis, on how long polling waits for a load or failure
     * before moving on.
     */
    public final int timeoutMillis = 6000;
    public final int pendingCount = 0;

    InterstitialAd interstitialAd = null;
    /**
     * Set in onCreate before any poll runs; the elapsed-time checks subtract it from uptimeMillis.
     */
    long startTimeMillis = Long.MAX_VALUE;
    /**
     * Set by the AdListener and read by the polling Runnable.
     */
    boolean adLoaded = false;
    boolean adFailedToLoad = false;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.android.gms.ads.MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.startTimeMillis = SystemClock.uptimeMillis();

        int count = prefs.getInt("count", 0);
        // Each launch through this branch increments the stored count, so the ad branch takes over
        // once the count reaches pendingCount.
        if(count < this.pendingCount) {
            prefs.edit().putInt("count", count + 1).apply();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        } else {
            interstitialAd = InterstitialAdFactory.create(this, "ca-app-pub-0000000000000000/0000000000");

            // Polls the ad state until it is loaded, failed, or the timeout has passed
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(adLoaded) {
                        if(interstitialAd != null && interstitialAd.isLoaded()) {
                            // Keep the splash screen visible for at least one second before showing the ad
                            long ms = SystemClock.uptimeMillis() - startTimeMillis;
                            // For example, if the poll first sees the loaded ad at 600 ms, show is
                            // delayed by 400 ms, so the ad appears at the 1000 ms mark.
                            if(ms < 1000) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        interstitialAd.show();
                                    }
                                }, 1000 - ms);
                            } else {
                                interstitialAd.show();
                            }
                        }
                    } else if(adFailedToLoad) {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();
                    } else {
                        if(SystemClock.uptimeMillis() - startTimeMillis < timeoutMillis) {
                            // Reposts itself, so a missing result is checked about 20 times before
                            // the 6000 ms timeout sends the user on.
                            handler.postDelayed(this, 300);
                        } else {
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                }
            });

            // post() runs the poller only after onCreate returns, so this listener is attached
            // before the first poll.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adFailedToLoad = true;
                }

                @Override
                public void onAdClosed() {
                    // After a successful load, closing the ad is what moves the user to
                    // MainActivity.
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }
}
