/*
 * Gson-mapped record of one travel payment: travel id, fare, commission, net amount, and a date
 * kept internally as a string formatted by DateManager's timestamp formatter. getDate and setDate
 * convert between that string and Date.
 */
package ir.co.selvizo.spotcargodriver.Models;

import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;

import java.util.Date;

public class TransactionDetail {

    /**
     * The JSON keys are snake_case. travelId keeps -1 when the key is absent, because Gson uses
     * the no-argument constructor and keeps field initialisers.
     */
    @SerializedName("travel_id")
    private int travelId = -1;
    @SerializedName("travel_fare")
    private int travelFare;
    private int commission;
    private int net;
    private String date = null;

    //Constructor
    public TransactionDetail() {
    }

    //setters getters
    public int getTravelId() {
        return travelId;
    }

    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }

    public int getTravelFare() {
        return travelFare;
    }

    public void setTravelFare(int travelFare) {
        this.travelFare = travelFare;
    }

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public int getNet() {
        // A net of zero or less falls back to fare minus commission. For example, fare 1000,
        // commission 150 and net 0 give 850.
        return net <= 0 ? getTravelFare() - getCommission() : net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public Date getDate() {

        Date date = null;
        try {
            // Any parse failure, including a missing string, is printed and the method returns
            // null.
            date = DateManager.getTimeStampDateFormatter().parse(this.date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public void setDate(Date date) {
        this.date = DateManager.getTimeStampDateFormatter().format(date);
    }
}
