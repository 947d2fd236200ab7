/*
 * Shows the stored options in the views when the screen is created, and writes them back only when
 * Save is pressed. The on switch is the exception: it is stored the moment it changes and starts
 * or stops ChatHeadService at once. The two clock times are kept in the four int fields, because
 * the buttons only show text, and showTimes redraws the buttons from those fields after every
 * change. An empty minute field is stored as -2, and a stored -2 is shown again as an empty field.
 */
package nu.dorlabex.disabledata;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Settings screen: edits the preferences that ChatHeadService and MyReceiver read, under the same
 * keys and with the same defaults.
 */
public class MainActivity extends Activity {

    SharedPreferences sharedPref;
    Switch isOn;
    CheckBox cbDisableWifi;
    RadioButton rbAllSSID;
    RadioButton rbSpecificSSID;
    EditText ssids;
    CheckBox cbDisableScreen;
    RadioGroup rgScreenOption;
    EditText etScreenDisable;
    EditText etScreenEnable;
    CheckBox cbDisableTime;
    Button btnFrom;
    Button btnTo;
    int btnFromHr, btnFromMin, btnToHr, btnToMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The tests open this same file name with MODE_PRIVATE, so renaming it here breaks them as
        // well as the service.
        sharedPref = getSharedPreferences("nu.dorlabex.disabledata", Context.MODE_MULTI_PROCESS);
        isOn = findViewById(R.id.isOn);
        cbDisableWifi = findViewById(R.id.cbDisableWifi);
        rbAllSSID = findViewById(R.id.rbAllSSID);
        rbSpecificSSID = findViewById(R.id.rbSpecificSSID);
        ssids = findViewById(R.id.ssids);
        cbDisableScreen = findViewById(R.id.cbDisableScreen);
        rgScreenOption = findViewById(R.id.rgScreenOption);
        etScreenDisable = findViewById(R.id.etScreenDisable);
        etScreenEnable = findViewById(R.id.etScreenEnable);
        cbDisableTime = findViewById(R.id.cbDisableTime);
        btnFrom = findViewById(R.id.btnFrom);
        btnTo = findViewById(R.id.btnTo);

        isOn.setChecked(sharedPref.getBoolean("isOn", false));
        cbDisableWifi.setChecked(sharedPref.getBoolean("cbDisableWifi", true));
        rbAllSSID.setChecked(sharedPref.getBoolean("rbAllSSID", true));
        rbSpecificSSID.setChecked(sharedPref.getBoolean("rbSpecificSSID", false));
        ssids.setText(sharedPref.getString("ssids", ""));
        cbDisableScreen.setChecked(sharedPref.getBoolean("cbDisableScreen", false));
        rgScreenOption.check(sharedPref.getInt("rgScreenOption", R.id.rbScreen15_3));
        etScreenDisable.setText(minutesText(sharedPref.getInt("etScreenDisable", -2)));
        etScreenEnable.setText(minutesText(sharedPref.getInt("etScreenEnable", -2)));
        cbDisableTime.setChecked(sharedPref.getBoolean("cbDisableTime", false));
        // With these defaults the window runs from 22:00 to 06:00, across midnight; the settings
        // test expects a fresh install to show "22:00".
        btnFromHr = sharedPref.getInt("btnFromHr", 22);
        btnFromMin = sharedPref.getInt("btnFromMin", 0);
        btnToHr = sharedPref.getInt("btnToHr", 6);
        btnToMin = sharedPref.getInt("btnToMin", 0);
        // Must come after the four ints above are read, since it only formats those fields.
        showTimes();

        // Set after the stored state is shown, so that opening the screen starts nothing.
        isOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored at once rather than in save(), because at boot only this flag decides
                // whether the service is started (see bootStartsServiceOnlyWhenOn).
                sharedPref.edit().putBoolean("isOn", isChecked).apply();
                Intent service = new Intent(MainActivity.this, ChatHeadService.class);
                if (isChecked) {
                    // On Android 8 and later this calls startForegroundService, and the service
                    // must then call startForeground soon after; on older versions it calls plain
                    // startService.
                    ContextCompat.startForegroundService(MainActivity.this, service);
                } else {
                    stopService(service);
                }
            }
        });
        View.OnClickListener pickTime = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons: comparing the view with btnFrom chooses which
                // hour and minute pair the dialog edits.
                pickTime(v == btnFrom);
            }
        };
        btnFrom.setOnClickListener(pickTime);
        btnTo.setOnClickListener(pickTime);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Opens a picker preset to the chosen pair; the picked time only changes the fields and the
     * button text, and nothing is stored until save().
     */
    void pickTime(final boolean from) {
        // The final true asks for a 24-hour picker, which matches the HH:mm text on the buttons.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (from) {
                    btnFromHr = hourOfDay;
                    btnFromMin = minute;
                } else {
                    btnToHr = hourOfDay;
                    btnToMin = minute;
                }
                showTimes();
            }
        }, from ? btnFromHr : btnToHr, from ? btnFromMin : btnToMin, true).show();
    }

    void showTimes() {
        // Locale.US keeps the digits ASCII whatever the device locale is; for example, 7 and 30
        // become "07:30".
        btnFrom.setText(String.format(Locale.US, "%02d:%02d", btnFromHr, btnFromMin));
        btnTo.setText(String.format(Locale.US, "%02d:%02d", btnToHr, btnToMin));
    }

    // -2 is what the service reads as "no usable option"; the field shows it as empty.
    String minutesText(int minutes) {
        return minutes == -2 ? "" : String.valueOf(minutes);
    }

    /**
     * Blank or whitespace-only text gives -2; other text goes to parseInt, which throws
     * NumberFormatException for input such as "abc". Because save() calls this while it is still
     * building the edit, that exception ends save() before commit, so nothing is stored.
     */
    int minutes(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? -2 : Integer.parseInt(text);
    }

    /**
     * Stores every option, then tells a running service to decide mobile data again and to
     * re-schedule its quiet-time alarms. Its receiver is not exported, so the broadcasts name this
     * package.
     */
    void save() {
        // Every key except isOn, which its switch already stores. commit writes synchronously, so
        // the values are on disk before the two broadcasts below ask the service to read them.
        sharedPref.edit()
                .putBoolean("cbDisableWifi", cbDisableWifi.isChecked())
                .putBoolean("rbAllSSID", rbAllSSID.isChecked())
                .putBoolean("rbSpecificSSID", rbSpecificSSID.isChecked())
                .putString("ssids", ssids.getText().toString())
                .putBoolean("cbDisableScreen", cbDisableScreen.isChecked())
                .putInt("rgScreenOption", rgScreenOption.getCheckedRadioButtonId())
                .putInt("etScreenDisable", minutes(etScreenDisable))
                .putInt("etScreenEnable", minutes(etScreenEnable))
                .putBoolean("cbDisableTime", cbDisableTime.isChecked())
                .putInt("btnFromHr", btnFromHr)
                .putInt("btnFromMin", btnFromMin)
                .putInt("btnToHr", btnToHr)
                .putInt("btnToMin", btnToMin)
                .commit();
        sendBroadcast(new Intent("nu.dorlabex.disabledata.notify").setPackage(getPackageName()));
        sendBroadcast(new Intent("nu.dorlabex.disabledata.notifyalarm").setPackage(getPackageName()));
    }
}
