/*
 * Turns a JSON text whose top-level object holds a "transits" array into a LinkedList of Transit
 * models, one per array element. Each element has seventeen keys copied as strings into setters of
 * the same meaning. Any missing key or malformed element raises JSONException, so the call returns
 * either the full list or nothing.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import ir.taltelin.spotbaselib.Models.Transit;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitDocumentParser {

    /**
     * Name of the top-level array that holds the transit objects.
     */
    private String TRAVEL_TIMES ="transits";

    private String KEY_status = "status";
    private String KEY_ID= "id";
    private String KEY_DATE_TIME_OFFSET= "dateTimeOffset";
    private String KEY_ORIGIN = "origin";
    private String KEY_ORG_LATITUDE = "originLatitude";
    private String KEY_ORG_LONGITUDE = "originLongitude";
    private String KEY_DESTINATIONS = "destination";
    private String KEY_DES_LATITUDE = "destinationLatitude";
    private String KEY_DES_LONGITUDE = "destinationLongitude";
    private String KEY_PRODUCT = "product";
    private String KEY_LOADTYPE= "loadType";
    private String KEY_CARRIAGE_CONTRACTOR = "carriageContractor";
    private String KEY_KEY = "key";
    private String KEY_DESCRIPTION = "description";
    private String KEY_PRICE_PER_UNITDRIVER = "pricePerUnitDriver";
    private String KEY_PRICE_BEFORE_TRANSIT = "priceBeforeTransit";
    private String KEY_EXTRA_PRICE = "extraPrice";

    /**
     * Overwritten on every parse call; the returned list is the only result, and these fields
     * merely keep the last parse.
     */
    private JSONObject responseObject;
    private JSONArray responseArray;
    private Transit tempTransit;

    /**
     * An empty "transits" array yields an empty list, not null. For example, with three elements
     * where the second lacks "product", the exception aborts the call and no partial list is
     * returned.
     */
    public LinkedList<Transit> parseResponse (String response  , String forwardName ) throws JSONException {

        LinkedList<Transit> list  =new  LinkedList<Transit>();
        // Throws JSONException when the text is not a JSON object or has no "transits" array.
        responseObject = new JSONObject( response );
        responseArray = responseObject.getJSONArray(TRAVEL_TIMES);

        for (int i  = 0 ; i<responseArray.length() ; i++) {
            JSONObject transitJson = responseArray.getJSONObject(i);

            // A fresh Transit is made on each pass so that list entries never share one object.
            tempTransit = new Transit();

            tempTransit.setStatus( transitJson.getString (KEY_status) );
            tempTransit.setId( transitJson.getString (KEY_ID) );
            tempTransit.setDateTimeOffset( transitJson.getString (KEY_DATE_TIME_OFFSET) );
            tempTransit.setOrigin( transitJson.getString (KEY_ORIGIN) );
            tempTransit.setOriginLatitude( transitJson.getString (KEY_ORG_LATITUDE) );
            tempTransit.setOriginLongitude( transitJson.getString (KEY_ORG_LONGITUDE) );
            tempTransit.setDestination( transitJson.getString (KEY_DESTINATIONS) );
            tempTransit.setDestinationLatitude( transitJson.getString (KEY_DES_LATITUDE) );
            tempTransit.setDestinationLongitude( transitJson.getString (KEY_DES_LONGITUDE) );
            tempTransit.setProduct( transitJson.getString (KEY_PRODUCT) );
            tempTransit.setLoadType( transitJson.getString (KEY_LOADTYPE) );
            tempTransit.setCarriageContractor( transitJson.getString (KEY_CARRIAGE_CONTRACTOR) );
            tempTransit.setKey( transitJson.getString (KEY_KEY) );
            tempTransit.setDescription( transitJson.getString (KEY_DESCRIPTION) );
            tempTransit.setPricePerUnitDriver( transitJson.getString (KEY_PRICE_PER_UNITDRIVER) );
            tempTransit.setPriceBeforeTransit( transitJson.getString (KEY_PRICE_BEFORE_TRANSIT) );
            tempTransit.setExtraPrice( transitJson.getString (KEY_EXTRA_PRICE) );

            list.add( tempTransit );
        }

        return list;
    }
}
