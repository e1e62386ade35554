/*
 * Turns the income response text into an IncomeModel by reading the object under "salary" and
 * copying four string fields from it.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import ir.taltelin.spotbaselib.Models.IncomeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeParser {

    private JSONObject item;
    private JSONObject responseObject;
    private String KEY_Total_Count ="transitsCount";
    private String KEY_Count_Month="transitsCountInMonth";
    private String KEY_salary="salary";
    private String KEY_AccountSum="accountSum";


    private IncomeModel tempIncome;
    private String DATA ="salary";



    /**
     * Expects text such as
     * {"salary":{"transitsCount":..,"transitsCountInMonth":..,"salary":..,"accountSum":..}};
     * org.json throws JSONException when the outer object or any of the four keys is missing.
     */
    public IncomeModel parseResponse(String jsonData) throws JSONException {

        responseObject =new JSONObject(jsonData);
        item= responseObject.getJSONObject(DATA);


        tempIncome=new IncomeModel();
        tempIncome.setTravelsCount(item.getString(KEY_Total_Count));
        tempIncome.setTravelsCountInMonth(item.getString(KEY_Count_Month));
        tempIncome.setSalary(item.getString(KEY_salary));
        tempIncome.setAccountSum(item.getString(KEY_AccountSum));




        return tempIncome;
    }
}
