/*
 * Starts the local weather server, points the app at it, launches MainActivity and presses the
 * my-location button, then prints the camera and every marker to standard output. Unlike
 * MapFragmentTest it leaves the AsyncTask executor alone, so the weather request runs on a real
 * background thread and has to be waited for.
 */
package com.pelmelor.android.zweather.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherservice.WeatherServer;

/**
 * The start here, where Robolectric hosts the app: the weather replacement on 127.0.0.1, then
 * MainActivity, whose my-location button is pressed; prints what the map shows. Not a test:
 * run it with mvn -q test -Dtest=StartMainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        HttpServer server = WeatherServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weather_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/")
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.mapView)).map;
        map.onMyLocationButtonClickListener.onMyLocationButtonClick();
        // Polls at most 50 times with 100 ms sleeps, about five seconds, and idles the main looper
        // each time so a finished task's onPostExecute can add the second marker.
        for (int i = 0; i < 50 && map.markers.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.getTitle() + ": camera at " + map.cameraPosition.target.latitude + ","
                + map.cameraPosition.target.longitude + " zoom " + map.cameraPosition.zoom);
        for (Marker marker : map.markers) {
            // Each line gives the position, the title and the icon size in pixels.
            System.out.println("marker at " + marker.position.latitude + "," + marker.position.longitude
                    + " \"" + marker.options.title + "\" icon " + marker.options.icon.bitmap.getWidth()
                    + "x" + marker.options.icon.bitmap.getHeight());
        }
        server.stop(0);
    }
}
