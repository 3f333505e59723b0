// Stand-in for Google Maps (a renderer in Play services, absent here): a marker keeps its options
// and state in plain fields; a test drags it by setting position.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    public final MarkerOptions options;
    public LatLng position;
    public boolean draggable;
    public boolean infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
        position = options.position;
    }

    /**
     * Leaves other markers' flags set, though the real map shows only one info window at a time.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }
}
