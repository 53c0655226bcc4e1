/*
 * Builds one ListView row per aircraft. Each row gets an icon and a flight from AircraftDisplay
 * and Aircraft, plus a details text joined from the lines that the current AppSettings switch on.
 * The list is held by reference and can be swapped with setAircrafts. The night flag is fixed when
 * the adapter is built and decides both the icon variant and the text colours.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.solnenor.piawareviewer.R;
import de.solnenor.piawareviewer.model.Aircraft;
import ralnolia.map.AircraftDisplay;
import ralnolia.map.AppSettings;

/**
 * One row per aircraft: its icon, its flight, and a line for each detail that the display
 * settings turn on.
 */
public class AircraftAdapter extends BaseAdapter {

    private final Context context;
    private final boolean nightMode;
    private List<Aircraft> aircrafts;

    public AircraftAdapter(Context context, List<Aircraft> aircrafts, boolean nightMode) {
        this.context = context;
        this.aircrafts = aircrafts;
        this.nightMode = nightMode;
    }

    /**
     * Only swaps the reference and sends no change notification, so a list view shows the new data
     * after notifyDataSetChanged.
     */
    public void setAircrafts(List<Aircraft> aircrafts) {
        this.aircrafts = aircrafts;
    }

    @Override
    public int getCount() {
        return aircrafts.size();
    }

    @Override
    public Aircraft getItem(int position) {
        return aircrafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to one aircraft once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which is why every view below is set again on each
        // call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.aircraft_row, parent, false);
        Aircraft aircraft = getItem(position);
        // Settings are read again for each row, so a changed display option shows on the next
        // redraw without rebuilding the adapter.
        AppSettings settings = new AppSettings(context);

        ImageView icon = row.findViewById(R.id.icon);
        icon.setImageBitmap(AircraftDisplay.getAircraftIcon(context, aircraft, nightMode));

        TextView flight = row.findViewById(R.id.flight);
        flight.setText(aircraft.getFlight());

        List<String> lines = new ArrayList<>();
        if (settings.isDisplayAltitude()) {
            addLine(lines, AircraftDisplay.getAltitudeText(context, aircraft));
        }
        if (settings.isDisplaySpeed()) {
            addLine(lines, AircraftDisplay.getSpeedText(context, aircraft.getMach()));
        }
        // The text is null when the aircraft has no squawk, which skips the whole line even when
        // the setting is on.
        String squawk = AircraftDisplay.getSquawkText(context, aircraft);
        if (settings.isDisplaySquawk() && squawk != null) {
            String squawkDescription = AircraftDisplay.getSquawkDescription(context, aircraft);
            // A known code gets its description appended, for example "Squawk: 7000 - VFR (ICAO)";
            // an unlisted code gives an empty description and adds nothing.
            if (settings.isDisplaySpecialSquawk() && squawkDescription != null && squawkDescription.length() > 0) {
                squawk += " - " + squawkDescription;
            }
            addLine(lines, squawk);
        }
        if (settings.isDisplayLastSeen()) {
            addLine(lines, AircraftDisplay.getLastSeenText(context, aircraft));
        }
        if (settings.isDisplayLocation()) {
            addLine(lines, aircraft.getLocation());
        }
        if (settings.isDisplayRegistration()) {
            addLine(lines, aircraft.getRegistration());
        }
        if (settings.isDisplayType()) {
            addLine(lines, aircraft.getType());
        }
        TextView details = row.findViewById(R.id.details);
        // With no line switched on or known, the details text is empty.
        details.setText(TextUtils.join("\n", lines));

        // The night theme's dark background needs light text.
        if (nightMode) {
            flight.setTextColor(Color.WHITE);
            details.setTextColor(Color.LTGRAY);
        }
        return row;
    }

    /**
     * Details that are unknown or empty get no line.
     */
    private static void addLine(List<String> lines, String line) {
        if (line != null && line.length() > 0) {
            lines.add(line);
        }
    }
}
