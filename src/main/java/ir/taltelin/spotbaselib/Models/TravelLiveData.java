/*
 * Holds a snapshot of live trip data read from and written to JSON with Jackson: state, vehicle
 * position, covered distance, speed, direction, fare and route length. Derived values such as
 * progress, remaining distance, remaining time and marker bearing are computed on demand from
 * those fields. They are marked @JsonIgnore, so they are left out of toJson output. Missing inputs
 * turn into fixed results: missing distances give 0, a missing speed gives -1 for remaining time,
 * and a missing direction counts as 0 in the bearing.
 */
package ir.taltelin.spotbaselib.Models;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;

public class TravelLiveData {
    /**
     * Starts at 0 while the other values start null, so a snapshot read from JSON without
     * travelState still reports 0.
     */
    private Integer travelState = 0;
    private double[] vehiclePosition = null;
    private Float coveredDistance = null;
    private Float speed = null;
    private Float direction = null;
    private Float fare = null;
    private Float routeLength = null;

    @Nullable
    public Integer getTravelState() {
        return travelState;
    }

    public void setTravelState(Integer travelState) {
        this.travelState = travelState;
    }

    @Nullable
    public double[] getVehiclePosition() {
        return vehiclePosition;
    }

    /**
     * Arrays that are null or not exactly two long are ignored and the previous position is kept.
     * As a result, the stored position is either null or a two-element array.
     */
    public void setVehiclePosition(double[] vehiclePosition) {
        if (vehiclePosition != null && vehiclePosition.length == 2) {
            this.vehiclePosition = vehiclePosition;
        }
    }

    @JsonIgnore
    public Location getVehicleLocation() {
        Location result = null;
        if (vehiclePosition != null && vehiclePosition.length == 2) {
            // The first element becomes the first Location constructor argument and the second
            // element the second argument.
            result = new Location(Double.valueOf(vehiclePosition[0]), Double.valueOf(vehiclePosition[1]));
        }

        return result;
    }

    @Nullable
    public Float getCoveredDistance() {
        return coveredDistance;
    }

    public void setCoveredDistance(Float coveredDistance) {
        this.coveredDistance = coveredDistance;
    }

    @Nullable
    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    @Nullable
    public Float getFare() {
        return fare;
    }

    public void setFare(float fare) {
        this.fare = fare;
    }

    @Nullable
    public Float getDirection() {
        return direction;
    }

    public void setDirection(Float direction) {
        this.direction = direction;
    }

    public Float getRouteLength() {
        return routeLength;
    }

    public void setRouteLength(float routeLength) {
        this.routeLength = routeLength;
    }

    @JsonIgnore
    public float getProgress() {
        float result = 0;
        Float routeLength = getRouteLength();
        Float coveredDistance = getCoveredDistance();
        if (routeLength != null && coveredDistance != null) {
            // For example, 3 covered out of a route of 12 gives 0.25; if either value is missing,
            // the result stays 0.
            result = coveredDistance / routeLength;
        }

        return result;
    }

    @JsonIgnore
    public float getRemainingDistance() {
        float result = 0;
        Float routeLength = getRouteLength();
        Float coveredDistance = getCoveredDistance();
        if (routeLength != null && coveredDistance != null) {
            // With the same numbers, 12 minus 3 leaves 9; a missing value gives 0 rather than an
            // error.
            result = routeLength - coveredDistance;
        }

        return result;
    }

    @JsonIgnore
    public float getRemainingTime() {
        float result = -1;
        if (getSpeed() != null) {
            // Remaining distance is divided by speed and scaled by 60, so 9 remaining at a speed
            // of 36 gives 15. A missing speed leaves -1, while a missing distance value makes the
            // remaining distance 0 and so the result 0.
            result = getRemainingDistance() / getSpeed() * 60;
        }

        return result;
    }

    @JsonIgnore
    public float getVehicleBearing(float baseBearing, float mapCameraBearing) {
        // Subtracts the base bearing, the travel direction and the camera bearing in turn; base
        // 90, direction 45 and camera 30 give -165.
        float result = -baseBearing;
        result -= getDirection() == null ? 0 : getDirection();
        result -= mapCameraBearing;
        return result;
    }

    /**
     * Method to calculate and return a marker bearing according to map current rotation. <br/>
     * Method returns <b>0</b> if {@code googleMap} value is null.
     *
     * @param baseBearing bearing value being used to rotate marker in the first place.
     * @param googleMap   is your current map that holds your marker, set value to <b>null</b>
     *                    when your map has not been initialized yet.
     * @return float calculation that can be used for marker's bearing position based on passed
     * parameter <b>googleMap<b/>
     * @see #getVehicleBearing(float, float)
     */
    @JsonIgnore
    public float getVehicleBearing(float baseBearing, GoogleMap googleMap) {
        float result = 0;
        if (googleMap != null) {
            result = getVehicleBearing(baseBearing, googleMap.getCameraPosition().bearing);
        }

        return result;
    }

    /**
     * If Jackson cannot parse the text, the trace is printed and json stays null. The call then
     * falls through to fromJson(null), which returns null.
     */
    public static TravelLiveData fromJson(String jsonString) {
        TravelLiveData result = null;
        if (jsonString != null && !jsonString.equals("")) {
            ObjectMapper objectMapper = new ObjectMapper();

            JsonNode json = null;

            try {
                json = objectMapper.readTree(jsonString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            result = fromJson(json);
        }

        return result;
    }

    public static TravelLiveData fromJson(JsonNode json) {
        if (json == null)
            return null;

        TravelLiveData result = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // With a default ObjectMapper, a key that has no matching setter makes mapping throw.
            // The exception is printed and the method returns null.
            result = objectMapper.treeToValue(json, TravelLiveData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String toJson() {
        String json = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Only the seven stored properties are written, because the derived getters are
            // ignored. On failure the trace is printed and null is returned.
            json = mapper.writeValueAsString(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }
}
