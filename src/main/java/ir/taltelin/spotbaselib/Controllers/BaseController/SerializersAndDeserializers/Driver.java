/*
 * Converts between Gson JSON and the Driver model, handling gender by hand because the JSON
 * carries it as a boolean while the model holds a User.Gender enum. Deserializer pulls the boolean
 * out, lets Models.Driver.fromJson build the rest, then sets the enum. Serializer writes a fixed
 * set of five properties and nothing else.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController.SerializersAndDeserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Driver {
    public static class Deserializer implements JsonDeserializer<ir.taltelin.spotbaselib.Models.Driver> {

        @Override
        public ir.taltelin.spotbaselib.Models.Driver deserialize(JsonElement json, Type typeOfT,
                                                            JsonDeserializationContext context)
                throws JsonParseException {
            // The boolean "gender" field is mapped to the Gender enum by hand
            JsonElement content = json.getAsJsonObject().get("gender");
            Boolean male = null;
            // Only a missing key skips the mapping. When the key is present it is removed from the
            // caller's own JsonObject, so fromJson never sees it and the input stays changed after
            // this call.
            if (content != null) {
                male = content.getAsBoolean();
                json.getAsJsonObject().remove("gender");
            }

            ir.taltelin.spotbaselib.Models.Driver driver = ir.taltelin.spotbaselib.Models.Driver.fromJson(json);
            if (male != null)
                driver.setGender(male ? ir.taltelin.spotbaselib.Models.User.Gender.Male : ir.taltelin.spotbaselib.Models.User.Gender.Female);
            return driver;
        }
    }

    public static class Serializer implements JsonSerializer<ir.taltelin.spotbaselib.Models.Driver> {

        @Override
        public JsonElement serialize(ir.taltelin.spotbaselib.Models.Driver src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject user = new JsonObject();
            user.addProperty("id", src.getId());
            user.addProperty("full_name", src.getFullName());
            // True only for Gender.Male, so Female and a null gender both serialize as false.
            user.addProperty("gender", src.getGender() == ir.taltelin.spotbaselib.Models.User.Gender.Male);
            user.addProperty("mobile", src.getMobile());
            user.addProperty("credit", src.getCredit());

            return user;
        }
    }
}
