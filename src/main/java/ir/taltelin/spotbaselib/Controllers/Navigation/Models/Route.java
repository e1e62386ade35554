/*
 * Builds a route from its JSON object: the bounds pair becomes a LatLngBounds, then come the
 * overview polyline string and each leg through Leg.fromJson. Any exception is caught and the
 * method returns null, including one from a null argument or a missing bounds or overview_polyline
 * object.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation.Models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route {
    public LatLngBounds bounds = null;
    public ArrayList<Leg> legs = null;
    public String points = "";
    public String summary = "";
    public ArrayList<String> warnings = null;

    public Route() {
    }

    public static Route fromJson(JSONObject json) {
        Route route = null;
        try {
            route = new Route();
            LatLng sw = new LatLng(json.optJSONObject("bounds").optJSONObject("southwest").optDouble("lat"), json.optJSONObject("bounds").optJSONObject("southwest").optDouble("lng"));
            LatLng ne = new LatLng(json.optJSONObject("bounds").optJSONObject("northeast").optDouble("lat"), json.optJSONObject("bounds").optJSONObject("northeast").optDouble("lng"));
            // LatLngBounds throws when the southwest latitude is above the northeast latitude, and
            // that exception also ends in the catch.
            route.bounds = new LatLngBounds(sw, ne);
            route.points = json.optJSONObject("overview_polyline").optString("points");

            JSONArray jsonLegs = json.optJSONArray("legs");
            if (jsonLegs != null) {
                route.legs = new ArrayList<>();

                Leg leg;
                for (int i = 0; i < jsonLegs.length(); i++) {
                    // A leg that fails to parse is stored as null at its position.
                    leg = Leg.fromJson(jsonLegs.optJSONObject(i));
                    route.legs.add(leg);
                }
            }
        } catch (Exception ex) {
            route = null;
            ex.printStackTrace();
        }

        return route;
    }
}
