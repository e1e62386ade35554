/*
 * Converts between Gson JSON and the User model, with gender sent as a boolean and held as a
 * User.Gender enum. Deserializer reads and strips the boolean, delegates the rest to
 * Models.User.fromJson, then applies Male for true and Female for false. Serializer emits just id,
 * full_name, gender, mobile and credit.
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

public class User {
    public static class Deserializer implements JsonDeserializer<ir.taltelin.spotbaselib.Models.User> {

        @Override
        public ir.taltelin.spotbaselib.Models.User deserialize(JsonElement json, Type typeOfT,
                                                          JsonDeserializationContext context)
                throws JsonParseException {
            // The boolean "gender" field is mapped to the Gender enum by hand
            JsonElement content = json.getAsJsonObject().get("gender");
            Boolean male = null;
            // When the key is absent, gender keeps whatever fromJson produced. When present, it is
            // deleted from the passed-in object before fromJson runs, so callers reusing that
            // JsonElement will find it gone.
            if (content != null){
                male = content.getAsBoolean();
                json.getAsJsonObject().remove("gender");
            }


            ir.taltelin.spotbaselib.Models.User user = ir.taltelin.spotbaselib.Models.User.fromJson(json);
            if (male != null)
                user.setGender(male ? ir.taltelin.spotbaselib.Models.User.Gender.Male : ir.taltelin.spotbaselib.Models.User.Gender.Female);
            return user;
        }
    }

    public static class Serializer implements JsonSerializer<ir.taltelin.spotbaselib.Models.User> {

        @Override
        public JsonElement serialize(ir.taltelin.spotbaselib.Models.User src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject user = new JsonObject();
            user.addProperty("id", src.getId());
            user.addProperty("full_name", src.getFullName());
            // Anything other than Male, including null, becomes false, so a round trip through
            // this serializer and the deserializer turns a null gender into Female.
            user.addProperty("gender", src.getGender() == ir.taltelin.spotbaselib.Models.User.Gender.Male);
            user.addProperty("mobile", src.getMobile());
            user.addProperty("credit", src.getCredit());

            return user;
        }
    }
}
