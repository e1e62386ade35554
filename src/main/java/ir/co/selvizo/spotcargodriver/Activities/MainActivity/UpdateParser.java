/*
 * Reads the "mobileVersion" object of a JSON reply into a new NeedUpdate holding title,
 * description, link and a force flag.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import ir.taltelin.spotbaselib.Models.NeedUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParser {

    private JSONObject responseObject, item;

    private String KEY_TITLE = "title";
    private String KEY_BODY = "description";
    private String KEY_UPDATE_URL = "url";
    private String KEY_NECESSARY = "forceToUpdate";

    private String DATA = "mobileVersion";

    private NeedUpdate tempUpdate;

    public NeedUpdate parseResponse(String data) throws JSONException {

        responseObject = new JSONObject(data);

        item = responseObject.getJSONObject(DATA);

        tempUpdate = new NeedUpdate();


        // All four keys must be present; a missing one throws JSONException before the model is
        // returned.
        tempUpdate.setTitle(item.getString(KEY_TITLE));
        tempUpdate.setBody(item.getString(KEY_BODY));
        tempUpdate.setUpdateURL(item.getString(KEY_UPDATE_URL));
        // forceToUpdate is read as a boolean and stored as the model's necessary flag.
        tempUpdate.setNecessary(item.getBoolean(KEY_NECESSARY));

        return tempUpdate;

    }
}
