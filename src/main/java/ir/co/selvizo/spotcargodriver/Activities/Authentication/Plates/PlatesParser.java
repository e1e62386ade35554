/*
 * Reads the "accounts" array of a JSON response into PlatesModel items that hold an id and a
 * title, in array order; an empty array gives an empty list, and a missing key throws
 * JSONException.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatesParser {

    private JSONObject item;
    private PlatesModel tempPlate;
    private JSONObject responseObject;
    private JSONArray responseArray;

    private String PLATES_ID = "id", PLATES_TITLE = "title", DATA = "accounts";

    public ArrayList<PlatesModel> parseResponse(String response) throws JSONException {

        ArrayList<PlatesModel> plateList = new ArrayList<>();
        responseObject = new JSONObject(response);
        responseArray = responseObject.getJSONArray(DATA);
        // Builds one new model per element, so a failure on any element aborts the whole parse and
        // returns no partial list.
        for (int i = 0; i < responseArray.length(); i++) {

            item = responseArray.getJSONObject(i);
            tempPlate = new PlatesModel();
            tempPlate.setId(item.getString(PLATES_ID));
            tempPlate.setTitle(item.getString(PLATES_TITLE));

            plateList.add(tempPlate);

        }
        return plateList;
    }

}
