/*
 * Fills the screen from R.xml.preferences with the deprecated addPreferencesFromResource, which
 * keeps the values in the default shared preferences.
 */
package com.mitaria.contactos;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that SendContacts reads when sending.
 */
public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
