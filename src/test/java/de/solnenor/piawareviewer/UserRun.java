/*
 * Walks the first start end to end. The main activity, finding nothing configured, starts
 * Settings. The test builds Settings from that very intent, types the URL given in the
 * receiver.url system property and saves it. Pausing and resuming the main activity brings it back
 * to the front, as a return from Settings would. The test then polls the looper until the list has
 * an adapter and prints the subtitle, every row and every map marker.
 */
package de.solnenor.piawareviewer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.solnenor.piawareviewer.activity.RalnoLiaViewerActivity;
import de.solnenor.piawareviewer.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The app's start as a new user goes through it (scripts/start.sh runs it against the receiver
 * stand-in): the first start opens Settings, the receiver's URL is typed in and saved, and the
 * main screen fetches. Prints what the screen shows and, in native graphics mode, saves it to
 * target/main-screen.png. Its name matches none of surefire's patterns, so the plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRun {

    @Test
    public void start() throws Exception {
        ActivityController<RalnoLiaViewerActivity> main =
                Robolectric.buildActivity(RalnoLiaViewerActivity.class).setup().visible();
        // Building from the intent the main activity started gives Settings the same extras and
        // component a real launch would have.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.url)).setText(System.getProperty("receiver.url"));
        // As in SettingsScreenTest, saving a valid URL stores it and marks the app configured.
        shadowOf(settings).clickMenuItem(R.id.menuSave);
        // The main screen goes through resume again with the URL now stored, and the fetch that
        // fills the list follows.
        main.pause().resume();

        ListView list = main.get().findViewById(R.id.list);
        // The list fills asynchronously. The loop waits at most 200 × 50 ms = 10 s, idling the
        // main looper each round so callbacks posted there can run.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Subtitle: " + main.get().getSupportActionBar().getSubtitle());
        ListAdapter adapter = list.getAdapter();
        // If the adapter never arrived, no rows are printed and the run carries on.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh (convertView null) only to read its text. Newlines in the
            // details are flattened so each row prints on one line.
            View row = adapter.getView(i, null, list);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.flight)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.details)).getText().toString().replace('\n', ' '));
        }
        // A one-element array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // Runs the getMapAsync callback, so map[0] is set before its markers are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Marker marker : map[0].getMarkers()) {
            System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition());
        }

        // Robolectric's native graphics, which draws the screen, has a library for x86_64 Linux only.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View screen = main.get().getWindow().getDecorView();
        // Sized to the laid-out decor view. Bitmap.createBitmap rejects a zero width or height, so
        // the window must have been measured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. Try-with-resources
        // closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
