package com.veltarex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings over the default preferences that myBaseActivity.onCreate reads; they take effect on
 * the next screen created.
 */
public class PrefActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
