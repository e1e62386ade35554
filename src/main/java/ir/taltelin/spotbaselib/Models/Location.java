/*
 * Models a point with an id, a name and coordinates, read from and written to JSON through Gson,
 * with the coordinates under the keys lat and lng.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class Location {
    private int id = -1;
    private String name = null;

    @SerializedName("lat")
    private double latitude = 0d;
    @SerializedName("lng")
    private double longitude = 0d;

    /**
     * Both constructors go through the setters. The two-argument one sets id -1 and an empty name,
     * and it unboxes its Double arguments, so a null coordinate throws.
     */
    public Location(int id, String name, double lat, double lng) {
        setId(id);
        setName(name);
        setLatitude(lat);
        setLongitude(lng);
    }

    public Location(Double lat, Double lng) {
        this(-1, "", lat, lng);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public static Location fromJson(String jsonLocation) {
        if (jsonLocation != null && !jsonLocation.equals(""))
            return Location.fromJson(
                    new JsonParser().parse(jsonLocation).getAsJsonObject());
        else
            return null;
    }

    /**
     * There is no no-argument constructor, so Gson creates instances without running constructors
     * or field initializers. Keys missing from the JSON therefore give 0, 0.0 or null rather than
     * the defaults declared above.
     */
    public static Location fromJson(JsonElement jsonLocation) {
        if (jsonLocation != null && jsonLocation.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsonLocation.getAsJsonObject(), Location.class);
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Writes the coordinates under lat and lng; a null name is left out.
     */
    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
