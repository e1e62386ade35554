/*
 * Turns a JSON reply holding one object under "carriage" into a Carriage, copying its route names,
 * coordinates, product, load type, contractor, key, description, start and end dates and point by
 * key. It also walks that object's "carriageDates" array, building one CarriageDatesModel per
 * entry with its id, prices and date offset. The result is returned as a one-element list. Each
 * call overwrites the instance fields used as scratch space.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import ir.taltelin.spotbaselib.Models.Carriage;
import ir.taltelin.spotbaselib.Models.CarriageDatesModel;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarriageParser {

    private JSONArray responseArray;
    private JSONObject responseObject, item;

    Carriage tempCarriage;

    /**
     * These are the JSON keys read. A key missing from the reply makes the matching get call throw
     * JSONException, which aborts the whole parse.
     */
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

    /**
     * Expects data to be the text of a JSON object. When no exception is thrown, the returned list
     * holds exactly one carriage.
     */
    public LinkedList<Carriage> parseResponse(String data) throws JSONException {

        LinkedList<Carriage> carriages = new LinkedList<>();

        responseObject = new JSONObject(data);

        item = responseObject.getJSONObject(DATA);

        tempCarriage = new Carriage();

        // Coordinates are kept as strings, just as getString returns them.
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
        // point must be numeric in the reply; otherwise getInt throws.
        tempCarriage.setPoint(item.getInt(KEY_POINT));

        ArrayList<CarriageDatesModel> carriageDatesModelsList = new ArrayList<CarriageDatesModel>();

        JSONArray travelTimes = item.getJSONArray(TRAVEL_TIMES_Dates);

        // An empty carriageDates array skips the loop. Each entry needs all five keys, or the
        // parse fails.
        for (int i = 0; i < travelTimes.length(); i++) {


            JSONObject travelObject = travelTimes.getJSONObject(i);
            CarriageDatesModel carriageDatesModel = new CarriageDatesModel();

            carriageDatesModel.setId(travelObject.getString(KEY_ID));
            carriageDatesModel.setPricePerUnitDriver(travelObject.getString(KEY_PRICE_PER_UNITDRIVER));
            carriageDatesModel.setPriceBeforeTransit(travelObject.getString(KEY_PRICE_BEFORE_TRANSIT));
            carriageDatesModel.setExtraPrice(travelObject.getString(KEY_EXTRA_PRICE));
            carriageDatesModel.setDateTimeOffset(travelObject.getString(KEY_DATE_TIME_OFFSET));

            carriageDatesModelsList.add(carriageDatesModel);

        }

        carriages.add(tempCarriage);

        return carriages;
    }
}
