// Stand-in for the Google Maps SDK, written for this app: Google Play services are absent in the
// host (Robolectric).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The Maps SDK's factory offers more kinds of update, such as zooming by a step or scrolling. This
 * stub builds only a new target, a fit to bounds or an absolute zoom.
 */
public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 0f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    // Target = the bounds' centre; zoom = the largest at which the bounds fit in
    // (width - 2 * padding) x (height - 2 * padding) Web-Mercator pixels, within [0, 21].
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double availableWidth = width - 2.0 * padding;
        double availableHeight = height - 2.0 * padding;
        float zoom;
        if (availableWidth <= 0 || availableHeight <= 0) {
            zoom = MIN_ZOOM;
        } else {
            // Span of the bounds in pixels at zoom 0 (world size 256).
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0 * 256.0;
            double spanY = (Projection.mercatorY(bounds.southwest.latitude)
                    - Projection.mercatorY(bounds.northeast.latitude)) * 256.0;
            double zoomX = spanX > 0 ? log2(availableWidth / spanX) : MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(availableHeight / spanY) : MAX_ZOOM;
            zoom = clampZoom((float) Math.min(zoomX, zoomY));
        }
        return new CameraUpdate(bounds.getCenter(), zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, clampZoom(zoom));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
