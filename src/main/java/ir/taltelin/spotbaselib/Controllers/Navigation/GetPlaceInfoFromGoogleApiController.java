/*
 * Turns a Location into a short Persian place name using the Android Geocoder on a new background
 * thread. The result always comes back through PlaceListener on that worker thread, and the
 * exception argument is always null in this code.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.R;
import ir.cyvitor.netup.Requests.RequestQueue;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetPlaceInfoFromGoogleApiController {
    Location location = null;
    private RequestQueue requestQueue = null;
    private String name = "";
    private boolean successfulGetAnswer = false;
    private Context context = null;

    private GetPlaceInfoFromGoogleApiController(Context context) {
        this.location = location;
        this.context = context;
    }

    /**
     * Returns a fresh object on each call; nothing is shared between instances.
     */
    public static GetPlaceInfoFromGoogleApiController getInstance(Context context) {
        return new GetPlaceInfoFromGoogleApiController(context);
    }

    public void getLocationAddress(final Location location, final PlaceListener responseListener) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String addr = "";
                    Locale persian = new Locale("fa", "IR");
                    // This changes the default locale for the whole process, not only for this
                    // lookup.
                    Locale.setDefault(persian);
                    Geocoder geocoder = new Geocoder(context, persian);
                    // Up to five matches are requested but only the first is used; a null or empty
                    // list counts as no address.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                    Address address = (addresses == null || addresses.isEmpty()) ? null : addresses.get(0);
                    if (address != null) {

                        if (address.getSubLocality() != null && !address.getSubLocality().equals(""))
                            addr = address.getSubLocality();
                        // The thoroughfare is appended unless it equals the sublocality. For
                        // sublocality A and street B the name is "A ، B"; when both equal A it
                        // stays "A".
                        if (address.getThoroughfare() != null && !address.getThoroughfare().equals("")) {
                            if (address.getSubLocality() == null || !address.getThoroughfare().equals(address.getSubLocality())) {
                                if (addr.equals("")) {
                                    addr = address.getThoroughfare();
                                } else {
                                    addr = addr + " ، " + address.getThoroughfare();
                                }
                            }
                        }

                        // A found address that yields no usable parts is still reported as
                        // success, with the Unknown_Address string.
                        if (addr.equals(""))
                            responseListener.onPlaceListener(true, context.getString(R.string.Unknown_Address), null);
                        else
                            responseListener.onPlaceListener(true, addr, null);
                    } else
                        responseListener.onPlaceListener(true, context.getString(R.string.Unknown_Address), null);

                } catch (IOException e) {
                    // Only IOException is caught here, and it is reported as success false with
                    // the no-internet message.
                    e.printStackTrace();
                    responseListener.onPlaceListener(false, context.getString(R.string.Error_InternetNotAvailable), null);
                }
            }
        }).start();
    }


    public interface PlaceListener {
        void onPlaceListener(boolean success, String placeName, Exception ex);
    }
}
