/*
 * Registers a driver using values held in the app's default SharedPreferences. start reads them
 * when it is called, not at construction, and maps each preference key to the body key that
 * /account/RegisterDriver takes. It then posts the body. The finished call reaches
 * callbackListener as a Response that reads deviceId, devicePassword and vehicleId from the
 * ApiResponse.
 */
package ir.taltelin.spotbaselib.Controllers.Users;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class Register extends BaseController
{
	private RequestQueue requestQueue = null;
	private String smart = null;

	ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse()
	{
		@Override
		public void onStart(ApiRequest request)
		{
			if (callbackListener != null)
				callbackListener.onStart(Register.this);
		}

		@Override
		public void onFinish(ApiRequest request, ApiResponse response, boolean success)
		{
			Response controllerResponse = new Response(response);

			if (callbackListener != null)
				callbackListener.onFinish(Register.this, controllerResponse);
		}
	};

	public Register(Context context)
	{
		super(context);
	}

	@Override
	protected RequestQueue getRequestQueue()
	{
		return requestQueue;
	}

	@Override
	public Controller start(RequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;
		// Preferences are read each time start runs, so values written after construction are
		// still picked up.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		String urlPath = C.Api.getApiPath("/account/RegisterDriver");

		JsonObject requestBody = new JsonObject();
		// A key that was never saved falls back to "", so the request goes out with empty strings
		// rather than failing locally. Keys are case-sensitive, so "PhoneNumber" and "phoneNumber"
		// would be separate entries.
		requestBody.addProperty("address", sharedPreferences.getString("driverAddress", ""));
		requestBody.addProperty("nationalCode", sharedPreferences.getString("nationalId", ""));
		// cityId is sent as an empty string on every call.
		requestBody.addProperty("cityId", "");
		// The stored shortID goes out as inviteCode.
		requestBody.addProperty("inviteCode", sharedPreferences.getString("shortID", ""));
		requestBody.addProperty("addressPhoneNumber", sharedPreferences.getString("landlinePhone", ""));
		requestBody.addProperty("availablePhoneNumber", sharedPreferences.getString("driverAvailableNumber", ""));
		requestBody.addProperty("phoneNumber", sharedPreferences.getString("PhoneNumber", ""));
		requestBody.addProperty("verificationCode", sharedPreferences.getString("VerificationCode", ""));

		generateApiRequest(InternetManager.Methods.POST, urlPath, getBaseHeaders(), requestBody, onApiResponse);
		apiRequest.start(this.requestQueue);

		return this;
	}

	public static class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response
	{
		public Response(ApiResponse response)
		{
			super(response);
		}

		public String getDeviceID()
		{
			// Each getter reads a top-level data field with getAsString, so it expects that field
			// to hold a value Gson can turn into a string.
			return getApiResponse().getDataField("deviceId").getAsString();
		}

		public String getDevicePassword()
		{
			return getApiResponse().getDataField("devicePassword").getAsString();
		}

		public String getVehicleID()
		{
			return getApiResponse().getDataField("vehicleId").getAsString();
		}
	}
}
