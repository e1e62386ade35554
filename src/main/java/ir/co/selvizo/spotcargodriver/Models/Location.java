/*
 * App-side Location that only adds constructors: from raw values, from an Android location fix, or
 * by copying the fields of a base-library Location.
 */
package ir.co.selvizo.spotcargodriver.Models;

public class Location extends ir.taltelin.spotbaselib.Models.Location {


    public Location(int id, String name, double latitude, double longitude) {
        super(id, name, latitude, longitude);
    }

    public Location(android.location.Location location) {
        // A null Android fix gives id 0, no name and coordinates 0, 0.
        super(0, null, location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude());
    }

    public Location(ir.taltelin.spotbaselib.Models.Location location) {
        super(location.getId(), location.getName(), location.getLatitude(), location.getLongitude());
    }
}
