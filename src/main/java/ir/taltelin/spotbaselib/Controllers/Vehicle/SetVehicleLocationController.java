/*
 * Sends the vehicle's coordinates to the location/SetLiveLocationByDriver API as a POST with a
 * JSON body holding latitude and longitude. A caller builds the controller from raw coordinates or
 * from a Location, may set a callback listener, and then calls start with a request queue. Start
 * stores the queue, builds the body, creates the request through the base class and starts it on
 * that queue. The request's start and finish events are passed to the listener, together with this
 * controller and a Response that wraps the API response.
 */
package ir.taltelin.spotbaselib.Controllers.Vehicle;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Models.Location;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class SetVehicleLocationController extends BaseController
{
	/**
	 * Stays null until start runs, so getRequestQueue returns null before the first start.
	 */
	private RequestQueue requestQueue = null;

	private Location    location    = null;
	private JsonObject  requestBody = null;
	double latitude = 0;
	double longitude = 0;

	public SetVehicleLocationController( Context context, double latitude, double longitude)
	{
		super(context);
		this.latitude = latitude;
		this.longitude = longitude;
	}
	/**
	 * Latitude and longitude keep their default of 0 here, so a null location makes start post
	 * latitude 0 and longitude 0.
	 */
	public SetVehicleLocationController( Context context, Location location)
	{
		super(context);

		this.location = location;
	}

	@Override
	protected RequestQueue getRequestQueue( )
	{
		return requestQueue;
	}

	@Override
	public Controller start( RequestQueue requestQueue )
	{
		this.requestQueue = requestQueue;

		// The path is resolved on every start, so each call posts to the same endpoint with a
		// freshly built body.
		String url = C.Api.getApiPath("location/SetLiveLocationByDriver") ;

		// The body is rebuilt on every start from the location, when one was given, or else from the
		// latitude and longitude fields.
		requestBody = new JsonObject();
		requestBody.addProperty( "latitude" , location != null ? location.getLatitude() : latitude );
		requestBody.addProperty( "longitude" , location != null ? location.getLongitude() : longitude );

		generateApiRequest( InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse );
		apiRequest.start( requestQueue );

		return this;
	}

	/**
	 * Both callbacks are dropped without notice when no listener is set, and success is not
	 * passed on.
	 */
	private ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse( )
	{
		@Override
		public void onStart( ApiRequest apiRequest )
		{
			if( callbackListener != null )
				callbackListener.onStart(SetVehicleLocationController.this);
		}

		@Override
		public void onFinish( ApiRequest apiRequest, ApiResponse apiResponse, boolean success )
		{
			if( callbackListener != null )
				callbackListener.onFinish( SetVehicleLocationController.this, new Response( apiResponse ) );
		}
	};
}
