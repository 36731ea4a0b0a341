package com.valnotix.adr.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valnotix.adr.R;

/**
 * The app's preferences, kept in the default SharedPreferences: the format of e-mails sent with
 * documents ("1" HTML, "2" plain text).
 */
public class ADRPreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
