/*
 * Extends Profile with two extra string fields and a picName pair that is only an alias.
 * getPicName and setPicName read and write Profile's image, so either name changes the same value.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import ir.taltelin.spotbaselib.Models.Profile;

/**
 * The "driver" object of the verify-code response. It is a driver Profile (name, phone number,
 * national id, smart number, picture) plus the family name and activity status; the picture name
 * is kept in Profile's image, which ProfileParser fills from the same "picture" key.
 */
public class RegisterModel extends Profile {

    private String familyName;
    private String activityStatus;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }

    public String getPicName() {
        return getImage();
    }

    /**
     * There is only one stored value, so setting picName after image overwrites it, and the
     * reverse.
     */
    public void setPicName(String picName) {
        setImage(picName);
    }
}
