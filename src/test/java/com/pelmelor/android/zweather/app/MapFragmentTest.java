/*
 * Robolectric tests of the map screen and the weather task, run against a local weather server.
 * setUp starts the server on a free port and points "weather_server_url" at it, so every
 * MapFetchweatherAsyncTask request goes there. startMap builds MainActivity and takes the
 * GoogleMap from the map fragment. Background work runs on the calling thread, but onPostExecute
 * is still posted to the main looper, which is why tests idle the looper before looking for new
 * markers.
 */
package com.pelmelor.android.zweather.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private HttpServer server;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port, which is read back through getAddress.
        server = WeatherServer.start(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The trailing slash matters because the task appends "weather" directly to this base.
        prefs.edit().putString("weather_server_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/").commit();
        // The weather task's background work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private GoogleMap startMap() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.mapView)).map;
    }

    /**
     * Compares within 1e-4 because positions may come from floats, such as the preferred location
     * stored with putFloat, whose double value is not exactly 48.85.
     */
    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.markers) {
            if (Math.abs(marker.position.latitude - lat) < 1e-4 && Math.abs(marker.position.longitude - lng) < 1e-4) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void mapReadyShowsThePreferredLocation() {
        prefs.edit().putFloat("preferred_location_lat", 48.85f).putFloat("preferred_location_lng", 2.35f).commit();
        GoogleMap map = startMap();

        // The map gets a style exactly when isNight is true, so this check holds at any hour.
        assertEquals(Utility.isNight(), map.mapStyle != null);
        assertTrue(map.myLocationEnabled);
        assertTrue(map.uiSettings.zoomControlsEnabled);
        // With no saved points the preferred location is the only marker; its icon is a non-empty
        // rendered bitmap and the camera centres on it at zoom 6.
        assertEquals(1, map.markers.size());
        Marker preferred = markerAt(map, 48.85, 2.35);
        assertEquals("Tap here to remove", preferred.options.title);
        assertTrue(preferred.options.icon.bitmap.getWidth() > 0);
        assertEquals(48.85, map.cameraPosition.target.latitude, 1e-4);
        assertEquals(6, map.cameraPosition.zoom, 0);
    }

    @Test
    public void droppedChoiceMarkerBecomesASavedWeatherMarker() {
        GoogleMap map = startMap();
        // The choose button drops a draggable marker at the camera target and opens its info
        // window; as the latest addition it is last in the list.
        activity.findViewById(R.id.map_fragment_choose_location_bt).performClick();
        Marker choice = map.markers.get(map.markers.size() - 1);
        assertEquals(map.cameraPosition.target, choice.position);
        assertEquals("New location", choice.options.title);
        assertTrue(choice.draggable);
        assertTrue(choice.infoWindowShown);

        map.onMarkerDragListener.onMarkerDragStart(choice);
        assertFalse(choice.infoWindowShown);
        choice.position = new LatLng(31.6, -8.0);
        // Ending the drag at (31.6, -8.0) is expected to remove the choice marker, save the point
        // and start a weather task, whose marker appears once the looper is idled.
        map.onMarkerDragListener.onMarkerDragEnd(choice);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(map.markers.contains(choice));
        assertNotNull(markerAt(map, 31.6, -8.0).options.icon);
        assertEquals("31.6", prefs.getString("latitude_list", ""));
        assertEquals("-8.0", prefs.getString("longitude_list", ""));
    }

    @Test
    public void savedPointsGetWeatherMarkersAndAClickedInfoWindowRemovesOne() {
        prefs.edit().putString("latitude_list", "34.0:48.8").putString("longitude_list", "-6.8:2.3").commit();
        GoogleMap map = startMap();
        // The two saved points each get a marker, on top of the one marker a map shows without
        // saved points.
        assertEquals(3, map.markers.size());
        Marker saved = markerAt(map, 48.8, 2.3);
        assertNotNull(markerAt(map, 34.0, -6.8));

        // Clicking a saved marker's info window deletes the marker and its entry in both lists,
        // leaving the other point in place.
        map.onInfoWindowClickListener.onInfoWindowClick(saved);
        assertFalse(map.markers.contains(saved));
        assertEquals("34.0", prefs.getString("latitude_list", ""));
        assertEquals("-6.8", prefs.getString("longitude_list", ""));
    }

    @Test
    public void removingASavedPointKeepsTheOthers() {
        // Calls the Utility helpers directly: two appends build "34.0:48.8" and "-6.8:2.3", and
        // removing the first point leaves only the second.
        Utility.setLocationPersistance(RuntimeEnvironment.getApplication(), 34.0, -6.8);
        Utility.setLocationPersistance(RuntimeEnvironment.getApplication(), 48.8, 2.3);
        Utility.removeLocationPersistance(RuntimeEnvironment.getApplication(), 34.0, -6.8);

        assertEquals("48.8", prefs.getString("latitude_list", ""));
        assertEquals("2.3", prefs.getString("longitude_list", ""));
    }

    @Test
    public void myLocationButtonMovesToTheFallbackAndAddsItsWeather() {
        GoogleMap map = startMap();

        // The listener returns false; the camera is then expected at a fixed fallback point, with
        // a weather marker added there, making two markers.
        assertFalse(map.onMyLocationButtonClickListener.onMyLocationButtonClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33.996742, map.cameraPosition.target.latitude, 1e-6);
        assertEquals(-6.847911, map.cameraPosition.target.longitude, 1e-6);
        assertEquals(2, map.markers.size());
    }

    @Test
    public void weatherTaskGivesTheNearestStationInTheUnitsSet() throws Exception {
        // get waits only for doInBackground, so the reply can be checked at once, but the marker
        // needs an idle looper.
        prefs.edit().putString("units", "imperial").commit();
        GoogleMap map = startMap();
        MapFetchweatherAsyncTask task = new MapFetchweatherAsyncTask(activity, new LatLng(48.0, 2.0), activity.getLayoutInflater());

        ZweatherXMLParser.CurrentTemperature current = task.execute(map).get();
        assertEquals("44.60", current.getItemString(ZweatherXMLParser.CurrentTemperature.TEMPERATURE_IDX));
        assertEquals("light rain", current.getItemString(ZweatherXMLParser.CurrentTemperature.SHORT_DESC_IDX));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(markerAt(map, 48.0, 2.0));
    }

    @Test
    public void noServerMeansNoMarkerAndNoCrash() throws Exception {
        GoogleMap map = startMap();
        // Stopping the server makes the connection fail, so doInBackground returns null and the
        // marker count stays as it was.
        server.stop(0);
        int markers = map.markers.size();

        assertNull(new MapFetchweatherAsyncTask(activity, new LatLng(48.0, 2.0), activity.getLayoutInflater()).execute(map).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(markers, map.markers.size());
    }
}
