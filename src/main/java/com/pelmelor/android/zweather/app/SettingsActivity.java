package com.pelmelor.android.zweather.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The language must be applied before super.onCreate so the preference screen inflates
        // with the chosen locale.
        Utility.updateLanguage(this);

        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        addPreferencesFromResource(R.xml.pref_general);

        final ListPreference listPrefs = (ListPreference) findPreference(getString(R.string.pref_country_key));
        final ListPreference citynameListPrefs = (ListPreference) findPreference(getString(R.string.pref_location_cityname_key));
        final EditTextPreference location = (EditTextPreference) findPreference(getString(R.string.pref_location_key));

        // Bind the summaries of the preferences to their values. When their
        // values change, their summaries are updated to reflect the new value.



        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_location_cityname_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_location_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_units_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_forecast_cnt_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_country_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_language_key)));

        // Loads the city entries for the stored country. It also sets the city summary once the
        // entries exist.
        updateCityNames();

        // This replaces the generic listener bound above. setValue already stores the choice, so
        // returning false keeps the framework from storing it a second time.
        listPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                listPrefs.setValue(o.toString());
                listPrefs.setSummary(listPrefs.getEntry());
                updateCityNames();
                return false;
            }
        });


        // If no city is selected just show Rabat as default location
        if (citynameListPrefs.getEntry() == null) {
            // getEntry is null when the stored city is not among the current entries.
            location.setText("Rabat");
            location.setSummary("Rabat");
        } else if (citynameListPrefs.getEntry().toString().equals("")) {
            location.setText("Rabat");
            location.setSummary("Rabat");
        }

        // This also overrides the generic summary listener. The chosen city name is copied into
        // the location text preference.
        citynameListPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Get the city name from the drop down and show it in the summary and the edit text
                citynameListPrefs.setValue(o.toString());
                citynameListPrefs.setSummary(citynameListPrefs.getEntry());
                // getEntry already reflects the value set two lines above.
                location.setText(citynameListPrefs.getEntry().toString());
                location.setSummary(citynameListPrefs.getEntry().toString());
                return false;
            }
        });

    }


    /**
     * Binds the preference's summary to its value, so that it is updated
     * whenever the value changes.
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(this);

        // Trigger the listener immediately with the preference's
        // current value.
        onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list (since they have separate labels/values).
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            // A value missing from the entries leaves the summary unchanged instead of blanking
            // it.
            if (prefIndex >= 0) {
                preference.setSummary(listPreference.getEntries()[prefIndex]);
            }
        } else {
            // For other preferences, set the summary to the value's simple string representation.
            preference.setSummary(stringValue);
        }
        // Returning true lets the framework persist the new value.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Intent getParentActivityIntent() {
        // CLEAR_TOP makes Up return to the existing parent instead of stacking a new copy of it.
        return super.getParentActivityIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    // Update list preference for city names
    public void updateCityNames() {
        ListPreference cityListPrefs = (ListPreference) findPreference(getString(R.string.pref_location_cityname_key));
        AssetManager assetMgr = this.getAssets();
        String preferredCountry = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(this.getString(R.string.pref_country_key), this.getString(R.string.pref_country_default));
        CharSequence[] cities = Utility.getCountryCities(preferredCountry, assetMgr);
        cityListPrefs.setEntries(cities);
        // Entries and values are the same names, so the stored value is the displayed city name.
        cityListPrefs.setEntryValues(cities);
        // Show the selected city in the summary if the list is not empty
        if (cities.length > 0) {
            // getEntry is null when the stored city is not in the new country's list.
            cityListPrefs.setSummary(cityListPrefs.getEntry());
        }
    }

    @Override
    protected void onDestroy() {
        final ListPreference citynameListPrefs = (ListPreference) findPreference(getString(R.string.pref_location_cityname_key));
        EditTextPreference location = (EditTextPreference) findPreference(getString(R.string.pref_location_key));

        // If no city is selected just show Rabat as default location
        if (citynameListPrefs.getEntry() == null) {
            location.setText("Rabat");
            location.setSummary("Rabat");
        } else if (citynameListPrefs.getEntry().toString().equals("")) {
            location.setText("Rabat");
            location.setSummary("Rabat");
        }
        super.onDestroy();
    }

}
