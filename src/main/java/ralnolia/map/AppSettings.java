/*
 * Keeps the app's preferences in the private SharedPreferences file "piawareviewer", with one
 * typed getter and one setter per key and the default given at read time. Every setter goes
 * through a save helper that opens its own editor and calls apply. The new value is visible to
 * readers at once while the disk write happens in the background. AircraftDisplay builds a new
 * instance per call, and all instances see the same values because Context returns one
 * SharedPreferences object per file name. Both server URLs get a trailing "/" added on write and
 * again on read.
 */
package ralnolia.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

public class AppSettings {

    /**
     * Keys are plain strings repeated in each getter and setter, so a pair only match while both
     * spell the key the same way.
     */
    private final SharedPreferences prefs;
    /**
     * Kept only for isOnline; no preference access needs it after the constructor.
     */
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("piawareviewer",
                Context.MODE_PRIVATE);

    }

    /**
     * Each save uses its own editor and apply, so several setters in a row are separate writes,
     * and apply reports no failure to the caller.
     */
    private void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The rule is applied on read as well as on write, so a stored value comes back ending in "/"
     * unless it ends in "json" or "php". "abc" reads as "abc/" and "data.json" reads unchanged,
     * while a missing key gives null.
     */
    public String getUrl() {
        String url = prefs.getString("url", null);

        if (url == null || url.endsWith("/") || url.endsWith("json") || url.endsWith("php")) {
            return url;
        }
        return url + "/";
    }

    /**
     * On read, "/" is appended unless the value already ends in "/", "json" or "php", as in
     * getUrl, and null stays null.
     */
    public String getUrl2() {
        String url = prefs.getString("url2", null);

        if (url == null || url.endsWith("/") || url.endsWith("json") || url.endsWith("php")) {
            return url;
        }
        return url + "/";
    }

    /**
     * Passing null stores null, which SharedPreferences treats as removing the key, so getUrl then
     * returns null.
     */
    public void setUrl(String url) {

        if (url == null || url.endsWith("/") || url.endsWith("json") || url.endsWith("php")) {
            saveString("url", url);
        } else {
            saveString("url", url + "/");
        }

    }

    /**
     * Same suffix rule as setUrl, applied to the second URL key.
     */
    public void setUrl2(String url2) {

        if (url2 == null || url2.endsWith("/") || url2.endsWith("json") || url2.endsWith("php")) {
            saveString("url2", url2);
        } else {
            saveString("url2", url2 + "/");
        }
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isDisplaySpecialSquawk() {
        return prefs.getBoolean("displaySpecialSquawk", true);
    }

    public boolean isToastOnNew() {
        return prefs.getBoolean("toastOnNew", false);
    }

    /**
     * Stores the spinner index from 0 to 5, not seconds. The default of 2 maps to 10 seconds in
     * getUpdateSeconds.
     */
    public int getUpdateInterval() {
        return prefs.getInt("updateInterval", 2);
    }

    /**
     * Defaults to slot 1, and setUrlSlot stores whatever int it is given.
     */
    public int getUrlSlot() {
        return prefs.getInt("urlSlot", 1);
    }

    public boolean isVibrateOnNew() {
        return prefs.getBoolean("vibrateOnNew", false);
    }

    public boolean isZoomToFit() {
        // Defaults to true when the key is absent.
        return prefs.getBoolean("zoomToFit", true);
    }

    /**
     * Maps index 0→2, 1→5, 2→10, 3→15, 4→30 and 5→60 seconds. Any other stored index also gives 10.
     */
    public int getUpdateSeconds() {
        switch (getUpdateInterval()) {
            case 0:
                return 2;
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 15;
            case 4:
                return 30;
            case 5:
                return 60;
            default:
                return 10;

        }
    }

    /**
     * False until setConfigured(true) is called, and false again after clear.
     */
    public boolean isConfigured() {
        return prefs.getBoolean("configured", false);
    }

    /**
     * Reads no preference; it hands the stored context to ConnectivityUtils.isNetworkAvailable.
     */
    public boolean isOnline() {
        return ConnectivityUtils.isNetworkAvailable(this.context);
    }

    /**
     * Removes every key, including both URLs and the home position, so each getter returns its
     * default afterwards.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public void setAltitudeColor(boolean altitudeColor) {
        saveBoolean("altitudeColor", altitudeColor);
    }

    public void setAlwaysDisplayOwnLocation(boolean alwaysDisplayOwnLocation) {
        saveBoolean("alwaysDisplayOwnLocation", alwaysDisplayOwnLocation);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        saveBoolean("autoUpdate", autoUpdate);
    }

    public void setColor(int color) {
        saveInt("color", color);
    }

    public void setConfigured(boolean configured) {
        saveBoolean("configured", configured);

    }

    public void setDisableAnimations(boolean disableAnimations) {
        saveBoolean("disableAnimations", disableAnimations);
    }

    public void setDisplayAltitude(boolean displayAltitude) {
        saveBoolean("displayAltitude", displayAltitude);
    }

    public void setDisplayAltitudeInKm(boolean displayAltitudeInKm) {
        saveBoolean("displayAltitudeInKm", displayAltitudeInKm);
    }

    public void setDisplayDistance(boolean displayDistance) {
        saveBoolean("displayDistance", displayDistance);
    }

    public void setDisplayFlag(boolean displayFlag) {
        saveBoolean("displayFlag", displayFlag);
    }

    /**
     * Defaults to false. In getAircraftIcon it only takes effect when isRandomColor, which
     * defaults to true, is off.
     */
    public boolean isAltitudeColor() {
        return prefs.getBoolean("altitudeColor", false);
    }

    public void setDisplayLastSeen(boolean displayLastSeen) {
        saveBoolean("displayLastSeen", displayLastSeen);
    }

    public boolean isAlwaysDisplayOwnLocation() {
        return prefs.getBoolean("alwaysDisplayOwnLocation", true);
    }

    public void setDisplayLocation(boolean displayLocation) {
        saveBoolean("displayLocation", displayLocation);
    }

    public boolean isAutoUpdate() {
        // Defaults to true when the key is absent.
        return prefs.getBoolean("autoUpdate", true);
    }

    public void setDisplayRegistration(boolean displayRegistration) {
        saveBoolean("displayRegistration", displayRegistration);
    }

    /**
     * Defaults to -1, an int with every bit set. getAircraftIcon uses it as the fixed tint when
     * random and altitude colouring are both off.
     */
    public int getColor() {
        return prefs.getInt("color", -1);
    }

    public void setDisplaySpeed(boolean displaySpeed) {
        saveBoolean("displaySpeed", displaySpeed);
    }

    public boolean isDisableAnimations() {
        return prefs.getBoolean("disableAnimations", false);
    }

    public void setDisplaySquawk(boolean displaySquawk) {
        saveBoolean("displaySquawk", displaySquawk);
    }

    public boolean isDisplayAltitude() {
        return prefs.getBoolean("displayAltitude", true);
    }

    public void setDisplayType(boolean displayType) {
        saveBoolean("displayType", displayType);
    }

    /**
     * Defaults to true, so getAltitudeText switches to km above 1000 m unless this is turned off.
     */
    public boolean isDisplayAltitudeInKm() {
        return prefs.getBoolean("displayAltitudeInKm", true);
    }

    public void setDontColoize(boolean dontColoize) {
        saveBoolean("dontColoize", dontColoize);
    }

    public boolean isDisplayDistance() {
        return prefs.getBoolean("displayDistance", true);
    }

    public void setDontRotate(boolean dontRotate) {
        saveBoolean("dontRotate", dontRotate);
    }

    public boolean isDisplayFlag() {
        return prefs.getBoolean("displayFlag", true);
    }

    public void setEnableHide(boolean enableHide) {
        saveBoolean("enableHide", enableHide);
    }

    public boolean isDisplayLastSeen() {
        return prefs.getBoolean("displayLastSeen", true);
    }

    public void setImmersive(boolean immersive) {
        saveBoolean("immersive", immersive);
    }

    public boolean isDisplayLocation() {
        return prefs.getBoolean("displayLocation", true);
    }

    /**
     * Stored under the lowercase key "keepon", which isKeepOn reads as well.
     */
    public void setKeepOn(boolean keepOn) {
        saveBoolean("keepon", keepOn);
    }

    public boolean isDisplayRegistration() {
        return prefs.getBoolean("displayRegistration", true);
    }

    /**
     * The coordinate is narrowed to float, which keeps about seven significant digits, so the
     * value read back can differ slightly from the one saved.
     */
    public void setLat(double lat) {
        saveFloat("lat", (float) lat);
    }

    public boolean isDisplaySpeed() {
        return prefs.getBoolean("displaySpeed", true);
    }

    public void setLon(double lon) {
        saveFloat("lon", (float) lon);
    }

    public boolean isDisplaySquawk() {
        return prefs.getBoolean("displaySquawk", true);
    }

    public void setRandomColor(boolean useRandomColor) {
        saveBoolean("randomColor", useRandomColor);
    }

    public boolean isDisplayType() {
        return prefs.getBoolean("displayType", true);
    }

    public void setShowLastUpdate(boolean showLastUpdate) {
        saveBoolean("showLastUpdate", showLastUpdate);
    }

    /**
     * Defaults to false; when true, getAircraftIcon skips every tint, random colour included.
     */
    public boolean isDontColoize() {
        return prefs.getBoolean("dontColoize", false);
    }

    public void setShowProgressBar(boolean showProgressBar) {
        saveBoolean("showProgressBar", showProgressBar);
    }

    public boolean isDontRotate() {
        return prefs.getBoolean("dontRotate", false);
    }

    public void setDisplaySpecialSquawk(boolean displaySpecialSquawk) {
        saveBoolean("displaySpecialSquawk", displaySpecialSquawk);
    }

    /**
     * Defaults to false, so hidden aircraft are drawn normally unless hiding is switched on.
     */
    public boolean isEnableHide() {
        return prefs.getBoolean("enableHide", false);
    }

    public void setToastOnNew(boolean toastOnNew) {
        saveBoolean("toastOnNew", toastOnNew);
    }

    public boolean isImmersive() {
        return prefs.getBoolean("immersive", false);
    }

    public void setUpdateInterval(int updateInterval) {
        saveInt("updateInterval", updateInterval);
    }

    public boolean isKeepOn() {
        return prefs.getBoolean("keepon", true);
    }

    /**
     * Widened back from the stored float. It is 0 when unset, which getDescription takes as no
     * home position.
     */
    public double getLat() {
        return prefs.getFloat("lat", 0);
    }

    /**
     * Built from two separate reads, so with nothing stored it is (0, 0).
     */
    public LatLng getLatLng() {
        return new LatLng(getLat(), getLon());
    }

    public void setUrlSlot(int slot) {
        saveInt("urlSlot", slot);
    }

    public double getLon() {
        return prefs.getFloat("lon", 0);
    }

    public void setVibrateOnNew(boolean vibrateOnNew) {
        saveBoolean("vibrateOnNew", vibrateOnNew);
    }

    /**
     * Defaults to true, which puts random colour first in getAircraftIcon's tint order.
     */
    public boolean isRandomColor() {
        return prefs.getBoolean("randomColor", true);
    }

    public void setZoomToFit(boolean zoomToFit) {
        saveBoolean("zoomToFit", zoomToFit);
    }

    public boolean isShowLastUpdate() {
        return prefs.getBoolean("showLastUpdate", true);
    }

    public boolean isShowProgressBar() {
        return prefs.getBoolean("showProgressBar", true);
    }

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isLogging() {
        return prefs.getBoolean("logging", false);
    }
}
