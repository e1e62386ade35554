/*
 * Base result type that wraps the ApiResponse a controller received. Subclasses used as a
 * callback's type argument need a public constructor taking ApiResponse, because BaseController
 * builds them reflectively. A single Gson instance with the User and Driver serializers and
 * deserializers registered is shared through getGson.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Models.Driver;
import ir.taltelin.spotbaselib.Models.User;

public class Response {

    private static Gson gson = null;

    protected ApiResponse apiResponse = null;

    public Response(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Built on the first call and reused after that, so the adapters registered here apply to
     * every caller of this shared instance.
     */
    public static Gson getGson() {
        if (gson == null)
            gson = new GsonBuilder()
                    .registerTypeAdapter(User.class, new ir.taltelin.spotbaselib.Controllers.BaseController.SerializersAndDeserializers.User.Serializer())
                    .registerTypeAdapter(User.class, new ir.taltelin.spotbaselib.Controllers.BaseController.SerializersAndDeserializers.User.Deserializer())
                    .registerTypeAdapter(Driver.class, new ir.taltelin.spotbaselib.Controllers.BaseController.SerializersAndDeserializers.Driver.Serializer())
                    .registerTypeAdapter(Driver.class, new ir.taltelin.spotbaselib.Controllers.BaseController.SerializersAndDeserializers.Driver.Deserializer())
                    .create();
        return gson;
    }
}
