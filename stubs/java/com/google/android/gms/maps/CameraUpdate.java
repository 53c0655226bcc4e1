// Stand-in for the Google Maps SDK, written for this app: Google Play services are absent in the
// host (Robolectric).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// Opaque: a new target and/or a new zoom, applied by GoogleMap.
public final class CameraUpdate {

    private final LatLng target;    // null: keep the current target
    private final Float zoom;       // null: keep the current zoom

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * The SDK's CameraUpdate has no public methods; this one is for the stub's own use.
     */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom);
    }
}
