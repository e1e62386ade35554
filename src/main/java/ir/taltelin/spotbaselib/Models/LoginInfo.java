/*
 * Holds a device's login credentials and registration flag and maps them to the JSON keys
 * devicePassword, deviceId and register through Gson.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class LoginInfo {

    @SerializedName("devicePassword")
    private String devicePassword;
    @SerializedName("deviceId")
    private String deviceID;
    /**
     * The registration flag is a string, not a boolean, so it carries whatever text the JSON
     * holds.
     */
    @SerializedName("register")
    private String isRegistered;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getIsRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(String isRegistered) {
        this.isRegistered = isRegistered;
    }

    /**
     * Empty or null text returns null. Malformed text or a non-object root throws, since only the
     * JsonElement overload catches errors.
     */
    public static LoginInfo fromJson(String jsonLoginInfo) {
        if (jsonLoginInfo != null && !jsonLoginInfo.equals(""))
            return LoginInfo.fromJson(
                    new JsonParser().parse(jsonLoginInfo).getAsJsonObject());
        else
            return null;
    }

    public static LoginInfo fromJson(JsonElement jsonLoginInfo) {
        if (jsonLoginInfo != null && jsonLoginInfo.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsonLoginInfo.getAsJsonObject(), LoginInfo.class);
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Null fields are omitted from the output, and the device password is included as is when set.
     */
    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
