/*
 * Models a user account and maps it to and from JSON with Gson, using the snake_case key on each
 * field and the quoted numbers on the Gender and Type constants. Before Gson binds the object,
 * fromJson rewrites a plain city value into City's JSON object form, and it returns null instead
 * of throwing when the input is bad. The setters for full name, mobile, national code and email
 * reject invalid input by returning false. The matching getters hide stored values that fail
 * validation, such as ones Gson wrote straight into the fields.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Users.GetMobileVerificationCode;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Managers.Tools.ValidationManager;

public class User {

	public enum Gender {
		@SerializedName("-1") None(-1),
		@SerializedName("0") Female(0),
		@SerializedName("1") Male(1);

		public int intValue = 0;

		private Gender(int intValue) {
			this.intValue = intValue;
		}

		/**
		 * Scans the constants in order; an unknown number, such as 7, maps to None rather than
		 * failing.
		 */
		public static Gender getGender(int genderIntValue) {
			for (Gender g : values()) {
				if (g.intValue == genderIntValue) return g;
			}
			return None;
		}
	}

	public enum Type {
		@SerializedName("1") Passenger(1),
		@SerializedName("2") Driver(2),
		@SerializedName("3") ContentAdmin(3),
		@SerializedName("4") SystemAdmin(4),
		@SerializedName("0") None(0);

		public int intValue = 0;

		private Type(int intValue) {
			this.intValue = intValue;
		}

		/**
		 * Uses the same lookup as Gender: a number with no match returns None, so getType(9) gives
		 * None.
		 */
		public static Type getType(int typeIntValue) {
			for (Type t : values()) {
				if (t.intValue == typeIntValue) return t;
			}
			return None;
		}
	}

	@SerializedName("id")
	private int id = 0;
	@SerializedName("full_name")
	private String fullName = null;
	@SerializedName("gender")
	private Gender gender = Gender.None;
	@SerializedName("mobile")
	private String mobile = null;
	@SerializedName("email")
	private String email = null;
	@SerializedName("avatar")
	private String avatar = null;
	@SerializedName("city")
	private City city = null;
	@SerializedName("national_code")
	private String nationalCode = null;
	@SerializedName("organization")
	private Organization organization = null;
	@SerializedName("type")
	private Type type = Type.None;
	@SerializedName("vehicle")
	private Vehicle vehicle = null;
	@SerializedName("address")
	private Address address = null;
	@SerializedName("credit")
	private long credit = 0;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * A null or empty name is refused with false, and the old name is kept.
	 */
	public boolean setFullName(String fullName) {
		if (fullName == null || fullName.equals("")) return false;
		this.fullName = fullName;
		return true;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Returns null rather than an invalid stored number, which can get into the field because Gson
	 * sets it without calling setMobile.
	 */
	public String getMobile() {
		return ValidationManager.isValidPhone(mobile) ?
			mobile :
			null;
	}

	/**
	 * Invalid input leaves the current mobile unchanged and returns false.
	 */
	public boolean setMobile(String mobile) {
		if (!ValidationManager.isValidPhone(mobile)) return false;
		this.mobile = mobile;
		return true;
	}


	public String getNationalCode() {
		return ValidationManager.isValidNationalCode(nationalCode)
			? nationalCode
			: null;
	}

	public boolean setNationalCode(String nationalCode) {
		if (!ValidationManager.isValidNationalID(nationalCode)) return false;
		this.nationalCode = nationalCode;
		return true;
	}

	public String getEmail() {
		return ValidationManager.isEmail(email) ?
			email :
			null;
	}

	public boolean setEmail(String email) {
		if (!ValidationManager.isEmail(email)) return false;
		this.email = email;
		return true;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Type getType() {
		return this.type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public long getCredit() {
		return credit;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	/**
	 * Null or empty input gives null. Malformed JSON, or text that is not a JSON object, makes the
	 * parser or getAsJsonObject throw here, outside the catch of the other overload.
	 */
	public static User fromJson(String jsonString) {
		if (jsonString != null && !jsonString.equals("")) {
			JsonObject jo = new JsonParser().parse(jsonString).getAsJsonObject();
			return fromJson(jo);
		}
		return null;
	}

	public static User fromJson(JsonElement je) {
		if (je == null || !je.isJsonObject()) return null;

		User user = null;
		try {
			// a plain (non-object) city value is replaced by a City object holding just its name
			if (je.getAsJsonObject().has("city") && !je.getAsJsonObject().get("city").isJsonObject()) {
				City city = new City();
				// Only a JSON string keeps its text, so {"city":"Tehran"} becomes a City named
				// Tehran with id 0. A JSON null or a number becomes "N/A", and an array makes
				// getAsJsonPrimitive throw, which the catch turns into a null result.
				if (!je.getAsJsonObject().get("city").isJsonNull() && je.getAsJsonObject().getAsJsonPrimitive("city").isString())
					city.setName(je.getAsJsonObject().getAsJsonPrimitive("city").getAsString());
				else
					city.setName("N/A");
				city.setId(0);

				// Edits the caller's JsonObject in place, so the element passed in keeps the
				// rewritten city afterwards.
				je.getAsJsonObject().remove("city");
				je.getAsJsonObject().add("city", city.toJson());
			}
			user = new Gson().fromJson(je.getAsJsonObject(), User.class);
		} catch (Exception e) {
			// Any parse or binding failure is logged, and the method then returns null.
			Logger.logException(e);
		}
		return user;
	}

	public JsonObject toJson() {
		Gson gson = new Gson();
		// Default Gson leaves out null fields and writes Gender and Type using their quoted number
		// names.
		return gson.toJsonTree(this).getAsJsonObject();
	}

	public Controller getMobileVerification(
			Context context, GetMobileVerificationCode.Type verificationCodeType,
			int deliveryTimeout, ControllerCallback controllerCallback) {
		// Passes the raw mobile and nationalCode fields, not the validated getters, and attaches
		// the callback before the controller is returned.
		Controller controller = new GetMobileVerificationCode(context, mobile, nationalCode);
		controller.setCallbackListener(controllerCallback);
		return controller;
	}

	public static void sendFcmTokenAsync(Context context, @Nullable ControllerCallback callback) {
		String token = SettingsManager.getGcmToken();
		if(token == null || token.equals("")) return;
	}
}
