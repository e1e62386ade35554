/*
 * Reads the isActive flag from the "notification" object of a JSON reply into a new IsActive
 * model.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import ir.taltelin.spotbaselib.Models.IsActive;

import org.json.JSONException;
import org.json.JSONObject;

public class IsActiveParser {

    private JSONObject responseObject, item;

    private String KEY_active = "isActive";
    private String DATA = "notification";

    IsActive activeStatus;

    public IsActive parseResponse(String data) throws JSONException {

        responseObject = new JSONObject(data);

        item = responseObject.getJSONObject(DATA);

        activeStatus = new IsActive();

        // A missing "notification" object or isActive key throws JSONException to the caller.
        activeStatus.setActiveStatus(item.getBoolean(KEY_active));

        return activeStatus;
    }
}
