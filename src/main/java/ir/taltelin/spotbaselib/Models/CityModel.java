/*
 * Same shape as City but with a string id: holds a city's name and id and converts them to and
 * from JSON with Gson, returning null for null, empty or non-object input.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class CityModel {

    private String name = "";
    /**
     * Both fields start empty rather than null, so a JSON object lacking them yields empty
     * strings.
     */
    private String id = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static CityModel fromJson(String jsonCityModel) {
        if (jsonCityModel != null && !jsonCityModel.equals(""))
            return CityModel.fromJson(
                    new JsonParser().parse(jsonCityModel).getAsJsonObject());
        else
            return null;
    }

    /**
     * Gson failures, such as a type mismatch, are passed to Logger.logException and turn into a
     * null result.
     */
    public static CityModel fromJson(JsonElement jsoncity) {
        if (jsoncity != null && jsoncity.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsoncity.getAsJsonObject(), CityModel.class);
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
