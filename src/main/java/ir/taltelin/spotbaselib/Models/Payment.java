/*
 * Represents one payment record that Gson reads from and writes to JSON: an id, an amount, a
 * payment method, an organization, a discount and a paid-at time stored as text. fromJson turns
 * text or a JSON tree into a Payment and returns null for blank input, non-object input, mapping
 * errors or an id of zero or less. toJson turns it back into a tree with the same field names. The
 * paid-at time is held as a formatted string and converted to and from Date through the shared
 * timestamp formatter on every get and set.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

import java.util.Date;

public class Payment {

    /**
     * Each constant's serialized name is its code as text, so Gson reads a wire value of "2" as
     * OnlinePayment and writes OnlinePayment back as "2".
     */
    public enum Method {
        @SerializedName("-1") None(-1),
        @SerializedName("0") Cash(0),
        @SerializedName("1") credit(1),
        @SerializedName("2") OnlinePayment(2);

        public int code = 0;

        Method(int code) {
            this.code = code;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose code matches.
         * getMethod(1) returns credit, while an unknown code such as 5 falls back to None rather
         * than null.
         */
        public static Method getMethod(int code) {
            for (Method method : Method.values()) {
                if (method.code == code) {
                    return method;
                }
            }

            return None;
        }
    }

    /**
     * Defaults to 0, so JSON that lacks an id maps to a payment that fromJson then discards.
     */
    private int id = 0;
    private long amount = 0;
    private Method method = Method.None;
    private Organization organization = null;
    private int discount = 0;

    /**
     * Gson reads and writes this field under the key paid_at.
     */
    @SerializedName("paid_at")
    private String paidAt = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * Parses paidAt with the timestamp formatter. If parsing throws, the exception is logged and
     * the current time is returned instead, so callers cannot tell a real paid time from the
     * fallback.
     */
    public Date getPaidAt() {
        Date date = null;
        try {
            date = DateManager.getTimeStampDateFormatter().parse(paidAt);
        } catch (Exception exception) {
            date = new Date();
            Logger.logException(exception);
        }

        return date;
    }

    /**
     * Stores the date as text in the timestamp format, so it serializes as a string under paid_at.
     */
    public void setPaidAt(Date date) {
        paidAt = DateManager.getTimeStampDateFormatter().format(date);
    }

    /**
     * Only null or empty text yields null without parsing. Malformed text or a non-object root
     * throws out of this overload, since only the JsonElement overload catches exceptions.
     */
    public static Payment fromJson(String jsonString) {
        Payment result = null;
        if (jsonString != null && !jsonString.equals("")) {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(jsonString).getAsJsonObject();
            result = fromJson(json);
        }

        return result;
    }

    public static Payment fromJson(JsonElement json) {
        Payment result = null;
        if (json != null && json.isJsonObject()) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json.getAsJsonObject(), Payment.class);
                if (result != null) {
                    // A payment without a valid id is treated as missing
                    if (result.getId() <= 0) {
                        result = null;
                    }
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }

        return result;
    }

    public JsonObject toJson() {
        Gson gson = new Gson();
        return gson.toJsonTree(this).getAsJsonObject();
    }
}
