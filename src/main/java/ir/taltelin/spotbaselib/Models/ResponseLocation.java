/*
 * Holds a location title with its coordinates as numbers, each with a plain getter and setter.
 */
package ir.taltelin.spotbaselib.Models;

/**
 * A titled point of a travel (its origin or one of its destinations) as the server sends it.
 */
public class ResponseLocation {

    private String locationTitle;
    /**
     * Degrees as doubles; a coordinate that is never set stays 0.0, which looks the same as a real
     * zero.
     */
    private double latitude;
    private double longitude;

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
