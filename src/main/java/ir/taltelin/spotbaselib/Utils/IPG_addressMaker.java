/*
 * Fills a payment-gateway URL template, fetched from SettingsManager for the chosen address type,
 * with the user's phone and id, a travel id, an amount and a device-type key. A missing user,
 * travel or amount becomes "0" or 0.
 */
package ir.taltelin.spotbaselib.Utils;

import androidx.annotation.Nullable;

import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Models.Travel;
import ir.taltelin.spotbaselib.Models.User;

public class IPG_addressMaker {

    public enum IPG_addressType {
        TravelFares("IPG_travel_fares"), Credit("IPG_credit");

        public String key = "";

        IPG_addressType(String key) {
            this.key = key;
        }
    }

    public enum IPG_DeviceType {
        Passenger("5"), Driver("4");

        public String key = "";

        IPG_DeviceType(String key) {
            this.key = key;
        }
    }

    /**
     * These are regex patterns because replaceAll takes a regex, so the braces and dots are
     * escaped to match the literal placeholders.
     */
    private static final String phoneNumberVariable = "\\{user\\.phone\\}",
            userIdVariable = "\\{user\\.id\\}",
            travelIdVariable = "\\{travel\\.id\\}",
            amountVariable = "\\{amount\\}",
            deviceTypeVariable = "\\{deviceType\\}";

    /**
     * ipg_deviceType must not be null because its key is read unconditionally.
     */
    public static String createIpgAddress(IPG_addressType ipg_addressType
            , @Nullable Integer amount, @Nullable Travel travel, @Nullable User user, IPG_DeviceType ipg_deviceType) {

        String result = SettingsManager.getIpgAddress(ipg_addressType);
        String phoneNumber = "0";
        int userId = 0, travelId = 0;
        int _amount = 0;
        if (amount != null) _amount = amount;
        if (user != null) {
            phoneNumber = user.getMobile();
            // A null or blank mobile number is replaced with "0", the same value used when there
            // is no user.
            if (phoneNumber == null || phoneNumber.trim().equals("")) {
                phoneNumber = "0";
            }
            userId = user.getId();
        }
        if (travel != null) {
            travelId = travel.getId();
        }
        // For example, "...?u={user.id}&a={amount}" with user id 12 and amount 5000 becomes
        // "...?u=12&a=5000". Placeholders missing from the template are left alone.
        result = result.replaceAll(phoneNumberVariable, phoneNumber)
                .replaceAll(userIdVariable, Integer.toString(userId))
                .replaceAll(travelIdVariable, Integer.toString(travelId))
                .replaceAll(amountVariable, Integer.toString(_amount))
                .replaceAll(deviceTypeVariable, ipg_deviceType.key);

        return result;
    }
}
