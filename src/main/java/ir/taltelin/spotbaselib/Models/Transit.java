/*
 * Adds the transit's status text to the carriage fields it inherits; nothing here interprets the
 * status.
 */
package ir.taltelin.spotbaselib.Models;

/**
 * A transit of the driver (an accepted carriage) as the transit lists send it: the carriage's
 * values plus its status, kept as the text received.
 */
public class Transit extends Carriage {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
