/*
 * Maps aircraft hex codes to registration and type, from a CSV asset loaded lazily into a HashMap
 * on the first look-up. Both getters go through find, which returns the whole split row. Keys are
 * upper-cased both when loading and when looking up, so the case of the hex does not matter.
 */
package de.solnenor.piawareviewer;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Registration and type by hex code, from the CSV "aircraft_lookup.csv" (hex, registration, type)
 * in the app's assets. The file is read once, on the first look-up. An unknown hex gives null.
 */
public class AircraftLookup {

    private Map<String, String[]> rows;

    public String getRegistration(Context context, String hex) {
        String[] row = find(context, hex);
        return row != null ? row[1] : null;
    }

    public String getType(Context context, String hex) {
        String[] row = find(context, hex);
        return row != null ? row[2] : null;
    }

    /**
     * Synchronized, so two first callers cannot both load the file; later calls only read the map.
     */
    private synchronized String[] find(Context context, String hex) {
        if (rows == null) {
            rows = load(context);
        }
        return rows.get(hex.toUpperCase());
    }

    private static Map<String, String[]> load(Context context) {
        Map<String, String[]> rows = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("aircraft_lookup.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming and a split that takes up the spaces around each comma turn "abc123 , X
                // , Y" into the three fields abc123, X and Y.
                String[] row = line.trim().split("\\s*,\\s*");
                // Rows with fewer than three fields are skipped, and a later row with the same hex
                // replaces the earlier one.
                if (row.length >= 3) {
                    rows.put(row[0].toUpperCase(), row);
                }
            }
        } catch (IOException e) {
            // A read error is only logged. The rows read so far are kept, and even an empty map is
            // stored, so the file is not read again.
            Log.e("piawareviewer", "Lookup: " + e.getMessage());
        }
        return rows;
    }
}
