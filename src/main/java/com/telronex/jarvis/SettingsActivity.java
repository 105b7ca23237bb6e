package com.telronex.jarvis;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, over the default shared preferences that Application.getSettings reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
