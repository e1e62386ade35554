/*
 * App Travel that adds covered distance, start and finish times, duration, progress state and a
 * fare-estimation script, built on the base Travel's recorded track data. When the base start or
 * finish strings are blank, start and finish come from the track points. Distance sums the
 * straight-line gaps between consecutive points. The fromJson helpers load travels through Gson
 * and reject non-objects and ids of zero or less.
 */
package ir.co.selvizo.spotcargodriver.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.TravelTrackData;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;

import java.util.ArrayList;
import java.util.Date;

public class Travel extends ir.taltelin.spotbaselib.Models.Travel {

    //region ----------------------------------------------- Attributes -----------------------------------------------
    private Long estimatedRouteLength = null;
    private final long defautlBaseDate = 1451606400000L; // 2016/1/1 00:00:00 UTC
    //endregion

    //region ----------------------------------------------- Public Methods --------------------------------------------

    public float getCoveredDistance() {
        // A null track gives 0. A track with fewer than two points also gives 0 because the loop
        // never runs.
        ArrayList<TravelTrackData> routeList = getTrackData();

        //if route is empty
        if (routeList == null) {
            return 0;
        }

        float totalLength = 0;

        // Each point is paired with the one before it. Location.distanceBetween writes meters into
        // res[0], so two points 1500 m apart add 1.5 km to the result.
        for (int i = 1; i < routeList.size(); i++) {

            float[] res = new float[4];

            Location loc1 = new Location(routeList.get(i).getLocation());
            Location loc2 = new Location(routeList.get(i - 1).getLocation());

            android.location.Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), res);

            totalLength += res[0];
        }


        // convert to KM
        return totalLength / 1000f;
    }

    @Override
    public Date getStartDateTime() {

        // The base value is used when the start string is non-blank. Otherwise the time comes from
        // the first track point whose state code is at least Started's, and with no such point the
        // result is the epoch (new Date(0)).
        if (start != null && !start.trim().equals("")) return super.getStartDateTime();

        ArrayList<TravelTrackData> routeList = getTrackData();

        long millis = 0;

        if (routeList != null) {
            for (TravelTrackData trackData : routeList) {
                if (trackData.getTravelState().getCode() >= State.Started.getCode()) {
                    millis = trackData.getTime();
                    break;
                }
            }
        }
        return new Date(millis);
    }

    @Override
    public Date getFinishDateTime() {

        // Scans from the end for the last point whose state code is at least Cancelled's. With no
        // match the result is the epoch.
        if (finish != null && !finish.trim().equals("")) return super.getFinishDateTime();

        ArrayList<TravelTrackData> routeList = getTrackData();

        long millis = 0;

        if (routeList != null) {
            for (int i = routeList.size() - 1; i >= 0; i--) {
                if (routeList.get(i).getTravelState().getCode() >= State.Cancelled.getCode()) {
                    millis = routeList.get(i).getTime();
                    break;
                }
            }
        }
        return new Date(millis);
    }

    public long getDuration() {
        Date startDate = getStartDateTime();
        Date finishDate = getFinishDateTime();

        // Milliseconds. When only the finish falls back to 0, the result is negative; for example
        // start 5000 and finish 0 give -5000.
        return finishDate.getTime() - startDate.getTime();
    }

    public boolean isInProgress() {
        // True for every state except Paid and Cancelled.
        return getState() != Travel.State.Paid && getState() != Travel.State.Cancelled;
    }


    /**
     * @return The estimated route length of the travel, or -1 if it can't be estimated
     */
    public long getEstimatedRouteLength() {

        // A value already in the field is returned, including one Gson filled from JSON. Otherwise
        // -1 is stored and returned on this and later calls.
        if (estimatedRouteLength != null) {
            return estimatedRouteLength;
        }

        estimatedRouteLength = -1l;

        return estimatedRouteLength;
    }

    public long estimateCost() {

        String travelFareEstimationFormulation;

        String fareEstimatorFormulation = SettingsManager.getTravelFaresEstimationJsCode();
        // A null or blank stored script falls back to this built-in formula.
        if (fareEstimatorFormulation == null || fareEstimatorFormulation.trim().equals(""))
            travelFareEstimationFormulation = "var fares = (distanceInKm * 1400) + (durationInSeconds * 0.02)";
        else
            travelFareEstimationFormulation = fareEstimatorFormulation;


        // Calculate travel money estimation
        long startTime = getStartDateTime().getTime();
        // The division is done on longs before the float conversion, so minutes are truncated. For
        // example, 119999 ms gives 1.0.
        float elapsedTimeMin = (System.currentTimeMillis() - startTime) / 1000 / 60;
        float currentKilometerCount = getCoveredDistance();

        // Replace parameters and trim
        travelFareEstimationFormulation = travelFareEstimationFormulation.replaceAll("distanceInKm", Float.toString(currentKilometerCount));
        travelFareEstimationFormulation = travelFareEstimationFormulation.replaceAll("durationInMin", Float.toString(elapsedTimeMin));
        travelFareEstimationFormulation = travelFareEstimationFormulation.trim();

        // Wraps the formula in a function that returns fares and adds a semicolon only when the
        // formula lacks one. The formula must therefore assign a variable named fares, for example
        // "function evalFares(){ var fares = ...; return fares; } evalFares()".
        travelFareEstimationFormulation = "function evalFares(){ " + travelFareEstimationFormulation + (travelFareEstimationFormulation.endsWith(";") ? "" : ";") + " return fares; } evalFares()";
        Logger.debugLog("EstimationCode", travelFareEstimationFormulation);

        // The assembled script is only logged here, and the method returns this 0.
        long estimatedCost = 0;
        Logger.debugLog("EstimationCode", estimatedCost + " tomans" + " - duration--> " + elapsedTimeMin + " min" + " - distance: " + currentKilometerCount + " km" + " - Start: " + startTime + " - sysTime: " + System.currentTimeMillis());

        return estimatedCost;
    }


    // endregion

    //region ----------------------------------------------- Static Methods --------------------------------------------

    public static Travel fromJson(String json) {
        // Null or empty input gives null. JSON that is not an object makes getAsJsonObject throw,
        // and that exception is not caught here.
        if (json == null || json.equals("")) {
            return null;
        }
        JsonElement elem = new JsonParser().parse(json);
        return fromJson(elem.getAsJsonObject());
    }

    public static Travel fromJson(JsonElement jsonElement) {

        // Returns null for non-object input, for a Gson failure (which is logged) or for an id of
        // zero or less.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }

        Travel travel = null;
        try {
            Gson gson = new Gson();
            travel = gson.fromJson(jsonElement.getAsJsonObject(), Travel.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (travel == null || travel.getId() <= 0) {
                return null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return travel;
    }

    public static Travel fromBaseModel(ir.taltelin.spotbaselib.Models.Travel travel) {
        // Converts a base travel by round-tripping it through JSON, so the result is null when its
        // id is not positive.
        return Travel.fromJson(travel.toJson());
    }

    public ir.taltelin.spotbaselib.Models.Travel toBaseModel(Travel travel) {
        // The argument is ignored, and this instance is the one converted.
        return ir.taltelin.spotbaselib.Models.Travel.fromJson(this.toJson());
    }

    //endregion
}
