/*
 * Records one tracked position of a travel: a location, a timestamp kept as a formatted string,
 * the accuracy, and the travel's id and state. Time goes in and out as epoch milliseconds and is
 * converted through DateManager's timestamp formatter on each call.
 */
package ir.taltelin.spotbaselib.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;

import java.util.Date;

public class TravelTrackData {

	@Expose
	private int id = 0;
	private Location location = null;
	private String time = "";
	private double accuracy;
	@Expose
	private int travelId = 0;

	@SerializedName("travel_state")
	private int travelState = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setLocation(double latitude, double longitude) {
		setLocation(new Location(0, null, latitude, longitude));
	}

	/**
	 * Returns 0 when no time is stored, and also 0 when parsing throws, after printing the stack
	 * trace.
	 */
	public long getTime() {
		if (time != null && !time.equals("")) {
			long timeMillis = 0;
			try {
				timeMillis = DateManager.getTimeStampDateFormatter().parse(time).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timeMillis;
		}
		else return 0;
	}

	public void setTime(long timeMillis) {
		time = DateManager.getTimeStampDateFormatter().format(new Date(timeMillis));
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public int getTravelId() {
		return travelId;
	}

	public void setTravelId(int travelId) {
		this.travelId = travelId;
	}

	/**
	 * Reads the stored int as a position in Travel.State.values(), so it must be between 0 and the
	 * number of states minus one, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public Travel.State getTravelState() {
		return Travel.State.values()[travelState];
	}

	public void setTravelState(Travel.State travelState) {
		this.travelState = travelState.getCode();
	}

	public void setTravelState(int travelState) {
		this.travelState = travelState;
	}

}
