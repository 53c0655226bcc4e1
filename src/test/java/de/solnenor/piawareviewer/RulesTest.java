/*
 * Unit tests for the rules beneath the screens: Aircraft equality and merging, FlightResponse
 * filtering and time format, AppSettings storage rules, and the AircraftDisplay formatting and
 * icon helpers. setUp pins the default locale to US and the time zone to UTC, so number and time
 * strings are fixed. tearDown restores both for other tests.
 */
package de.solnenor.piawareviewer;

import static org.junit.Assert.*;
import static ralnolia.map.AircraftDisplay.*;

import android.content.Context;
import android.graphics.Bitmap;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.moshi.Moshi;
import de.solnenor.piawareviewer.model.Aircraft;
import de.solnenor.piawareviewer.model.FlightResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import ralnolia.map.AppSettings;

/** Rules beneath the screens. LEGACY graphics: the native runtime has no Linux Arm build. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RulesTest {

    private Context context;
    private AppSettings settings;
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        settings = new AppSettings(context);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /**
     * alt_baro is passed as text, as it arrives in JSON, so numbers and "ground" go through the
     * same setter.
     */
    private static Aircraft aircraft(String hex, String flight, String altBaro) {
        Aircraft a = new Aircraft();
        a.setHex(hex);
        a.setFlight(flight);
        a.setAlt_baro(altBaro);
        return a;
    }

    /**
     * Blank means every pixel has alpha zero.
     */
    private static boolean blank(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if ((b.getPixel(x, y) >>> 24) != 0) return false;
        return true;
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void aircraftEqualsOnHexOrFlight() {
        Aircraft a = aircraft("abc123", "DLH1", null);
        // Equal on hex whatever the case, even with different flights.
        assertEquals(a, aircraft("ABC123", "OTHER", null));
        // Equal on flight whatever the case, even with different hexes.
        assertEquals(a, aircraft("def456", "dlh1", null));
        assertNotEquals(a, aircraft("def456", "BAW2", null));
        assertNotEquals(a, null);
        assertNotEquals(a, "abc123");
        Aircraft noFlight = aircraft("abc123", null, null);
        // An aircraft without a flight matches one whose flight equals its hex.
        assertEquals(noFlight, aircraft("def456", "abc123", null));
        assertNotEquals(noFlight, aircraft("def456", null, null));
        // Empty flights never make two aircraft equal.
        assertNotEquals(aircraft("a1", "", null), aircraft("b2", "", null));
        // The set finds the aircraft only if hashCode agrees with this equality.
        assertTrue(new HashSet<>(List.of(noFlight)).contains(aircraft("ABC123", "DLH1", null)));
    }

    @Test
    public void altBaroParsesNumbersAndSentinels() {
        assertEquals(35000, aircraft("a", null, "35000").getAlt_baro(), 0);
        // "ground" in any case gives the GROUND constant, and a null altitude gives UNKNOWN.
        assertEquals(Aircraft.GROUND, aircraft("a", null, "GrOuNd").getAlt_baro(), 0);
        assertEquals(Aircraft.UNKNOWN, aircraft("a", null, null).getAlt_baro(), 0);
    }

    @Test
    public void updateByAircraftMergesButKeepsLocalFields() {
        // The aircraft starts with an empty flight and with local registration, type, location and
        // hidden state, none of which the update may lose.
        Aircraft own = aircraft("abc123", "", "1000");
        own.setRegistration("D-ABCD");
        own.setType("A320");
        own.setLocation("Berlin");
        own.hide();
        Aircraft in = aircraft("abc123", null, "ground");
        in.setLat(51.5);
        in.setSquawk("7000");
        own.updateByAircraft(in);
        // A null flight in the update leaves the empty one as it is.
        assertEquals("", own.getFlight());
        assertEquals(Aircraft.GROUND, own.getAlt_baro(), 0);
        assertEquals(51.5, own.getLat(), 0);
        assertEquals("7000", own.getSquawk());
        assertEquals("D-ABCD", own.getRegistration());
        assertEquals("A320", own.getType());
        assertEquals("Berlin", own.getLocation());
        assertTrue(own.isHidden());
        // An empty flight is filled once and then kept, so BAW2 does not replace DLH9.
        own.updateByAircraft(aircraft("abc123", "DLH9", "1000"));
        assertEquals("DLH9", own.getFlight());
        own.updateByAircraft(aircraft("abc123", "BAW2", "1000"));
        assertEquals("DLH9", own.getFlight());
    }

    @Test
    public void flightResponseFiltersAndScalesTime() throws Exception {
        FlightResponse response = new Moshi.Builder().build().adapter(FlightResponse.class).fromJson(
                "{\"now\":1700000000.5,\"aircraft\":[{\"hex\":\"a1\",\"lat\":0,\"lon\":0},"
                        + "{\"hex\":\"b2\",\"lat\":0,\"lon\":7.5},{\"hex\":\"c3\",\"lat\":51,\"lon\":0}]}");
        List<Aircraft> filtered = response.getAircraftsFiltered();
        // Only a1 at exactly 0,0 is dropped; b2, with just one zero coordinate, stays, and hexes
        // come back upper-cased.
        assertEquals(2, filtered.size());
        assertEquals("B2", filtered.get(0).getHex());
        assertEquals("C3", filtered.get(1).getHex());
        // Both forms read the seconds value in now in UTC; the short one gives the time only, and
        // the long one puts the date first.
        assertEquals("22:13:20", response.getLastUpdate(true));
        assertEquals("14.11.2023 22:13:20", response.getLastUpdate(false));
    }

    @Test
    public void urlRules() {
        settings.setUrl("http://h:8080");
        // A URL with only host and port gets a trailing slash.
        assertEquals("http://h:8080/", settings.getUrl());
        // URLs that already have a path are stored as given, for both URLs.
        for (String u : new String[]{"http://h/", "http://h/data/aircraft.json", "http://h/a.php"}) {
            settings.setUrl(u);
            settings.setUrl2(u);
            assertEquals(u, settings.getUrl());
            assertEquals(u, settings.getUrl2());
        }
        settings.setUrl(null);
        assertNull(settings.getUrl());
        // the read rule on its own, for a value stored without setUrl
        context.getSharedPreferences("piawareviewer", Context.MODE_PRIVATE).edit()
                .putString("url", "h:1").putString("url2", "h:2").commit();
        // Stored values are made to end in a slash on read as well.
        assertEquals("h:1/", settings.getUrl());
        assertEquals("h:2/", settings.getUrl2());
        settings.setUrl2("http://g:8080");
        assertEquals("http://g:8080/", settings.getUrl2());
        settings.setUrl2(null);
        assertNull(settings.getUrl2());
    }

    @Test
    public void settingsDefaultsClearAndIntervalMap() {
        assertFalse(settings.isConfigured());
        // The interval is stored as an index; the default 2 means 10 seconds.
        assertEquals(2, settings.getUpdateInterval());
        assertTrue(settings.isAutoUpdate());
        assertTrue(settings.isRandomColor());
        assertFalse(settings.isEnableHide());
        assertEquals(-1, settings.getColor());
        assertFalse(settings.isLogging());
        // Indexes 0 to 5 give these seconds.
        int[] seconds = {2, 5, 10, 15, 30, 60};
        for (int i = 0; i < seconds.length; i++) {
            settings.setUpdateInterval(i);
            assertEquals(seconds[i], settings.getUpdateSeconds());
        }
        settings.setUpdateInterval(6);
        // An index out of range gives 10 seconds, the same as the default.
        assertEquals(10, settings.getUpdateSeconds());
        settings.setUrl("http://h/");
        settings.setConfigured(true);
        settings.setAutoUpdate(false);
        // clear drops the URL and the configured flag and restores the defaults.
        settings.clear();
        assertNull(settings.getUrl());
        assertFalse(settings.isConfigured());
        assertTrue(settings.isAutoUpdate());
        assertEquals(2, settings.getUpdateInterval());
    }

    @Test
    public void altitudeTextAndColor() {
        assertEquals("ground", getAltitudeText(context, aircraft("a", null, "ground")));
        assertEquals("unknown", getAltitudeText(context, aircraft("a", null, null)));
        Aircraft a = aircraft("a", null, "0");
        // Baro 0 with no geometric altitude gives no text.
        assertEquals("", getAltitudeText(context, a));
        a.setAlt_geom(3000);
        // Baro 0 falls back to alt_geom, 3000 feet here.
        assertEquals("Altitude: 914.41m", getAltitudeText(context, a));
        a.setAlt_baro("3280");
        a.setGeom_rate(128);
        // Below 1000 m the value stays in metres, and a geom_rate of 128 draws no arrow.
        assertEquals("Altitude: 999.76m", getAltitudeText(context, a));
        a.setAlt_baro("35000");
        a.setGeom_rate(129);
        // From a rate of 129, an up triangle follows after a non-breaking space, and 35000 feet
        // shows in km.
        assertEquals("Altitude: 10.67km\u00A0\u25B2", getAltitudeText(context, a));
        a.setGeom_rate(-129);
        settings.setDisplayAltitudeInKm(false);
        // A falling rate gives a down triangle; with km display off, the metres get a thousands
        // separator.
        assertEquals("Altitude: 10,668.13m\u00A0\u25BC", getAltitudeText(context, a));

        // Ground, unknown and 0 all give colour 0; when baro is 0, alt_geom decides the colour.
        assertEquals(0, getAltitudeColor(aircraft("a", null, "ground")));
        assertEquals(0, getAltitudeColor(aircraft("a", null, null)));
        assertEquals(0, getAltitudeColor(aircraft("a", null, "0")));
        assertEquals(0xFFEC5B13, getAltitudeColor(aircraft("a", null, "600")));
        Aircraft geom = aircraft("a", null, "0");
        geom.setAlt_geom(601);
        assertEquals(0xFFECA614, getAltitudeColor(geom));
        assertEquals(0xFFC313EC, getAltitudeColor(aircraft("a", null, "12000")));
        assertEquals(0xFF000000, getAltitudeColor(aircraft("a", null, "-50")));
    }

    @Test
    public void distanceAndItsFormat() {
        // One degree of latitude is about 111,195 m.
        assertEquals(111195, distanceBetween(new LatLng(50, 7), new LatLng(51, 7)), 1);
        assertEquals("", formatDistance(0f));
        String m = formatDistance(1000f);
        assertTrue(m, m.startsWith("1000") && m.endsWith("m") && !m.endsWith("km"));
        // 1000 stays in metres, 1001 switches to km, and up to 10 km one decimal is kept.
        assertEquals("1.0km", formatDistance(1001f));
        assertEquals("10.0km", formatDistance(10000f));
        // Above 10 km, whole kilometres are shown.
        assertEquals("10km", formatDistance(10001f));
    }

    @Test
    public void categoryAndAircraftIcons() {
        Aircraft a = aircraft("3c6444", null, "1000");
        a.setCategory("a3");
        // The category is matched case-insensitively; unmapped or null gives the unknown icon.
        assertEquals(R.drawable.ic_airliner, getCategoryIcon(a));
        a.setCategory("B2");
        assertEquals(R.drawable.ic_balloon, getCategoryIcon(a));
        a.setCategory("c4");
        assertEquals(R.drawable.ic_ground_fixed, getCategoryIcon(a));
        a.setCategory("B3");
        assertEquals(R.drawable.ic_unknown, getCategoryIcon(a));
        a.setCategory(null);
        assertEquals(R.drawable.ic_unknown, getCategoryIcon(a));

        a.hide();
        settings.setEnableHide(true);
        // A hidden aircraft is fully transparent only while hiding is enabled.
        assertTrue(blank(getAircraftIcon(context, a, false)));
        settings.setEnableHide(false);
        Bitmap flat = getAircraftIcon(context, a, false);
        assertFalse(blank(flat));
        a.setTrack(45);
        // A track rotates the icon, which changes the bitmap size; dontRotate keeps the unrotated
        // size.
        assertNotEquals(size(flat), size(getAircraftIcon(context, a, false)));
        settings.setDontRotate(true);
        assertEquals(size(flat), size(getAircraftIcon(context, a, false)));
    }

    @Test
    public void descriptionAndShortInfo() {
        Aircraft a = aircraft("3c6444", "DLH123", "35000");
        a.setMach(0.8);
        a.setSquawk("7000");
        a.setLat(51);
        a.setLon(7);
        settings.setLat(50);
        // Mach 0.8 shows as 988 km/h, and 35000 feet as 10.67km.
        String start = "DLH123\nICAO: 3C6444\nAltitude: 10.67km\n988 km/h\n";
        // With only the home latitude set, no distance line appears.
        assertEquals(start + "Squawk: 7000 - VFR (ICAO)\n", getDescription(context, a));
        settings.setLon(7);
        a.setSquawk("1234");
        // With both home coordinates, 50,7 to 51,7 is one degree, about 111km; 1234 has no
        // description.
        assertEquals(start + "Distance: 111km\nSquawk: 1234\n", getDescription(context, a));

        a.setAlt_baro("0");
        // With altitude 0, the short info has no altitude line; it never carries the flight.
        assertEquals("ICAO: 3C6444\n988 km/h", getShortInfo(context, a));
    }

    @Test
    public void squawkSpeedLastSeenAndColorParse() {
        Aircraft a = aircraft("a", null, null);
        // Without a squawk both the text and the description are null; an empty squawk also gives
        // a null description.
        assertNull(getSquawkText(context, a));
        assertNull(getSquawkDescription(context, a));
        a.setSquawk("");
        assertNull(getSquawkDescription(context, a));
        a.setSquawk("2000");
        assertEquals("Squawk: 2000", getSquawkText(context, a));
        assertEquals("IFR, no code assigned", getSquawkDescription(context, a));
        a.setSquawk("1234");
        // An unlisted code gives an empty description, not null, which is why the adapter also
        // checks the length.
        assertEquals("", getSquawkDescription(context, a));

        assertEquals("", getSpeedText(context, 0));
        assertEquals("988 km/h", getSpeedText(context, 0.8));
        a.setSeen(4.9);
        // Seconds are cut down, so 4.9 gives 4.
        assertEquals("Last seen: 4 s", getLastSeenText(context, a));

        // The tilde characters are skipped; an invalid or null text gives the fixed fallback
        // colour.
        assertEquals(0xFF3C6444, parseColorOrDefault("~3c~6444"));
        assertEquals(0xFF888888, parseColorOrDefault("zz6444"));
        assertEquals(0xFF888888, parseColorOrDefault(null));
    }
}
