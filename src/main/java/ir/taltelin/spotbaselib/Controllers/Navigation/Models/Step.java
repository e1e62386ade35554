/*
 * Parses one route step from JSON into package-visible fields: distance and duration values, start
 * and end coordinates, the HTML instruction text, the step's polyline string and its travel mode.
 * A null argument returns null, and any exception while reading makes the whole step null.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation.Models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class Step {
    int distance = 0;
    long duration = 0;
    LatLng endLocation = null;
    LatLng startLocation = null;
    String htmlInstruction = "";
    String points = "";
    TravelMode travelMode = TravelMode.WALKING;

    public Step() {
    }

    public static Step fromJson(JSONObject json) {
        if (json == null)
            return null;

        Step step = null;

        try {
            step = new Step();
            step.distance = json.optJSONObject("distance").optInt("value");
            step.duration = json.optJSONObject("duration").optLong("value");

            step.endLocation = new LatLng(json.optJSONObject("end_location").optDouble("lat"), json.optJSONObject("end_location").optDouble("lng"));
            step.startLocation = new LatLng(json.optJSONObject("start_location").optDouble("lat"), json.optJSONObject("start_location").optDouble("lng"));

            step.htmlInstruction = json.optString("html_instructions");

            step.points = json.optJSONObject("polyline").optString("points");
            // valueOf accepts only the exact names WALKING or DRIVING. A missing key gives an
            // empty string, and that or any other mode throws, so such a step becomes null.
            step.travelMode = TravelMode.valueOf(json.optString("travel_mode"));
        } catch (Exception ex) {
            step = null;
            ex.printStackTrace();
        }

        return step;
    }

    enum TravelMode {
        WALKING,
        DRIVING
    }
}
