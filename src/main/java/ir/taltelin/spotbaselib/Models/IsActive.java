/*
 * Wraps a nullable Boolean active flag, which stays null until setActiveStatus is called.
 */
package ir.taltelin.spotbaselib.Models;

public class IsActive {

    private Boolean isActive;

    public Boolean getActiveStatus() {
        return isActive;
    }

    public void setActiveStatus(Boolean isActive) {
        this.isActive = isActive;
    }
}
