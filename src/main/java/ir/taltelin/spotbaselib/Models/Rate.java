/*
 * Represents a rating record with an id, an int amount and a creation time, mapped to and from
 * JSON by Gson. fromJson returns null for blank or non-object input, for mapping errors and for an
 * id of zero or less. The creation time is kept as a formatted string under created_at and
 * converted to Date through the shared timestamp formatter.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

import java.util.Date;

public class Rate {

    private int id = 0;
    private int amount = 0;

    @SerializedName("created_at")
    private String createdAt = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * If the stored text cannot be parsed, the exception is logged and the current time is
     * returned, so a parse failure looks like a rating made now.
     */
    public Date getCreationDate() {
        Date date = null;
        try {
            date = DateManager.getTimeStampDateFormatter().parse(createdAt);
        } catch (Exception exception) {
            date = new Date();
            Logger.logException(exception);
        }

        return date;
    }

    public void setCreationDate(Date date) {
        createdAt = DateManager.getTimeStampDateFormatter().format(date);
    }

    /**
     * Malformed text or a non-object root throws from here, because only the JsonElement overload
     * catches exceptions.
     */
    public static Rate fromJson(String jsonString) {
        Rate result = null;
        if (jsonString != null && !jsonString.equals("")) {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(jsonString).getAsJsonObject();
            result = fromJson(json);
        }

        return result;
    }

    public static Rate fromJson(JsonElement json) {
        Rate result = null;
        if (json != null && json.isJsonObject()) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json.getAsJsonObject(), Rate.class);
                if (result != null) {
                    // A rate without a valid id is treated as missing
                    if (result.getId() <= 0) {
                        result = null;
                    }
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }

        }

        return result;
    }

    public JsonObject toJson() {
        Gson gson = new Gson();
        return gson.toJsonTree(this).getAsJsonObject();
    }
}
