/*
 * Robolectric tests of MainActivity covering its first start, a recreation and the settings menu
 * entry. Each builds the activity through setup, which carries it to the resumed state. Each then
 * idles the main looper so that posted work has run before the checks.
 */
package com.pelmelor.android.zweather.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMapScreenWithTheChooseButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The map screen sits in the content area and itself holds the map fragment in its mapView
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.mapView) instanceof SupportMapFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_fragment_choose_location_bt).getVisibility());
    }

    @Test
    public void recreatedActivityKeepsOneMapInsideTheMapScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one fragment after recreate shows that onCreate did not add a second map screen
        // on top of the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        MapFragment mapScreen = (MapFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(1, mapScreen.getChildFragmentManager().getFragments().size());
        assertEquals(1, ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.mapView)).map.markers.size());
    }

    @Test
    public void settingsItemOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RoboMenu is a menu implementation Robolectric provides, letting onCreateOptionsMenu and
        // onOptionsItemSelected be called by hand.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.getActionBar().isShowing());
        activity.onCreateOptionsMenu(menu);

        assertEquals(1, menu.size());
        // The title comes from R.string.action_settings in the default locale.
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        // getNextStartedActivity returns the intent that startActivity recorded, so the started
        // class can be checked without launching it.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
