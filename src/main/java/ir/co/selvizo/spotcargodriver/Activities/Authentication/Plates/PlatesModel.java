/*
 * Two string fields with plain getters and setters. Nothing is validated, so an unset id or title
 * reads as null.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates;

/**
 * One driver account (vehicle plate) of the "accounts" list: its id and the plate title.
 */
public class PlatesModel {

    /**
     * Kept as text, never parsed as a number.
     */
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
