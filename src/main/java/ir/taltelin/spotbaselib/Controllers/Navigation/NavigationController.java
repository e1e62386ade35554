/*
 * Single entry point for region lookups, region synchronization and static map images, creating
 * helper objects on demand rather than keeping them. Region queries go to a new
 * RegionsDatabaseController, synchronization to a RegionSynchronizer built with this Context, and
 * map images to a MapImageProvider.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation;

import android.content.Context;
import android.util.Log;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Navigation.Models.Region;
import ir.taltelin.spotbaselib.Models.Location;
import ir.cyvitor.netup.Requests.RequestQueue;

import java.util.ArrayList;

public class NavigationController {

    public static final String ACTION_REGION_SYNCHRONIZED = "ACTION_REGION_SYNCHRONIZED";
    private Context context = null;

    public NavigationController(Context context) {
        this.context = context;
    }


    /**
     * Returns the database candidates as they are, without the inside-region test that
     * detectRegionsFor applies.
     */
    public ArrayList<Region> getPossibleParentRegions(double latitude, double longitude){

        return new RegionsDatabaseController().getParentRegionsForPoint(latitude, longitude);
    }

    public ArrayList<Region> getAllRegions(){
        return new RegionsDatabaseController().getRegions(null);
    }

    public RegionSynchronizer synchronizeRegions(RequestQueue requestQueue, RegionSynchronizer.OnProgressListener listener){
        return new RegionSynchronizer(this.context, requestQueue, listener);
    }

    public ArrayList<Region> detectRegionsFor(double latitude, double longitude){
        ArrayList<Region> all = new RegionsDatabaseController().getParentRegionsForPoint(latitude, longitude);
        ArrayList<Region> regions = new ArrayList<>();

        // A null result from the database becomes an empty list, so callers never get null here.
        if (all == null)
            return regions;

        for (Region region: all) {

            Log.e("Possible region", region.getPersianName());

            if (region.isInsideRegion(latitude, longitude))
                regions.add(region);
        }


        return regions;
    }

    /**
     * The returned controller is not started; the caller must call start on it to begin the
     * download.
     */
    public Controller provideImageMap(Location point, int width, int height, ControllerCallback callbackListener){
        Controller controller = new MapImageProvider(this.context, point, width, height);
        controller.setCallbackListener(callbackListener);

        return controller;
    }

    public Controller navigate(Location source, Location destination, ControllerCallback callbackListener){
        return null;
    }


}
