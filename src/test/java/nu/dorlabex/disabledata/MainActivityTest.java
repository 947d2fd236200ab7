/*
 * One end-to-end test on a reset phone. It opens the settings screen, checks the defaults it
 * shows, then changes options, picking a time through the dialog, and saves. It then reads the
 * stored values back, turns the switch on, runs the service it started with those options, and
 * finally turns the switch off.
 */
package nu.dorlabex.disabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void savedOptionsDriveTheServiceAndSwitchStartsIt() throws Exception {
        Application context = Phone.context();
        Phone.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.cbDisableWifi.isChecked());
        assertTrue(activity.rbAllSSID.isChecked());
        assertEquals(R.id.rbScreen15_3, activity.rgScreenOption.getCheckedRadioButtonId());
        assertEquals("22:00", activity.btnFrom.getText().toString());

        activity.rbSpecificSSID.setChecked(true);
        activity.ssids.setText("192.168.1.5");
        activity.cbDisableScreen.setChecked(true);
        activity.rgScreenOption.check(R.id.rbScreenCustom);
        activity.btnTo.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's picker; the positive button then calls onTimeSet with 7 and
        // 30.
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the button text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:30", activity.btnTo.getText().toString());
        activity.findViewById(R.id.btnSave).performClick();

        SharedPreferences prefs = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_PRIVATE);
        assertEquals(R.id.rbScreenCustom, prefs.getInt("rgScreenOption", 0));
        // The custom minute field was left empty, so it is stored as -2.
        assertEquals(-2, prefs.getInt("etScreenDisable", 0));
        assertEquals(7, prefs.getInt("btnToHr", 0));
        assertEquals(30, prefs.getInt("btnToMin", 0));

        activity.isOn.setChecked(true);
        // setChecked fires the listener, which records a foreground service start.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        assertTrue(prefs.getBoolean("isOn", false));
        Phone.wifi("192.168.1.5");
        // Robolectric records the start without running it, so the service is built from the
        // recorded intent.
        Robolectric.buildService(ChatHeadService.class, started).create().startCommand(0, 1);
        // The connected address is the one listed under the specific SSIDs option, so data goes
        // off at start.
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());
        Phone.setMobileData(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the custom screen option and both minute fields empty (stored as -2), screen off
        // asks for no switch.
        assertEquals(Collections.emptyList(), Phone.takeSwitches());

        activity.isOn.setChecked(false);
        // Turning the switch off records a stop of the same service.
        assertEquals(ChatHeadService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }
}
