/*
 * Keeps the one application object in a static field set in onCreate, and with it a single shared
 * AircraftLookup, so the CSV is loaded at most once per process.
 */
package de.solnenor.piawareviewer;

import android.app.Application;

/**
 * The application, named in the manifest. Activities reach it through getInstance().
 */
public class RalnoLiaViewerApp extends Application {

    private static RalnoLiaViewerApp instance;

    public final AircraftLookup aircraftLookup = new AircraftLookup();

    /**
     * Null until the application's onCreate has run.
     */
    public static RalnoLiaViewerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
