/*
 * Describes a discount code that takes either a percentage or a fixed price off an amount, with
 * validity strings and usage counts. Percent takes precedence everywhere. getType, getValue and
 * showDiscount check percent first, while performOn uses price as a cap on the percentage
 * discount.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.R;

public class Discount {
    public enum Type {
        percent,
        price,
        none
    }

    public String code = "";
    public float percent = 0;
    public float price = 0;
    public String start = null;
    public String finish = null;
    @SerializedName("max_count")
    public Integer maxCount = null;
    public int used = 0;

    public float getValue() {
        return percent > 0 ? percent : price;
    }

    public Type getType() {
        return percent > 0 ? Type.percent : price > 0 ? Type.price : Type.none;
    }

    /**
     * Returns a percent sign followed by the float, for example %15.0, or the price followed by
     * the formatPrice string. Returns null when neither value is positive.
     */
    public String showDiscount(Context context) {
        if (getType() == Type.percent) {
            return "%" + percent;
        } else if (getType() == Type.price) {
            return price + " " + context.getString(R.string.formatPrice);
        } else {
            return null;
        }
    }

    /**
     * With both set, price caps the percentage: 20 percent of 40000 is 8000, capped at 5000,
     * giving 35000. A fixed price larger than the amount, say 3000 off 2000, clamps to 0 instead
     * of going negative.
     */
    public float performOn(float price) {
        float result;

        if (percent > 0) {
            float discount = percent / 100 * price;
            result = price - (this.price > 0 ? Math.min(this.price, discount) : discount);
        } else if (this.price > 0) {
            result = price - this.price;
        } else
            return price;

        return result < 0 ? 0 : result;
    }

    public static Discount fromJson(String jsonDiscount) {
        if (jsonDiscount != null && !jsonDiscount.equals(""))
            return Discount.fromJson(
                    new JsonParser().parse(jsonDiscount).getAsJsonObject());
        else
            return null;
    }

    public static Discount fromJson(JsonElement jsonDiscount) {
        if (jsonDiscount != null && jsonDiscount.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsonDiscount.getAsJsonObject(), Discount.class);
            } catch (Exception e) {
                ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
