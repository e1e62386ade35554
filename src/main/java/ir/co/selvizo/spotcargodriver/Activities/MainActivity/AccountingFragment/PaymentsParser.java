package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import ir.taltelin.spotbaselib.Models.PaymentsModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds PaymentsModel objects from a response shaped as {"payments": [ ... ]}, keeping the array
 * order.
 */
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
    private PaymentsModel paidList;
    public PaymentsParser(){}

    /**
     * Every element needs all seven keys. A missing key, or an isPaid that can't be read as a
     * boolean, throws JSONException and aborts the whole parse with no partial list. An empty
     * array gives an empty list.
     */
    public LinkedList<PaymentsModel> parseResponse(String respose) throws JSONException {
        LinkedList<PaymentsModel> paylsit=new LinkedList<>();
        responseObject = new JSONObject(respose);
        responseArray = responseObject.getJSONArray(DATA);
        for (int i=0; i<responseArray.length(); i++){
            JSONObject object = responseArray.getJSONObject(i);
            // A fresh model per element; the paidList field ends up holding only the last one.
            paidList = new PaymentsModel();
            paidList.setId(object.getString(KEY_ID));
            paidList.setTransitId(object.getString(KEY_transitId));
            paidList.setKey(object.getString(KEY_key));
            paidList.setLoadingDateTime(object.getString(KEY_loadingDateTime));
            paidList.setPrice(object.getString(KEY_price));
            paidList.setPaidDateTime(object.getString(KEY_paidDateTime));
            paidList.setPaid(object.getBoolean(KEY_isPaid));
            paylsit.add(paidList);
        }
        return paylsit;
    }
}
