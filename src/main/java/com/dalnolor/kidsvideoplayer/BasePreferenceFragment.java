package com.dalnolor.kidsvideoplayer;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings fragments: a preference fragment whose subclass adds its preferences
 * itself (addPreferencesFromResource in onCreate).
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
