/*
 * Represents a real-time message sent through Publisher, serialized with Jackson rather than Gson.
 * fromJson turns text into a tree and then into a LiveMessage. toJson writes the fields back out,
 * and sendMessage publishes that JSON under a user id. Each conversion prints errors and returns
 * null rather than throwing.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.taltelin.spotbaselib.Controllers.LiveMessage.Publisher;

public class LiveMessage {
    public enum Type{
        /**
         * Each constant is read and written under its own name, so the JSON type value must match
         * one exactly; any other value fails the conversion, and fromJson returns null.
         */
        @JsonProperty("None")
        None,
        @JsonProperty("TravelLiveData")
        TravelLiveData,
        @JsonProperty("VehicleRepublishRequest")
        VehicleRepublishRequest,
        @JsonProperty("NewTravelOffer")
        NewTravelOffer,
        @JsonProperty("CancelTravel")
        CancelTravel,
    }

    public Type type = Type.None;
    public String from = null;
    public JsonNode data = null;
    public String token = null;
    public TravelLiveData travelLiveData=null;
    public int status = 0;
    public int travel_id = 0;

    public static LiveMessage fromJson(String message) {
        if (message != null && !message.equals("")) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = null;

            try {
                rootNode = mapper.readTree(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A parse failure leaves rootNode null, which the other overload turns into a null
            // result.
            return fromJson(rootNode);
        } else
            return null;
    }

    public static LiveMessage fromJson(JsonNode message) {
        if (message != null) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                return mapper.treeToValue(message, LiveMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String toJson() {
        String messageJson = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            messageJson = mapper.writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageJson;
    }

    /**
     * The callback is set on the Publisher instance before publishing, and the user id becomes the
     * destination string. If toJson failed, its null is what gets published.
     */
    public void sendMessage(Context context, Publisher.ResultListener callback, int userId) {
        Publisher.getInstance(context)
                .setCallBackListener(callback)
                .publish(userId + "", toJson());
    }

    public TravelLiveData getTravelLiveData() {
        return travelLiveData;
    }

    public void setTravelLiveData(TravelLiveData travelLiveData) {
        this.travelLiveData = travelLiveData;
    }

    public int getTravel_id() {
        return travel_id;
    }

    public void setTravel_id(int travel_id) {
        this.travel_id = travel_id;
    }
}
