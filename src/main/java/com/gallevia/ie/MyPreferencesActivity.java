/*
 * Shows a settings screen built from the pref_webview resource; Main reads the saved values on
 * create and resume.
 */
package com.gallevia.ie;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferencesActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_webview);   
    }
}
