/*
 * Robolectric tests that drive SettingsActivity and AboutActivity through their real views, menu
 * items and dialogs, then check what reached AppSettings. The `settings` field and the activities
 * share one application. Values written to it before open() are what the screen shows, and reading
 * it after a click shows what the screen stored. Each interaction is followed by idle() so that
 * work posted to the main looper runs before anything is asserted. Dialog tests must open the
 * dialog first, because press() and swatch() always act on the newest dialog shown.
 */
package de.solnenor.piawareviewer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import de.solnenor.piawareviewer.activity.AboutActivity;
import de.solnenor.piawareviewer.activity.SettingsActivity;
import ralnolia.map.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings and About screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Built on the same application the activities use, so it reads and writes the same stored
     * settings as the screen does.
     */
    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    private static SettingsActivity open() {
        // setup() runs create, start, post-create, resume and visible, so views are inflated and
        // listeners attached before a test touches them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted callbacks until it is idled. Asserting
        // without this could read the state from before the action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick runs the click listener at once. idle() then flushes whatever that listener
        // posted.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String hint(Activity activity) {
        // The hint on the layout around the URL field names the active URL slot, for example "URL
        // 2" after setUrlSlot(2).
        return ((TextInputLayout) activity.findViewById(R.id.label_url)).getHint().toString();
    }

    private static CompoundButton switchOf(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int colorRow(Activity activity) {
        // Visibility of the fixed-colour row: View.VISIBLE or View.GONE.
        return activity.findViewById(R.id.color).getVisibility();
    }

    private static void press(int button) {
        // Acts on the newest dialog only, so call it after the action that opens the dialog. The
        // argument is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void opensWithStoredValues() {
        settings.setUrl("http://receiver/");
        settings.setUrlSlot(2);
        settings.setUpdateInterval(4);
        settings.setLat(52.5);
        settings.setLon(13.25);
        settings.setKeepOn(false);
        // Everything is stored before the activity exists, so the assertions show what it reads
        // while being set up.
        SettingsActivity activity = open();
        assertEquals("http://receiver/", text(activity, R.id.url));
        assertEquals("URL 2", hint(activity));
        // The interval is kept as the spinner position itself: a stored 4 selects item 4.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.update_interval)).getSelectedItemPosition());
        assertEquals("52.5", text(activity, R.id.lat));
        assertEquals("13.25", text(activity, R.id.lon));
        assertFalse(switchOf(activity, R.id.keepon).isChecked());
    }

    @Test
    public void switchesStoreAndDependOnEachOther() {
        SettingsActivity activity = open();
        // One click stores false, so the keep-on switch starts checked.
        click(activity, R.id.keepon);
        assertFalse(settings.isKeepOn());

        // Turning squawk display off also unchecks, disables and stores off the special-squawk
        // switch, so the dependent option cannot stay on alone.
        click(activity, R.id.display_squawk);
        assertFalse(settings.isDisplaySquawk());
        assertFalse(settings.isDisplaySpecialSquawk());
        assertFalse(switchOf(activity, R.id.display_special_squawk).isChecked());
        assertFalse(switchOf(activity, R.id.display_special_squawk).isEnabled());

        // Same dependency as squawk: altitude off forces the km option off and disabled.
        click(activity, R.id.display_altitude);
        assertFalse(settings.isDisplayAltitude());
        assertFalse(settings.isDisplayAltitudeInKm());
        assertFalse(switchOf(activity, R.id.display_altitude_in_km).isChecked());
        assertFalse(switchOf(activity, R.id.display_altitude_in_km).isEnabled());

        assertEquals(View.GONE, colorRow(activity)); // random colour defaults to on
        // Altitude colour and random colour exclude each other: turning one on stores the other
        // off. The colour row stays hidden while either one is on.
        click(activity, R.id.altitude_color);
        assertTrue(settings.isAltitudeColor());
        assertFalse(settings.isRandomColor());
        assertEquals(View.GONE, colorRow(activity));
        click(activity, R.id.random_color);
        assertTrue(settings.isRandomColor());
        assertFalse(settings.isAltitudeColor());
        // Random goes off while altitude colour is already off, so neither is on and the
        // fixed-colour row appears.
        click(activity, R.id.random_color);
        assertEquals(View.VISIBLE, colorRow(activity));
    }

    @Test
    public void intervalSpinnerStoresPosition() {
        SettingsActivity activity = open();
        ((Spinner) activity.findViewById(R.id.update_interval)).setSelection(5);
        // Lets the spinner's selection callback run before the stored value is read. Position 5 is
        // then stored as the interval.
        idle();
        assertEquals(5, settings.getUpdateInterval());
    }

    @Test
    public void saveChecksUrlAndStoresHome() {
        SettingsActivity activity = open();
        type(activity, R.id.url, "not a url");
        type(activity, R.id.lat, "52.5");
        type(activity, R.id.lon, "0");
        // clickMenuItem hands the item to the activity's options-item handling, as if the user had
        // chosen it.
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A bad URL rejects the whole form. The typed latitude 52.5 is not stored either, and
        // getLat() still gives 0.0.
        assertFalse(settings.isConfigured());
        assertNull(settings.getUrl());
        assertEquals(0.0, settings.getLat(), 0);

        type(activity, R.id.url, "http://127.0.0.1:8080");
        type(activity, R.id.lon, "13.25");
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        assertEquals("http://127.0.0.1:8080/", settings.getUrl());
        assertTrue(settings.isConfigured());
        assertTrue(activity.isFinishing());
        assertEquals(52.5, settings.getLat(), 0);
        assertEquals(13.25, settings.getLon(), 0);

        // "-" does not parse as a number, so the save stops with a toast and the stored latitude
        // stays 52.5.
        type(activity, R.id.lat, "-");
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        assertEquals("Invalid latitude or longitude", ShadowToast.getTextOfLatestToast());
        assertEquals(52.5, settings.getLat(), 0);
    }

    @Test
    public void resetAsksThenClearsAndReopens() {
        settings.setUrl("http://receiver/");
        settings.setConfigured(true);
        settings.setUpdateInterval(5);
        SettingsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menuReset);
        // Declining leaves the stored settings, including the configured flag, untouched, and the
        // screen stays open.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(settings.isConfigured());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menuReset);
        // Confirming resets to defaults: configured becomes false and the interval goes from 5
        // back to 2. The screen then finishes and starts a fresh SettingsActivity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(settings.isConfigured());
        assertEquals(2, settings.getUpdateInterval());
        assertTrue(activity.isFinishing());
        // getNextStartedActivity returns the most recent intent the activity started.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnHeaderSwapsUrls() {
        settings.setUrl("http://one/");
        settings.setUrl2("http://two/");
        SettingsActivity activity = open();
        // The long press swaps the two stored URLs at once, without a save. The field then shows
        // the former second URL and the hint names slot 2.
        activity.findViewById(R.id.header_connection).performLongClick();
        assertEquals("http://two/", settings.getUrl());
        assertEquals("http://one/", settings.getUrl2());
        assertEquals("http://two/", text(activity, R.id.url));
        assertEquals("URL 2", hint(activity));
    }

    @Test
    public void myLocationAsksPermissionThenFillsFix() {
        SettingsActivity activity = open();
        // Without the fine-location grant, the first click only requests it and fills nothing.
        click(activity, R.id.mylocation);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The grant and a last known GPS fix are set only after the request. The second click
        // therefore reads the fix directly and writes 48.5 and 11.25 into the fields.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(activity, R.id.mylocation);
        assertEquals("48.5", text(activity, R.id.lat));
        assertEquals("11.25", text(activity, R.id.lon));
    }

    @Test
    public void colourPickerPreviewsKeepsAndCancels() {
        SettingsActivity activity = open();
        View preview = activity.findViewById(R.id.colorpicker);
        // Hue 120 at full saturation and value is pure green, 0xFF00FF00.
        int green = Color.HSVToColor(new float[]{120f, 1f, 1f});
        click(activity, R.id.colorpicker);
        swatch(4).performClick(); // 4 of 12 swatches: 120 degrees
        // Picking a swatch already stores the colour and paints the preview before OK, so OK only
        // keeps what is there.
        assertEquals(green, settings.getColor());
        assertEquals(green, ((ColorDrawable) preview.getBackground()).getColor());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(green, settings.getColor());

        click(activity, R.id.colorpicker);
        // Swatch 8 of 12 has hue 8 * 360 / 12 = 240. Cancel then brings back green in both the
        // store and the preview.
        swatch(8).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(green, settings.getColor());
        assertEquals(green, ((ColorDrawable) preview.getBackground()).getColor());
    }

    private static View swatch(int i) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the swatch row, so child i is swatch i.
        return ((LinearLayout) shadowOf(dialog).getView()).getChildAt(i);
    }

    @Test
    public void infoMenuOpensAbout() {
        SettingsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menuInfo);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        // Built on its own, so the test does not depend on the Settings menu route.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("RalnoLia Viewer", text(activity, R.id.about_name));
        assertEquals("Version 1.0", text(activity, R.id.about_version));
    }
}
