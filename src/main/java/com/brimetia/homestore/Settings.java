/*
 * onCreate reads both values into a checkbox and a number picker limited to 1 to 30. onPause
 * writes them back, so each way of leaving the screen saves them, including moving to the
 * background.
 */
package com.brimetia.homestore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.NumberPicker;

/**
 * Stores the background update check settings that BackgroundService reads from the default
 * preferences, when the screen is left: checked_update (on by default) and days_interval_update
 * (7 days by default).
 */
public class Settings extends AppCompatActivity {

    private CheckBox checkedUpdate;
    private NumberPicker days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        checkedUpdate = (CheckBox) findViewById(R.id.checked_update);
        checkedUpdate.setChecked(sharedPref.getBoolean("checked_update", true));
        days = (NumberPicker) findViewById(R.id.days_interval_update);
        // The range is set before setValue, so the stored value is placed within limits already in
        // force.
        days.setMinValue(1);
        days.setMaxValue(30);
        days.setValue(sharedPref.getInt("days_interval_update", 7));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // apply writes asynchronously, unlike the commit calls elsewhere in the app.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("checked_update", checkedUpdate.isChecked())
                .putInt("days_interval_update", days.getValue()).apply();
    }
}
