/*
 * Holds a load type's id and name as strings and converts them to and from JSON with Gson;
 * fromJson returns null for null, empty or non-object input.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class LoadTypeModel {

    private String name = "";
    /**
     * Both default to empty strings. Gson keeps them when the JSON omits the keys, because the
     * implicit no-argument constructor runs the initializers.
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

    /**
     * This overload throws on malformed text or a non-object root; errors are caught only in the
     * JsonElement overload.
     */
    public static LoadTypeModel fromJson(String jsonLoadTypeModel) {
        if (jsonLoadTypeModel != null && !jsonLoadTypeModel.equals(""))
            return LoadTypeModel.fromJson(
                    new JsonParser().parse(jsonLoadTypeModel).getAsJsonObject());
        else
            return null;
    }

    public static LoadTypeModel fromJson(JsonElement jsonLoadTypeModel) {
        if (jsonLoadTypeModel != null && jsonLoadTypeModel.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsonLoadTypeModel.getAsJsonObject(), LoadTypeModel.class);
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
