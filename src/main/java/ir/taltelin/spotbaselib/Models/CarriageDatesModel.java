/*
 * Holds one carriage date entry (an identifier, price values and a date-time offset) as plain
 * strings with getters and setters; Serializable lets it travel through Java serialization.
 */
package ir.taltelin.spotbaselib.Models;

import java.io.Serializable;

public class CarriageDatesModel implements  Serializable{

    private String id;
    /**
     * Prices are kept as strings and never parsed here, so callers must convert them before doing
     * arithmetic.
     */
    private String pricePerUnitDriver;
    private String priceBeforeTransit;
    private String extraPrice;
    private String dateTimeOffset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPricePerUnitDriver() {
        return pricePerUnitDriver;
    }

    public void setPricePerUnitDriver(String pricePerUnitDriver) {
        this.pricePerUnitDriver = pricePerUnitDriver;
    }

    public String getPriceBeforeTransit() {
        return priceBeforeTransit;
    }

    public void setPriceBeforeTransit(String priceBeforeTransit) {
        this.priceBeforeTransit = priceBeforeTransit;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

    public String getDateTimeOffset() {
        return dateTimeOffset;
    }

    public void setDateTimeOffset(String dateTimeOffset) {
        this.dateTimeOffset = dateTimeOffset;
    }
}
