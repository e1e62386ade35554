/*
 * Holds one travel offer as plain mutable data: identifiers, weight, prices, title, origin and
 * destination locations, time strings and waybill contact details. Each field has one getter and
 * one setter, and the class has no logic or validation of its own. Values go in either through the
 * seven-argument constructor or field by field through setters, and any field that is not set
 * stays null or zero. Time values such as dateTimeOffset, start and end are kept as raw strings
 * and are never parsed here.
 */
package ir.taltelin.spotbaselib.Models;

import java.util.List;

public class OfferTravelModel {

    private String id;
    private int status;
    private int weight;
    private double price;
    private String travelTitle;
    private List<ResponseLocation> destinations;
    private String dateTimeOffset;
    /**
     * The field name starts with a capital letter while its accessors are getDateTimeTitle and
     * setDateTimeTitle. Anything that maps this class by field name sees DateTimeTitle, and
     * anything that maps it by accessor sees dateTimeTitle.
     */
    private String DateTimeTitle;
    private String wayBillTitle;
    private String wayBillAddress;
    private String wayBillPhoneNumber;
    private String supportNumber;
    private String wayBillId;
    private String vehicle;
    private String travelTimeHId;
    /**
     * Kept separately from price; no code here relates the two values.
     */
    private double priceOnWayBill;
    private String start;
    private String end;
    private ResponseLocation origin;
    private String vehicleLoadType;

    public String getVehicleLoadType() {
        return vehicleLoadType;
    }

    public void setVehicleLoadType(String vehicleLoadType) {
        this.vehicleLoadType = vehicleLoadType;
    }

    public double getPriceOnWayBill() {
        return priceOnWayBill;
    }

    public void setPriceOnWayBill(double priceOnWayBill) {
        this.priceOnWayBill = priceOnWayBill;
    }

    public String getTravelTimeHId() {
        return travelTimeHId;
    }

    public void setTravelTimeHId(String travelTimeHId) {
        this.travelTimeHId = travelTimeHId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getWayBillId() {
        return wayBillId;
    }

    public void setWayBillId(String wayBillId) {
        this.wayBillId = wayBillId;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Leaves every field at its default, so a model built this way has null strings, lists and
     * locations and zero numbers until setters are called.
     */
    public OfferTravelModel(){

    }

    /**
     * Fills seven fields only; status, origin, vehicle, the waybill fields, start, end and the
     * rest stay null or zero. The destinations list is stored as passed, not copied, so later
     * changes to the caller's list show through getDestinations.
     */
    public OfferTravelModel(String id, int weight, double price, String travelTitle, List<ResponseLocation> destinations, String dateTimeOffset, String dateTimeTitle) {
        this.id = id;
        this.weight = weight;
        this.price = price;
        this.travelTitle = travelTitle;
        this.destinations = destinations;
        this.dateTimeOffset = dateTimeOffset;
        // Assigned without this. because the field name differs in case from the parameter
        // dateTimeTitle.
        DateTimeTitle = dateTimeTitle;
    }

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

    /**
     * Returns the stored list itself, so a caller that modifies it changes this model.
     */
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
