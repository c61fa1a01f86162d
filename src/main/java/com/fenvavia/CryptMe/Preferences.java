package com.fenvavia.CryptMe;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen; it writes to the "app" preferences that Main reads. */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so that the values are stored in "app".
		getPreferenceManager().setSharedPreferencesName("app");
		addPreferencesFromResource(R.xml.preferences);
	}
}
