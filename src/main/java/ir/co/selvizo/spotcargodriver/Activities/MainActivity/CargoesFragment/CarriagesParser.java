/*
 * Turns the JSON text of a cargo list response into Carriage objects. It reads the array under the
 * carriages key and copies a fixed set of fields from each element. The result is a new list in
 * array order. Every field is read with a throwing getter, so one missing or mistyped field in any
 * element makes the whole call throw JSONException, and no partial list is returned.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import ir.taltelin.spotbaselib.Models.Carriage;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarriagesParser {
    private Carriage tempCarriage;
    private JSONArray responseArray;
    private JSONObject responseObject;
    /**
     * JSON key names used by the parser; each must match the server's field name exactly.
     */
    private String DATA = "carriages";
    private String TRAVEL_TIMES_Dates = "carriageDates";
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
    private String KEY_DATE_START = "start";
    private String KEY_DATE_END = "end";
    private String KEY_POINT = "point";
    private String KEY_ID = "id";
    private String KEY_DATE_TIME_OFFSET = "dateTimeOffset";
    private String KEY_PRICE_PER_UNITDRIVER = "pricePerUnitDriver";
    private String KEY_PRICE_BEFORE_TRANSIT = "priceBeforeTransit";
    private String KEY_EXTRA_PRICE = "extraPrice";

    /**
     * Throws JSONException if the text is not a JSON object or has no carriages array. An empty
     * array yields an empty list.
     */
    public LinkedList<Carriage> parseResponse(String jsonResponse, String travelType) throws JSONException {
        LinkedList<Carriage> carriageList = new LinkedList<>();
        this.responseObject = new JSONObject(jsonResponse);
        this.responseArray = this.responseObject.getJSONArray(DATA);

        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject currentCarriage = responseArray.getJSONObject(i);

            // A fresh Carriage is made for each element. The tempCarriage field only holds the
            // latest one and is overwritten on the next pass.
            tempCarriage = new Carriage();
            tempCarriage.setOrigin(currentCarriage.getString(KEY_ORIGIN));
            // Coordinates are kept as strings; getString also turns JSON numbers into their text
            // form.
            tempCarriage.setOriginLatitude(currentCarriage.getString(KEY_ORG_LATITUDE));
            tempCarriage.setOriginLongitude(currentCarriage.getString(KEY_ORG_LONGITUDE));
            tempCarriage.setDestination(currentCarriage.getString(KEY_DESTINATIONS));
            tempCarriage.setDestinationLatitude(currentCarriage.getString(KEY_DES_LATITUDE));
            tempCarriage.setDestinationLongitude(currentCarriage.getString(KEY_DES_LONGITUDE));
            tempCarriage.setProduct(currentCarriage.getString(KEY_PRODUCT));
            tempCarriage.setLoadType(currentCarriage.getString(KEY_LOADTYPE));
            tempCarriage.setCarriageContractor(currentCarriage.getString(KEY_CARRIAGE_CONTRACTOR));
            tempCarriage.setKey(currentCarriage.getString(KEY_KEY));
            tempCarriage.setDescription(currentCarriage.getString(KEY_DESCRIPTION));
            tempCarriage.setStartDate(currentCarriage.getString(KEY_DATE_START));
            tempCarriage.setEndDate(currentCarriage.getString(KEY_DATE_END));
            // point is read as an int. org.json also converts a numeric string but throws on
            // anything else.
            tempCarriage.setPoint(currentCarriage.getInt(KEY_POINT));
            tempCarriage.setPricePerUnitDriver(currentCarriage.getString(KEY_PRICE_PER_UNITDRIVER));
            tempCarriage.setPriceBeforeTransit(currentCarriage.getString(KEY_PRICE_BEFORE_TRANSIT));
            tempCarriage.setExtraPrice(currentCarriage.getString(KEY_EXTRA_PRICE));
            tempCarriage.setDateTimeOffset(currentCarriage.getString(KEY_DATE_TIME_OFFSET));
            tempCarriage.setId(currentCarriage.getString(KEY_ID));

            carriageList.add(tempCarriage);
        }
        return carriageList;
    }


}
