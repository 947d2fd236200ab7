/*
 * Static helpers the tests share. context returns Robolectric's application, and settings and
 * Wi-Fi are written through Settings.Global and the shadow WifiManager. Switches are read from a
 * file named by the SVC_RECORD environment variable. takeSwitches reads and deletes that file,
 * then sets mobile_data to follow the last switch.
 */
package nu.dorlabex.disabledata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/** Plays the phone's part in the tests: its settings, its Wi-Fi, and what stubs/bin/svc was asked. */
class Phone {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with mobile data on, and no switch recorded yet. */
    static void reset() throws Exception {
        // SVC_RECORD must be set, as Paths.get throws NullPointerException for a null name.
        Files.deleteIfExists(Paths.get(System.getenv("SVC_RECORD")));
        setMobileData(true);
    }

    static void setMobileData(boolean on) {
        // The same mobile_data key, with 1 for on and 0 for off, that DataStateHelper reads.
        Settings.Global.putInt(context().getContentResolver(), "mobile_data", on ? 1 : 0);
    }

    /** Wi-Fi on with this address; null leaves Wi-Fi off. */
    static void wifi(String address) throws Exception {
        WifiManager wifiManager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(address != null);
        // A fresh WifiInfo on every call, so a null address also drops the address set by an
        // earlier call.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (address != null) {
            // An IP literal is parsed by getByName without any name lookup.
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        }
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /**
     * The switches that svc was asked for since the last call; like a phone, mobile data then is as
     * the last one left it.
     */
    static List<String> takeSwitches() throws Exception {
        Path record = Paths.get(System.getenv("SVC_RECORD"));
        // A missing file means no switch since the last call, and gives an empty list.
        List<String> switches = Files.exists(record) ? Files.readAllLines(record) : Collections.emptyList();
        Files.deleteIfExists(record);
        if (!switches.isEmpty()) {
            // Only the last line counts: ["data disable", "data enable"] leaves data on.
            setMobileData(switches.get(switches.size() - 1).equals("data enable"));
        }
        return switches;
    }
}
