/*
 * Holds the screens' shared behaviour. onCreate loads AppSettings, applySettings turns
 * keep-screen-on and immersive mode on or off from them, and helpers show toasts and start store,
 * mail and donation intents. Subclasses must let super.onCreate run before calling applySettings
 * or any helper, because settings is null until then. When no app can handle an outside intent,
 * the user sees a generic error toast instead of an exception.
 */
package base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import de.solnenor.piawareviewer.R;
import ralnolia.map.AppSettings;

/**
 * Common base of the app's screens: the settings, the window flags they control, toasts and the
 * store, mail and donation links of the menus.
 */
public class BaseActivity extends AppCompatActivity {

    protected AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(getApplicationContext());
    }

    protected void applySettings() {
        // The flag stays on the window, so turning the setting off has to clear it explicitly.
        if (settings.isKeepOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        applyImmersiveMode();
    }

    /**
     * Runs a while after the window got the focus; the system drops immersive mode when, for
     * example, a dialog or the keyboard was shown, so it is set again here.
     */
    protected void onWindowFocusDelayed() {
        applyImmersiveMode();
    }

    private void applyImmersiveMode() {
        // Sticky immersive hides the status and navigation bars and brings them back only briefly
        // on a swipe; with the setting off, all flags are reset to visible.
        getWindow().getDecorView().setSystemUiVisibility(settings.isImmersive() ?
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    protected boolean hasLocationPermission() {
        // Either fine or coarse location counts as permission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Safe from any thread: the toast is posted to the UI thread.
     */
    public void showError(String error) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show());
    }

    public void showMessage(String message) {
        // The same as showError, but with the short toast duration.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show());
    }

    protected void openMyApps() {
        openUri("market://search?q=pub:" + getString(R.string.publisher));
    }

    protected void rateApp() {
        openUri("market://details?id=" + getPackageName());
    }

    protected void donate() {
        openUri(getString(R.string.donate_url));
    }

    protected void feedback() {
        try {
            // A mailto URI without an address leaves the recipient to the mail app, and the app
            // name becomes the subject.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(i);
        } catch (Exception e) {
            showError(getString(R.string.error));
        }
    }

    private void openUri(String uri) {
        // Serves the market and web links; when nothing handles the URI, starting throws and the
        // error toast appears instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            showError(getString(R.string.error));
        }
    }
}
