/*
 * Runs one current-weather request for a fixed point and turns the answer into a map marker. The
 * caller passes the context, point and inflater to the constructor, then calls execute with the
 * map. doInBackground builds the request from the preferences, reads and parses the reply, and
 * stores the art id and place name in fields. onPostExecute, which AsyncTask runs on the main
 * thread after doInBackground returns, reads those fields, renders the marker view into a bitmap
 * and adds the marker.
 */
package com.pelmelor.android.zweather.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

/**
 * Fetches the current weather at a point and adds it to the map as a marker whose icon is
 * map_custom_marker_layout. A failed request or a bad answer adds no marker.
 */
public class MapFetchweatherAsyncTask extends AsyncTask<GoogleMap, Void, ZweatherXMLParser.CurrentTemperature> {
    private static final String LOG_TAG = MapFetchweatherAsyncTask.class.getSimpleName();
    /**
     * Ends with a slash because doInBackground appends "weather" straight to it; the
     * "weather_server_url" preference replaces it, which the tests use to reach a local server.
     */
    private static final String WEATHER_SERVER_URL_DEFAULT = "http://api.openweathermap.org/data/2.5/";

    private final Context mContext;
    private final LatLng mLatLng;
    private final LayoutInflater mInflater;
    /**
     * Set from the execute argument and used only in onPostExecute; mIconId and mLocationName
     * likewise carry results from the background step to the main thread.
     */
    private GoogleMap mMap;
    private int mIconId;
    private String mLocationName;

    public MapFetchweatherAsyncTask(Context context, LatLng latLng, LayoutInflater inflater) {
        mContext = context;
        mLatLng = latLng;
        mInflater = inflater;
    }

    @Override
    protected ZweatherXMLParser.CurrentTemperature doInBackground(GoogleMap... maps) {
        // Only the first map passed to execute is used.
        mMap = maps[0];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String language = prefs.getString(mContext.getString(R.string.pref_language_key),
                mContext.getString(R.string.pref_language_default));
        // With the default base and the point (48.0, 2.0), the request is the base plus
        // weather?lat=48.0&lon=2.0&mode=xml, followed by the units and language preferences and
        // the key string resource.
        Uri uri = Uri.parse(prefs.getString("weather_server_url", WEATHER_SERVER_URL_DEFAULT) + "weather").buildUpon()
                .appendQueryParameter("lat", String.valueOf(mLatLng.latitude))
                .appendQueryParameter("lon", String.valueOf(mLatLng.longitude))
                .appendQueryParameter("mode", "xml")
                .appendQueryParameter("units", prefs.getString(mContext.getString(R.string.pref_units_key),
                        mContext.getString(R.string.pref_units_default)))
                .appendQueryParameter("lang", language)
                .appendQueryParameter("APPID", mContext.getString(R.string.open_weather_map_api_key))
                .build();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            String xml;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next returns the whole
                // body as one token; an empty body yields an empty string.
                xml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
            ZweatherXMLParser.CurrentTemperature current = (ZweatherXMLParser.CurrentTemperature)
                    new ZweatherXMLParser().parseCurrentTemperature(xml).get(0);
            // The condition id arrives as text; a non-numeric one throws NumberFormatException,
            // which is caught below like a network or parse error.
            mIconId = Utility.getArtResourceForWeatherCondition(
                    Integer.parseInt(current.getItemString(ZweatherXMLParser.CurrentTemperature.WEATHER_ID_IDX)));
            // The geocoder gets the same language as the request, so the place name matches the
            // language of the description.
            mLocationName = Utility.getLocationNameWithoutCountryCode(mContext,
                    String.valueOf(mLatLng.latitude), String.valueOf(mLatLng.longitude), new Locale(language));
            return current;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            Log.e(LOG_TAG, "No weather for " + uri, e);
            return null;
        } finally {
            // Runs on both return paths, after a success and after a caught error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ZweatherXMLParser.CurrentTemperature current) {
        // Null comes only from the catch block in doInBackground.
        if (current == null) {
            return;
        }
        // Inflated with no parent because it is only handed to MapFragment.createDrawableFromView
        // to become the marker icon.
        View markerView = mInflater.inflate(R.layout.map_custom_marker_layout, null);
        ((TextView) markerView.findViewById(R.id.map_info_content_temperature_textview))
                .setText(current.getItemString(ZweatherXMLParser.CurrentTemperature.TEMPERATURE_IDX));
        ((TextView) markerView.findViewById(R.id.map_info_content_description_textview))
                .setText(current.getItemString(ZweatherXMLParser.CurrentTemperature.SHORT_DESC_IDX));
        ((TextView) markerView.findViewById(R.id.map_info_content_location_textview)).setText(mLocationName);
        ((ImageView) markerView.findViewById(R.id.map_info_content_icon_imageview)).setImageResource(mIconId);

        // The title is the removal prompt string; the tests expect "Tap here to remove".
        mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title(mContext.getString(R.string.map_marker_remove_text))
                .icon(BitmapDescriptorFactory.fromBitmap(MapFragment.createDrawableFromView(mContext, markerView))));
    }
}
