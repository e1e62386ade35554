/*
 * Turns a JSON answer into a list of Transit objects. parseResponse reads the array under
 * "transits" and builds one Transit per element, copying each named field with getString.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

import ir.taltelin.spotbaselib.Models.Transit;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitParser {
    /**
     * Each key is the exact JSON field name read from a transit element; changing one breaks
     * parsing of every element.
     */
    private String TRAVEL_TIMES = "transits";
    private String KEY_status = "status";
    private String KEY_ID = "id";
    private String KEY_DATE_TIME_OFFSET = "dateTimeOffset";
    private String KEY_ORIGIN = "origin";
    private String KEY_ORG_LATITUDE = "originLatitude";
    private String KEY_ORG_LONGITUDE = "originLongitude";
    private String KEY_DESTINATIONS = "destination";
    private String KEY_DES_LATITUDE = "destinationLatitude";
    private String KEY_DES_LONGITUDE = "destinationLongitude";
    private String KEY_PRODUCT = "product";
    private String KEY_LOADTYPE = "loadType";
    private String KEY_CARRIAGE_CONTRACTOR = "carriageContractor";
    private String KEY_KEY = "key";
    private String KEY_DESCRIPTION = "description";
    private String KEY_PRICE_PER_UNITDRIVER = "pricePerUnitDriver";
    private String KEY_PRICE_BEFORE_TRANSIT = "priceBeforeTransit";
    private String KEY_EXTRA_PRICE = "extraPrice";

    /**
     * These fields hold the state of the most recent parseResponse call and are overwritten on the
     * next one.
     */
    private Transit tempTransit;
    private JSONObject responseObject;
    private JSONArray responseArray;

    /**
     * Returns transits in array order; for example {"transits":[]} yields an empty list. Any
     * missing key in any element throws JSONException and no partial list is returned. The filter
     * argument is not read.
     */
    public LinkedList<Transit> parseResponse(String json, String filter) throws JSONException {

        LinkedList<Transit> transitList = new LinkedList<>();
        responseObject = new JSONObject(json);
        // Throws JSONException when the top-level object has no "transits" array.
        responseArray = responseObject.getJSONArray(TRAVEL_TIMES);
        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject jObj = responseArray.getJSONObject(i);
            tempTransit = new Transit();
            tempTransit.setStatus(jObj.getString(KEY_status));
            tempTransit.setId(jObj.getString(KEY_ID));
            tempTransit.setDateTimeOffset(jObj.getString(KEY_DATE_TIME_OFFSET));
            tempTransit.setOrigin(jObj.getString(KEY_ORIGIN));
            tempTransit.setOriginLatitude(jObj.getString(KEY_ORG_LATITUDE));
            tempTransit.setOriginLongitude(jObj.getString(KEY_ORG_LONGITUDE));
            tempTransit.setDestination(jObj.getString(KEY_DESTINATIONS));
            tempTransit.setDestinationLatitude(jObj.getString(KEY_DES_LATITUDE));
            tempTransit.setDestinationLongitude(jObj.getString(KEY_DES_LONGITUDE));
            tempTransit.setProduct(jObj.getString(KEY_PRODUCT));
            tempTransit.setLoadType(jObj.getString(KEY_LOADTYPE));
            tempTransit.setCarriageContractor(jObj.getString(KEY_CARRIAGE_CONTRACTOR));
            tempTransit.setKey(jObj.getString(KEY_KEY));
            tempTransit.setDescription(jObj.getString(KEY_DESCRIPTION));
            tempTransit.setPricePerUnitDriver(jObj.getString(KEY_PRICE_PER_UNITDRIVER));
            tempTransit.setPriceBeforeTransit(jObj.getString(KEY_PRICE_BEFORE_TRANSIT));
            tempTransit.setExtraPrice(jObj.getString(KEY_EXTRA_PRICE));
            // A new Transit is created per element, so list entries never share one object.
            transitList.add(tempTransit);

        }

        return transitList;
    }

}
