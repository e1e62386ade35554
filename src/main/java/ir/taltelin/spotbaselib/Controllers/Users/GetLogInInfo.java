/*
 * Checks a verification code with the server and reads the login data it returns. start posts
 * verificationcode, phonenumber and nationalId to /account/VerifyVerificationCode. The finished
 * call reaches callbackListener as a Response, and its getters read fields out of the ApiResponse
 * on demand.
 */
package ir.taltelin.spotbaselib.Controllers.Users;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetLogInInfo extends BaseController
{
	private RequestQueue requestQueue = null;
	private String phoneNumber;
	private String verificationCode;
	private String nationalID;

	ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse()
	{
		@Override
		public void onStart(ApiRequest request)
		{
			if (callbackListener != null)
				callbackListener.onStart(GetLogInInfo.this);
		}

		@Override
		public void onFinish(ApiRequest request, ApiResponse response, boolean success)
		{
			Response controllerResponse = new Response(response);

			if (callbackListener != null)
				callbackListener.onFinish(GetLogInInfo.this, controllerResponse);
		}
	};

	/**
	 * Arguments come in the order code, phone, national id, which differs from the field order;
	 * swapping the first two strings would send each under the other's key.
	 */
	public GetLogInInfo(Context context, String verificationCode, String phoneNumber, String nationalID)
	{
		super(context);
		this.phoneNumber = phoneNumber;
		this.verificationCode = verificationCode;
		this.nationalID = nationalID;
	}

	@Override
	protected RequestQueue getRequestQueue()
	{
		// Null until start has stored a queue.
		return requestQueue;
	}

	@Override
	public Controller start(RequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;

		String urlPath = C.Api.getApiPath("/account/VerifyVerificationCode");

		JsonObject requestBody = new JsonObject();
		// Keys are sent exactly as written, all lowercase except nationalId.
		requestBody.addProperty("verificationcode", verificationCode);
		requestBody.addProperty("phonenumber", phoneNumber);
		requestBody.addProperty("nationalId", nationalID);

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

		public int getStatus()
		{
			// Parses the text form of the status field, so it yields an int only when that text is
			// a plain integer such as 200; anything else makes Integer.valueOf throw
			// NumberFormatException.
			return Integer.valueOf(getApiResponse().getDataField("status").toString());
		}

		public JsonObject getBody()
		{
			return getApiResponse().getDataField("data").getAsJsonObject();
		}

		public boolean isRegistered()
		{
			// True only when register's JSON text is exactly 1, as for the number 1. A string "1"
			// prints with its quotes and gives false, and a missing field makes get return null so
			// this line throws.
			return "1".equals(getBody().get("register").toString());
		}

		public String getDeviceID()
		{
			return getApiResponse().getDataField("deviceId").getAsString();
		}

		public String getDevicePassword()
		{
			return getApiResponse().getDataField("devicePassword").getAsString();
		}

		public JsonObject getDriver()
		{
			return getApiResponse().getDataField("driver").getAsJsonObject();
		}

	}
}
