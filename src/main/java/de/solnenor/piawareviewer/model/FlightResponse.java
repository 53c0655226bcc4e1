/*
 * Wraps one snapshot of aircraft with its timestamp and offers a view without position-less
 * entries, a total count and a formatted update time.
 */
package de.solnenor.piawareviewer.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FlightResponse {

    private final List<Aircraft> aircraft = new ArrayList<>();
    /**
     * Seconds since the epoch, possibly fractional; getLastUpdate scales it to milliseconds.
     */
    private double now;

    public List<Aircraft> getAircraftsFiltered() {
        // A fresh list on each call, holding the same Aircraft instances as the full list.
        List<Aircraft> filtered = new ArrayList<>();
        for (Aircraft aircraft : this.getAircrafts()) {
            // skip aircraft without a position (both coordinates zero)
            if (aircraft.getLat() != 0 || aircraft.getLon() != 0) {
                filtered.add(aircraft);
            }
        }
        return filtered;
    }

    public String getLastUpdate(boolean onlyTime) {
        String pattern = onlyTime ? "HH:mm:ss" : "dd.MM.yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Fractional milliseconds are truncated by the cast, e.g. now 12.3456 gives 12345 ms; the
        // formatter is created per call and uses the default time zone.
        return sdf.format(new Date((long) (now * 1000)));
    }

    public int getAircraftCount() {
        // Counts every held aircraft, including those getAircraftsFiltered drops for lacking a
        // position.
        return aircraft.size();
    }

    public List<Aircraft> getAircrafts() {
        // Returns the internal list itself, so changes made by the caller alter this response.
        return aircraft;
    }
}
