/*
 * Carries one aircraft's reported state together with registration, type and location values and a
 * hide flag. Identity rests on the upper-cased hex, widened in equals to a matching non-empty
 * flight. This lets a fresh report be paired with an instance already held and merged into it
 * through updateByAircraft. That merge overwrites the reported values but leaves hex,
 * registration, type, location and the hide flag untouched, so those survive from one report to
 * the next. Barometric altitude is stored as raw text and turned into a number or a sentinel only
 * when read.
 */
package de.solnenor.piawareviewer.model;

import com.google.android.gms.maps.model.LatLng;

public class Aircraft {

    /**
     * Sentinels that getAlt_baro returns instead of a number: GROUND for the text ground, UNKNOWN
     * for anything else that does not parse. Callers must test for them before treating the result
     * as a height.
     */
    public static final double UNKNOWN = -999998.0;
    public static final double GROUND = -999999.0;

    private String hex;
    private String flight;
    /**
     * Kept as text because the reported value may be a number or the word ground; getAlt_baro does
     * the conversion.
     */
    private String alt_baro;
    private String category;
    private double alt_geom;
    private int baro_rate;
    private int geom_rate;
    private double gs;
    private int gva;
    private int ias;
    private double lat;
    private double lon;
    private double mach;
    private double mag_heading;
    private int messages;
    private int nav_altitude_mcp;
    private double nav_qnh;
    private int nic;
    private int nic_baro;
    private int rc;
    private double roll;
    private double rssi;
    private int sda;
    private double seen;
    private double seen_pos;
    private int sil;
    private String sil_type;
    private String squawk;
    private int tas;
    private double track;
    private double track_rate;
    private int version;

    /**
     * Set only through their setters and never copied by updateByAircraft, so values set once stay
     * on the held instance across merges.
     */
    private String registration;
    private String type;
    private String location;

    /**
     * Starts visible and, like the fields above, is not reset by updateByAircraft, so a hidden
     * aircraft stays hidden while new reports are merged in.
     */
    private boolean hide = false;

    /**
     * Two aircraft are equal when either the hex or a non-empty flight matches, ignoring case.
     * Because getFlight falls back to the hex, an aircraft with no flight still matches on its hex.
     * A null hex throws in getHex.
     */
    public boolean equals(Object aircraft) {
        if (this == aircraft)
            return true;
        if (aircraft == null)
            return false;
        if (getClass() != aircraft.getClass())
            return false;
        return this.getHex().equalsIgnoreCase(((Aircraft) aircraft).getHex()) || (this.getFlight().length() > 0 && this.getFlight().equalsIgnoreCase(((Aircraft) aircraft).getFlight()));
    }

    public double getAlt_baro() {
        try {
            // Parses the stored text on every call; a numeric string such as 35000 gives 35000.0,
            // while null or unparsable text lands in the catch because parseDouble throws for
            // both.
            return Double.parseDouble(alt_baro);
        } catch (Exception e) {
            // The literal is the receiver, so a null alt_baro reaches this test without throwing
            // and falls through to UNKNOWN; any letter case of ground gives GROUND.
            if ("ground".equalsIgnoreCase(alt_baro)) {
                return GROUND;
            }
            return UNKNOWN;
        }
    }

    /**
     * Follows the upper-case hex alone, which equal reports of one aircraft share even while the
     * flight is still unset.
     */
    public int hashCode() {
        return getHex().hashCode();
    }

    /**
     * Merges a newer report of the same aircraft into this one. Every reported value is
     * overwritten, with zeros or nulls where the newer report lacks them, while hex, registration,
     * type, location and hide are left alone.
     */
    public void updateByAircraft(Aircraft aircraft) {
        // Flight is set at most once: only while ours is null or empty, and only when the other
        // report has a non-empty flight that is not just its hex. The hex test matters because
        // getFlight returns the hex when flight is null; without it the fallback hex would be
        // stored as a flight and block a real one arriving later.
        if((flight == null || flight.length() == 0) && (aircraft.getFlight() != null && aircraft.getFlight().length() > 0 && !aircraft.getFlight().equalsIgnoreCase(aircraft.getHex()))) {
            this.setFlight(aircraft.getFlight());
        }

        this.setCategory(aircraft.getCategory());
        // Round-trips through the parsed double, so the stored text becomes numeric: 35000 turns
        // into 35000.0, ground into -999999.0, which still reads back as GROUND, and unparsable
        // text into -999998.0, which reads back as UNKNOWN.
        this.setAlt_baro(String.valueOf(aircraft.getAlt_baro()));
        this.setAlt_geom(aircraft.getAlt_geom());
        this.setBaro_rate(aircraft.getBaro_rate());
        this.setGeom_rate(aircraft.getGeom_rate());
        this.setGs(aircraft.getGs());
        this.setGva(aircraft.getGva());
        this.setIas(aircraft.getIas());
        this.setLat(aircraft.getLat());
        this.setLon(aircraft.getLon());
        this.setMach(aircraft.getMach());
        this.setMag_heading(aircraft.getMag_heading());
        this.setMessages(aircraft.getMessages());
        this.setNav_altitude_mcp(aircraft.getNav_altitude_mcp());
        this.setNav_qnh(aircraft.getNav_qnh());
        this.setNic(aircraft.getNic());
        this.setNic_baro(aircraft.getNic_baro());
        this.setRc(aircraft.getRc());
        this.setRoll(aircraft.getRoll());
        this.setRssi(aircraft.getRssi());
        this.setSda(aircraft.getSda());
        this.setSeen(aircraft.getSeen());
        this.setSeen_pos(aircraft.getSeen_pos());
        this.setSil(aircraft.getSil());
        this.setSil_type(aircraft.getSil_type());
        this.setSquawk(aircraft.getSquawk());
        this.setTas(aircraft.getTas());
        this.setTrack(aircraft.getTrack());
        this.setTrack_rate(aircraft.getTrack_rate());
        this.setVersion(aircraft.getVersion());
    }

    public double getAlt_geom() {
        return alt_geom;
    }

    public int getBaro_rate() {
        return baro_rate;
    }

    public String getCategory() {
        return category;
    }

    public String getFlight() {
        // Falls back to the hex only for null; an empty flight comes back as the empty string,
        // which equals and updateByAircraft treat as having no flight.
        return flight == null ? this.getHex() : flight;
    }

    public int getGeom_rate() {
        return geom_rate;
    }

    public double getGs() {
        return gs;
    }

    public int getGva() {
        return gva;
    }

    public String getHex() {
        // Upper-cases on every read, so equals and hashCode ignore the case the hex was set in.
        return hex.toUpperCase();
    }

    public int getIas() {
        return ias;
    }

    public double getLat() {
        return lat;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng from the current lat and lon on each call, so a value obtained
        // earlier does not reflect later merges.
        return new LatLng(this.getLat(), this.getLon());
    }

    public double getLon() {
        return lon;
    }

    public double getMach() {
        return mach;
    }

    public double getMag_heading() {
        return mag_heading;
    }

    public int getMessages() {
        return messages;
    }

    public int getNav_altitude_mcp() {
        return nav_altitude_mcp;
    }

    public double getNav_qnh() {
        return nav_qnh;
    }

    public int getNic() {
        return nic;
    }

    public int getNic_baro() {
        return nic_baro;
    }

    public int getRc() {
        return rc;
    }

    public double getRoll() {
        return roll;
    }

    public double getRssi() {
        return rssi;
    }

    public int getSda() {
        return sda;
    }

    public double getSeen() {
        return seen;
    }

    public double getSeen_pos() {
        return seen_pos;
    }

    public int getSil() {
        return sil;
    }

    public String getSil_type() {
        return sil_type;
    }

    public String getSquawk() {
        return squawk;
    }

    public int getTas() {
        return tas;
    }

    public double getTrack() {
        return track;
    }

    public double getTrack_rate() {
        return track_rate;
    }

    public int getVersion() {
        return version;
    }

    public void setAlt_baro(String alt_baro) {
        this.alt_baro = alt_baro;
    }

    public void setAlt_geom(double alt_geom) {
        this.alt_geom = alt_geom;
    }

    public void setBaro_rate(int baro_rate) {
        this.baro_rate = baro_rate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public void setGeom_rate(int geom_rate) {
        this.geom_rate = geom_rate;
    }

    public void setGs(double gs) {
        this.gs = gs;
    }

    public void setGva(int gva) {
        this.gva = gva;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public void setIas(int ias) {
        this.ias = ias;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMach(double mach) {
        this.mach = mach;
    }

    public void setMag_heading(double mag_heading) {
        this.mag_heading = mag_heading;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public void setNav_altitude_mcp(int nav_altitude_mcp) {
        this.nav_altitude_mcp = nav_altitude_mcp;
    }

    public void setNav_qnh(double nav_qnh) {
        this.nav_qnh = nav_qnh;
    }

    public void setNic(int nic) {
        this.nic = nic;
    }

    public void setNic_baro(int nic_baro) {
        this.nic_baro = nic_baro;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public void setSda(int sda) {
        this.sda = sda;
    }

    public void setSeen(double seen) {
        this.seen = seen;
    }

    public void setSeen_pos(double seen_pos) {
        this.seen_pos = seen_pos;
    }

    public void setSil(int sil) {
        this.sil = sil;
    }

    public void setSil_type(String sil_type) {
        this.sil_type = sil_type;
    }

    public void setSquawk(String squawk) {
        this.squawk = squawk;
    }

    public void setTas(int tas) {
        this.tas = tas;
    }

    public void setTrack(double track) {
        this.track = track;
    }

    public void setTrack_rate(double track_rate) {
        this.track_rate = track_rate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void hide() {
        this.hide = true;
    }

    public void show() {
        this.hide = false;
    }

    public boolean isHidden() {
        return hide;
    }
}
