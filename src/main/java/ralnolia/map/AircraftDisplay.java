/*
 * Turns an Aircraft record and the stored AppSettings into what the map shows: marker icons,
 * tints, rotations, text blocks, distances and marker motion. getAircraftIcon picks a drawable
 * with getCategoryIcon. It tints it through tintBitmap with a colour from parseColorOrDefault,
 * getAltitudeColor or the stored colour, then turns it with rotateBitmap. getDescription and
 * getShortInfo join the single-line helpers for altitude, speed, distance and squawk, and skip any
 * helper that returns empty text. Every method is static and keeps no state; those that read
 * settings build a fresh AppSettings on each call.
 */
package ralnolia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.solnenor.piawareviewer.R;
import de.solnenor.piawareviewer.model.Aircraft;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AircraftDisplay {

    public static void animateMarker(final GoogleMap googleMap, final Marker marker,
                                     final LatLng targetPoint, final boolean hideMarker) {
        // new Handler() binds to the calling thread's Looper, so animateMarker must be called from
        // a thread that has one, and every step then runs on that same thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start position goes to screen pixels and back through the current projection, so the
        // animation starts from the marker's position snapped to the nearest pixel at the present
        // zoom.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        // The first step runs as soon as the looper reaches it, and each step reposts itself, so
        // roughly 30 steps cover the 500 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is elapsed time over 500 ms, capped at 1. LinearInterpolator returns it
                // unchanged, so after 250 ms t is 0.5 and the marker sits halfway.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                // Latitude and longitude are blended separately in degrees; going from longitude
                // 10 to 12, t = 0.25 gives 0.25*12 + 0.75*10 = 10.5.
                double lng = t * targetPoint.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * targetPoint.latitude + (1 - t) * startLatLng.latitude;
                LatLng pos = new LatLng(lat, lng);
                marker.setPosition(pos);

                // Repeat till progress is completed.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // This runs once, on the step where t reaches 1, and passes !hideMarker to
                    // marker.setVisible.
                    marker.setVisible(!hideMarker);
                }
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the source as it is.
     * LightingColorFilter multiplies each RGB channel by the matching channel of color over 255,
     * adds the second argument and keeps alpha, so transparent parts of the icon stay transparent.
     * The flag only selects that add term, 1 when true and -150 when false; callers pass nightMode
     * or a fixed true.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color, boolean dontColoize) {
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, dontColoize ? 1 : -150));

        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    public static String getAltitudeText(Context context, Aircraft aircraft) {
        AppSettings appSettings = new AppSettings(context);
        // GROUND and UNKNOWN are sentinel values of alt_baro and are checked before the fallback
        // below, so they win even when alt_geom holds a value.
        if (aircraft.getAlt_baro() == Aircraft.GROUND) {
            return "ground";
        }

        if (aircraft.getAlt_baro() == Aircraft.UNKNOWN) {
            return "unknown";
        }

        // An alt_baro of 0 falls back to alt_geom. When both are 0 the result is empty, and
        // getDescription and getShortInfo then drop the altitude line.
        double altitude = aircraft.getAlt_baro() != 0 ? aircraft.getAlt_baro() : aircraft.getAlt_geom();
        if (altitude == 0) return "";

        // Feet to Meter
        altitude = altitude / 3.2808;
        // Number format
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
        // The pattern keeps at most two decimals and groups thousands with the default locale's
        // symbols; 35000 ft becomes 10668.13 m, shown as 10,668.13 when the km setting is off.
        formatter.applyPattern("###,###.##");
        // convert to km
        String alt_str = "m";
        // With the km setting, which defaults to on, anything above 1000 m is divided by 1000. So
        // 35000 ft gives 10.67 km, while 3000 ft gives 914.41 and stays in metres.
        if (appSettings.isDisplayAltitudeInKm() && altitude > 1000) {
            altitude = altitude / 1000;
            alt_str = "km";
        }

        // The formatted number is the single argument to R.string.altitude, and the unit is
        // appended after the formatted resource text.
        String altitudeStr = String.format(Locale.getDefault(), context.getString(R.string.altitude), formatter.format(altitude)) + alt_str;

        // A geom_rate beyond ±128 appends a no-break space and an up (▲) or down (▼) triangle;
        // from -128 to 128 inclusive no arrow is added.
        if (aircraft.getGeom_rate() > 128) {
            altitudeStr += "\u00A0\u25B2";
        } else if (aircraft.getGeom_rate() < -128) {
            altitudeStr += "\u00A0\u25BC";
        }

        return altitudeStr;
    }

    public static int getAltitudeColor(Aircraft aircraft) {

        // Uses the raw altitude value with no feet-to-metre conversion, unlike getAltitudeText, so
        // the bands below are in the units of alt_baro and alt_geom.
        double altitude = aircraft.getAlt_baro() != 0 ? aircraft.getAlt_baro() : aircraft.getAlt_geom();

        // Ground, unknown and zero altitude return 0x000000, an int whose alpha byte is zero,
        // while the band path always parses with an ff alpha prefix.
        if (aircraft.getAlt_baro() == Aircraft.GROUND) {
            return 0x000000;
        }

        if (aircraft.getAlt_baro() == Aircraft.UNKNOWN) {
            return 0x000000;
        }

        if (altitude == 0) return 0x000000;

        String color = "000000";

        // Each band covers (lower, upper], the first three share one colour, and 12000 itself goes
        // to the top band; 5000 lands in the 3000–6000 band. A negative altitude matches no band,
        // keeps "000000" and comes back opaque black.
        if (altitude > 0 && altitude <= 150) {
            color = "EC5B13";
        } else if (altitude > 150 && altitude <= 300) {
            color = "EC5B13";
        } else if (altitude > 300 && altitude <= 600) {
            color = "EC5B13";
        } else if (altitude > 600 && altitude <= 1200) {
            color = "ECA614";
        } else if (altitude > 1200 && altitude <= 1800) {
            color = "E6CB14";
        } else if (altitude > 1800 && altitude <= 2400) {
            color = "7DEC25";
        } else if (altitude > 2400 && altitude <= 3000) {
            color = "12EB5F";
        } else if (altitude > 3000 && altitude <= 6000) {
            color = "12CEAB";
        } else if (altitude > 6000 && altitude <= 9000) {
            color = "1B6AEC";
        } else if (altitude > 9000 && altitude < 12000) {
            color = "7F13EC";
        } else if (altitude >= 12000) {
            color = "C313EC";
        }
        Log.e("piawareviewer", "HEX: " + color);
        // None of the band strings holds a tilde, so removeTildes leaves them as they are, and
        // "#ff" makes the parsed colour fully opaque.
        return Color.parseColor("#ff" + removeTildes(color));
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m, returned in metres as a
     * float; two points one degree of latitude apart give about 111195 m.
     */
    public static float distanceBetween(LatLng a, LatLng b) {
        float earthRadius = 6371000; // meters
        double dLat = (Math.toRadians(b.latitude - a.latitude));
        double dLng = Math.toRadians((b.longitude - a.longitude));
        double aa = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(aa), Math.sqrt(1 - aa));
        // return distance in meters
        return (float) (earthRadius * c);
    }

    /**
     * Exactly 0 gives empty text. Up to 1000 m shows whole metres ("850m"), up to 10000 m shows km
     * with one decimal (2500 gives "2.5km"), and beyond that shows whole rounded km (12345 gives
     * "12km"). The decimal separator follows the default locale.
     */
    public static String formatDistance(float distance) {
        if (distance == 0.0f) return "";
        // Under one km
        if (distance <= 1000.0f) return String.format(Locale.getDefault(), "%.0fm", distance);
        // Under 10 km
        if (distance <= 10000.0f)
            return String.format(Locale.getDefault(), "%.1fkm", (float) (distance / 1000.0));
            // Over 10 km
        else return String.format(Locale.getDefault(), "%.0fkm", (float) (distance / 1000.0));
    }

    /**
     * Case-insensitive lookup from category code to drawable. Null and any unlisted code, such as
     * A0 or B3, give ic_unknown, and several codes share a drawable (A1, B1 and B4; C3 to C5; C0,
     * C6 and C7).
     */
    public static int getCategoryIcon(Aircraft aircraft) {
        if (aircraft.getCategory() == null) {
            return R.drawable.ic_unknown;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A1")) {
            return R.drawable.ic_cessna;
        }
        if (aircraft.getCategory().equalsIgnoreCase("A2")) {
            return R.drawable.ic_jet_nonswept;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A3")) {
            return R.drawable.ic_airliner;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A4")) {
            return R.drawable.ic_heavy_2e;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A5")) {
            return R.drawable.ic_heavy_4e;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A6")) {
            return R.drawable.ic_hi_perf;
        }

        if (aircraft.getCategory().equalsIgnoreCase("A7")) {
            return R.drawable.ic_helicopter;
        }

        if (aircraft.getCategory().equalsIgnoreCase("B1")) {
            return R.drawable.ic_cessna;
        }
        if (aircraft.getCategory().equalsIgnoreCase("B2")) {
            return R.drawable.ic_balloon;
        }

        if (aircraft.getCategory().equalsIgnoreCase("B4")) {
            return R.drawable.ic_cessna;
        }

        if (aircraft.getCategory().equalsIgnoreCase("B7")) {
            return R.drawable.ic_hi_perf;
        }

        if (aircraft.getCategory().equalsIgnoreCase("C0")) {
            return R.drawable.ic_ground_unknown;
        }

        if (aircraft.getCategory().equalsIgnoreCase("C1")) {
            return R.drawable.ic_ground_emergency;
        }

        if (aircraft.getCategory().equalsIgnoreCase("C2")) {
            return R.drawable.ic_ground_service;
        }

        if (aircraft.getCategory().equalsIgnoreCase("C3") ||
                aircraft.getCategory().equalsIgnoreCase("C4") ||
                aircraft.getCategory().equalsIgnoreCase("C5")) {
            return R.drawable.ic_ground_fixed;
        }

        if (aircraft.getCategory().equalsIgnoreCase("C6") ||
                aircraft.getCategory().equalsIgnoreCase("C7")) {
            return R.drawable.ic_ground_unknown;
        }

        return R.drawable.ic_unknown;
    }

    /**
     * Hidden aircraft get the blank drawable with no tint and no rotation, but only when hiding is
     * enabled. Tint priority is random (hex-derived), then altitude, then the fixed colour. The
     * stored dontColoize setting skips tinting entirely, while nightMode only picks the filter's
     * add term.
     */
    public static Bitmap getAircraftIcon(Context context, Aircraft aircraft, boolean nightMode) {
        AppSettings appSettings = new AppSettings(context);

        if (appSettings.isEnableHide() && aircraft.isHidden())
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.blank);


        // The drawable is decoded again on every call. Tinting and rotating each return a new
        // bitmap, so the decoded one is only an intermediate.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getCategoryIcon(aircraft));
        if (!appSettings.isDontColoize()) {

            // tint icon with a color derived from the hex code
            if (appSettings.isRandomColor()) {
                // parseColorOrDefault falls back to opaque grey when the hex code is null or
                // cannot be parsed, so every aircraft still gets a tint on this path.
                bitmap = tintBitmap(bitmap, parseColorOrDefault(aircraft.getHex()), nightMode);

            } else if (appSettings.isAltitudeColor()) {
                // The altitude tint always passes true, whatever nightMode says.
                bitmap = tintBitmap(bitmap, getAltitudeColor(aircraft), true);

            } else {
                // tint icon with set color
                bitmap = tintBitmap(bitmap, appSettings.getColor(), nightMode);
            }
        }

        if (!appSettings.isDontRotate()) {

            // rotate icon according to the direction
            bitmap = rotateBitmap(bitmap, (float) (aircraft.getTrack() != 0 ? aircraft.getTrack() : aircraft.getMag_heading()));
        }
        return bitmap;
    }

    /**
     * Builds a newline-separated block in fixed order: flight number when non-empty, hex code,
     * altitude, speed, distance from the stored home position, then squawk. Every line, including
     * the last, ends in "\n".
     */
    public static String getDescription(Context context, Aircraft aircraft) {
        AppSettings appSettings = new AppSettings(context);
        String description = "";
        // set the description with the flightNumber
        if (aircraft.getFlight() != null && aircraft.getFlight().length() > 0 )
            description += aircraft.getFlight() + "\n";

        description += String.format(Locale.getDefault(), context.getString(R.string.iaco), aircraft.getHex()) + "\n";

        description += getAltitudeText(context, aircraft).length() > 0 ? getAltitudeText(context, aircraft) + "\n" : "";

        description += getSpeedText(context, aircraft.getMach()).length() > 0 ? getSpeedText(context, aircraft.getMach()) + "\n" : "";

        // A home latitude or longitude of exactly 0, the default of both, counts as no home
        // position and drops the distance line.
        if (appSettings.getLat() != 0 && appSettings.getLon() != 0) {
            float distance = distanceBetween(appSettings.getLatLng(), aircraft.getLatLng());
            description += String.format(Locale.getDefault(), context.getString(R.string.label_distance), formatDistance(distance)) + "\n";
        }

        String squawk = getSquawkText(context, aircraft);
        String squawkDescription = getSquawkDescription(context, aircraft);
        // The description is added only when non-empty and not equal, ignoring case, to the
        // formatted squawk text. An unlisted code returns "" from getSquawkDescription and gets no
        // suffix.
        if ( squawkDescription != null && squawkDescription.length() > 0 && !squawkDescription.equalsIgnoreCase(squawk)) {
            squawk += " - " + squawkDescription;
        }

        // squawk is null only when the aircraft has no squawk at all, and then the line is left
        // out.
        description += squawk != null && squawk.length() > 0 ? squawk + "\n" : "";

        return description;


    }

    /**
     * Gives the hex code, then the speed and altitude lines when they are non-empty. trim removes
     * the newline left after speed when altitude is empty, so the result never ends in a line
     * break.
     */
    public static String getShortInfo(Context context, Aircraft aircraft) {
        String shortInfo = String.format(Locale.getDefault(), context.getString(R.string.iaco), aircraft.getHex()) + "\n";

        String speedText = getSpeedText(context, aircraft.getMach());
        String altitudeText = getAltitudeText(context, aircraft);

        if ( speedText.length() > 0 ) shortInfo += speedText + "\n";
        if ( altitudeText.length() > 0 ) shortInfo += altitudeText;

        return shortInfo.trim();
    }

    /**
     * Callers tell three outcomes apart: null for a missing or empty squawk, a string resource for
     * the sixteen listed codes, and "" for any other code. Matching is on the exact four-character
     * text, so "20" does not match "0020".
     */
    public static String getSquawkDescription(Context context, Aircraft aircraft) {
        String squawk = aircraft.getSquawk();
        if ( squawk == null || squawk.length() == 0 ) return null;

        if (squawk.equalsIgnoreCase("0020")) {
            return context.getString(R.string.squawk_0020);
        } else if (squawk.equalsIgnoreCase("0023")) {
            return context.getString(R.string.squawk_0023);
        } else if (squawk.equalsIgnoreCase("0024")) {
            return context.getString(R.string.squawk_0024);
        } else if (squawk.equalsIgnoreCase("0025")) {
            return context.getString(R.string.squawk_0025);
        } else if (squawk.equalsIgnoreCase("0027")) {
            return context.getString(R.string.squawk_0027);
        } else if (squawk.equalsIgnoreCase("0030")) {
            return context.getString(R.string.squawk_0030);
        } else if (squawk.equalsIgnoreCase("0031")) {
            return context.getString(R.string.squawk_0031);
        } else if (squawk.equalsIgnoreCase("0032")) {
            return context.getString(R.string.squawk_0032);
        } else if (squawk.equalsIgnoreCase("0033")) {
            return context.getString(R.string.squawk_0033);
        } else if (squawk.equalsIgnoreCase("0034")) {
            return context.getString(R.string.squawk_0034);
        } else if (squawk.equalsIgnoreCase("0035")) {
            return context.getString(R.string.squawk_0035);
        } else if (squawk.equalsIgnoreCase("0036")) {
            return context.getString(R.string.squawk_0036);
        } else if (squawk.equalsIgnoreCase("0037")) {
            return context.getString(R.string.squawk_0037);
        } else if (squawk.equalsIgnoreCase("1000")) {
            return context.getString(R.string.squawk_1000);
        } else if (squawk.equalsIgnoreCase("2000")) {
            return context.getString(R.string.squawk_2000);
        } else if (squawk.equalsIgnoreCase("7000")) {
            return context.getString(R.string.squawk_7000);
        }
        return "";

    }

    /**
     * Returns null only for a null squawk; an empty squawk still yields the formatted
     * R.string.squawk text around an empty value.
     */
    public static String getSquawkText(Context context, Aircraft aircraft) {
        if (aircraft.getSquawk() == null) return null;

        return String.format(Locale.getDefault(), context.getString(R.string.squawk), aircraft.getSquawk());

    }

    /**
     * Multiplies the Mach number by 1235 and formats the result as a double with R.string.kmh, so
     * Mach 0.8 gives 988.0 before formatting. Mach 0 yields empty text, which callers treat as no
     * speed line.
     */
    public static String getSpeedText(Context context, double mach) {

        double speed = mach * 1235;

        if (speed == 0) {
            return "";
        }

        return String.format(Locale.getDefault(), context.getString(R.string.kmh), speed);
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so a 48×48 icon at 45 degrees comes
     * back about 68×68; the filter flag smooths the resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Strips every "~" so the rest can follow the "#ff" prefix in Color.parseColor; a null
     * argument throws NullPointerException.
     */
    public static String removeTildes(String hex) {
        return hex.replace("~", "");
    }

    /**
     * Prefixes "#ff" so a six-digit hex code parses as an opaque #AARRGGBB colour, e.g. "4b1a2c"
     * gives 0xFF4B1A2C. Any exception, from a null code or from text Color.parseColor rejects,
     * leaves the opaque grey default 0xFF888888.
     */
    public static int parseColorOrDefault(String color) {
        int c = 0xFF888888;
        try {
            c = Color.parseColor("#ff" + removeTildes(color));
        } catch (Exception e) {
            // not a valid color, keep the default
        }
        return c;
    }

    /**
     * The seen value is cast to int, which truncates toward zero, so 12.7 shows as 12.
     */
    public static String getLastSeenText(Context context, Aircraft aircraft) {
        return String.format(Locale.getDefault(), context.getString(R.string.last_seen), (int) aircraft.getSeen());
    }

}
