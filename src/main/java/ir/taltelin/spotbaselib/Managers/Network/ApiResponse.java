/*
 * Holds a parsed API reply: an integer status plus optional data, notification and isActive
 * fields, filled either by Gson from the response body or from a transport ConnectionStatus. The
 * integer status is mapped to an ApiStatusCode and its Category to decide success, and fromJson
 * replaces a missing status with the server-error code.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Models.IsActive;
import ir.cyvitor.netup.base.ConnectionStatus;

public class ApiResponse {

    /**
     * Sentinel of -1000000, one below the lowest Category range; fromJson treats anything below
     * -999999 as missing.
     */
    private int status = ApiStatusCode.Category.None.ranges[0].min - 1;
    private JsonElement data = null;
    private CNotification notification = null;
    private IsActive isActive = null;

    public ApiResponse() {

    }

    public ApiResponse(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case NO_INTERNET:
                status = ApiStatusCode.NoInternet.getCode();
                break;
            case TIMEOUT:
                status = ApiStatusCode.Timeout.getCode();
                break;
            case SUCCESSFUL:
                status = ApiStatusCode.Success.getCode();
                break;
            default:
                status = ApiStatusCode.ServerError.getCode();
                break;
        }
    }

    public int getStatusCode() {
        return status;
    }

    /**
     * Codes not listed in ApiStatusCode map to None; for example, 999 gives None, whose category
     * is not Sucess.
     */
    public ApiStatusCode getStatus() {
        return ApiStatusCode.getApiStatusCode(getStatusCode());
    }

    public JsonObject getData() {
        if (data == null)
            return null;
        if (!data.isJsonObject())
            return null;
        return data.getAsJsonObject();
    }

    public JsonElement getDataField(String field) {
        JsonObject data = getData();
        if (data == null)
            return null;
        return data.get(field);
    }

    /**
     * True only when the mapped constant's code falls in the Sucess range, which holds just 0.
     */
    public boolean wasSuccessful() {
        return getStatus().getCategory() == ApiStatusCode.Category.Sucess;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ApiResponse fromJson(String response_text) {
        Gson gson = new Gson();
        ApiResponse apiResponse = null;
        try {

            // Gson builds the object through the public no-argument constructor, so a body without
            // a status keeps the sentinel and is turned into 500 below.
            apiResponse = gson.fromJson(response_text, ApiResponse.class);
            if (apiResponse != null) {
                if (apiResponse.status < ApiStatusCode.Category.None.ranges[0].min)
                    apiResponse.status = ApiStatusCode.ServerError.getCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }


    public CNotification getNotificationClass() {
        if (notification == null)
            return null;
        return notification;
    }


}
