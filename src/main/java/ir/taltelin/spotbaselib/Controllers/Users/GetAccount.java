/*
 * Fetches the driver's accounts. start posts an empty JSON object to the account/GetAccountsDriver
 * API path. The anonymous OnResponse forwards the request's start and finish to callbackListener
 * if one is set, and the finish carries a Response that wraps the ApiResponse. Nothing happens
 * until start is given a queue, and start returns the controller itself.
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

public class GetAccount extends BaseController
{
	private RequestQueue requestQueue = null;
	private JsonObject requestBody = null;
	private String plateId = null;
	private String plateTitle = null;

	ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse()
	{
		@Override
		public void onStart(ApiRequest request)
		{
			if (callbackListener != null)
				callbackListener.onStart(GetAccount.this);
		}

		@Override
		public void onFinish(ApiRequest request, ApiResponse response, boolean success)
		{
			// The success flag is dropped, so a failed call still yields a Response.
			Response controllerResponse = new Response(response);

			if (callbackListener != null)
				callbackListener.onFinish(GetAccount.this, controllerResponse);
		}
	};

	public GetAccount(Context context)
	{
		super(context);
	}

	@Override
	protected RequestQueue getRequestQueue()
	{
		return null;
	}

	@Override
	public Controller start(RequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;

		String urlPath = C.Api.getApiPath("account/GetAccountsDriver");

		// The endpoint is given no parameters, so the body stays {} but is still sent as a POST.
		requestBody = new JsonObject();

		generateApiRequest(InternetManager.Methods.POST, urlPath, getBaseHeaders(), requestBody, onApiResponse);
		apiRequest.start(this.requestQueue);

		return this;
	}

	/**
	 * Declared as an inner (non-static) class, so each Response holds a reference to its
	 * GetAccount, and outside code needs an instance to create one.
	 */
	public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response
	{
		public Response(ApiResponse response)
		{
			super(response);
		}
	}
}
