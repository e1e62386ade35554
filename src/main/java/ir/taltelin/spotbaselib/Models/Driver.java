/*
 * Extends User with first and last name fields and parses driver JSON with Gson after normalizing
 * the city entry. getFullName prefers User's full name and builds one from the first and last
 * names when that is null or empty.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class Driver extends User {
    private String f_name = "";
    private String l_name = "";

    @Override
    public String getFullName() {
        // Either part may be empty, so a driver with only a first name yields that name plus a
        // trailing space.
        if (super.getFullName() != null && !super.getFullName().equals(""))
            return super.getFullName();
        else
            return f_name + " " + l_name;
    }

    public String getFirstName() {
        return f_name;
    }

    public void setFirstName(String firstName) {
        f_name = firstName;
    }

    public String getLastName() {
        return l_name;
    }

    public void setLastName(String lastName) {
        l_name = lastName;
    }

    public static Driver fromJson(String jsonDriver) {
        if (jsonDriver != null && !jsonDriver.equals(""))
            return Driver.fromJson(
                new JsonParser().parse(jsonDriver).getAsJsonObject());
        else
            return null;
    }

    public static Driver fromJson(JsonElement jsonDriver) {
        if (jsonDriver != null && jsonDriver.isJsonObject()) {
            try {
                // A plain city value is wrapped into a City object before parsing
                if (jsonDriver.getAsJsonObject().has("city") && !jsonDriver.getAsJsonObject().get("city").isJsonObject()) {
                    City city = new City();

                    // A JSON null, a number or a boolean becomes the name N/A. An array makes
                    // getAsJsonPrimitive throw, and the catch turns that into a null result.
                    if (jsonDriver.getAsJsonObject().get("city").isJsonNull() || !jsonDriver.getAsJsonObject().getAsJsonPrimitive("city").isString())
                        city.setName("N/A");
                    else
                        city.setName(jsonDriver.getAsJsonObject().getAsJsonPrimitive("city").getAsString());

                    city.setId(0);

                    // The caller's JsonElement is modified in place: its city primitive is
                    // replaced by an object holding the name and id 0.
                    jsonDriver.getAsJsonObject().remove("city");
                    jsonDriver.getAsJsonObject().add("city", city.toJson());
                }
                return new Gson().fromJson(
                    jsonDriver.getAsJsonObject(), Driver.class);
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    @Override
    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
