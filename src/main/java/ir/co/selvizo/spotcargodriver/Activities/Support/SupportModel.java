/*
 * A title and an id held in package-private fields with no getters, so only code in the same
 * package can read them.
 */
package ir.co.selvizo.spotcargodriver.Activities.Support;

/**
 * One row of the support list. SupportListAdapter reads both fields directly: id 0 is a bold
 * heading, 1 opens SendMessageActivity and 10 dials support.
 */
public class SupportModel {

    String title;
    int id;

    public SupportModel(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
