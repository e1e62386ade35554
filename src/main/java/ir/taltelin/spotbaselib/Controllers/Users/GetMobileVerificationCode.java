/*
 * Asks the server to send a verification code to a phone. start posts phoneNumber and nationalId
 * to /account/sendVerificationCode. The anonymous OnResponse reports the request's start and
 * finish to callbackListener when one is set. No subclass is declared here, so the finish hands
 * over the library's base Response wrapping the ApiResponse as is.
 */
package ir.taltelin.spotbaselib.Controllers.Users;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetMobileVerificationCode extends BaseController
{
	private RequestQueue requestQueue = null;
	private String mobile = null;
	private String nationalID = null;

	ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse()
	{
		@Override
		public void onStart(ApiRequest request)
		{
			if (callbackListener != null)
				callbackListener.onStart(GetMobileVerificationCode.this);
		}

		@Override
		public void onFinish(ApiRequest request, ApiResponse response, boolean success)
		{
			// This is the imported base Response; the success flag is not passed on.
			Response controllerResponse = new Response(response);

			if (callbackListener != null)
				callbackListener.onFinish(GetMobileVerificationCode.this, controllerResponse);
		}
	};

	public enum Type
	{
		Call,
		Sms
	}

	/**
	 * The mobile number and national id are only stored here; start reads them when it builds the
	 * body, so they are sent exactly as given at construction.
	 */
	public GetMobileVerificationCode(Context context, String mobile, String nationalID)
	{
		super(context);
		this.mobile = mobile;
		this.nationalID = nationalID;
	}

	@Override
	protected RequestQueue getRequestQueue()
	{
		// Null until start runs.
		return requestQueue;
	}

	@Override
	public Controller start(RequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;

		String urlPath = C.Api.getApiPath("/account/sendVerificationCode");

		JsonObject requestBody = new JsonObject();
		requestBody.addProperty("phoneNumber", mobile);
		requestBody.addProperty("nationalId", nationalID);

		generateApiRequest(InternetManager.Methods.POST, urlPath, getBaseHeaders(), requestBody, onApiResponse);
		apiRequest.start(this.requestQueue);

		// Returns the controller itself, which is the same object later passed to the listener
		// callbacks.
		return this;
	}
}
