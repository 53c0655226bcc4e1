// Stand-in for the Google Maps SDK, written for this app: Google Play services are absent in the
// host (Robolectric). It keeps the map's state (markers, camera, style, flags) and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Empty here, unlike the real GoogleMap.CancelableCallback, which declares onFinish and
     * onCancel; animateCamera never calls back.
     */
    public interface CancelableCallback {
    }

    // Used when there is no view, or it has not been laid out yet.
    private static final int DEFAULT_SIZE = 256;

    View view;  // set by SupportMapFragment; its current size is the map's size

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter infoWindowAdapter;
    private MapStyleOptions mapStyle;
    private boolean trafficEnabled = false;
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        // A missing position is accepted here, unlike the real addMarker, which throws
        // IllegalArgumentException.
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    // Applies the update at once; there is no animation.
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition.target, cameraPosition.zoom, viewWidth(), viewHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Stand-in only: Marker.showInfoWindow asks this adapter for the window's view.
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    // null resets the default style.
    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, and the JSON is never parsed, unlike the real map, which returns false when
        // the style fails to parse.
        mapStyle = style;
        return true;
    }

    // Stand-in only.
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    // Stand-in only: the markers not removed, in the order they were added.
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return Collections.unmodifiableList(shown);
    }

    private int viewWidth() {
        int size = view != null ? view.getWidth() : 0;
        return size > 0 ? size : DEFAULT_SIZE;
    }

    private int viewHeight() {
        int size = view != null ? view.getHeight() : 0;
        return size > 0 ? size : DEFAULT_SIZE;
    }
}
