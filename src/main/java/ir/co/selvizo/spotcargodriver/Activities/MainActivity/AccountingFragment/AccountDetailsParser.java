/*
 * Turns the JSON text of an account-details response into an AccountDetailsModel. parseResponse
 * reads the object stored under "transit" and copies seventeen keys into the model, covering
 * status, places, coordinates, time, product and prices. Every key is read with getInt or
 * getString, so a missing key throws JSONException and no model is returned. The parsed objects
 * are kept in fields that each call overwrites.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailsParser {
    /**
     * Name of the nested object that holds every field read below, as in {"transit": {"status": 1,
     * ...}}.
     */
    private String DATA = "transit";
    private String KEY_Status = "status";

    private String KEY_ID = "id";
    private String KEY_Origin = "origin";
    private String KEY_Destination = "destination";
    private String KEY_LATITUDEOrigin = "originLatitude";
    private String KEY_LONGITUDEOrigin = "originLongitude";
    private String KEY_LATITUDEDestination = "destinationLatitude";
    private String KEY_LONGITUDEDestination = "destinationLongitude";
    private String KEY_DATE_TIME_OFFSET = "dateTimeOffset";
    private String KEY_Product = "product";
    private String KEY_LoadType = "loadType";
    private String KEY_Key = "key";
    private String KEY_Description = "description";

    private String KEY_PricePerUnitDriver = "pricePerUnitDriver";
    private String KEY_PriceBeforeTransit = "priceBeforeTransit";
    private String KEY_ExtraPrice = "extraPrice";

    private String KEY_carriageContractor = "carriageContractor";

    AccountDetailsModel tempDetails;
    private JSONObject responseObject;
    private JSONObject item;



    /**
     * Parses the whole response, takes the "transit" object, and fills a new model one key at a
     * time. Status is read as an int, and every other value is read with getString, which turns
     * numbers into their text form. The first missing key throws, so the partly filled model is
     * never returned.
     */
    public AccountDetailsModel parseResponse(String response) throws JSONException {

        responseObject = new JSONObject(response);
        item = responseObject.getJSONObject(DATA);
        tempDetails = new AccountDetailsModel();
        tempDetails.setStatus(item.getInt(KEY_Status));
        tempDetails.setId(item.getString(KEY_ID));
        tempDetails.setOrigin(item.getString(KEY_Origin));
        tempDetails.setDescription(item.getString(KEY_Description));
        tempDetails.setOriginLatitude(item.getString(KEY_LATITUDEOrigin));
        tempDetails.setOriginLongitude(item.getString(KEY_LONGITUDEOrigin));
        tempDetails.setDestination(item.getString(KEY_Destination));
        tempDetails.setDestinationLatitude(item.getString(KEY_LATITUDEDestination));
        tempDetails.setDestinationLongitude(item.getString(KEY_LONGITUDEDestination));
        tempDetails.setDateTimeOffset(item.getString(KEY_DATE_TIME_OFFSET));
        tempDetails.setProduct(item.getString(KEY_Product));
        tempDetails.setLoadType(item.getString(KEY_LoadType));
        tempDetails.setKey(item.getString(KEY_Key));
        tempDetails.setPricePerUnitDriver(item.getString(KEY_PricePerUnitDriver));
        tempDetails.setPriceBeforeTransit(item.getString(KEY_PriceBeforeTransit));
        tempDetails.setExtraPrice(item.getString(KEY_ExtraPrice));
        tempDetails.setCarriageContractor(item.getString(KEY_carriageContractor));

        return tempDetails;
    }


}
