/*
 * App Vehicle that adds heading tracking from successive locations, a live channel name, an
 * active-status check and Gson-based JSON loading. setLocation must see the previous location
 * before replacing it, which is why the heading is computed before the superclass call.
 */
package ir.co.selvizo.spotcargodriver.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class Vehicle extends ir.taltelin.spotbaselib.Models.Vehicle {

    //region ----------------------------------------------- Attributes ---------------------------------------------------

    float direction = 0;

    //endregion

    //region ----------------------------------------------- Public Methods -----------------------------------------------


    public String getLiveChannelName() {
        // For example, id 42 gives "Vehicle_42".
        return "Vehicle_" + getId();
    }


    @Override
    public void setLocation(ir.taltelin.spotbaselib.Models.Location location) {

        ir.taltelin.spotbaselib.Models.Location prevLocation = getLocation();
        // The heading is unchanged on the first location or when either location is null.
        if (prevLocation != null && location != null) {
            double deltaLatitude = location.getLatitude() - prevLocation.getLatitude();
            double deltaLongitude = location.getLongitude() - prevLocation.getLongitude();
            // atan2(dLat, dLon) measures from east counter-clockwise. Moving north gives 90, west
            // gives 180, and south gives -90, which becomes 270 below. Identical points give 0.
            direction = (float) Math.toDegrees(Math.atan2(deltaLatitude, deltaLongitude));

            if (direction < 0) {
                direction = 360 + direction;
            }
        }

        super.setLocation(location);
    }

    public float getDirection() {
        return direction;
    }

    //endregion

    //region ----------------------------------------------- Static Methods -----------------------------------------------

    public static Vehicle fromJson(String json) {
        // Null or empty input gives null. JSON that is not an object makes getAsJsonObject throw,
        // and that exception is not caught here.
        if (json == null || json.equals("")) {
            return null;
        }
        JsonElement elem = new JsonParser().parse(json);
        return fromJson(elem.getAsJsonObject());
    }

    public static Vehicle fromJson(JsonElement jsonElement) {

        // Returns null for non-object input, for a Gson failure (which is logged) or for an id of
        // zero or less.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }

        Vehicle vehicle = null;

        try {
            Gson gson = new Gson();
            vehicle = gson.fromJson(jsonElement.getAsJsonObject(), Vehicle.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (vehicle == null || vehicle.getId() <= 0) {
                return null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return vehicle;
    }

    //endregion

    public boolean isActive() {
        // True only for Idle and InTransit.
        return (getStatus() == Status.Idle ||
                getStatus() == Status.InTransit);
    }

    public static Vehicle fromBaseModel(ir.taltelin.spotbaselib.Models.Vehicle vehicle) {
        // Converts a base vehicle by round-tripping it through JSON, so the result is null when
        // its id is not positive.
        return Vehicle.fromJson(vehicle.toJson());
    }

    public ir.taltelin.spotbaselib.Models.Vehicle toBaseModel(Vehicle vehicle) {
        // The argument is ignored, and this instance is the one converted.
        return ir.taltelin.spotbaselib.Models.Vehicle.fromJson(this.toJson());
    }
}
