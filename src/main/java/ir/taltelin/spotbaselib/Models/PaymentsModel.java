/*
 * Plain holder for a payment entry in which the price and the date-times are all kept as strings,
 * with a getter and setter per field and no conversion or checks.
 */
package ir.taltelin.spotbaselib.Models;

public class PaymentsModel {

    /**
     * These fields have package access, so other classes in this package can read or write them
     * without going through the accessors.
     */
    String price, paidDateTime, id, transitId, key, loadingDateTime;
    boolean isPaid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransitId() {
        return transitId;
    }

    public void setTransitId(String transitId) {
        this.transitId = transitId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLoadingDateTime() {
        return loadingDateTime;
    }

    public void setLoadingDateTime(String loadingDateTime) {
        this.loadingDateTime = loadingDateTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaidDateTime() {
        return paidDateTime;
    }

    public void setPaidDateTime(String paidDateTime) {
        this.paidDateTime = paidDateTime;
    }

    /**
     * The boolean is exposed as isPaid and setPaid, so bean-style tools name this property paid
     * while the field itself is named isPaid.
     */
    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }
}
