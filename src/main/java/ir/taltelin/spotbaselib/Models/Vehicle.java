/*
 * Models a vehicle that Gson binds from JSON, with Type and Status enums whose constants serialize
 * as quoted numbers and map back from ints, falling back to None. Identity is the id alone:
 * hashCode returns the id and equals compares hash codes. fromJson accepts only objects whose id
 * is positive. updateLocation hands a new location to a VehicleController and returns the
 * controller that call produces.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Vehicle.VehicleController;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class Vehicle {
	public enum Type {
		@SerializedName("1") Taxi(1),
		@SerializedName("2") Courier(2),
		@SerializedName("3") Van(3),
		@SerializedName("4") Truck(4),
		@SerializedName("0") None(0);
		int intValue = 0;
		Type(int intValue) {
			this.intValue = intValue;
		}
		public int getIntValue() {
			return intValue;
		}
		/**
		 * Linear scan; a number with no matching constant, such as 5, returns None.
		 */
		public static Type getType(int t) {
			for (Type type : Type.values())
				if (type.intValue == t)
					return type;
			return None;
		}
	}
	public enum Status {
		@SerializedName("1") NotWorking(1),
		@SerializedName("2") Idle(2),
		@SerializedName("3") InTransit(3),
		@SerializedName("0") None(0);
		int intValue = 0;
		Status(int intValue) {
			this.intValue = intValue;
		}
		public int getIntValue() {
			return intValue;
		}
		public static Status getStatus(int t) {
			for (Status status : Status.values())
				if (status.intValue == t)
					return status;
			return None;
		}
	}
	protected int id = 0;
	protected String plate = null;
	protected int model = 0;
	protected String color = null;
	@SerializedName("vehicle_type")
	protected Type type = Type.None;
	/**
	 * Read and written under the JSON key "gender" with the meaning inverted: "gender": true gives
	 * isOnlyForWomen() false, and the default false makes isOnlyForWomen() true.
	 */
	@SerializedName("gender")
	private boolean notOnlyWomen = false;
	protected String name = null;
	protected Location location = null;
	protected Status status = Status.None;

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return this.hashCode() == o.hashCode();
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public int getModel() {
		return model;
	}
	public void setModel(int model) {
		this.model = model;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public boolean isOnlyForWomen() {
		return !notOnlyWomen;
	}
	public void setIsOnlyForWomen(boolean isOnlyForWomen) {
		this.notOnlyWomen = !isOnlyForWomen;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns 0 when no location is set, so a missing location reads as latitude 0.
	 */
	public double getLatitude() {
		if (location != null)
			return this.location.getLatitude();
		else
			return 0;
	}
	public double getLongitude() {
		if (location != null)
			return this.location.getLongitude();
		else
			return 0;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}

	public static Vehicle fromJson(String jsonString) {
		if (jsonString != null && !jsonString.equals("")) {
			JsonObject jo = new JsonParser().parse(jsonString).getAsJsonObject();
			return fromJson(jo);
		}
		return null;
	}

	/**
	 * A parsed vehicle with id 0 or below is discarded, so {"id":0} gives null; exceptions are
	 * logged and also give null.
	 */
	public static Vehicle fromJson(JsonElement je) {
		if (je == null || !je.isJsonObject()) return null;

		Vehicle v = null;
		try {
			v = new Gson().fromJson(je.getAsJsonObject(), Vehicle.class);
			if (v == null || v.getId() <= 0) {
				v = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return v;
	}
	public JsonObject toJson() {
		Gson gson = new Gson();
		return gson.toJsonTree(this).getAsJsonObject();
	}

	/**
	 * Builds a fresh VehicleController for this call only and returns whatever Controller
	 * setVehicleLocation gives back.
	 */
	public static Controller updateLocation(Context context, Location location, ControllerCallback callback) {
		VehicleController vc = new VehicleController(context);
		return vc.setVehicleLocation(location, callback);
	}

}
