/*
 * Builds one leg of a directions route from its JSON object: the distance and duration values, the
 * start and end coordinates and addresses, and then each entry of the steps array through
 * Step.fromJson. Any exception while reading is caught and makes the whole leg null.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation.Models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leg {
    public int distance = 0;
    public long duration = 0;
    public LatLng endLocation = null;
    public LatLng startLocation = null;
    public ArrayList<Step> steps = null;
    public String end_address = null;
    public String start_address = null;

    public Leg() {
    }

    public static Leg fromJson(JSONObject json) {
        if (json == null)
            return null;

        Leg leg = null;
        try {
            leg = new Leg();
            // optJSONObject returns null for a missing key, so a leg without distance, duration or
            // either location object throws here and is discarded; an object that is present but
            // has no "value" gives 0.
            leg.distance = json.optJSONObject("distance").optInt("value");
            leg.duration = json.optJSONObject("duration").optLong("value");

            leg.endLocation = new LatLng(json.optJSONObject("end_location").optDouble("lat"), json.optJSONObject("end_location").optDouble("lng"));
            leg.startLocation = new LatLng(json.optJSONObject("start_location").optDouble("lat"), json.optJSONObject("start_location").optDouble("lng"));

            leg.start_address = json.optString("start_address");
            leg.end_address = json.optString("end_address");

            JSONArray jsonSteps = json.optJSONArray("steps");
            if (jsonSteps != null) {
                leg.steps = new ArrayList<>();

                Step step;
                // A step that fails to parse is added as null, so the list length matches the JSON
                // array length.
                for (int i = 0; i < jsonSteps.length(); i++) {
                    step = Step.fromJson(jsonSteps.optJSONObject(i));
                    leg.steps.add(step);
                }
            }
        } catch (Exception ex) {
            leg = null;
            ex.printStackTrace();
        }

        return leg;
    }
}
