/*
 * Shows a Google map in a child SupportMapFragment and marks the user's preferred location and
 * saved locations with weather markers. onCreateView builds a GoogleApiClient once, adds or reuses
 * the child map fragment, asks for the map asynchronously and connects the client. onConnected may
 * replace the default coordinates in latLng with the last known device location, which the
 * my-location button later reads. onMapReady stores the map and context, wires the button and
 * marker listeners, starts weather tasks for saved coordinates and finally calls
 * showPreferredLocationInMap, which needs both mMap and mcontext to be set already.
 */
package com.pelmelor.android.zweather.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = MapFragment.class.getSimpleName();
    private LatLng latLng;
    private GoogleMap mMap;
    /**
     * Set in onMapReady and read by the listeners and by showPreferredLocationInMap, so it is null
     * until the map is ready.
     */
    Context mcontext;
    private Button chooseButton;

    /**
     * Built once per fragment instance; the null check in onCreateView keeps it when the view is
     * recreated.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLastKnownLocation;


    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Utility.updateLanguage(getContext());

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The map is hosted in a child SupportMapFragment placed into R.id.mapView. onMapReady
        // runs later, once the map exists, and until then mMap stays null.
        // A recreated view reuses the child that the child manager restored.
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapView);
        if (mapFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mapFragment = new SupportMapFragment();
            fragmentTransaction.add(R.id.mapView, mapFragment);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(this);

        // Default target for the my-location button, replaced in onConnected when a last location
        // exists. The same coordinates are the fallbacks for the preferred location read from
        // preferences below.
        latLng = new LatLng(33.996742, -6.847911);
        chooseButton = view.findViewById(R.id.map_fragment_choose_location_bt);

        // connect() is asynchronous; onConnected or onConnectionFailed arrives later, after this
        // view is returned.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

        return view;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mcontext = getContext();

        // A missing style resource is swallowed, so the map keeps its default look while the
        // button still gets the night background.
        if (Utility.isNight()) {
            try {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_json));
            } catch (Resources.NotFoundException e) {
            }
            chooseButton.setBackgroundResource(R.drawable.ic_add_location_button_deep_orange);
        }

        // The Maps API requires location permission to be granted before this call.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Centres on latLng and fetches weather there. Returning false lets the map's
                // default my-location behaviour run as well.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                MapFetchweatherAsyncTask myLocationAsyncTask = new MapFetchweatherAsyncTask(mcontext, latLng, getActivity().getLayoutInflater());
                myLocationAsyncTask.execute(mMap);
                return false;
            }
        });

        final String mTitle = getString(R.string.map_location_select_marker_title);
        final String mSnippet = getString(R.string.map_location_select_marker_snippet);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click adds a new draggable marker at the current camera centre.
                final Marker choiceMarker = mMap.addMarker(new MarkerOptions()
                        .position(mMap.getCameraPosition().target)
                        .title(mTitle).snippet(mSnippet));

                choiceMarker.showInfoWindow();
                choiceMarker.setDraggable(true);

                // Setting the drag listener replaces any earlier one, so drag events are only
                // acted on for the most recently added choice marker. The draggable preferred
                // marker fails the equals check and is ignored.
                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        if (marker.equals(choiceMarker)) {
                            choiceMarker.hideInfoWindow();
                        }
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // On drop, the position is read before the marker is removed. Weather is
                        // then fetched for it and the position is saved through Utility.
                        if (marker.equals(choiceMarker)) {
                            LatLng chosedPosition = marker.getPosition();
                            choiceMarker.remove();
                            MapFetchweatherAsyncTask sweatherAsyncTask = new MapFetchweatherAsyncTask(mcontext, chosedPosition, getActivity().getLayoutInflater());
                            sweatherAsyncTask.execute(mMap);
                            Utility.setLocationPersistance(mcontext, chosedPosition.latitude, chosedPosition.longitude);

                        }
                    }
                });
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mcontext);

        // Saved coordinates are two parallel colon-separated strings; for example "33.9:34.0" and
        // "-6.8:-6.5" give two markers. An empty preference splits into one empty element, which
        // the check below skips.
        String latList = prefs.getString("latitude_list", "");
        String lngList = prefs.getString("longitude_list", "");

        String[] latArray = latList.split(":");
        String[] lngArray = lngList.split(":");

        if (latArray != null && lngArray != null && latArray.length > 0 && lngArray.length > 0) {
            // lngArray is indexed by latArray's positions, so both lists must hold the same count
            // of entries.
            for (int i = 0; i < latArray.length; i++) {
                if (!latArray[i].equals("") && !lngArray[i].equals("")){
                    LatLng latLng = new LatLng(Double.parseDouble(latArray[i]), Double.parseDouble(lngArray[i]));
                    MapFetchweatherAsyncTask savedLocationWeatherAsyncTask = new MapFetchweatherAsyncTask(mcontext, latLng, getActivity().getLayoutInflater());
                    savedLocationWeatherAsyncTask.execute(mMap);
                }


            }
        }

        // Runs last, because it relies on mMap and mcontext assigned above.
        showPreferredLocationInMap();
    }

    /**
     * Renders a view into a bitmap usable as a marker icon. The view is laid out over the full
     * screen bounds taken from the Activity's display, and the bitmap takes the view's measured
     * size. The cast means context must be an Activity.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Fills the layout id with the preferred location's cached weather: temperature, description
     * and icon id. Missing values fall back to "15", "clear sky" and art_clear. The place name is
     * resolved from the stored float coordinates, turned into strings, in the Locale of the chosen
     * language preference.
     */
    protected View getCustomView(int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String temperature = prefs.getString("preferred_current_temp", "15");
        String desc = prefs.getString("preferred_current_desc", "clear sky");
        int iconID = prefs.getInt("preferred_current_Icon", R.drawable.art_clear);
        String language = prefs.getString(getContext().getString(R.string.pref_language_key),
                getContext().getString(R.string.pref_language_default));

        String location = Utility.getLocationNameWithoutCountryCode(getContext(),
                String.valueOf(prefs.getFloat("preferred_location_lat", 33.996742f)),
                String.valueOf(prefs.getFloat("preferred_location_lng", -6.847911f)),
                new Locale(language));

        // Inflated with a null root because the view is only drawn into a bitmap, never attached.
        View customMarkerView = getActivity().getLayoutInflater().inflate(id, null);

        TextView tempTextView = customMarkerView.findViewById(R.id.map_info_content_temperature_textview);
        tempTextView.setText(temperature);

        TextView locationTextView = customMarkerView.findViewById(R.id.map_info_content_location_textview);
        locationTextView.setText(location);

        TextView descTextView = customMarkerView.findViewById(R.id.map_info_content_description_textview);
        descTextView.setText(desc);

        ImageView iconImageView = customMarkerView.findViewById(R.id.map_info_content_icon_imageview);
        iconImageView.setImageResource(iconID);

        // A transparent background keeps only the text and icon visible in the rendered marker
        // bitmap.
        customMarkerView.setBackgroundColor(Color.TRANSPARENT);

        return customMarkerView;
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The fused provider returns null when no location is known yet; latLng then keeps its
        // default.
        mLastKnownLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (mLastKnownLocation != null) {
            latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());

        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Disconnects instead of waiting for the connection to resume.
        mGoogleApiClient.disconnect();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Disconnects the client after a failed connection.
        mGoogleApiClient.disconnect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client that onCreateView connected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Adds the preferred-location marker with the bitmap icon built from getCustomView, then moves
     * the camera there at zoom 6. It also sets the info-window listeners for the whole map.
     */
    public void showPreferredLocationInMap() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
        LatLng currentLocation = new LatLng(prefs.getFloat("preferred_location_lat", 33.996742f),
                prefs.getFloat("preferred_location_lng", -6.847911f));
        // Coordinates come from preference floats, so they carry float precision, not double.
        mMap.addMarker(new MarkerOptions()
                .position(currentLocation)
                .title(getString(R.string.map_marker_remove_text))
                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getContext(), getCustomView(R.layout.map_custom_marker_layout))))).setDraggable(true);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 6));

        // Applies to every marker on this map. A tap deletes the persisted location matching the
        // marker's position and removes the marker.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Utility.removeLocationPersistance(mcontext, marker.getPosition().latitude, marker.getPosition().longitude);
                marker.remove();
            }
        });

        // A long click does the same removal as a tap.
        mMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
            @Override
            public void onInfoWindowLongClick(Marker marker) {
                Utility.removeLocationPersistance(mcontext, marker.getPosition().latitude, marker.getPosition().longitude);
                marker.remove();
            }
        });
    }
}
