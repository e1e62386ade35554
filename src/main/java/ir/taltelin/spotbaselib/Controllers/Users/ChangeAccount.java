/*
 * Asks the server to switch the driver's account to a given plate. start posts the JSON body
 * {"id": plateId} to the account/ChangeAccountDriver API path. The anonymous OnResponse relays the
 * request's start and finish to callbackListener. Nothing is sent until start is called with a
 * queue, and the finished call arrives as a Response that wraps the ApiResponse unchanged.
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

public class ChangeAccount extends BaseController
{
	private RequestQueue requestQueue = null;
	private JsonObject requestBody = null;
	private String plateId = null;
	private String plateTitle = null;

	/**
	 * Both callbacks check callbackListener for null every time, so a listener may be set or left
	 * unset; with none, results are dropped.
	 */
	ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse()
	{
		@Override
		public void onStart(ApiRequest request)
		{
			if (callbackListener != null)
				callbackListener.onStart(ChangeAccount.this);
		}

		@Override
		public void onFinish(ApiRequest request, ApiResponse response, boolean success)
		{
			// The success flag is not passed on, so listeners get a Response for failed calls
			// too.
			Response controllerResponse = new Response(response);

			if (callbackListener != null)
				callbackListener.onFinish(ChangeAccount.this, controllerResponse);
		}
	};

	public ChangeAccount(Context context, String plateId)
	{
		super(context);
		this.plateId = plateId;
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

		String urlPath = C.Api.getApiPath("account/ChangeAccountDriver");

		requestBody = new JsonObject();
		// A null plateId is stored by Gson as JSON null rather than being left out of the body.
		requestBody.addProperty("id", plateId);

		// generateApiRequest has to run first, because apiRequest is started on the very next
		// line.
		generateApiRequest(InternetManager.Methods.POST, urlPath, getBaseHeaders(), requestBody, onApiResponse);
		apiRequest.start(this.requestQueue);

		return this;
	}

	public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response
	{
		public Response(ApiResponse response)
		{
			super(response);
		}
	}
}
