package ir.taltelin.spotbaselib.Models;

/**
 * A transit of the driver (an accepted carriage) as the transit lists send it. Every value,
 * status included, is kept as the text received; loadType is stored but not read.
 */
public class Transit {

    private String status;
    private String id;
    private String dateTimeOffset;
    private String origin;
    private String originLatitude;
    private String originLongitude;
    private String destination;
    private String destinationLatitude;
    private String destinationLongitude;
    private String product;
    private String loadType;
    private String carriageContractor;
    private String key;
    private String description;
    private String pricePerUnitDriver;
    private String priceBeforeTransit;
    private String extraPrice;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateTimeOffset() {
        return dateTimeOffset;
    }

    public void setDateTimeOffset(String dateTimeOffset) {
        this.dateTimeOffset = dateTimeOffset;
    }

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
}
