/*
 * Turns a JSON response into one InquiryPlateModel by reading year, vehicle number, maximum load
 * weight and activity status from its nested "vehicle" object; a missing key or a value of the
 * wrong type throws JSONException to the caller.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryPlateParser {
    private InquiryPlateModel tempInquiryPlate;
    private JSONObject responseObject;
    private JSONObject item;

    private String KEY_year="year", KEY_vehicleNumber="vehicleNumber", KEY_maximumLoadWeight="maximumLoadWeight",
    KEY_activityStatus="activityStatus", DATA="vehicle";

    /**
     * Each call builds a new model, but the fields keep references to the last parsed objects
     * until the next call overwrites them.
     */
    public InquiryPlateModel parseResponse(String response) throws JSONException {

        responseObject = new JSONObject(response);
        item = responseObject.getJSONObject(DATA);
        tempInquiryPlate = new InquiryPlateModel();
        tempInquiryPlate.setMaximumLoadWeight(item.getInt(KEY_maximumLoadWeight));
        tempInquiryPlate.setVehicleNumber(item.getString(KEY_vehicleNumber));
        tempInquiryPlate.setYear(item.getInt(KEY_year));
        tempInquiryPlate.setActivityStatus(item.getString(KEY_activityStatus));

        return tempInquiryPlate;
    }
}
