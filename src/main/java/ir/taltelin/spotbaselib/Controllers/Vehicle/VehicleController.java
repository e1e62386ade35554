/*
 * Gives callers a way into vehicle calls that is bound to one Context. setVehicleLocation returns
 * a configured controller but does not start it, so the caller still has to call start with a
 * request queue.
 */
package ir.taltelin.spotbaselib.Controllers.Vehicle;

import android.content.Context;

import androidx.annotation.Nullable;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Models.Location;

public class VehicleController
{
	public Context context = null;

	public VehicleController( Context context )
	{
		this.context = context;
	}

	/**
	 * A null location posts latitude 0 and longitude 0.
	 */
	public Controller setVehicleLocation( @Nullable Location location, ControllerCallback callback )
	{
		return new SetVehicleLocationController(context, location)
			.setCallbackListener( callback );
	}

}
