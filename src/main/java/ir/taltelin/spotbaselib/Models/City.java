/*
 * Represents a city with a numeric id and a name, converted to and from JSON with Gson; fromJson
 * returns null for null, empty or non-object input.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class City {

    private String name = "";
    /**
     * Zero is the default, and it is also the id that Driver.fromJson gives to cities built from
     * plain values.
     */
    private int id = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parse errors and a non-object root throw from this overload; only the JsonElement overload
     * catches errors and returns null.
     */
    public static City fromJson(String jsonCity) {
        if (jsonCity != null && !jsonCity.equals(""))
            return City.fromJson(
                    new JsonParser().parse(jsonCity).getAsJsonObject());
        else
            return null;
    }

    public static City fromJson(JsonElement jsoncity) {
        if (jsoncity != null && jsoncity.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsoncity.getAsJsonObject(), City.class);
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
