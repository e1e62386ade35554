/*
 * Describes a geographic region whose outline is stored as an encoded polyline string plus a
 * northeast/southwest bounding box. The polygon is decoded on first use and cached. That vertex
 * list answers the exact point-in-polygon test. When all four box fields are zero, it also
 * supplies a computed box that is written back into the fields. isInBounds checks only the box, so
 * it is the cheap test and isInsideRegion the exact one.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Models.Location;

import java.util.ArrayList;
import java.util.Iterator;

public class Region {
    public int id = 0;
    public String intl_name = "";
    public String fa_name = "";
    @SerializedName("polygon")
    public String encodedPolygon = "";
    public double ne_lat = 0.0D;
    public double ne_lon = 0.0D;
    public double sw_lat = 0.0D;
    public double sw_lon = 0.0D;
    @SerializedName("is_deleted")
    public boolean isDeleted = false;
    /**
     * Filled by getVertices on first use; changing encodedPolygon afterwards does not trigger a
     * new decode.
     */
    private ArrayList<Location> calculatedGeoPoints = null;

    public Region() {
    }

    public int getId() {
        return this.id;
    }

    public String getInternationalName() {
        return this.intl_name;
    }

    public String getPersianName() {
        return this.fa_name;
    }

    public double[] getBounds() {
        // Four zeros are read as "no box stored", so calculateBounds fills the fields and the next
        // call takes the stored branch. The array order is ne_lat, ne_lon, sw_lat, sw_lon.
        return this.ne_lat == 0.0D && this.ne_lon == 0.0D && this.sw_lat == 0.0D && this.sw_lon == 0.0D ? this.calculateBounds() : new double[]{this.ne_lat, this.ne_lon, this.sw_lat, this.sw_lon};
    }

    public boolean isInBounds(double lat, double lon) {
        return lat <= this.ne_lat && lat >= this.sw_lat && lon <= this.ne_lon && lon >= this.sw_lon;
    }

    public boolean isInsideRegion(double lat, double lng) {
        return this.IsPointInPolygon(new Location(lat, lng), this.getVertices());
    }

    public String getEncodedRegionData() {
        return this.encodedPolygon;
    }

    public ArrayList<Location> getVertices() {
        if (this.calculatedGeoPoints != null) {
            return this.calculatedGeoPoints;
        } else {
            this.calculatedGeoPoints = this.decodePoly(this.getEncodedRegionData());
            return this.calculatedGeoPoints;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.encodedPolygon = null;
        if (this.calculatedGeoPoints != null) {
            this.calculatedGeoPoints.clear();
        }

        super.finalize();
    }

    /**
     * Expects at least one vertex. Every extreme starts at the first vertex; then the maximum
     * latitude and longitude give the northeast corner and the minimums the southwest. For
     * vertices (35.6,51.2) and (35.8,51.5) the result is 35.8, 51.5, 35.6, 51.2.
     */
    private double[] calculateBounds() {
        ArrayList<Location> vertices = this.getVertices();
        this.ne_lat = vertices.get(0).getLatitude();
        this.ne_lon = vertices.get(0).getLongitude();
        this.sw_lat = vertices.get(0).getLatitude();
        this.sw_lon = vertices.get(0).getLongitude();
        Iterator<Location> iterator = vertices.iterator();

        Location l;
        while(iterator.hasNext()) {
            l = iterator.next();
            this.ne_lat = Math.max(l.getLatitude(), this.ne_lat);
        }

        iterator = vertices.iterator();

        while(iterator.hasNext()) {
            l = iterator.next();
            this.ne_lon = Math.max(l.getLongitude(), this.ne_lon);
        }

        iterator = vertices.iterator();

        while(iterator.hasNext()) {
            l = iterator.next();
            this.sw_lat = Math.min(l.getLatitude(), this.sw_lat);
        }

        iterator = vertices.iterator();

        while(iterator.hasNext()) {
            l = iterator.next();
            this.sw_lon = Math.min(l.getLongitude(), this.sw_lon);
        }

        return new double[]{this.ne_lat, this.ne_lon, this.sw_lat, this.sw_lon};
    }

    // Decodes an encoded polyline string (5 decimal precision) into a list of points
    private ArrayList<Location> decodePoly(String encoded) {
        ArrayList<Location> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while(index < len) {
            int result = 0;
            int shift = 0;

            int b;
            do {
                // Each character minus 63 carries five data bits, and a value of 32 or more means
                // another chunk follows; chunks are joined low bits first. For example 'A' is 65,
                // giving 2 with no continuation.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while(b >= 32);

            // The low bit marks a negative number: 2 becomes +1, while '@' (value 1) becomes ~0,
            // that is -1.
            int deltaLat = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lat += deltaLat;
            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while(b >= 32);

            int deltaLng = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lng += deltaLng;
            // The coordinates are running sums of the deltas in units of 0.00001 degree, so a
            // delta of 1 moves the point by 0.00001.
            Location location = new Location((double)lat / 100000.0D, (double)lng / 100000.0D);
            poly.add(location);
        }

        return poly;
    }

    // Ray casting point-in-polygon test
    private boolean IsPointInPolygon(Location point, ArrayList<Location> vertices) {
        int i = 0;
        // j trails i by one and starts at the last vertex, so the closing edge from last to first
        // is tested too.
        int j = vertices.size() - 1;

        boolean oddNodes;
        for(oddNodes = false; i < vertices.size(); ++i) {
            // An edge counts when the point's latitude is above one endpoint and not the other,
            // and the point's longitude lies west of where the edge crosses that latitude. That
            // first check also rules out flat edges before the division. An odd count means
            // inside; an empty list gives false.
            if (vertices.get(i).getLatitude() > point.getLatitude() != vertices.get(j).getLatitude() > point.getLatitude() && point.getLongitude() < (vertices.get(j).getLongitude() - vertices.get(i).getLongitude()) * (point.getLatitude() - vertices.get(i).getLatitude()) / (vertices.get(j).getLatitude() - vertices.get(i).getLatitude()) + vertices.get(i).getLongitude()) {
                oddNodes = !oddNodes;
            }

            j = i;
        }

        return oddNodes;
    }

    public String getLocalizedName(Context ctx) {
        return "CODE NOT IMPLEMENTED";
    }
}
