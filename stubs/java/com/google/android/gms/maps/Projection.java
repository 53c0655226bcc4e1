// Stand-in for the Google Maps SDK, written for this app: Google Play services are absent in the
// host (Robolectric).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

// Web-Mercator (world size 256 * 2^zoom px), with the camera target in the middle of the view.
// Like the real one it is a snapshot of the camera and view size when getProjection() was called.
public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    /**
     * There is no bearing or tilt, which the real projection takes into account, so results always
     * assume a north-up, flat camera.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        this.worldSize = 256.0 * Math.pow(2, zoom);
        this.centreX = mercatorX(target.longitude) * worldSize;
        this.centreY = mercatorY(target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centreX) / worldSize;
        double y = (point.y - height / 2.0 + centreY) / worldSize;
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng location) {
        double x = mercatorX(location.longitude) * worldSize - centreX + width / 2.0;
        double y = mercatorY(location.latitude) * worldSize - centreY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    // 0 at longitude -180, 1 at +180.
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    // 0 at the north edge of the map, 1 at the south edge.
    static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
