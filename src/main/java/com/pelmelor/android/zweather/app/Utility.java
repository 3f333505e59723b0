/*
 * Static helpers shared by the app: applying the language preference, telling night from day,
 * keeping saved map points, naming a point through the geocoder, reading a country's city list
 * from the assets and picking art for a weather condition id. Saved points live in two preference
 * strings, "latitude_list" and "longitude_list", where the n-th entries of the two lists form one
 * point, so both must always be edited together.
 */
package com.pelmelor.android.zweather.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * Applies the language setting as the default locale and the locale of the context's
     * resources.
     */
    public static void updateLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_language_key),
                        context.getString(R.string.pref_language_default));
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not just this context, so
        // locale-sensitive formatting elsewhere follows the chosen language too.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // Night runs from 18:00 to 05:59 local time.
    public static boolean isNight() {
        // Uses the device's default time zone; for example 05:59 counts as night, 06:00 as day and
        // 18:00 as night again.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour < 6;
    }

    /**
     * Appends the point to the colon-separated "latitude_list" and "longitude_list".
     */
    public static void setLocationPersistance(Context context, double lat, double lng) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String latList = prefs.getString("latitude_list", "");
        String lngList = prefs.getString("longitude_list", "");
        // The empty check avoids a leading colon: with "34.0" stored, adding 48.8 gives
        // "34.0:48.8", while with nothing stored it gives "48.8".
        prefs.edit()
                .putString("latitude_list", (latList.equals("") ? "" : latList + ":") + lat)
                .putString("longitude_list", (lngList.equals("") ? "" : lngList + ":") + lng)
                .apply();
    }

    /**
     * Removes the first pair of entries equal to the point; a point not in the lists changes
     * nothing.
     */
    public static void removeLocationPersistance(Context context, double lat, double lng) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Splitting an empty string gives one empty entry, which no formatted double equals, so an
        // empty list is left untouched.
        List<String> latList = new ArrayList<>(Arrays.asList(prefs.getString("latitude_list", "").split(":")));
        List<String> lngList = new ArrayList<>(Arrays.asList(prefs.getString("longitude_list", "").split(":")));
        for (int i = 0; i < latList.size() && i < lngList.size(); i++) {
            // Matching is on text, so the point must format through String.valueOf exactly as
            // setLocationPersistance wrote it.
            if (latList.get(i).equals(String.valueOf(lat)) && lngList.get(i).equals(String.valueOf(lng))) {
                latList.remove(i);
                lngList.remove(i);
                prefs.edit()
                        .putString("latitude_list", TextUtils.join(":", latList))
                        .putString("longitude_list", TextUtils.join(":", lngList))
                        .apply();
                // Stops after the first match, so a point saved twice keeps its second copy.
                // Removing the last point joins an empty list into an empty string, which
                // setLocationPersistance then treats as an empty list.
                return;
            }
        }
    }

    /**
     * The place name the geocoder gives for the point, without the country code; "" when it
     * finds nothing or fails.
     */
    public static String getLocationNameWithoutCountryCode(Context context, String lat, String lng, Locale locale) {
        // A lat or lng string that does not parse throws NumberFormatException, a kind of
        // IllegalArgumentException, so it also yields the empty result.
        try {
            List<Address> addresses = new Geocoder(context, locale)
                    .getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException | IllegalArgumentException e) {
        }
        return "";
    }

    /**
     * The city names in assets/cities/<countryCode>.txt, one a line; none for a country without
     * a file.
     */
    public static String[] getCountryCities(String countryCode, AssetManager assetManager) {
        List<String> cities = new ArrayList<>();
        // For "FR" this opens cities/FR.txt; a missing file throws IOException, caught below, and
        // lines read before a later error are kept.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                assetManager.open("cities/" + countryCode + ".txt"), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Trimming and dropping blank lines keep spacing and empty lines in the file from
                // becoming entries.
                if (!line.trim().equals("")) {
                    cities.add(line.trim());
                }
            }
        } catch (IOException e) {
        }
        return cities.toArray(new String[0]);
    }

    /**
     * The art for a condition id of the weather service, or -1 for an unknown id.
     */
    public static int getArtResourceForWeatherCondition(int weatherId) {
        // Ranges go by the leading digit: 501 gives art_rain, 800 gives art_clear, 803 gives
        // art_clouds, while 805 or 450 fall through to -1.
        if (weatherId >= 200 && weatherId <= 299) {
            return R.drawable.art_storm;
        } else if ((weatherId >= 300 && weatherId <= 399) || (weatherId >= 500 && weatherId <= 599)) {
            return R.drawable.art_rain;
        } else if (weatherId >= 600 && weatherId <= 699) {
            return R.drawable.art_snow;
        } else if (weatherId >= 700 && weatherId <= 799) {
            return R.drawable.art_fog;
        } else if (weatherId == 800) {
            return R.drawable.art_clear;
        } else if (weatherId >= 801 && weatherId <= 804) {
            return R.drawable.art_clouds;
        }
        return -1;
    }
}
