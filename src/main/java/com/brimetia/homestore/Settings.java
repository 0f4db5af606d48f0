package com.brimetia.homestore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

/**
 * Stores the background update check settings that BackgroundService reads from the default
 * preferences: checked_update (on by default) and days_interval_update (7 days by default).
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        CheckBox checkedUpdate = (CheckBox) findViewById(R.id.checked_update);
        checkedUpdate.setChecked(sharedPref.getBoolean("checked_update", true));
        checkedUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("checked_update", isChecked).apply();
            }
        });

        NumberPicker days = (NumberPicker) findViewById(R.id.days_interval_update);
        days.setMinValue(1);
        days.setMaxValue(30);
        days.setValue(sharedPref.getInt("days_interval_update", 7));
        days.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sharedPref.edit().putInt("days_interval_update", newVal).apply();
            }
        });
    }
}
