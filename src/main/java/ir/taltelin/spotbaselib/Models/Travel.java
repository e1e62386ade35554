/*
 * Models a trip as Gson-mapped data: origin, up to two destinations, state, distance, cost,
 * discount, passenger, vehicle, driver, rate, payment, and start and finish times kept as
 * timestamp strings. fromJson builds a Travel from text or a JSON tree and discards results with
 * an id of zero or less, while toJson writes the same field names back. The class also hands work
 * to a TravelController. Payment-method requests use the caller's context, while the track-data
 * methods build a controller from the application context and pass this travel or its id to the
 * controller's database side. The live channel names derive from the id.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetTravelPaymentMethods;
import ir.taltelin.spotbaselib.Controllers.Travel.TravelController;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

import java.util.ArrayList;
import java.util.Date;

public class Travel {

    /**
     * Each constant's serialized name equals its ordinal, and getState and getCode rely on that.
     * Inserting or reordering constants would change both the codes that go over the wire and the
     * lookup in getState.
     */
    public enum State {
        @SerializedName("0") None,
        @SerializedName("1") Created,
        @SerializedName("2") SeekingForVehicle,
        @SerializedName("3") WaitingForVehicle,
        @SerializedName("4") Started,
        @SerializedName("5") Cancelled,
        @SerializedName("6") Finished,
        @SerializedName("7") Payment,
        @SerializedName("8") Paid;

        /**
         * Indexes straight into values() when code lies between 0 and the last ordinal. So
         * getState(3) returns WaitingForVehicle, while getState(9) or getState(-1) returns None.
         */
        public State getState(int code) {
            State[] states = State.values();
            if (code <= states.length - 1 && code >= None.ordinal()) {
                return states[code];
            }

            return None;
        }

        public int getCode() {
            return this.ordinal();
        }
    }

    /**
     * Protected fields let subclasses read them directly; id defaults to 0, which fromJson treats
     * as no travel.
     */
    protected int id = 0;
    protected Location origin = null;
    protected Location destination = null;

    /**
     * Read and written by Gson under the key destination_2.
     */
    @SerializedName("destination_2")
    protected Location secondDestination = null;

    protected State state = State.None;
    protected long distance = 0;
    protected float discount = 0;

    protected User passenger = null;
    protected Vehicle vehicle = null;

    protected String start = null;
    protected String finish = null;

    protected Rate rate = null;
    protected long cost = 0;
    protected Payment payment = null;
    protected Driver driver = null;

    /**
     * The underscored name is the JSON key Gson uses, and the accessors keep the same spelling.
     */
    protected int waiting_time = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public Location getOrigin() {
        return origin;
    }

    public void setOrigin(Location origin) {
        this.origin = origin;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public Location getSecondDestination() {
        return this.secondDestination;
    }

    public void setSecondDestination(Location location) {
        this.secondDestination = location;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public User getPassenger() {
        return passenger;
    }

    public void setPassenger(User passenger) {
        this.passenger = passenger;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getWaiting_time() {
        return waiting_time;
    }

    public void setWaiting_time(int waiting_time) {
        this.waiting_time = waiting_time;
    }

    /**
     * Parses start with the timestamp formatter. On any parse exception it logs the error and
     * returns the current time, so a start value that cannot be parsed reports the time of the
     * call.
     */
    public Date getStartDateTime() {
        Date date = null;
        try {
            date = DateManager.getTimeStampDateFormatter().parse(start);
        } catch (Exception exception) {
            date = new Date();
            Logger.logException(exception);
        }

        return date;
    }

    public void setStartDateTime(Date date) {
        start = DateManager.getTimeStampDateFormatter().format(date);
    }

    /**
     * Same fallback as getStartDateTime, applied to finish.
     */
    public Date getFinishDateTime() {
        Date date = null;
        try {
            date = DateManager.getTimeStampDateFormatter().parse(finish);
        } catch (Exception exception) {
            date = new Date();
            Logger.logException(exception);
        }

        return date;
    }

    public void setFinishDateTime(Date date) {
        finish = DateManager.getTimeStampDateFormatter().format(date);
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * Builds the name from the id, so travel 42 gets Travel_42 and its requests channel is
     * Travel_42_requests.
     */
    public String getLiveChannelName() {
        return "Travel_" + getId();
    }

    public String getLiveRequestsChannelName() {
        return getLiveChannelName() + "_requests";
    }

    /**
     * Null or empty text returns null. Malformed text or a non-object root throws from this
     * overload, because only the JsonElement overload catches exceptions.
     */
    public static Travel fromJson(String jsonString) {
        Travel result = null;
        if (jsonString != null && !jsonString.equals("")) {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(jsonString).getAsJsonObject();
            result = fromJson(json);
        }

        return result;
    }

    public static Travel fromJson(JsonElement json) {
        Travel result = null;
        if (json != null && json.isJsonObject()) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json.getAsJsonObject(), Travel.class);
                if (result != null) {
                    // A travel without a valid id is treated as missing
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

    /**
     * Uses a default Gson, so the state is written as its serialized code and the second
     * destination under destination_2.
     */
    public JsonObject toJson() {
        Gson gson = new Gson();
        return gson.toJsonTree(this).getAsJsonObject();
    }

    /**
     * Builds a new controller for the given context on each call, passes the callback and travel
     * to its payment-method request, and returns the Controller that request gives back.
     */
    public static Controller getPaymentMethods(Context context, Travel travel,
                                               ControllerCallback<GetTravelPaymentMethods.Response> callback) {
        TravelController controller = new TravelController(context);
        return controller.getPaymentMethods(callback, travel);
    }

    /**
     * {@link TravelTrackData} Database Manager
     */

    public boolean addTrackData(android.location.Location location) {
        // Each call builds a new TravelController from the application-wide context. It returns
        // the database layer's result for storing this platform location against this travel.
        TravelController controller = new TravelController(ApplicationDelegate.getContext());
        return controller.getDbController().addTrackData(this, location);
    }

    /**
     * Takes the model Location along with a distance value and passes both, together with this
     * travel, to the same database layer.
     */
    public boolean addTrackData(Location location, double distance) {
        TravelController controller = new TravelController(ApplicationDelegate.getContext());
        return controller.getDbController().addTrackData(this, location, distance);
    }

    /**
     * Looks up stored points by this travel's id; with the default id of 0, the query uses 0.
     */
    public ArrayList<TravelTrackData> getTrackData() {
        TravelController controller = new TravelController(ApplicationDelegate.getContext());
        return controller.getDbController().getTrackDataFromStartToFinish(getId());
    }
}
