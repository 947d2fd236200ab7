/*
 * Checks where each splash screen leads when no ad can load. The launcher's SplashScreenActivity
 * goes straight to MainActivity once its ad fails, and the ad class under stubs always fails.
 * MySplashScreenActivity reaches MainActivity by way of the library's open-ad splash screen.
 */
package nu.dorlabex.disabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import nu.kob.mylibrary.activity.SplashScreenOpenAdActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    static Intent next(Activity activity) {
        // One second of looper time lets the failed load's posted callback and any short delay
        // run; by then the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherSplashOpensSettingsWhenAdFails() {
        Intent launch = Phone.context().getPackageManager().getLaunchIntentForPackage(Phone.context().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void notificationSplashOpensSettingsThroughOpenAdSplash() {
        Intent openAd = next(Robolectric.buildActivity(MySplashScreenActivity.class).setup().get());
        assertEquals(SplashScreenOpenAdActivity.class.getName(), openAd.getComponent().getClassName());
        // The recorded intent carries EXTRA_NEXT_INTENT, which the open-ad splash screen opens
        // next.
        Activity library = Robolectric.buildActivity(SplashScreenOpenAdActivity.class, openAd).setup().get();
        assertEquals(MainActivity.class.getName(), next(library).getComponent().getClassName());
    }
}
