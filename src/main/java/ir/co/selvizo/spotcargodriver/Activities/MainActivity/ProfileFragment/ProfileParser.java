/*
 * Turns a JSON response string into a Profile. parseResponse parses the text, takes the nested
 * "profile" object, and copies each keyed value into a new Profile through its setters. The KEY_
 * fields map JSON names to those setters; for example, "vehicleTitle" goes to setCarType and
 * "vehicleLoadTitle" goes to setCargoType.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import ir.taltelin.spotbaselib.Models.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser {
    /**
     * Hold the state of the last parse; each call to parseResponse replaces them.
     */
    private JSONObject responseObject, item;
    Profile tempProfile;

    private String KEY_name = "title",
            KEY_PHONE = "phoneNumber",
            KEY_nationalId = "nationalId",
            KEY_CAR = "vehicleTitle",
            KEY_CARGO_TYPE = "vehicleLoadTitle",
            KEY_Image = "picture",
            KEY_ID = "shortCode",
            KEY_hasMultipleAccount = "hasMultipleAccount",
            KEY_smartNumber = "smartNumber",
            KEY_vehicleNumber = "vehicleNumber",
            KEY_year = "year",
            KEY_tankerType = "tankerType",
            KEY_pipeLocation = "pipeLocation",
            KEY_wheels = "wheels",
            KEY_bankName = "bankName",
            KEY_shabaNumber = "shabaNumber",
            KEY_address = "address",
            KEY_completeTransit = "completeTransit",
            KEY_point = "point",
            DATA = "profile";

    /**
     * Uses the strict org.json getters, so the response must have a "profile" object holding every
     * listed key. A missing key, or a value that getInt or getBoolean cannot read, throws
     * JSONException, and no Profile is returned. For example, a "profile" object without "wheels"
     * fails at that line, and the half-filled object is discarded.
     */
    public Profile parseResponse(String response) throws JSONException {
        responseObject = new JSONObject(response);
        item = responseObject.getJSONObject(DATA);

        tempProfile = new Profile();
        tempProfile.setName(item.getString(KEY_name));
        tempProfile.setPhoneNumber(item.getString(KEY_PHONE));
        tempProfile.setNationalId(item.getString(KEY_nationalId));
        tempProfile.setCarType(item.getString(KEY_CAR));
        tempProfile.setImage(item.getString(KEY_Image));
        tempProfile.setShortId(item.getString(KEY_ID));
        tempProfile.setCargoType(item.getString(KEY_CARGO_TYPE));
        tempProfile.setSmartNumber(item.getString(KEY_smartNumber));
        tempProfile.setVehicleNumber(item.getString(KEY_vehicleNumber));
        tempProfile.setYear(item.getString(KEY_year));
        tempProfile.setTankerType(item.getString(KEY_tankerType));
        tempProfile.setPipeLocation(item.getString(KEY_pipeLocation));
        tempProfile.setWheels(item.getString(KEY_wheels));
        tempProfile.setBankName(item.getString(KEY_bankName));
        tempProfile.setShabaNumber(item.getString(KEY_shabaNumber));
        // completeTransit and point are read as ints and hasMultipleAccount as a boolean; every
        // other key is read as a string.
        tempProfile.setCompleteTransit(item.getInt(KEY_completeTransit));
        tempProfile.setHasMultipleAccount(item.getBoolean(KEY_hasMultipleAccount));
        tempProfile.setPoint(item.getInt(KEY_point));
        tempProfile.setAddress(item.getString(KEY_address));

        return tempProfile;
    }

}
