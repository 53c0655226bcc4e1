/*
 * Drives the main activity under Robolectric against a local HttpServer whose answer, status and
 * delay the tests change through fields. A test sets the fields, starts the activity, then idles
 * the main looper so that fetches, map callbacks and scheduled polls run. It reads the outcome
 * from the list adapter, map markers, toasts, the action bar subtitle and started intents. The
 * request log counts fetches, which is how polling and reload are checked.
 */
package de.solnenor.piawareviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import de.solnenor.piawareviewer.activity.AboutActivity;
import de.solnenor.piawareviewer.activity.RalnoLiaViewerActivity;
import de.solnenor.piawareviewer.activity.SettingsActivity;
import de.solnenor.piawareviewer.model.Aircraft;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import ralnolia.map.AircraftDisplay;
import ralnolia.map.AppSettings;

/**
 * The main screen, fetching from a receiver served on 127.0.0.1 inside the test. The fetch
 * task runs on the calling thread, so each fetch ends with the next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each plane is one JSON object; NO_POSITION sits at 0,0 and is expected to be left out of the
     * list and the map.
     */
    private static final String A = plane("3c6444", "DLH4AB", 52.6, 13.2);
    private static final String B = plane("4ca7b3", "RYR82TM", 52.4, 13.6);
    private static final String NO_POSITION = plane("3c4dd2", "DOBAL", 0, 0);

    /**
     * Synchronized because the server handler adds entries on its own thread while the test reads
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds a stalled handler until tearDown counts it down, so stopping the server leaves no
     * handler waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String url;
    /**
     * Volatile so that values set by the test are seen by the server thread on the next request.
     */
    private volatile int status = 200;
    private volatile String body = answer(A, B, NO_POSITION);
    private volatile boolean stall;
    private Context context;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            if (stall) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            // Body and status are read per request, so a change between fetches alters only the
            // next answer.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Runs the fetch task's background work on the calling thread, so each fetch completes
        // within a looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        settings = new AppSettings(context);
        // Marking the app as configured skips the first-start jump to the settings screen.
        settings.setUrl(url);
        settings.setConfigured(true);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private static String plane(String hex, String flight, double lat, double lon) {
        // Locale.US keeps a dot as the decimal mark in lat and lon, as JSON needs. Every plane
        // gets the same altitude, speed, squawk and category.
        return String.format(Locale.US, "{\"hex\":\"%s\",\"flight\":\"%s\",\"lat\":%f,\"lon\":%f,"
                + "\"alt_baro\":35000,\"mach\":0.8,\"squawk\":\"1234\",\"category\":\"A3\"}", hex, flight, lat, lon);
    }

    private static String answer(String... aircraft) {
        return "{\"now\":1700000000,\"aircraft\":[" + String.join(",", aircraft) + "]}";
    }

    private ActivityController<RalnoLiaViewerActivity> start() {
        ActivityController<RalnoLiaViewerActivity> controller =
                Robolectric.buildActivity(RalnoLiaViewerActivity.class).setup().visible();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(RalnoLiaViewerActivity activity) {
        // The one-element array lets the callback hand the map out; the callback runs during the
        // idle below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null if none matches.
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static String subtitle(RalnoLiaViewerActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        return subtitle == null ? null : subtitle.toString();
    }

    private static String row(RalnoLiaViewerActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // A null recycled view makes the adapter inflate a fresh row, so the text reflects the
        // current settings.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.flight)).getText() + "\n"
                + ((TextView) row.findViewById(R.id.details)).getText();
    }

    private static Aircraft aircraft(RalnoLiaViewerActivity activity, int position) {
        return (Aircraft) ((ListView) activity.findViewById(R.id.list)).getAdapter().getItem(position);
    }

    /** Long-presses a list row and picks the context menu item with that title. */
    private static void longPress(RalnoLiaViewerActivity activity, int position, int title) {
        ListView list = activity.findViewById(R.id.list);
        // Robolectric shows the context menu as an alert dialog, whose items are matched by their
        // visible text.
        list.showContextMenuForChild(list.getChildAt(position));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(activity.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Fails the test when the menu lacks the item, for example hide while hiding is disabled.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Test
    public void firstStartOpensSettingsInsteadOfFetching() {
        // Cleared settings mean not configured, so the activity opens settings and no request
        // reaches the server.
        settings.clear();
        RalnoLiaViewerActivity activity = start().get();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void fetchShowsAircraftWithPositionInListMapAndSubtitle() {
        RalnoLiaViewerActivity activity = start().get();
        // For a URL ending in a slash, the fetch path gets data/aircraft.json appended plus a
        // numeric "_" parameter.
        assertTrue(requests.get(0).matches("/data/aircraft\\.json\\?_=\\d+"));
        // Three planes are served, but NO_POSITION at 0,0 gets no row.
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertTrue(row(activity, 0).startsWith("DLH4AB\n"));
        assertTrue(row(activity, 1).startsWith("RYR82TM\n"));
        GoogleMap map = map(activity);
        assertEquals(2, map.getMarkers().size());
        Marker a = marker(map, "DLH4AB");
        assertEquals(new LatLng(52.6, 13.2), a.getPosition());
        // The snippet shows the hex upper-cased.
        assertTrue(a.getSnippet().startsWith("ICAO: 3C6444"));
        assertTrue(subtitle(activity).matches("2 aircraft - U: \\d\\d:\\d\\d:\\d\\d"));

        // A URL that already names aircraft.json is used as it is.
        settings.setUrl(url + "receiver/aircraft.json");
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();
        assertTrue(requests.get(1).matches("/receiver/aircraft\\.json\\?_=\\d+"));
    }

    @Test
    public void laterFetchUpdatesAddsAndRemovesAfterTheChosenInterval() {
        // Interval index 5 means 60 seconds, so there is no second request after 59 s and one
        // after 61 s.
        settings.setUpdateInterval(5);
        settings.setToastOnNew(true);
        settings.setVibrateOnNew(true);
        RalnoLiaViewerActivity activity = start().get();
        GoogleMap map = map(activity);
        Marker a = marker(map, "DLH4AB");
        Marker b = marker(map, "RYR82TM");

        // The next answer moves A, under an upper-case hex, drops B and adds UAE55.
        body = answer(plane("3C6444", "DLH4AB", 52.7, 13.3), plane("896477", "UAE55", 52.5, 13.5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, requests.size());

        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(2, map.getMarkers().size());
        // The marker moved.
        assertEquals(52.7, a.getPosition().latitude, 0.01);
        assertEquals(13.3, a.getPosition().longitude, 0.01);
        // A's marker object is moved rather than replaced, while B's marker is removed.
        assertTrue(map.getMarkers().contains(a));
        assertFalse(map.getMarkers().contains(b));
        assertNotNull(marker(map, "UAE55"));
        // The new aircraft is announced by its flight in a toast and by a 150 ms vibration.
        assertEquals("UAE55", ShadowToast.getTextOfLatestToast());
        assertEquals(150, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void enrichesRowsWithLocationRegistrationAndType() throws Exception {
        settings.setLat(52.5);
        settings.setLon(13.4);
        ActivityController<RalnoLiaViewerActivity> controller = start();
        RalnoLiaViewerActivity activity = controller.get();
        // The geocoder field is private, so reflection reaches it to give its shadow a fixed
        // address.
        Field field = RalnoLiaViewerActivity.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setLocality("Berlin");
        address.setCountryName("Germany");
        shadowOf((Geocoder) field.get(activity)).setFromLocation(Collections.singletonList(address));
        body = answer(A, plane("abcdef", "XYZ1", 52.5, 13.5));
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();

        String known = row(activity, 0);
        // Home is 52.5,13.4 and A is at 52.6,13.2: about 11.1 km north and 13.5 km east, about
        // 17.5 km in all, which shows rounded as 18km.
        assertTrue(known, known.contains("Berlin, Germany (18km)"));
        // Registration and type for 3c6444 come from the bundled CSV asset.
        assertTrue(known, known.endsWith("D-AIBD\nA319"));
        // An unknown hex gets no registration or type line.
        assertTrue(row(activity, 1).endsWith("Berlin, Germany (6.8km)"));
    }

    @Test
    public void tappingRowShowsItsInfoWindowAndMovesTheCamera() {
        RalnoLiaViewerActivity activity = start().get();
        // Position 1 is B, the second row.
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(1);
        GoogleMap map = map(activity);
        Marker tapped = marker(map, "RYR82TM");
        assertTrue(tapped.isInfoWindowShown());
        assertFalse(marker(map, "DLH4AB").isInfoWindowShown());
        // The custom info window holds the title and the snippet as two TextViews.
        ViewGroup window = (ViewGroup) tapped.getInfoWindowView();
        assertEquals(2, window.getChildCount());
        assertEquals(tapped.getTitle(), ((TextView) window.getChildAt(0)).getText().toString());
        assertEquals(tapped.getSnippet(), ((TextView) window.getChildAt(1)).getText().toString());
        // The camera centres on the tapped aircraft.
        assertEquals(new LatLng(52.4, 13.6), map.getCameraPosition().target);
    }

    @Test
    public void longPressCopiesSharesViewsAndHides() {
        settings.setEnableHide(true);
        body = answer(A, B, plane("896477", "UAE55", 52.5, 13.5));
        RalnoLiaViewerActivity activity = start().get();
        // The expected text for the copy and share checks comes from the same formatter the
        // activity uses.
        String description = AircraftDisplay.getDescription(context, aircraft(activity, 0));

        longPress(activity, 0, R.string.copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(description, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast puts the copied text directly in front of the confirmation.
        assertEquals(description + "Copied to clipboard", ShadowToast.getTextOfLatestToast());

        longPress(activity, 0, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels wrapped in a chooser.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(description, share.getStringExtra(Intent.EXTRA_TEXT));

        longPress(activity, 0, R.string.view_planespotters);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.planespotters.net/hex/3C6444", view.getDataString());

        longPress(activity, 0, R.string.hide_on_map);
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();
        GoogleMap map = map(activity);
        // The top byte of the pixel at 24,24 is its alpha: zero for the hidden aircraft, non-zero
        // for a shown one.
        assertEquals(0, marker(map, "DLH4AB").getIcon().getBitmap().getPixel(24, 24) >>> 24);
        assertNotEquals(0, marker(map, "RYR82TM").getIcon().getBitmap().getPixel(24, 24) >>> 24);
        // The camera fits the two aircraft still shown.
        assertEquals(52.45, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13.55, map.getCameraPosition().target.longitude, 1e-9);

        longPress(activity, 0, R.string.show_on_map);
        // Showing again clears the hidden flag on the aircraft itself.
        assertFalse(aircraft(activity, 0).isHidden());
    }

    @Test
    public void optionsMenuRunsEachItem() {
        ActivityController<RalnoLiaViewerActivity> controller = start();
        RalnoLiaViewerActivity activity = controller.get();
        // Home stays hidden while no home position is set, and hide-all stays hidden while hiding
        // is disabled.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menuHome).isVisible());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menuHideAll).isVisible());
        settings.setEnableHide(true);
        settings.setLat(52.5);
        settings.setLon(13.4);
        // Pausing and resuming reads the changed settings and rebuilds the menu.
        controller.pause().resume();
        idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuHome).isVisible());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuShowAll).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menuHideAll);
        idle();
        GoogleMap map = map(activity);
        assertEquals(0, marker(map, "DLH4AB").getIcon().getBitmap().getPixel(24, 24) >>> 24);
        shadowOf(activity).clickMenuItem(R.id.menuShowAll);
        idle();
        assertNotEquals(0, marker(map, "DLH4AB").getIcon().getBitmap().getPixel(24, 24) >>> 24);
        int fetches = requests.size();
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();
        // A reload adds exactly one request.
        assertEquals(fetches + 1, requests.size());

        shadowOf(activity).clickMenuItem(R.id.menuHome);
        // Home moves the camera to the configured position.
        assertEquals(settings.getLatLng(), map.getCameraPosition().target);

        shadowOf(activity).clickMenuItem(R.id.menuSettings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menuInfo);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menuMyApps);
        assertEquals("market://search?q=pub:RalnoLia", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menuFeedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).clickMenuItem(R.id.menuDonate);
        assertEquals(activity.getString(R.string.donate_url), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menuRate);
        assertEquals("market://details?id=de.solnenor.piawareviewer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void errorsShowMessagesAndKeepTheScreen() {
        // A URL that OkHttp rejects.
        settings.setUrl("htp://receiver");
        RalnoLiaViewerActivity activity = start().get();
        idle();
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());

        // A non-2xx answer and an unparsable body show nothing new.
        settings.setUrl(url);
        status = 500;
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();
        // After a 500, no list adapter is set and no subtitle appears.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
        assertNull(subtitle(activity));
        status = 200;
        body = "not json";
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        idle();
        // A body that cannot be parsed gives an error toast with the "Error: " prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(subtitle(activity));
    }

    @Test
    public void pollingGoesOnAfterFailuresAndKeepsOneChainThroughReloadAndPause() {
        // Starting against a failing server shows that a failed fetch still schedules the next
        // poll.
        status = 500;
        ActivityController<RalnoLiaViewerActivity> controller = start();
        RalnoLiaViewerActivity activity = controller.get();
        // The loading indicator is hidden once the failed fetch is over.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        status = 200;
        // The default interval index 2 means 10 seconds, so 11 seconds covers exactly one poll.
        Duration interval = Duration.ofSeconds(11);
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        // The first fetch plus one poll.
        assertEquals(2, requests.size());
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        // The reload makes request 3 and one poll makes 4; a second polling chain next to the
        // first would have made more.
        assertEquals(4, requests.size());
        // This fetch ends after the pause.
        shadowOf(activity).clickMenuItem(R.id.menuReload);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(interval.multipliedBy(3));
        // Only the reload's request, number 5, arrives: nothing polls while paused, even though
        // that fetch ended after the pause.
        assertEquals(5, requests.size());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        // Resuming fetches at once (6), and one poll follows (7).
        assertEquals(7, requests.size());
    }

    @Test
    public void timeOutShowsConnectionErrorInSubtitle() {
        // The handler blocks until tearDown, so the client times out.
        stall = true;
        RalnoLiaViewerActivity activity = start().get();
        idle();
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
        // The timeout also shows in the action bar subtitle.
        assertEquals("Connection error", subtitle(activity));
    }

    @Test
    public void mapReadySetsOptionsShowsHomeAndFitsBounds() {
        settings.setLat(52.5);
        settings.setLon(13.4);
        // UAE55 at 52.8 stretches the bounds north.
        body = answer(A, B, plane("896477", "UAE55", 52.8, 13.5));
        RalnoLiaViewerActivity activity = start().get();
        GoogleMap map = map(activity);
        assertFalse(map.isTrafficEnabled());
        assertFalse(map.isIndoorEnabled());
        assertTrue(map.isBuildingsEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertFalse(map.getUiSettings().isMapToolbarEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
        assertNull(map.getMapStyle());
        // The first marker is home.
        assertEquals(settings.getLatLng(), map.getMarkers().get(0).getPosition());
        // Home and the three aircraft: the camera fits their bounds.
        assertEquals(52.6, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13.4, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeAppliesTheRawMapStyle() {
        GoogleMap map = map(start().get());
        assertNotNull(map.getMapStyle());
        assertTrue(map.getMapStyle().getJson().trim().startsWith("["));
    }

    @Test
    public void keepScreenOnAndImmersiveModeFollowTheSettings() {
        settings.setImmersive(true);
        ActivityController<RalnoLiaViewerActivity> controller = start();
        RalnoLiaViewerActivity activity = controller.get();
        // Keep-screen-on is set here although the test never set it, so it is on by default.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags by hand mimics the system leaving immersive mode; the focus change
        // restores them after a delay that is under one second here.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        settings.setKeepOn(false);
        settings.setImmersive(false);
        // Pause and resume apply the changed settings again.
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
