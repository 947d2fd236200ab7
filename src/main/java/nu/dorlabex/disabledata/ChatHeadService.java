/*
 * Runs as a sticky foreground service that turns mobile data on or off based on the Wi-Fi
 * connection, the screen state and a daily quiet period read from shared preferences. Each start
 * command posts an ongoing notification and registers one StateReceiver for Wi-Fi, screen and
 * app-specific broadcasts. It then applies the current decision and schedules the next
 * quiet-period alarm. decideDataState reduces preferences and the Wi-Fi address to 1, -1 or 0, and
 * applyWifiState acts on that through setMobileData. The networkChanged and lastCode fields let
 * repeated checks reuse an earlier decision. Screen-off starts two Handler runnables that
 * alternate data until the screen comes back on.
 */
package nu.dorlabex.disabledata;

import android.app.AlarmManager;
import android.app.AlarmManager.AlarmClockInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import util.RootShell;
import util.DataStateHelper;

public class ChatHeadService extends Service {

    /**
     * Returned from onBind; LocalBinder declares no members, so a bound client gets a connection
     * but no methods through it.
     */
    IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
    }
    /**
     * Created on the first registerReceivers call, so it is null until the service has received a
     * start command.
     */
    Handler handler = null;
    StateReceiver stateReceiver;
    /**
     * enableDelay and disableDelay hold minutes read from settings, then are converted in place to
     * milliseconds for postDelayed; -2 marks no usable setting and -1 means turn data off without
     * cycling.
     */
    int disableDelay = -1;
    int enableDelay = -1;
    /**
     * True forces decideDataState to read the Wi-Fi address again instead of returning lastCode;
     * network broadcasts, the notify action and every start set it, and the branches that cache
     * lastCode clear it.
     */
    boolean networkChanged = false;
    /**
     * Cached decision (1, -1 or 0) returned while networkChanged is false; it starts at 0, so a
     * cache hit before any decision does nothing.
     */
    short lastCode = 0;
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }



    /**
     * Every start rebuilds the channel and notification and calls startForeground, which a service
     * launched through startForegroundService must do promptly; START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older systems the builder's priority
        // gives the low-importance look instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "nu.dorlabex.disabledata.one";
            String channelName = "Auto Connection";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nu.dorlabex.disabledata.one")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle("Auto Connection is running.")
                .setContentText("Click here to open settings.");
        Intent sender = new Intent(ChatHeadService.this, MySplashScreenActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is only defined from API 23, so older versions pass no flags; tapping the
        // notification opens the splash activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent =  PendingIntent.getActivity(this, 0, sender, PendingIntent.FLAG_IMMUTABLE);
        else pendingIntent =  PendingIntent.getActivity(this, 0, sender, 0);
        builder.setContentIntent(pendingIntent);
        startForeground(9999, builder.build());
        registerReceivers();
        return START_STICKY;
    }



    private void registerReceivers() {
        // A second start command keeps the receiver and handler that are already registered.
        if (stateReceiver == null) {
            handler = new Handler();
            stateReceiver = new StateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("nu.dorlabex.disabledata.notify");
            intentFilter.addAction("nu.dorlabex.disabledata.notifyalarm");
            intentFilter.addAction("nu.dorlabex.disabledata.off");
            intentFilter.addAction("nu.dorlabex.disabledata.on");
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            ContextCompat.registerReceiver(this, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Forces a fresh read of the Wi-Fi address, so a lastCode cached before this start is not
        // reused.
        networkChanged = true;
        applyWifiState(this);
        // Scheduling cancels both alarms before setting a new one, so repeated starts still leave
        // at most one pending boundary alarm.
        scheduleQuietAlarms(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Request codes 0 and 1 with these actions match the PendingIntents built in
        // scheduleQuietAlarms, so no boundary alarm fires after the service is gone.
        cancelAlarm(this, 0, "nu.dorlabex.disabledata.off");
        cancelAlarm(this, 1, "nu.dorlabex.disabledata.on");
        unregisterReceiver(stateReceiver);
        stateReceiver = null;
        handler.removeCallbacks(disableTask);
        handler.removeCallbacks(enableTask);
        enableTask = null;
        disableTask = null;
        handler = null;
    }
    /**
     * Rebuilds the PendingIntent with the same action, request code and flags that scheduleAlarm
     * used, because AlarmManager.cancel only removes an alarm whose PendingIntent matches.
     */
    public void cancelAlarm(Context context, int request, String name) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(name);
        PendingIntent alarmPI;
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PendingIntent.FLAG_IMMUTABLE;
        alarmPI = PendingIntent.getBroadcast(context, request, alarmIntent, flag);
        alarmMgr.cancel(alarmPI);
        Log.d("autowifi", "alarm is cancelled " + name);
    }

    // returns 1 to enable mobile data, -1 to disable it, 0 to leave it as it is
    public int decideDataState(Context context) {
        // Quiet time is checked first, so during it no Wi-Fi or screen setting changes data. With
        // SSID handling off and screen handling on, the result is always 1: data stays on while
        // awake and the screen-off logic turns it off.
        SharedPreferences sharedPref = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_MULTI_PROCESS);
        if (isInQuietTime(sharedPref)) {
            return 0;
        }
        // Defaults: Wi-Fi based control on, screen-off control off.
        boolean shouldConsiderSSID = sharedPref.getBoolean("cbDisableWifi", true);
        boolean shouldConsiderScreenOff = sharedPref.getBoolean("cbDisableScreen", false);

        if (!shouldConsiderSSID && !shouldConsiderScreenOff) {  //not handling connection at all
            return 0;
        } else if(!shouldConsiderSSID && shouldConsiderScreenOff) {  //only handle screen off, return 1 => enable data
            return 1;
        }

        // Only reached when Wi-Fi based control is on.
        if(!networkChanged) { //SSID is considered, network change is not detected, return lastCode
            Log.d("autowifi", "no network change, return lastCode("+lastCode+")");
            return  lastCode;
        }

        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = mWifiManager.getConnectionInfo().getIpAddress();
        String ipString = String.format(Locale.US,
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
        Log.d("autowifi", ip + "  <<--- ip addr");
        Log.d("autowifi", ipString + "  <<--- ipString");

        // With rbAllSSID (the default), any Wi-Fi address disables data and no address enables it.
        // This branch does not update lastCode or clear networkChanged, so the next call reads the
        // address again.
        if(mWifiManager.isWifiEnabled()) {
            if (sharedPref.getBoolean("rbAllSSID", true)) {
                if(ip == 0) {
                    return 1;
                }
                return -1;
            }
            else if (sharedPref.getBoolean("rbSpecificSSID", false)) {
                String ssids = sharedPref.getString("ssids", "");
                if(Arrays.asList(ssids.split("[^0-9.]+")).contains(ipString)) {
                    lastCode = -1;
                    networkChanged = false;
                    return -1;
                } else {
                    lastCode = 1;
                    networkChanged = false;
                    return 1;
                }
            }
        } else {
            // Wi-Fi switched off means no Wi-Fi connection can replace mobile data, so data is
            // enabled and the decision is cached.
            lastCode = 1;
            networkChanged = false;
            return 1;
        }
        // Reached when Wi-Fi is on but neither radio option is stored as true.
        lastCode = 1;
        networkChanged = false;
        return 1; //default code
    }
    /**
     * Builds today's start and end times from the preferences (default 22:00 to 6:00) and compares
     * with strict before/after, so the exact start or end minute counts as outside. Equal start
     * and end take the overnight branch and count every other moment of the day as quiet.
     */
    public boolean isInQuietTime(SharedPreferences sharedPref) {
        boolean cbTime = sharedPref.getBoolean("cbDisableTime", false);
        if (!cbTime)
            return false;
        int btnFromHr = sharedPref.getInt("btnFromHr", 22);
        int btnFromMin = sharedPref.getInt("btnFromMin", 0);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.HOUR_OF_DAY, btnFromHr);
        calendarStart.set(Calendar.MINUTE, btnFromMin);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        int btnToHr = sharedPref.getInt("btnToHr", 6);
        int btnToMin = sharedPref.getInt("btnToMin", 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.HOUR_OF_DAY, btnToHr);
        calendarEnd.set(Calendar.MINUTE, btnToMin);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);

        Calendar current = Calendar.getInstance();

        // Overnight example, 19:00 to 2:00 at 23:00: yesterday 19:00 to today 2:00 fails, then
        // today 19:00 to tomorrow 2:00 matches. At 1:00 the first window already matches.
        if (calendarStart.before(calendarEnd)) {
            if (current.after(calendarStart) && current.before(calendarEnd))
                return true;
        } else { //e.g. 19:00 to 2:00
            calendarStart.add(Calendar.DAY_OF_YEAR, -1);//move start to yesterday
            if (current.after(calendarStart) && current.before(calendarEnd))
                return true;
            else {
                calendarStart.add(Calendar.DAY_OF_YEAR, 1); //change back from yesterday to today
                calendarEnd.add(Calendar.DAY_OF_YEAR, 1); //check for tomorrow

                if (current.after(calendarStart) && current.before(calendarEnd))
                    return true;                
            }
        }

        return false;
    }

    /**
     * 1 turns data on, -1 turns it off, and 0 leaves it unchanged.
     */
    public void applyWifiState(Context context) {
        int code = decideDataState(context);
        if (code == 1) {
            setMobileData(true, context);

        } else if(code == -1) {
            setMobileData(false, context);
        } else {
            Log.d("autowifi", "do nothing");
        }
    }

    /**
     * The request code keeps the off (0) and on (1) PendingIntents separate. From API 21
     * setAlarmClock gives an exact alarm that also fires in idle mode, and the same broadcast
     * PendingIntent serves as the alarm's show intent. The broadcast reaches StateReceiver only
     * while the service has it registered.
     */
    public void scheduleAlarm(Context context, Calendar calendar, int request, String name) {
        Intent alarmIntent = new Intent(name);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PendingIntent.FLAG_IMMUTABLE;

        PendingIntent alarmPI = PendingIntent.getBroadcast(context, request, alarmIntent, flag);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmClockInfo ac = new AlarmClockInfo(calendar.getTimeInMillis(), alarmPI);
            alarmMgr.setAlarmClock(ac, alarmPI);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPI);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPI);
        }
        Log.d("autowifi", "alarm is set " + calendar.getTime().toString() + " " + name);
    }



    
    
    //id 0 off time
    //id 1 on time
    public void scheduleQuietAlarms(Context context) {
        // Both alarms are cleared first, so turning quiet time off leaves none pending and a
        // changed period replaces the old boundary.
        cancelAlarm(context, 0, "nu.dorlabex.disabledata.off");
        cancelAlarm(context, 1, "nu.dorlabex.disabledata.on");

        SharedPreferences sharedPref = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_MULTI_PROCESS);
        boolean cbTime = sharedPref.getBoolean("cbDisableTime", false);
        if (!cbTime)
            return;
        int btnFromHr = sharedPref.getInt("btnFromHr", 22);
        int btnFromMin = sharedPref.getInt("btnFromMin", 0);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.HOUR_OF_DAY, btnFromHr);
        calendarStart.set(Calendar.MINUTE, btnFromMin);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        int btnToHr = sharedPref.getInt("btnToHr", 6);
        int btnToMin = sharedPref.getInt("btnToMin", 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.HOUR_OF_DAY, btnToHr);
        calendarEnd.set(Calendar.MINUTE, btnToMin);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);



       Calendar current = Calendar.getInstance();

        // Daytime period example, 9:00 to 17:00: at 8:00 an off alarm is set for 9:00 today, at
        // 12:00 an on alarm for 17:00, and at 18:00 an off alarm for 9:00 tomorrow.
        if (calendarStart.before(calendarEnd)) {
            if (current.before(calendarStart) ) {
                //alarm set at btnFromHr turn data off
                scheduleAlarm(context, calendarStart, 0, "nu.dorlabex.disabledata.off");
                return;
            }
            else if (current.before(calendarEnd)) {
                //within the quiet hours
                //alarm will be set for btnToHr turn data on
            } else {
                //alarm will be set for fromHr tomorrow
                calendarStart.add( Calendar.DATE, 1 );
                scheduleAlarm(context, calendarStart, 0, "nu.dorlabex.disabledata.off");
                return;

            }
        } else { //e.g. 19:00 to 2:00
            // The outer else also catches equal start and end times; this check separates them
            // out, and equal times schedule nothing.
            if (calendarEnd.before(calendarStart) ) {
                if (current.before(calendarEnd)) {
                    //within the quiet hours
                    //alarm will be set for btnToHr turn data on
                } else if (current.before(calendarStart)) {
                    //alarm set at btnFromHr turn data off
                    scheduleAlarm(context, calendarStart, 0, "nu.dorlabex.disabledata.off");
                    return;
                } else {
                    // Overnight example, 22:00 to 6:00: at 3:00 the on alarm is set for 6:00
                    // today, at 12:00 the off alarm for 22:00 today, and at 23:00 the end moves to
                    // 6:00 tomorrow.
                    calendarEnd.add( Calendar.DATE, 1 );
                    //alarm will be set for btnToHr tomorrow
                }
            } else {
                return; //start and end are equal
            }
        }
        // Reached inside the quiet period, or after the overnight end was moved to tomorrow; the
        // only alarm set is the on alarm at the end time.
        scheduleAlarm(context, calendarEnd, 1, "nu.dorlabex.disabledata.on");
    }


        /**
         * Returns early when data is already in the requested state, so no command runs. From API
         * 21 it switches data through RootShell with "svc data". Older versions call
         * ConnectivityManager's setMobileDataEnabled through reflection; any exception is only
         * logged and data is left as it was.
         */
        public void setMobileData(boolean enabled, Context context){
            if(DataStateHelper.isMobileDataEnabled(context) == enabled) {
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(enabled) {
                    Log.d("autowifi","enabling data");
                    RootShell.execute("svc data enable");
                } else {
                    Log.d("autowifi","disabling data");
                    RootShell.execute("svc data disable");
                }
            }
            else {
                ConnectivityManager dataManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method dataMtd = null;

                if(dataManager != null) {
                    try {
                        dataMtd = dataManager.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
                        if(dataMtd != null) {
                            dataMtd.setAccessible(true);
                            Log.d("autowifi", enabled ? "enabling data api < 21" : "disabling data api < 21");
                            dataMtd.invoke(dataManager, enabled);
                        }
                    } catch (Exception ex) {
                        Log.d("autowifi", ex.toString());
                    }
                }
            }
        }



    /**
     * Held as fields so screen-on and onDestroy can remove the pending copies from the handler;
     * each screen-off with cycling replaces them.
     */
    Runnable enableTask = null;
        Runnable disableTask = null;
    /**
     * Inner class, so it reads and changes the service's fields directly; onReceive and the
     * handler's runnables run on the main thread.
     */
    class StateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(final Context context, Intent intent) {
            // A network change marks the cached decision stale before applying it, so the Wi-Fi
            // address is read again.
            if (
                    intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            ) {
                networkChanged = true;
                Log.d("autowifi", "NETWORK_STATE_CHANGED_ACTION");
                applyWifiState(context);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("autowifi", "ACTION_SCREEN_OFF");
                // With airplane mode on, screen-off does nothing, which also means no cycling
                // starts.
                if(DataStateHelper.isAirplaneModeOn(context)) {
                    Log.d("autowifi", "airplane mode is on. return;");
                    return;
                }
                SharedPreferences sharedPref = context.getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_MULTI_PROCESS);
                // Inside quiet time, data goes off at screen-off with no cycling, whatever screen
                // option is chosen.
                if (isInQuietTime(sharedPref)) {
                    setMobileData(false, context);
                    return;
                }

                boolean disableOnScreenOff = sharedPref.getBoolean("cbDisableScreen", false);
                if (disableOnScreenOff) {
                    // Each preset pairs minutes until data turns back on with minutes it then
                    // stays on. For example 15/3: data off at screen-off, on at 15 minutes, off at
                    // 18, on at 33, and so on until the screen turns on.
                    int optScreenTimeout = sharedPref.getInt("rgScreenOption", R.id.rbScreen15_3);
                    enableDelay = -2;
                    disableDelay = -2;
                    if (optScreenTimeout == R.id.rbScreen15_3) {
                        enableDelay = 15;
                        disableDelay = 3;
                    } else if (optScreenTimeout == R.id.rbScreen0_0) {
                        enableDelay = -1;
                        disableDelay = -1;
                    } else if (optScreenTimeout == R.id.rbScreen10_2) {
                        enableDelay = 10;
                        disableDelay = 2;
                    } else if (optScreenTimeout == R.id.rbScreen5_1) {
                        enableDelay = 5;
                        disableDelay = 1;
                    } else if (optScreenTimeout == R.id.rbScreenCustom) {
                        enableDelay = sharedPref.getInt("etScreenDisable", -2);
                        disableDelay = sharedPref.getInt("etScreenEnable", -2);
                    }
                    // Nothing happens when either value is still -2, meaning no option matched or
                    // a custom value is missing. -1 turns data off without cycling, and zero or
                    // other negative delays do nothing.
                    if(enableDelay != -2 && disableDelay != -2) {
                        if(enableDelay == -1) {
                            setMobileData(false, context);
                            return;
                        }
                        else if(enableDelay > 0) {
                            setMobileData(false, context);
                            // Minutes to milliseconds, for example 15 becomes 900000.
                            enableDelay *= (1000 * 60);
                            disableDelay *= (1000 * 60);
                            disableTask = new Runnable() {
                                @Override
                                public void run() {
                                    setMobileData(false, context);
                                    Log.d("autowifi", "wait for " + enableDelay + " to enable data");
                                    // Removing before posting leaves one pending copy, so the two
                                    // runnables alternate.
                                    handler.removeCallbacks(disableTask);
                                    handler.postDelayed(enableTask, enableDelay);
                                }
                            };
                            enableTask = new Runnable() {
                                @Override
                                public void run() {
                                    // Only 1 enables data here. A 0 result, such as during
                                    // quiet time, keeps it off.
                                    int code = decideDataState(context);
                                    if(code == 1) {
                                        setMobileData(true, context);
                                    }
                                    Log.d("autowifi", "wait for " + disableDelay + " to disable data");
                                    handler.removeCallbacks(enableTask);
                                    // The disable step is scheduled even when data was not turned
                                    // on, so the cycle keeps running until screen-on removes it.
                                    handler.postDelayed(disableTask, disableDelay);
                                }
                            };

                            Log.d("autowifi", "wait for " + enableDelay + " to enable data");
                            handler.postDelayed(enableTask, enableDelay);
                        }
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("autowifi", "ACTION_SCREEN_ON");
                // Screen-on stops cycling and applies the normal decision. networkChanged is not
                // set here, so a cached lastCode may be used.
                handler.removeCallbacks(enableTask);
                handler.removeCallbacks(disableTask);
                applyWifiState(context);
                Log.d("autowifi", "cancelled all handler and notifyWiFiSettingChanged");
            } else if (intent.getAction().equals("nu.dorlabex.disabledata.notify")) {
                Log.d("autowifi", "got \"nu.dorlabex.disabledata.notify\"");
                // Forces a fresh decision with a new Wi-Fi address read.
                networkChanged = true;
                applyWifiState(context);
            } else if (intent.getAction().equals("nu.dorlabex.disabledata.notifyalarm")) {
                Log.d("autowifi", "got \"nu.dorlabex.disabledata.notifyalarm\"");
                scheduleQuietAlarms(context);
            } else if (intent.getAction().equals("nu.dorlabex.disabledata.off")) {
                Log.d("autowifi", "got \"nu.dorlabex.disabledata.off\"");
                // The off alarm turns data off and schedules the next boundary; the on alarm below
                // does the reverse. Each alarm sets the next, so the daily cycle continues.
                setMobileData(false, context);
                scheduleQuietAlarms(context);
            } else if (intent.getAction().equals("nu.dorlabex.disabledata.on")) {
                Log.d("autowifi", "got \"nu.dorlabex.disabledata.on\"");
                setMobileData(true, context);
                scheduleQuietAlarms(context);
            }
        }

    }
}
