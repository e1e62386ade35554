/*
 * Turns a JSON response into a list of VehicleDetailsModel items by reading the array under
 * "vehicleTypes" and copying each element's "id" and "title" strings. Each call builds a new list,
 * but the parsed object, the array, the current element and the current model live in instance
 * fields, so concurrent calls on one instance overwrite each other's working state.
 */
package ir.co.selvizo.spotcargodriver.Activities.VehicleDetails;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTypesParser{

    VehicleDetailsModel vehicleDetail;

    private String TITLE = "title";
    private String ID = "id";

    private String DATA = "vehicleTypes";

    private JSONArray responseArray;
    private JSONObject responseObject,item;



    /**
     * Throws JSONException if the text is not a JSON object, the key is missing or not an array,
     * or an element lacks id or title. An empty array gives an empty list.
     */
    public LinkedList<VehicleDetailsModel> parseResponse(String result) throws JSONException {

        LinkedList<VehicleDetailsModel> responseList = new LinkedList<>();

            responseObject = new JSONObject(result);

            responseArray = responseObject.getJSONArray(DATA);

            for (int i = 0; i < responseArray.length(); i++) {


                item = responseArray.getJSONObject(i);

                vehicleDetail = new VehicleDetailsModel();


                vehicleDetail.setId(item.getString(ID));
                vehicleDetail.setTitle(item.getString(TITLE));


                responseList.add(vehicleDetail);

            }
            return responseList;

    }
}
