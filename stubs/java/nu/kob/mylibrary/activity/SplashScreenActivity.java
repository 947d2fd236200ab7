// Stand-in for the maker's splash screen library: the names of the extras its splash screens take.
package nu.kob.mylibrary.activity;

import android.app.Activity;

public class SplashScreenActivity extends Activity {

    public static final String EXTRA_APP_NAME = "nu.kob.mylibrary.extra.APP_NAME";
    public static final String EXTRA_NEXT_INTENT = "nu.kob.mylibrary.extra.NEXT_INTENT";
    public static final String EXTRA_IMAGE_RES = "nu.kob.mylibrary.extra.IMAGE_RES";
}
