/*
 * Two static reads of Settings.Global, each with a default for a missing setting: mobile data
 * counts as on, and airplane mode as off.
 */
package util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's own settings for mobile data and airplane mode.
 */
public class DataStateHelper {

    public static boolean isMobileDataEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
