/*
 * Starts ChatHeadService as a foreground service for whatever broadcast this receiver gets, but
 * only when the "isOn" preference is true; it defaults to false, so nothing starts until that
 * preference has been saved as true.
 */
package nu.dorlabex.disabledata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPref = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_MULTI_PROCESS);
        if (sharedPref.getBoolean("isOn", false)) {


            Intent myIntent = new Intent(context, ChatHeadService.class);
            ContextCompat.startForegroundService(context, myIntent);
        }
	}
}
