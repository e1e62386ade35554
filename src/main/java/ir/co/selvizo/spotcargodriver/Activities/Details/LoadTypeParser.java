/*
 * Turns a JSON array text into a list of LoadTypeModel, taking each element's title as the name
 * and its id as the id, in array order.
 */
package ir.co.selvizo.spotcargodriver.Activities.Details;

import ir.taltelin.spotbaselib.Models.LoadTypeModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTypeParser {

    private String Product = "product";
    private String KEY_TITLE = "title";
    private String KEY_ID = "id";

    private JSONArray jsonarray;
    private LoadTypeModel loadType;
    private JSONObject item;

    /**
     * An empty array gives an empty list. Any element that is not an object, or that lacks title
     * or id, throws, and no partial list is returned.
     */
    public LinkedList<LoadTypeModel> parseResponse(String response) throws JSONException {
        LinkedList<LoadTypeModel> loadTypes = new LinkedList<>();
        this.jsonarray = new JSONArray(response);
        for (int i = 0; i < jsonarray.length(); i++) {
            this.item = this.jsonarray.getJSONObject(i);
            this.loadType = new LoadTypeModel();
            this.loadType.setName(item.getString(KEY_TITLE));
            this.loadType.setId(item.getString(KEY_ID));
            loadTypes.add(this.loadType);
        }
        return loadTypes;
    }

}
