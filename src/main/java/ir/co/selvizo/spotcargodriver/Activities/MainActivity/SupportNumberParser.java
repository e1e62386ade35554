/*
 * Pulls the phone number stored under "supportNumber" in a JSON reply into a new
 * SupportNumberModel.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import ir.taltelin.spotbaselib.Models.SupportNumberModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportNumberParser {

    private JSONObject responseObject, item;


    private String SupportNumber_KEY = "phoneNumber";
    private String DATA = "supportNumber";
    SupportNumberModel supportNumberModel;

    public SupportNumberModel parseResponse(String data) throws JSONException {

        responseObject = new JSONObject(data);

        item = responseObject.getJSONObject(DATA);

        supportNumberModel = new SupportNumberModel();

        // If the phoneNumber key is absent, getString throws JSONException, so no half-filled
        // model is returned.
        supportNumberModel.setSupportNumber(item.getString(SupportNumber_KEY));

        return supportNumberModel;


    }
}
