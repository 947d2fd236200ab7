/*
 * Opens the library's ad splash screen with the app name, a splash image and MainActivity as the
 * screen to show next. If that activity cannot be found it opens MainActivity directly without
 * animation, and it finishes either way.
 */
package nu.dorlabex.disabledata;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import nu.kob.mylibrary.activity.SplashScreenActivity;
import nu.kob.mylibrary.activity.SplashScreenOpenAdActivity;

public class MySplashScreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try 
		{
			Intent intent = new Intent(this, SplashScreenOpenAdActivity.class);
			intent.putExtra(SplashScreenActivity.EXTRA_APP_NAME, this.getString(R.string.app_name));
			// The next screen is passed as a string from toUri(0), so the splash activity has to
			// parse it back into an Intent.
			intent.putExtra(SplashScreenActivity.EXTRA_NEXT_INTENT, new Intent(this, MainActivity.class).toUri(0));
			intent.putExtra(SplashScreenActivity.EXTRA_IMAGE_RES, R.drawable.launch_screen2);
			startActivity(intent);
		} 
		catch (ActivityNotFoundException e) 
		{        	
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);        	
		}

		finish();
	}
}
