/*
 * Holds device login data (a device id, a password and the DvicrVersion string) in three private
 * fields behind getters and setters that do no checks; each field stays null until its setter
 * runs.
 */
package ir.taltelin.spotbaselib.Models;

public class login {
    private String DeviceID;
    private String DevicePassword;
    private String DvicrVersion;

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        this.DeviceID = deviceID;
    }

    public String getDevicePassword() {
        return DevicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.DevicePassword = devicePassword;
    }

    public String getDvicrVersion() {
        return DvicrVersion;
    }

    public void setDvicrVersion(String dvicrVersion) {
        this.DvicrVersion = dvicrVersion;
    }

}
