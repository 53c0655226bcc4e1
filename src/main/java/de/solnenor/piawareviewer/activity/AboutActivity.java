/*
 * Fills the about screen with the app name and the installed version, read from the package
 * manager.
 */
package de.solnenor.piawareviewer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;
import de.solnenor.piawareviewer.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version part of the formatted string is left empty
            // and the screen still opens.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
    }
}
