/*
 * Turns a JSON response holding a "payments" array into a list of PaymentsModel objects, one per
 * array element, in array order.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import ir.taltelin.spotbaselib.Models.PaymentsModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsParser {
    private String DATA = "payments";
    private String KEY_ID = "id";
    private String KEY_key = "key";
    private String KEY_loadingDateTime = "loadingDateTime";
    private String KEY_price = "price";
    private String KEY_paidDateTime = "paidDateTime";
    private String KEY_isPaid = "isPaid";
    private String KEY_transitId = "transitId";
    private JSONArray responseArray;
    private JSONObject responseObject;
    private PaymentsModel payment;
    public PaymentsParser(){}

    /**
     * Expects a top-level object with a "payments" array. Each element must carry all seven keys,
     * because org.json's getString and getBoolean throw JSONException for a missing key, and that
     * exception ends the whole parse. An empty array gives an empty list. responseObject and
     * responseArray are overwritten on each call.
     */
    public LinkedList<PaymentsModel> parseResponse(String response) throws JSONException {
        LinkedList<PaymentsModel> payments=new LinkedList<>();
        responseObject = new JSONObject(response);
        responseArray = responseObject.getJSONArray(DATA);
        for (int i=0; i<responseArray.length(); i++){
            JSONObject object = responseArray.getJSONObject(i);
            // A fresh model per element; the payment field ends up holding only the last one.
            payment = new PaymentsModel();
            payment.setId(object.getString(KEY_ID));
            payment.setTransitId(object.getString(KEY_transitId));
            payment.setKey(object.getString(KEY_key));
            payment.setLoadingDateTime(object.getString(KEY_loadingDateTime));
            payment.setPrice(object.getString(KEY_price));
            payment.setPaidDateTime(object.getString(KEY_paidDateTime));
            payment.setPaid(object.getBoolean(KEY_isPaid));
            payments.add(payment);
        }
        return payments;
    }
}
