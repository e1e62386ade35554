/*
 * Carries a single support number string through one getter and setter.
 */
package ir.taltelin.spotbaselib.Models;

public class SupportNumberModel {

    private String supportNumber;

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

}
