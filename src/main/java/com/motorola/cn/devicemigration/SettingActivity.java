/*
 * Shows two switches that mirror and edit two boolean flags in the shared preferences file
 * "device_migration_preference", read through the application instance from UniversalApp rather
 * than this activity's own context. Both flags default to false when unset.
 */
package com.motorola.cn.devicemigration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.motorola.cn.migrate.universal.UniversalApp;

public class SettingActivity extends AppCompatActivity {
    private Switch switch_save;
    private Switch switch_parse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        switch_save = findViewById(R.id.switch_save);
        SharedPreferences settingPref = UniversalApp.Companion.getINSTANCE().getSharedPreferences("device_migration_preference", MODE_PRIVATE);
        boolean saveMenuEnabled = settingPref.getBoolean("key_save_menu_map", false);
        // The initial state is set before the listener is attached, so restoring the stored value
        // does not write it back.
        switch_save.setChecked(saveMenuEnabled);
        switch_save.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply() queues the write in the background and returns at once, so the value is
            // saved on every toggle.
            settingPref.edit().putBoolean("key_save_menu_map", isChecked).apply();
        });

        switch_parse = findViewById(R.id.switch_parse);
        boolean parseMenuEnabled = settingPref.getBoolean("key_parse_all_map", false);
        switch_parse.setChecked(parseMenuEnabled);
        switch_parse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingPref.edit().putBoolean("key_parse_all_map", isChecked).apply();
        });
    }
}
