/*
 * Turns a JSON response text into a Carriage by reading the object under the carriage key and
 * copying its fields into a new Carriage, one key per setter. Each call replaces the parser's
 * stored JSON objects and result, so one instance holds only the latest parse.
 */
package ir.co.selvizo.spotcargodriver.Activities.Details;

import ir.taltelin.spotbaselib.Models.Carriage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarriageByIdParser {

    private String DATA = "carriage";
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

    private JSONArray responseArray;
    private JSONObject responseObject;
    private JSONObject item;

    Carriage tempCarriage;

    /**
     * Every key is required: getString and getInt throw JSONException for a missing key, so one
     * absent field ends the parse and no Carriage is returned. getString also turns non-string
     * values into text, so a latitude sent as the number 35.5 is stored as "35.5".
     */
    public Carriage parseResponse(String response) throws JSONException {
        this.responseObject = new JSONObject(response);
        // The fields sit in a nested object. A response without carriage, or with something other
        // than an object under it, throws here before any Carriage is made.
        this.item = responseObject.getJSONObject(DATA);
        tempCarriage = new Carriage();
        tempCarriage.setOrigin(item.getString(KEY_ORIGIN));
        tempCarriage.setOriginLatitude(item.getString(KEY_ORG_LATITUDE));
        tempCarriage.setOriginLongitude(item.getString(KEY_ORG_LONGITUDE));
        tempCarriage.setDestination(item.getString(KEY_DESTINATIONS));
        tempCarriage.setDestinationLatitude(item.getString(KEY_DES_LATITUDE));
        tempCarriage.setDestinationLongitude(item.getString(KEY_DES_LONGITUDE));
        tempCarriage.setProduct(item.getString(KEY_PRODUCT));
        tempCarriage.setLoadType(item.getString(KEY_LOADTYPE));
        tempCarriage.setCarriageContractor(item.getString(KEY_CARRIAGE_CONTRACTOR));
        tempCarriage.setKey(item.getString(KEY_KEY));
        tempCarriage.setDescription(item.getString(KEY_DESCRIPTION));
        tempCarriage.setStartDate(item.getString(KEY_DATE_START));
        tempCarriage.setEndDate(item.getString(KEY_DATE_END));
        // point is the only integer field. getInt also accepts a numeric string such as "4" and
        // throws for any other text.
        tempCarriage.setPoint(item.getInt(KEY_POINT));
        tempCarriage.setId(item.getString(KEY_ID));
        tempCarriage.setPricePerUnitDriver(item.getString(KEY_PRICE_PER_UNITDRIVER));
        tempCarriage.setPriceBeforeTransit(item.getString(KEY_PRICE_BEFORE_TRANSIT));
        tempCarriage.setExtraPrice(item.getString(KEY_EXTRA_PRICE));
        tempCarriage.setDateTimeOffset(item.getString(KEY_DATE_TIME_OFFSET));
        return tempCarriage;

    }

}
