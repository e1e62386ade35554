/*
 * Holds one travel time entry as a plain mutable bean: id, weight, price, titles, origin and
 * destination locations, date-time strings, status, support number and waybill contact details.
 * Each field has a matching getter and setter that does no checks, so any field may be null or
 * zero until it is set. The seven-argument constructor fills only some of the fields, and the rest
 * keep their defaults.
 */
package ir.taltelin.spotbaselib.Models;

import java.util.List;

public class TravelTime {

    private String id;
    private int weight ;
    private double price;
    private String travelTitle;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list, so a change made through either side is seen by both.
     */
    private List<ResponseLocation> destinations;
    /**
     * Kept as an unparsed string; nothing here converts it to a date.
     */
    private String dateTimeOffset;
    private String DateTimeTitle;

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    private String supportNumber;


    private String start;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    private String end;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Leaves every field at its default (null, 0 or 0.0), so callers or a reflective mapper can
     * fill the fields afterwards.
     */
    public TravelTime(){}

    /**
     * Sets id, weight, price, the titles, destinations and the date-time offset; supportNumber,
     * start, end, status, origin and the waybill fields stay null or 0. The float price is widened
     * into the double field, so 12.5f stays exact while 0.1f becomes 0.10000000149011612.
     */
    public TravelTime(String id, int weight, float price, String travelTitle, List<ResponseLocation> destinations, String dateTimeOffset, String dateTimeTitle) {
        this.id = id;
        this.weight = weight;
        this.price = price;
        this.travelTitle = travelTitle;
        this.destinations = destinations;
        this.dateTimeOffset = dateTimeOffset;
        DateTimeTitle = dateTimeTitle;
    }

    private ResponseLocation origin;

    public ResponseLocation getOrigin() {
        return origin;
    }

    public void setOrigin(ResponseLocation origin) {
        this.origin = origin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTravelTitle() {
        return travelTitle;
    }

    public void setTravelTitle(String travelTitle) {
        this.travelTitle = travelTitle;
    }

    public List<ResponseLocation> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<ResponseLocation> destinations) {
        this.destinations = destinations;
    }

    public String getDateTimeOffset() {
        return dateTimeOffset;
    }

    public void setDateTimeOffset(String dateTimeOffset) {
        this.dateTimeOffset = dateTimeOffset;
    }

    public String getDateTimeTitle() {
        return DateTimeTitle;
    }

    public void setDateTimeTitle(String dateTimeTitle) {
        DateTimeTitle = dateTimeTitle;
    }

    private String wayBillTitle;
    private String wayBillAddress;
    private String wayBillPhoneNumber;
    public String getWayBillTitle() {
        return wayBillTitle;
    }

    public void setWayBillTitle(String wayBillTitle) {
        this.wayBillTitle = wayBillTitle;
    }

    public String getWayBillAddress() {
        return wayBillAddress;
    }

    public void setWayBillAddress(String wayBillAddress) {
        this.wayBillAddress = wayBillAddress;
    }

    public String getWayBillPhoneNumber() {
        return wayBillPhoneNumber;
    }

    public void setWayBillPhoneNumber(String wayBillPhoneNumber) {
        this.wayBillPhoneNumber = wayBillPhoneNumber;
    }

}
