/*
 * Turns a JSON response into TravelTime objects and then narrows them by a type string. The
 * top-level "carriages" array is read item by item. Each item becomes a TravelTime with its
 * way-bill, price, status and time fields, an origin ResponseLocation and a list of destination
 * ResponseLocations. Only after the whole array is parsed does the type filter run, so a single
 * malformed item throws JSONException and no list is returned. The fields holding the response and
 * the current item are overwritten on every call.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import ir.taltelin.spotbaselib.Models.ResponseLocation;
import ir.taltelin.spotbaselib.Models.TravelTime;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelTimesParser {
    /**
     * Holds the item being built in the current loop pass; a new TravelTime is created each pass,
     * so the list entries are distinct objects.
     */
    private TravelTime tempTravelTime;

    private JSONObject responseObject;
    private JSONArray responseArray;

    /**
     * JSON key names; DATA names the top-level array and the rest name per-item or per-location
     * keys.
     */
    private String DATA = "carriages";
    private String KEY_TITLE = "title";
    private String KEY_LATITUDE = "latitude";
    private String KEY_LONGITUDE = "longitude";
    private String KEY_DATE_TIME_OFFSET = "dateTimeOffset";
    private String KEY_DATETIMETITLE = "dateTimeTitle";
    private String KEY_ID= "id";
    private String KEY_WEIGHT= "weight";
    private String KEY_PRICE= "price";
    private String KEY_STATUS= "status";
    private String KEY_ORIGIN= "origin";
    private String KEY_DESTINATIONS= "destinations";
    private String KEY_WAYBILLTITLE= "wayBillTitle";
    private String KEY_WAYBILLADDRESS= "wayBillAddress";
    private String KEY_WAYBILLPHONENUMBER= "wayBillPhoneNumber";
    private String KEY_START= "start";
    private String KEY_END= "end";
    private String KEY_SUPPORT_NUMBER = "supportNumber";

    /**
     * The type match is case-sensitive via equals, and a null type throws NullPointerException
     * only after all parsing is done.
     */
    public LinkedList<TravelTime> parseResponse(String response,String type) throws JSONException {
        LinkedList<TravelTime> travelTimes = new LinkedList<TravelTime>();
        LinkedList<TravelTime> selectedTravelTimes = new LinkedList<TravelTime>();
        responseObject = new JSONObject(response);
        responseArray  = responseObject.getJSONArray(DATA);
        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject currentTravelObject = responseArray.getJSONObject(i);

            tempTravelTime = new TravelTime();
            tempTravelTime.setTravelTitle(currentTravelObject.getString(KEY_TITLE));
            tempTravelTime.setDateTimeOffset(currentTravelObject.getString(KEY_DATE_TIME_OFFSET));
            tempTravelTime.setDateTimeTitle(currentTravelObject.getString(KEY_DATETIMETITLE));
            tempTravelTime.setId(currentTravelObject.getString(KEY_ID));
            tempTravelTime.setWayBillTitle(currentTravelObject.getString(KEY_WAYBILLTITLE));
            tempTravelTime.setWayBillAddress(currentTravelObject.getString(KEY_WAYBILLADDRESS));
            tempTravelTime.setWayBillPhoneNumber(currentTravelObject.getString(KEY_WAYBILLPHONENUMBER));
            // Weight and status must convert to int and price to double, otherwise getInt or
            // getDouble throws JSONException.
            tempTravelTime.setWeight(currentTravelObject.getInt(KEY_WEIGHT));
            tempTravelTime.setPrice(currentTravelObject.getDouble(KEY_PRICE));
            tempTravelTime.setStatus(currentTravelObject.getInt(KEY_STATUS));
            tempTravelTime.setWayBillTitle(currentTravelObject.getString(KEY_WAYBILLTITLE));
            tempTravelTime.setWayBillAddress(currentTravelObject.getString(KEY_WAYBILLADDRESS));
            tempTravelTime.setWayBillPhoneNumber(currentTravelObject.getString(KEY_WAYBILLPHONENUMBER));
            tempTravelTime.setStart(currentTravelObject.getString(KEY_START));
            tempTravelTime.setEnd(currentTravelObject.getString(KEY_END));
            tempTravelTime.setSupportNumber(currentTravelObject.getString(KEY_SUPPORT_NUMBER));

            // The origin must be an object carrying title, latitude and longitude; a missing one
            // throws.
            JSONObject currentCityOriginObject = currentTravelObject.getJSONObject(KEY_ORIGIN);
            ResponseLocation currentOrigin = new ResponseLocation();
            currentOrigin.setLocationTitle(currentCityOriginObject.getString(KEY_TITLE));
            currentOrigin.setLatitude(currentCityOriginObject.getDouble(KEY_LATITUDE));
            currentOrigin.setLongitude(currentCityOriginObject.getDouble(KEY_LONGITUDE));
            tempTravelTime.setOrigin(currentOrigin);

            List<ResponseLocation> currentDestinations=new LinkedList<ResponseLocation>();
            JSONArray currentDestinationsArray = currentTravelObject.getJSONArray(KEY_DESTINATIONS);
            // Destinations keep their array order, and an empty array gives an empty list rather
            // than null.
            for(int k=0;k<currentDestinationsArray.length();k++){
                JSONObject currentDestinationObject = currentDestinationsArray.getJSONObject(k);
                ResponseLocation destination=new ResponseLocation();
                destination.setLocationTitle(currentDestinationObject.getString(KEY_TITLE));
                destination.setLatitude(currentDestinationObject.getDouble(KEY_LATITUDE));
                destination.setLongitude(currentDestinationObject.getDouble(KEY_LONGITUDE));
                currentDestinations.add(destination);
            }


            tempTravelTime.setDestinations(currentDestinations);
            travelTimes.add(tempTravelTime);
        }

        // Example with statuses 0 to 9: "PAST" keeps 7, 8 and 9, while "CURRENT" keeps 1 to 8, so
        // items with status 7 or 8 appear under both.
        if(type.equals("PAST")){
            for(TravelTime travelTime:travelTimes){
                if(travelTime.getStatus()>6){
                    selectedTravelTimes.add(travelTime);
                }
            }
        }
        else if(type.equals("CURRENT")){
            for(TravelTime travelTime:travelTimes){
                // The non-short-circuit & gives the same result as && here because both operands
                // are plain comparisons.
                if(travelTime.getStatus()>0 & travelTime.getStatus()<9){
                    selectedTravelTimes.add(travelTime);
                }
            }
        }
        else {
            // Any type other than the two names returns every parsed item, including status 0.
            return travelTimes;
        }
        return selectedTravelTimes;
    }

}
