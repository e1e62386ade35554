/*
 * Holds a user profile as mutable data, with one getter and setter per field and no logic,
 * validation or conversion. Personal, vehicle, bank and address details are kept as strings, while
 * completeTransit and point are ints. A new instance has null strings, zero counts and
 * hasMultipleAccount false until setters fill them.
 */
package ir.taltelin.spotbaselib.Models;

public class Profile {

    private String image;
    private String name;
    /**
     * Identifiers such as this one, phoneNumber, vehicleNumber, smartNumber, shabaNumber and year
     * are held as text. Nothing here parses them, checks their format or range, or strips
     * characters such as leading zeros.
     */
    private String nationalId;
    private String shortId;
    private String phoneNumber;
    private String carType;
    private String cargoType;
    private String tankerType;
    private String vehicleNumber;
    private String smartNumber;
    private String year;

    private String pipeLocation;
    private String wheels;
    private String bankName;
    private String shabaNumber;
    private String address;
    /**
     * Counts default to 0, and the setters accept any int, including negative values.
     */
    private int completeTransit;
    private int point;

    private boolean hasMultipleAccount;

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCargoType() {
        return cargoType;
    }

    public void setCargoType(String cargoType) {
        this.cargoType = cargoType;
    }

    public String getSmartNumber() {
        return smartNumber;
    }

    public void setSmartNumber(String smartNumber) {
        this.smartNumber = smartNumber;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTankerType() {
        return tankerType;
    }

    public void setTankerType(String tankerType) {
        this.tankerType = tankerType;
    }

    public String getPipeLocation() {
        return pipeLocation;
    }

    public void setPipeLocation(String pipeLocation) {
        this.pipeLocation = pipeLocation;
    }

    public String getWheels() {
        return wheels;
    }

    public void setWheels(String wheels) {
        this.wheels = wheels;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getShabaNumber() {
        return shabaNumber;
    }

    public void setShabaNumber(String shabaNumber) {
        this.shabaNumber = shabaNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCompleteTransit() {
        return completeTransit;
    }

    public void setCompleteTransit(int completeTransit) {
        this.completeTransit = completeTransit;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * The accessor puts the is prefix before the field name, so bean-style tools that read getters
     * call this property hasMultipleAccount.
     */
    public boolean isHasMultipleAccount() {
        return hasMultipleAccount;
    }

    public void setHasMultipleAccount(boolean hasMultipleAccount) {
        this.hasMultipleAccount = hasMultipleAccount;
    }
}
