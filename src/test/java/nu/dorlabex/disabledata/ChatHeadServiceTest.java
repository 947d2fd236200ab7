/*
 * Robolectric tests that drive ChatHeadService through start commands, package-bound broadcasts
 * and the main looper's clock. They check the mobile data switches it asks for, through
 * Phone.takeSwitches, and the alarms it leaves in the shadow AlarmManager. Options are written
 * straight into the preference file that MainActivity uses. Quiet windows are set relative to the
 * current time with quietWindow, and expected alarm times come from nextOccurrence. Because
 * takeSwitches empties the record, each assertion sees only the switches made since the previous
 * one.
 */
package nu.dorlabex.disabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    Application context = Phone.context();
    SharedPreferences prefs = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Deletes the switch record and turns mobile data on, so every test starts from the same
        // phone.
        Phone.reset();
    }

    ServiceController<ChatHeadService> start() {
        // Flags 0 and start id 1, as the system would pass for a first start.
        return Robolectric.buildService(ChatHeadService.class, new Intent(context, ChatHeadService.class))
                .create().startCommand(0, 1);
    }

    void broadcast(String action) {
        // Bound to the app's package the way MainActivity sends its broadcasts; idling for zero
        // time runs the posted delivery without moving the clock.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        // Moves the paused main looper's clock forward by this duration and runs every task that
        // falls due within it, delayed service work included.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A quiet window from minutesFromNow(from) to minutesFromNow(to). */
    void quietWindow(int from, int to) {
        // Offsets are in minutes from now and may be negative. At 10:15, quietWindow(-2, 2) gives
        // 10:13 to 10:17, with now inside; quietWindow(2, -2) gives 10:17 to 10:13, a window
        // across midnight with now outside.
        Calendar start = minutesFromNow(from);
        Calendar end = minutesFromNow(to);
        prefs.edit().putBoolean("cbDisableTime", true)
                .putInt("btnFromHr", start.get(Calendar.HOUR_OF_DAY)).putInt("btnFromMin", start.get(Calendar.MINUTE))
                .putInt("btnToHr", end.get(Calendar.HOUR_OF_DAY)).putInt("btnToMin", end.get(Calendar.MINUTE))
                .commit();
    }

    static Calendar minutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Only hour and minute are stored, so seconds and milliseconds are cleared to keep the
        // expected trigger times exact.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The next time of day of that clock time, today or tomorrow. */
    static long nextOccurrence(Calendar clockTime) {
        // At 10:15:30, a clock time of 10:13 is already past today and becomes 10:13 tomorrow,
        // while 10:17 stays today.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, clockTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, clockTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DATE, 1);
        }
        return next.getTimeInMillis();
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    void assertOnlyAlarm(String action, Calendar at) {
        assertEquals(1, alarms().size());
        // The action of the Intent that the alarm's PendingIntent wraps.
        assertEquals(action, shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
        // The alarm must be set for exactly that minute, to the millisecond.
        assertEquals(nextOccurrence(at), alarms().get(0).triggerAtTime);
    }

    void fireAlarm() throws Exception {
        // Delivers the PendingIntent directly instead of moving the clock up to the trigger time.
        alarms().get(0).operation.send();
        idle(Duration.ZERO);
    }

    @Test
    public void startShowsNotificationThatOpensSettings() {
        ChatHeadService service = start().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Auto Connection is running.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Click here to open settings.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MySplashScreenActivity, not the settings screen itself.
        assertEquals(MySplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootStartsServiceOnlyWhenOn() {
        // With isOn unset (false by default), a boot broadcast starts nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(Duration.ZERO);
        assertNull(shadowOf(context).getNextStartedService());

        prefs.edit().putBoolean("isOn", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(Duration.ZERO);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is built into a
        // service here to prove it reaches the foreground.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void switchesMobileDataThroughRootShell() throws Exception {
        // The default options (Wi-Fi rule on, all SSIDs) plus a connected address turn data off as
        // soon as the service starts.
        Phone.wifi("192.168.1.5");
        start();
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());

        Phone.wifi(null);
        broadcast("android.net.wifi.STATE_CHANGE");
        assertEquals(Arrays.asList("data enable"), Phone.takeSwitches());

        // The same Wi-Fi state again gives no switch, so the service does not repeat a switch it
        // has already made.
        broadcast("android.net.wifi.STATE_CHANGE");
        assertEquals(Collections.emptyList(), Phone.takeSwitches());

        prefs.edit().putBoolean("cbDisableScreen", true).putInt("rgScreenOption", R.id.rbScreen0_0).commit();
        // With airplane mode on, even the screen-off option that only turns data off asks for no
        // switch.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Collections.emptyList(), Phone.takeSwitches());
    }

    @Test
    public void screenOffCyclesDataUntilScreenOn() throws Exception {
        prefs.edit().putBoolean("cbDisableWifi", false).putBoolean("cbDisableScreen", true)
                .putInt("rgScreenOption", R.id.rbScreen15_3).commit();
        // A second start command while the service is running must not switch anything by itself.
        start().startCommand(0, 2); // started again while running
        assertEquals(Collections.emptyList(), Phone.takeSwitches());

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());
        // With rbScreen15_3, data goes on 15 minutes after screen off and off again 3 minutes
        // later.
        idle(Duration.ofMinutes(15));
        assertEquals(Arrays.asList("data enable"), Phone.takeSwitches());
        idle(Duration.ofMinutes(3));
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());

        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(Arrays.asList("data enable"), Phone.takeSwitches());
        // Screen on ends the cycle: thirty more minutes pass with no switch.
        idle(Duration.ofMinutes(30));
        assertEquals(Collections.emptyList(), Phone.takeSwitches());

        // The quiet window begins while the screen stays off: data stays off.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());
        quietWindow(-2, 60);
        idle(Duration.ofMinutes(30));
        assertEquals(Collections.emptyList(), Phone.takeSwitches());
    }

    @Test
    public void screenOffWithAlwaysOffOrInQuietWindowOnlyTurnsDataOff() throws Exception {
        prefs.edit().putBoolean("cbDisableWifi", false).putBoolean("cbDisableScreen", true)
                .putInt("rgScreenOption", R.id.rbScreen0_0).commit();
        start();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With rbScreen0_0, thirty minutes of screen off bring exactly one switch, to off.
        idle(Duration.ofMinutes(30));
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());

        // takeSwitches left data off, so it is turned back on by hand before the next case.
        Phone.setMobileData(true);
        prefs.edit().putBoolean("cbDisableScreen", false).commit();
        // The screen-off option is now off, but now is inside a quiet window, and screen off still
        // turns data off once.
        quietWindow(-2, 2);
        broadcast(Intent.ACTION_SCREEN_OFF);
        idle(Duration.ofMinutes(30));
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());
    }

    @Test
    public void quietWindowSchedulesSwitchesAndCancelsOnStop() throws Exception {
        ServiceController<ChatHeadService> controller = start();
        // No alarm exists before a quiet window is enabled, since cbDisableTime defaults to false.
        assertTrue(alarms().isEmpty());

        // Outside a window that runs across midnight: the next alarm turns data off at its start.
        quietWindow(2, -2);
        broadcast("nu.dorlabex.disabledata.notifyalarm");
        assertOnlyAlarm("nu.dorlabex.disabledata.off", minutesFromNow(2));
        fireAlarm();
        assertEquals(Arrays.asList("data disable"), Phone.takeSwitches());
        // After firing, one alarm remains, so handling an alarm schedules the next one.
        assertEquals(1, alarms().size());

        // Inside the window: the next alarm turns data on at its end.
        quietWindow(-2, 2);
        broadcast("nu.dorlabex.disabledata.notifyalarm");
        assertOnlyAlarm("nu.dorlabex.disabledata.on", minutesFromNow(2));
        fireAlarm();
        assertEquals(Arrays.asList("data enable"), Phone.takeSwitches());
        assertEquals(1, alarms().size());

        controller.destroy();
        // Destroying the service cancels its alarms.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void wifiRuleDecidesData() throws Exception {
        // Created but never started, so decisions come only from calling decideDataState directly.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().get();
        prefs.edit().putBoolean("cbDisableWifi", false).commit();
        assertEquals("both options off", 0, decide(service));
        prefs.edit().putBoolean("cbDisableScreen", true).commit();
        assertEquals("only screen-off", 1, decide(service));

        prefs.edit().putBoolean("cbDisableWifi", true).commit();
        Phone.wifi(null);
        assertEquals("Wi-Fi off", 1, decide(service));
        Phone.wifi("0.0.0.0");
        assertEquals("any network, no address", 1, decide(service));
        Phone.wifi("192.168.1.5");
        assertEquals("any network", -1, decide(service));

        prefs.edit().putBoolean("rbAllSSID", false).putBoolean("rbSpecificSSID", true)
                .putString("ssids", "10.0.0.7, 192.168.1.5").commit();
        assertEquals("listed address", -1, decide(service));
        Phone.wifi("192.168.1.6");
        // Called without networkChanged set, it returns the previous -1 even though the address is
        // no longer listed.
        assertEquals("unchanged network keeps the last decision", -1, service.decideDataState(context));
        assertEquals("address not listed", 1, decide(service));

        quietWindow(-2, 2);
        // An active quiet window overrides the Wi-Fi rule and gives 0.
        assertEquals("quiet window", 0, decide(service));
    }

    static int decide(ChatHeadService service) {
        // Setting this flag forces a fresh decision; the service itself is then passed as the
        // Context.
        service.networkChanged = true;
        return service.decideDataState(service);
    }
}
