// Stand-in for the maker's open-ad splash screen. There is no ad to show here, so it opens the
// Intent given in EXTRA_NEXT_INTENT (a URI string) and finishes.
package nu.kob.mylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URISyntaxException;

public class SplashScreenOpenAdActivity extends SplashScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nextIntent = getIntent().getStringExtra(EXTRA_NEXT_INTENT);
        if (nextIntent != null) {
            try {
                startActivity(Intent.parseUri(nextIntent, 0));
            } catch (URISyntaxException e) {
                Log.d("mylibrary", "no next screen: " + e);
            }
        }
        finish();
    }
}
