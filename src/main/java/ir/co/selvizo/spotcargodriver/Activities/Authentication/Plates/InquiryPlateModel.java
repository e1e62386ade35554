/*
 * Holds four vehicle fields with plain getters and setters and no checks or conversions. A field
 * that is never set reads as 0 for the numbers and null for the strings.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates;

/**
 * The "vehicle" object of a plate inquiry.
 */
public class InquiryPlateModel {

    /**
     * Kept as a bare int with no range check, so any value the source sends is stored unchanged.
     */
    private int maximumLoadWeight;
    private String vehicleNumber;
    private int year;
    private String activityStatus;

    public int getMaximumLoadWeight() {
        return maximumLoadWeight;
    }

    public void setMaximumLoadWeight(int maximumLoadWeight) {
        this.maximumLoadWeight = maximumLoadWeight;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }
}
