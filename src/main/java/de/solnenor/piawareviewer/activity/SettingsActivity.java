/*
 * Shows and edits the app's stored options through an AppSettings instance. onCreate copies each
 * stored value into a widget and then attaches a listener, so most switches and the interval
 * spinner write to settings as soon as they change, while the URL and coordinates are written only
 * by saveSettings from the Save menu item. Some switches depend on others: special squawk and
 * altitude in km follow their parent switches, and random and altitude coloring exclude each other
 * and hide the fixed color row. A long press on the connection header swaps two stored URL slots.
 * The location button fills the coordinate fields from a last known fix, and the color picker
 * writes the color live and restores it on cancel.
 */
package de.solnenor.piawareviewer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import colorbuilder.ColorPickerBuilder;
import colorpicker.ColorPickerDialog;
import base.BaseActivity;
import de.solnenor.piawareviewer.R;
import ralnolia.map.AppSettings;

public class SettingsActivity extends BaseActivity {
    /**
     * Replaced by a fresh instance in onResume, so every handler must read this field when it runs
     * rather than keep its own reference.
     */
    private AppSettings settings;
    private EditText urlInput;
    private EditText latInput;
    private EditText lonInput;
    private Spinner updateIntervalSpinner;
    private SwitchMaterial autoUpdateSwitch;
    private SwitchMaterial keepOnSwitch;
    private SwitchMaterial showLastUpdateSwitch;
    private SwitchMaterial showProgressBarSwitch;
    private SwitchMaterial zoomToFitSwitch;
    private SwitchMaterial vibrateOnNewSwitch;
    private SwitchMaterial toastOnNewSwitch;
    private SwitchMaterial immersiveModeSwitch;
    private SwitchMaterial displayLocationSwitch;
    private SwitchMaterial displayAltitudeSwitch;
    private SwitchMaterial displaySpeedSwitch;
    private SwitchMaterial displaySquawkSwitch;
    private SwitchMaterial displaySpecialSquawkSwitch;
    private SwitchMaterial displayLastSeenSwitch;
    private SwitchMaterial displayFlagSwitch;
    private SwitchMaterial displayDistanceSwitch;
    private SwitchMaterial displayAltitudeInKmSwitch;
    private SwitchMaterial displayRegistrationSwitch;
    private SwitchMaterial enableHideSwitch;
    private SwitchMaterial displayTypeSwitch;
    private SwitchMaterial alwaysShowOwnLocationSwitch;
    private SwitchMaterial randomColorSwitch;
    private SwitchMaterial altitudeColorSwitch;
    private SwitchMaterial dontColorizeSwitch;
    private SwitchMaterial dontRotateSwitch;
    private SwitchMaterial disableAnimationsSwitch;
    private View colorPickerView;
    /**
     * Start at 0.0, which saveSettings treats as having no coordinate. They are set by a parse in
     * saveSettings or by a location fix.
     */
    private double latitude;
    private double longitude;
    /**
     * Row holding the fixed-color preview; hidden while random or altitude coloring is on.
     */
    private LinearLayout colorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.settings);

        // The result is set to OK before anything else, so the caller receives OK however the
        // screen is left, including by back or after an invalid URL.
        this.setResult(RESULT_OK);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
        // Must exist before the widgets below are filled from it.
        settings = new AppSettings(this.getApplicationContext());
        setContentView(R.layout.activity_settings);
        urlInput = findViewById(R.id.url);
        urlInput.setText(settings.getUrl());
        TextInputLayout layoutUrl = findViewById(R.id.label_url);
        // The hint carries the active slot number, so with slot 2 it reads the url string followed
        // by " 2".
        layoutUrl.setHint(getString(R.string.url) + " " + settings.getUrlSlot());
        latInput = findViewById(R.id.lat);
        latInput.setText(String.valueOf(settings.getLat()));
        lonInput = findViewById(R.id.lon);
        lonInput.setText(String.valueOf(settings.getLon()));
        ImageView mylocation = findViewById(R.id.mylocation);
        TooltipCompat.setTooltipText(mylocation, getString(R.string.get_location));
        mylocation.setOnClickListener(this::onLocationButtonClick);

        // Each control is given its stored value before its listener is attached, so filling the
        // screen does not fire the handlers and write values back.
        autoUpdateSwitch = findViewById(R.id.auto_update);
        autoUpdateSwitch.setChecked(settings.isAutoUpdate());
        autoUpdateSwitch.setOnCheckedChangeListener(this::onAutoUpdateChanged);

        updateIntervalSpinner = findViewById(R.id.update_interval);
        // The stored interval is the spinner position (0 to 5), not a time, and it is used
        // directly as the selection index below.
        int selectedInterval = settings.getUpdateInterval();
        String[] spinnerArray = new String[6];
        spinnerArray[0] = getString(R.string.interval_2);
        spinnerArray[1] = getString(R.string.interval_5);
        spinnerArray[2] = getString(R.string.interval_10);
        spinnerArray[3] = getString(R.string.interval_15);
        spinnerArray[4] = getString(R.string.interval_30);
        spinnerArray[5] = getString(R.string.interval_60);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        updateIntervalSpinner.setAdapter(spinnerArrayAdapter);
        // The spinner can report its current selection once it is laid out. That callback writes
        // the same index back.
        updateIntervalSpinner.setSelection(selectedInterval);
        updateIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position index at once, without waiting for Save.
                settings.setUpdateInterval(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        enableHideSwitch = findViewById(R.id.enable_hide);
        enableHideSwitch.setChecked(settings.isEnableHide());
        enableHideSwitch.setOnCheckedChangeListener(this::onEnableHideChanged);

        keepOnSwitch = findViewById(R.id.keepon);
        keepOnSwitch.setChecked(settings.isKeepOn());
        keepOnSwitch.setOnCheckedChangeListener(this::onKeepOnChanged);

        showLastUpdateSwitch = findViewById(R.id.show_last_update);
        showLastUpdateSwitch.setChecked(settings.isShowLastUpdate());
        showLastUpdateSwitch.setOnCheckedChangeListener(this::onShowLastUpdateChanged);

        showProgressBarSwitch = findViewById(R.id.show_progressbar);
        showProgressBarSwitch.setChecked(settings.isShowProgressBar());
        showProgressBarSwitch.setOnCheckedChangeListener(this::onShowProgressBarChanged);

        zoomToFitSwitch = findViewById(R.id.zoom_to_fit);
        zoomToFitSwitch.setChecked(settings.isZoomToFit());
        zoomToFitSwitch.setOnCheckedChangeListener(this::onZoomToFitChanged);

        vibrateOnNewSwitch = findViewById(R.id.vibrate_on_new);
        vibrateOnNewSwitch.setChecked(settings.isVibrateOnNew());
        vibrateOnNewSwitch.setOnCheckedChangeListener(this::onVibrateOnNewChanged);

        toastOnNewSwitch = findViewById(R.id.toast_on_new);
        toastOnNewSwitch.setChecked(settings.isToastOnNew());
        toastOnNewSwitch.setOnCheckedChangeListener(this::onToastOnNewChanged);

        immersiveModeSwitch = findViewById(R.id.immersivemode);
        immersiveModeSwitch.setChecked(settings.isImmersive());
        immersiveModeSwitch.setOnCheckedChangeListener(this::onImmersiveModeChanged);

        displayLocationSwitch = findViewById(R.id.display_location);
        displayLocationSwitch.setChecked(settings.isDisplayLocation());
        displayLocationSwitch.setOnCheckedChangeListener(this::onDisplayLocationChanged);

        displayAltitudeSwitch = findViewById(R.id.display_altitude);
        displayAltitudeSwitch.setChecked(settings.isDisplayAltitude());
        displayAltitudeSwitch.setOnCheckedChangeListener(this::onDisplayAltitudeChanged);

        displaySpeedSwitch = findViewById(R.id.display_speed);
        displaySpeedSwitch.setChecked(settings.isDisplaySpeed());
        displaySpeedSwitch.setOnCheckedChangeListener(this::onDisplaySpeedChanged);

        displaySquawkSwitch = findViewById(R.id.display_squawk);
        displaySquawkSwitch.setChecked(settings.isDisplaySquawk());
        displaySquawkSwitch.setOnCheckedChangeListener(this::onDisplaySquawkChanged);

        displaySpecialSquawkSwitch = findViewById(R.id.display_special_squawk);
        // Shown checked only when both flags are stored true. For example, squawk off with special
        // squawk stored on shows it unchecked and greyed out.
        displaySpecialSquawkSwitch.setChecked(settings.isDisplaySquawk() && settings.isDisplaySpecialSquawk());
        displaySpecialSquawkSwitch.setEnabled(settings.isDisplaySquawk());
        displaySpecialSquawkSwitch.setOnCheckedChangeListener(this::onDisplaySpecialSquawkChanged);

        displayLastSeenSwitch = findViewById(R.id.display_last_seen);
        displayLastSeenSwitch.setChecked(settings.isDisplayLastSeen());
        displayLastSeenSwitch.setOnCheckedChangeListener(this::onDisplayLastSeenChanged);

        displayFlagSwitch = findViewById(R.id.display_flag);
        displayFlagSwitch.setChecked(settings.isDisplayFlag());
        displayFlagSwitch.setOnCheckedChangeListener(this::onDisplayFlagChanged);

        displayDistanceSwitch = findViewById(R.id.display_distance);
        displayDistanceSwitch.setChecked(settings.isDisplayDistance());
        displayDistanceSwitch.setOnCheckedChangeListener(this::onDisplayDistanceChanged);

        displayAltitudeInKmSwitch = findViewById(R.id.display_altitude_in_km);
        displayAltitudeInKmSwitch.setChecked(settings.isDisplayAltitudeInKm());
        // Unlike the special squawk switch, this shows the stored km flag as it is and only ties
        // the enabled state to the altitude flag.
        displayAltitudeInKmSwitch.setEnabled(settings.isDisplayAltitude());
        displayAltitudeInKmSwitch.setOnCheckedChangeListener(this::onDisplayAltitudeInKmChanged);

        displayRegistrationSwitch = findViewById(R.id.display_registration);
        displayRegistrationSwitch.setChecked(settings.isDisplayRegistration());
        displayRegistrationSwitch.setOnCheckedChangeListener(this::onDisplayRegistrationChanged);

        displayTypeSwitch = findViewById(R.id.display_type);
        displayTypeSwitch.setChecked(settings.isDisplayType());
        displayTypeSwitch.setOnCheckedChangeListener(this::onDisplayTypeChanged);

        alwaysShowOwnLocationSwitch = findViewById(R.id.always_show_own_location);
        alwaysShowOwnLocationSwitch.setChecked(settings.isAlwaysDisplayOwnLocation());
        alwaysShowOwnLocationSwitch.setOnCheckedChangeListener(this::onAlwaysShowOwnLocationChanged);

        colorLayout = findViewById(R.id.color);
        // The fixed color row is visible only when neither random nor altitude coloring is stored
        // on.
        colorLayout.setVisibility(settings.isRandomColor() || settings.isAltitudeColor() ? View.GONE : View.VISIBLE);
        randomColorSwitch = findViewById(R.id.random_color);
        randomColorSwitch.setChecked(settings.isRandomColor());
        randomColorSwitch.setOnCheckedChangeListener(this::onRandomColorChanged);

        altitudeColorSwitch = findViewById(R.id.altitude_color);
        altitudeColorSwitch.setChecked(settings.isAltitudeColor());
        altitudeColorSwitch.setOnCheckedChangeListener(this::onAltitudeColorChanged);

        colorPickerView = findViewById(R.id.colorpicker);
        colorPickerView.setBackgroundColor(settings.getColor());
        colorPickerView.setOnClickListener(this::onColorPickerClick);

        dontColorizeSwitch = findViewById(R.id.dont_colorize);
        dontColorizeSwitch.setChecked(settings.isDontColoize());
        dontColorizeSwitch.setOnCheckedChangeListener(this::onDontColorizeChanged);

        dontRotateSwitch = findViewById(R.id.dont_rotate);
        dontRotateSwitch.setChecked(settings.isDontRotate());
        dontRotateSwitch.setOnCheckedChangeListener(this::onDontRotateChanged);

        disableAnimationsSwitch = findViewById(R.id.disable_animations);
        disableAnimationsSwitch.setChecked(settings.isDisableAnimations());
        disableAnimationsSwitch.setOnCheckedChangeListener(this::onDisableAnimationsChanged);

        // special switch url
        TextView connection = findViewById(R.id.header_connection);
        // The hint layout is captured here so the swap handler can relabel it with the new slot
        // number.
        connection.setOnLongClickListener(view -> onConnectionHeaderLongClick(layoutUrl, view));
    }

    /**
     * Swaps the two stored URLs and flips the slot between 1 and 2. For example, slot 1 with url A
     * and url2 B becomes slot 2 with url B and url2 A, and the field then shows B. A slot other
     * than 1 or 2 stays unchanged, but the URLs still swap. Unsaved text in the URL field is
     * overwritten, and returning true consumes the long press.
     */
    private boolean onConnectionHeaderLongClick(TextInputLayout layoutUrl, View view) {
        String oldURL = settings.getUrl();
        String url2 = settings.getUrl2();
        if (settings.getUrlSlot() == 1) {
            settings.setUrlSlot(2);
        } else if (settings.getUrlSlot() == 2) {
            settings.setUrlSlot(1);
        }
        layoutUrl.setHint(getString(R.string.url) + " " + settings.getUrlSlot());
        settings.setUrl(url2);
        settings.setUrl2(oldURL);
        urlInput.setText(settings.getUrl());
        return true;
    }

    /**
     * Stores the flag and recomputes the row visibility, then clears the altitude switch. Clearing
     * it fires onAltitudeColorChanged(false), which stores false and recomputes visibility. With
     * this switch checked, the row stays hidden.
     */
    private void onRandomColorChanged(CompoundButton compoundButton, boolean checked) {
        settings.setRandomColor(checked);
        colorLayout.setVisibility(checked || altitudeColorSwitch.isChecked() ? View.GONE : View.VISIBLE);
        if (checked) {
            altitudeColorSwitch.setChecked(false);
        }
    }

    /**
     * Mirror of onRandomColorChanged: checking this switch clears the random switch through that
     * switch's own listener, so only one coloring mode stays on.
     */
    private void onAltitudeColorChanged(CompoundButton compoundButton, boolean checked) {
        settings.setAltitudeColor(checked);
        colorLayout.setVisibility(checked || randomColorSwitch.isChecked() ? View.GONE : View.VISIBLE);
        if (checked) {
            randomColorSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The lint suppression allows a switch on resource ids, which are not guaranteed to be
        // compile-time constants.
        int id = item.getItemId();

        switch (id) {
            case R.id.menuInfo:
                startActivity(new Intent(this.getApplicationContext(), AboutActivity.class));
                break;
            case R.id.menuSave:
                saveSettings();
                break;
            case R.id.menuReset:
                showResetDialog();
                break;
            // The home arrow acts like the back button. Since it is the last case, control falls
            // straight out of the switch.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The yes and no buttons share one listener, which tells them apart by the button id.
        DialogInterface.OnClickListener listener = this::onResetConfirmed;
        builder.setMessage(getText(R.string.reset) + "?")
                .setTitle(R.string.app_name)
                .setPositiveButton(getText(android.R.string.yes), listener)
                .setNegativeButton(getText(android.R.string.no), listener)
                .show();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // After clearing, the screen is closed and a new instance is started, so every widget
            // reloads from the cleared settings.
            settings.clear();
            finish();
            startActivity(new Intent(this.getApplicationContext(), SettingsActivity.class));
        } else {
            dialog.dismiss();
        }
    }

    private void saveSettings() {
        String url = urlInput.getText().toString();
        // The URL is stored only if URLUtil accepts it. Otherwise the stored URL is kept, a
        // message is shown and the screen stays open.
        if (URLUtil.isValidUrl(url)) {
            if (!url.endsWith("/") && !url.endsWith("json") && !url.endsWith("php")) {
                url += '/';
            }
            settings.setUrl(url);
            settings.setConfigured(true);
            // finish() only schedules closing, so the writes below still run in the same call.
            finish();
        } else {
            showMessage(getString(R.string.invalid_url));
        }
        // These writes run whether or not the URL was valid. An invalid URL therefore still saves
        // every switch and the interval.
        settings.setKeepOn(keepOnSwitch.isChecked());

        settings.setAutoUpdate(autoUpdateSwitch.isChecked());
        // Stores the spinner position index, in the same form as its selection listener.
        settings.setUpdateInterval(updateIntervalSpinner.getSelectedItemPosition());
        settings.setShowLastUpdate(showLastUpdateSwitch.isChecked());
        settings.setShowProgressBar(showProgressBarSwitch.isChecked());
        settings.setZoomToFit(zoomToFitSwitch.isChecked());
        settings.setVibrateOnNew(vibrateOnNewSwitch.isChecked());
        settings.setToastOnNew(toastOnNewSwitch.isChecked());
        settings.setEnableHide(enableHideSwitch.isChecked());
        settings.setImmersive(immersiveModeSwitch.isChecked());
        settings.setDisplayLocation(displayLocationSwitch.isChecked());
        settings.setDisplayAltitude(displayAltitudeSwitch.isChecked());
        settings.setDisplaySpeed(displaySpeedSwitch.isChecked());
        settings.setDisplaySquawk(displaySquawkSwitch.isChecked());
        settings.setDisplayLastSeen(displayLastSeenSwitch.isChecked());
        settings.setDisplayFlag(displayFlagSwitch.isChecked());
        settings.setDisplayDistance(displayDistanceSwitch.isChecked());
        settings.setDisplayAltitudeInKm(displayAltitudeInKmSwitch.isChecked());
        settings.setDisplayRegistration(displayRegistrationSwitch.isChecked());
        settings.setDisplayType(displayTypeSwitch.isChecked());

        // An empty field keeps the coordinate from the last parse or location fix, not the stored
        // one. So does a field that is not a number, with a message.
        try {
            // Text is parsed only when present, so a cleared field leaves the field value
            // unchanged.
            if (latInput.getText() != null && latInput.getText().toString().length() > 0) {
                latitude = Double.parseDouble(latInput.getText().toString());
            }
            if (lonInput.getText() != null && lonInput.getText().toString().length() > 0) {
                longitude = Double.parseDouble(lonInput.getText().toString());
            }
        } catch (NumberFormatException e) {
            // If the latitude text fails to parse, the exception skips the longitude parse as
            // well, so both keep their earlier values for this save.
            showMessage(getString(R.string.invalid_location));
        }
        // Both coordinates are stored only when neither is exactly 0.0. A location with either
        // value at zero leaves both stored coordinates as they were.
        if (latitude != 0.0d && longitude != 0.0d) {
            settings.setLat(latitude);
            settings.setLon(longitude);
        }
        // The coloring flags are taken from the switches, whose listeners have already kept the
        // two modes exclusive.
        settings.setRandomColor(randomColorSwitch.isChecked());
        settings.setAltitudeColor(altitudeColorSwitch.isChecked());
        settings.setAlwaysDisplayOwnLocation(alwaysShowOwnLocationSwitch.isChecked());
        settings.setDontColoize(dontColorizeSwitch.isChecked());
        settings.setDontRotate(dontRotateSwitch.isChecked());
        settings.setDisableAnimations(disableAnimationsSwitch.isChecked());
    }

    private void onLocationButtonClick(View view) {
        // Delegates to useCurrentLocation, which may request permission instead of reading a fix.
        useCurrentLocation();
    }

    /**
     * This and the other simple switch handlers below copy the new state straight into settings,
     * so the change is applied without pressing Save.
     */
    private void onAutoUpdateChanged(CompoundButton compoundButton, boolean checked) {
        settings.setAutoUpdate(checked);
    }

    private void onDisplayLocationChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayLocation(checked);
    }

    /**
     * Turning altitude off also unchecks the km switch, which fires its listener and stores false,
     * and greys it out. Turning altitude on only re-enables the km switch.
     */
    private void onDisplayAltitudeChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayAltitude(checked);
        if (!checked) {
            displayAltitudeInKmSwitch.setChecked(false);
        }
        displayAltitudeInKmSwitch.setEnabled(checked);
    }

    private void onDisplaySpeedChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplaySpeed(checked);
    }

    private void onDisplaySquawkChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplaySquawk(checked);
        if (!checked) {
            displaySpecialSquawkSwitch.setChecked(false);
        }
        displaySpecialSquawkSwitch.setEnabled(checked);
    }

    private void onDisplaySpecialSquawkChanged(CompoundButton compoundButton, boolean checked) {
        // Reads the squawk switch itself, so special squawk is never stored as on while the squawk
        // switch is off.
        settings.setDisplaySpecialSquawk(displaySquawkSwitch.isChecked() && checked);
    }

    private void onDisplayLastSeenChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayLastSeen(checked);
    }

    private void onDisplayFlagChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayFlag(checked);
    }

    private void onDisplayDistanceChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayDistance(checked);
    }

    private void onDisplayAltitudeInKmChanged(CompoundButton compoundButton, boolean checked) {
        // Checks the stored altitude flag. onDisplayAltitudeChanged writes that flag before it
        // touches this switch, so the two agree.
        settings.setDisplayAltitudeInKm(settings.isDisplayAltitude() && checked);
    }

    private void onDisplayRegistrationChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayRegistration(checked);
    }

    private void onEnableHideChanged(CompoundButton compoundButton, boolean checked) {
        settings.setEnableHide(checked);
    }

    private void onDisplayTypeChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisplayType(checked);
    }

    private void onAlwaysShowOwnLocationChanged(CompoundButton compoundButton, boolean checked) {
        settings.setAlwaysDisplayOwnLocation(checked);
    }

    private void onColorPickerClick(View view) {
        showColorPicker();
    }

    private void onDontColorizeChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDontColoize(checked);
    }

    private void onDontRotateChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDontRotate(checked);
    }

    private void onDisableAnimationsChanged(CompoundButton compoundButton, boolean checked) {
        settings.setDisableAnimations(checked);
    }

    private void onKeepOnChanged(CompoundButton compoundButton, boolean checked) {
        settings.setKeepOn(checked);
    }

    private void onShowLastUpdateChanged(CompoundButton compoundButton, boolean checked) {
        settings.setShowLastUpdate(checked);
    }

    private void onShowProgressBarChanged(CompoundButton compoundButton, boolean checked) {
        settings.setShowProgressBar(checked);
    }

    private void onZoomToFitChanged(CompoundButton compoundButton, boolean checked) {
        settings.setZoomToFit(checked);
    }

    private void onVibrateOnNewChanged(CompoundButton compoundButton, boolean checked) {
        settings.setVibrateOnNew(checked);
    }

    private void onToastOnNewChanged(CompoundButton compoundButton, boolean checked) {
        settings.setToastOnNew(checked);
    }

    private void onImmersiveModeChanged(CompoundButton compoundButton, boolean checked) {
        settings.setImmersive(checked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new AppSettings is made on every resume, including the first one after onCreate.
        // Widgets are not reloaded here, so they keep what is on screen.
        settings = new AppSettings(this.getApplicationContext());
    }

    /**
     * Without permission it asks for it and returns without reading a location. Otherwise it fills
     * the coordinate fields from a stored fix.
     */
    private void useCurrentLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }
        // Lists every provider, not only enabled ones. A provider with no stored fix just yields
        // null.
        List<String> providers = locationManager.getAllProviders();
        Location loc = null;
        // use the first provider that has a last known location
        for (String provider : providers) {
            // The platform requires fine or coarse location to be granted before
            // getLastKnownLocation, which otherwise throws a SecurityException. Either one passes
            // this check.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            loc = locationManager.getLastKnownLocation(provider);
            if (loc != null) {
                break;
            }
        }
        // If no provider had a stored fix, the fields and the coordinate fields are left unchanged
        // and no message is shown.
        if (loc != null) {
            // The fix also goes into the fields, so a later Save that finds empty text still has
            // these coordinates.
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            latInput.setText(String.valueOf(latitude));
            lonInput.setText(String.valueOf(longitude));
        }

    }

    private void requestLocationPermission() {
        // Request code passed to requestPermissions. Only fine location is requested.
        final int ACCESS_FINE_LOCATION = 100;
        // Runtime permission requests exist from API 23. Below that, permissions are granted at
        // install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasLocationPermission()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
            }
        }
    }

    private void showColorPicker() {
        // The color is captured before the dialog opens because applyColor stores every
        // intermediate pick. Cancel needs this value to write the original back.
        int initialColor = settings.getColor();
        ColorPickerBuilder.with(this)
                .setTitle(getString(R.string.select_color))
                .initialColor(settings.getColor())
                .setStyle(ColorPickerDialog.ColorPickerStyle.FLOWER)
                .density(12)
                .setOnColorChangedListener(this::applyColor)
                .setPositiveButton(getString(android.R.string.ok), this::onColorSelected)
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> onColorCancelled(initialColor, dialog, which))
                .build()
                .show();
    }

    /**
     * Updates the preview swatch and stores the color at once. It is used for live changes,
     * confirm and cancel alike.
     */
    private void applyColor(int color) {
        colorPickerView.setBackgroundColor(color);
        settings.setColor(color);
    }

    /**
     * The array of colors from the picker is ignored. Only the chosen color is applied.
     */
    private void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
        applyColor(color);
    }

    /**
     * Writes back the color from before the dialog, undoing any live changes stored while picking.
     */
    private void onColorCancelled(int initialColor, DialogInterface dialog, int which) {
        applyColor(initialColor);
    }
}
