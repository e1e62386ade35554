package ir.co.selvizo.spotcargodriver.Activities.VehicleDetails;

/**
 * One vehicle type or vehicle load type: its id and title.
 */
public class VehicleDetailsModel {

    private String id;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
