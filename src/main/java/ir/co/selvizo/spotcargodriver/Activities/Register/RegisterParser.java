/*
 * Turns a JSON object string into a RegisterModel by copying seven string fields, each read under
 * one of the keys declared below.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser
{
    // Names Tags
    private String KEY_nationalId = "nationalId";
    private String KEY_phoneNumber = "phoneNumber";
    private String KEY_name = "name";
    private String KEY_familyName = "familyName";
    private String KEY_smartNumber = "smartNumber";
    private String KEY_pictureName = "picture";
    private String KEY_activityStatus = "activityStatus";

    private JSONObject item;
    private JSONObject responseObject;
    RegisterModel tempRegister;

    public RegisterModel parseResponse(String text) throws JSONException
    {
        // Throws JSONException if the text is not a JSON object or if any of the seven keys is
        // absent.
        responseObject = new JSONObject(text);
        item = responseObject;

        // A new model is built on every call, so results returned earlier are not altered by later
        // parses.
        tempRegister = new RegisterModel();
        tempRegister.setNationalId(item.getString(KEY_nationalId));
        tempRegister.setPhoneNumber(item.getString(KEY_phoneNumber));
        tempRegister.setName(item.getString(KEY_name));
        tempRegister.setFamilyName(item.getString(KEY_familyName));
        tempRegister.setSmartNumber(item.getString(KEY_smartNumber));
        tempRegister.setPicName(item.getString(KEY_pictureName));
        tempRegister.setActivityStatus(item.getString(KEY_activityStatus));

        return tempRegister;
    }
}
