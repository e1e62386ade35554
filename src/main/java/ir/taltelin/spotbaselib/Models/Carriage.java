/*
 * Holds one carriage as received, with a getter and a setter for each field on top of what it
 * inherits from CarriageDatesModel; Transit extends it with a status. Nothing is parsed or checked
 * here, so coordinates, dates and descriptions are only as valid as the text that was set. A field
 * that is never set stays null, or 0 for point.
 */
package ir.taltelin.spotbaselib.Models;

/**
 * A carriage (load) offered to drivers as the carriage lists send it. Values are kept as
 * the text received, except point (a number); loadType and endDate are stored but not read.
 * The id, prices and date come from CarriageDatesModel.
 */
public class Carriage extends CarriageDatesModel {

    private String origin;
    /**
     * Coordinates are kept as text and need parsing before they can be used as numbers; an empty
     * or malformed string is stored as is.
     */
    private String originLatitude;
    private String originLongitude;
    private String destination;
    private String destinationLatitude;
    private String destinationLongitude;
    private String product;
    private String loadType;
    private String carriageContractor;
    /**
     * Stored and returned exactly as given; this class neither derives nor checks it.
     */
    private String key;
    private String description;
    /**
     * Date text as sent; no format is enforced here.
     */
    private String startDate;
    private String endDate;
    /**
     * Stays 0 when it is never set.
     */
    private int point;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOriginLatitude() {
        return originLatitude;
    }

    public void setOriginLatitude(String originLatitude) {
        this.originLatitude = originLatitude;
    }

    public String getOriginLongitude() {
        return originLongitude;
    }

    public void setOriginLongitude(String originLongitude) {
        this.originLongitude = originLongitude;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getCarriageContractor() {
        return carriageContractor;
    }

    public void setCarriageContractor(String carriageContractor) {
        this.carriageContractor = carriageContractor;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
