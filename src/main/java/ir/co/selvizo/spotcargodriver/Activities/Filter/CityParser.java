/*
 * Turns JSON array text of city objects into a list of CityModel, in array order, reading each
 * object's "title" as the name and "id" as the id. Text that is not an array, or an object missing
 * either key, throws JSONException. An empty array gives an empty list.
 */
package ir.co.selvizo.spotcargodriver.Activities.Filter;

import ir.taltelin.spotbaselib.Models.CityModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParser {
    private String CITIES = "cities";
    private String KEY_TITLE = "title";

    private String KEY_ID = "id";


    /**
     * These fields hold the last parsed array, item and city between calls, but each call builds
     * and returns a new list.
     */
    private org.json.JSONArray jsonarray;
    private org.json.JSONObject item;
    private CityModel city;

    public LinkedList<CityModel> parseResponse(String response) throws JSONException {

        LinkedList<CityModel> cities = new LinkedList<CityModel>();

        jsonarray = new org.json.JSONArray(response);

        for (int i = 0; i < jsonarray.length(); i++) {

            item = jsonarray.getJSONObject(i);

            city = new CityModel();
            city.setName(item.getString(KEY_TITLE));
            city.setId(item.getString(KEY_ID));
            cities.add(city);
        }

        return cities;
    }
}
