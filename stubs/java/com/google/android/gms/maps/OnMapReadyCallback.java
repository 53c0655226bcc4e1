// Stand-in for the Google Maps SDK, written for this app: Google Play services are absent in the
// host (Robolectric).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
