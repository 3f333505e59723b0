/*
 * Robolectric tests of SettingsActivity that work through the default shared preferences. Values
 * written before start must show up as summaries. Change listeners are called by hand to act as a
 * user's choice, and lifecycle steps run through ActivityController.
 */
package com.pelmelor.android.zweather.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void opensWithSummariesBound() {
        prefs.edit().putString("units", "imperial").putString("forecast_cnt", "14").commit();
        SettingsActivity activity = start();

        // List preferences show the label for the stored value, so "imperial" appears as
        // "Imperial"; keys left unset show their defaults.
        assertEquals("Imperial", activity.findPreference("units").getSummary().toString());
        assertEquals("14", activity.findPreference("forecast_cnt").getSummary().toString());
        assertEquals("Morocco", activity.findPreference("country").getSummary().toString());
        assertEquals("English", activity.findPreference("language").getSummary().toString());
        assertEquals("Rabat", activity.findPreference("location").getSummary().toString());
    }

    @Test
    public void choosingCountryReloadsCitiesAndChoosingCityFillsLocation() {
        SettingsActivity activity = start();
        ListPreference country = (ListPreference) activity.findPreference("country");
        ListPreference city = (ListPreference) activity.findPreference("cityname");
        EditTextPreference location = (EditTextPreference) activity.findPreference("location");

        assertEquals("Rabat", city.getEntries()[0].toString());
        // Calling the listener acts as picking France; it is expected to store the code, show the
        // country name and refill the city list with exactly these five names in this order.
        country.getOnPreferenceChangeListener().onPreferenceChange(country, "FR");
        assertEquals("FR", prefs.getString("country", ""));
        assertEquals("France", country.getSummary().toString());
        assertArrayEquals(new CharSequence[]{"Paris", "Lyon", "Marseille", "Toulouse", "Nice"}, city.getEntries());

        // Choosing a city copies it into the location text and its summary.
        city.getOnPreferenceChangeListener().onPreferenceChange(city, "Lyon");
        assertEquals("Lyon", city.getSummary().toString());
        assertEquals("Lyon", location.getText());
        assertEquals("Lyon", location.getSummary().toString());
    }

    @Test
    public void withNoCityTheLocationIsRabatOnCreateAndOnDestroy() {
        // Rabat replaces the stored "Paris" as soon as the screen is created, and replaces "Lyon"
        // again when the activity is destroyed, as long as no city is chosen.
        prefs.edit().putString("location", "Paris").commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Rabat", prefs.getString("location", ""));

        ((EditTextPreference) controller.get().findPreference("location")).setText("Lyon");
        controller.pause().stop().destroy();
        assertEquals("Rabat", prefs.getString("location", ""));
    }

    @Test
    public void languageSettingIsApplied() {
        prefs.edit().putString("language", "fr").commit();
        SettingsActivity activity = start();

        // Checks the locale of the activity's own resources, the one that selects translated
        // strings.
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The language's summary is its name in that language.
        assertEquals("Français", activity.findPreference("language").getSummary().toString());
    }

    @Test
    public void upReturnsToTheMainScreen() {
        Intent up = start().getParentActivityIntent();

        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Masking limits the check to CLEAR_TOP, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
