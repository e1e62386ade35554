/*
 * A foreground service that requests periodic fused location updates and, on each result, sends
 * the latest coordinates to the server through SetVehicleLocationController when the stored login
 * flag is true. onCreate builds the client and the callback. onStartCommand first puts the service
 * in the foreground with a low-importance notification, then registers the callback.
 * stopLocationUpdates, which onDestroy also calls, unregisters the callback, leaves the foreground
 * and stops the service. The login flag is re-read from the default shared preferences on every
 * result, so a change in login state applies from the next update without restarting the service.
 */
package ir.co.selvizo.spotcargodriver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.Vehicle.SetVehicleLocationController;
import ir.spotbar.api.R;

public class LocationService extends Service
{
    LocationCallback locationCallback;
    private static final String NOTIFICATION_CHANNEL_ID = "LocationServiceChannel";
    private static final int NOTIFICATION_ID = 1234;

    private SharedPreferences preferences;
    private Boolean isUserLoggedIn;

    FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    public void onCreate() {
        super.onCreate();

                fusedLocationProviderClient=
                LocationServices.getFusedLocationProviderClient(LocationService.this);
        locationCallback=new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Preferences are fetched inside the callback, not cached in onCreate, so each
                // result sees the current value of isUserLoggedIn.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) ;
                isUserLoggedIn = preferences.getBoolean("isUserLoggedIn", false);

                Log.d("myLog","lat is :"+locationResult.getLastLocation().getLatitude()
                     +",  Lng is: "+locationResult.getLastLocation().getLongitude()+"IsLogin: "+String.valueOf(isUserLoggedIn));

                  // When the flag is false, the location is only logged and nothing is sent.
                  if(isUserLoggedIn)
                      new SetVehicleLocationController(ApplicationDelegate.getContext(),
                              locationResult.getLastLocation().getLatitude(),locationResult.getLastLocation().getLongitude()).start(null);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is started before updates are registered, and this runs on
        // every start command, so repeated starts re-post the same notification id.
        startForegroundService();
        requestLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void requestLocation() {
        LocationRequest locationRequest=new LocationRequest();
        // 3600 * 500 = 1,800,000 ms, so updates are requested about every 30 minutes at balanced
        // power accuracy.
        locationRequest.setInterval(3600 * 500);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // If neither fine nor coarse location is granted, this returns silently and no updates are
        // registered, though the service stays in the foreground.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            return;
        }

        // Results are delivered on the looper of the calling thread, which is the main thread when
        // reached from onStartCommand.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
    }
    public void startLocationUpdate(){

        // Both fields are set in onCreate, so this only acts after the service has been created.
        if(fusedLocationProviderClient != null && locationCallback!= null) {
            requestLocation();
            startForegroundService();
        }
    }
    public void stopLocationUpdates() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            // Passing true also removes the foreground notification.
            stopForeground(true);
            stopSelf();
            Log.d("myLog","location service stoped");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    /**
     * Creating a channel that already exists with the same id does nothing, so calling this
     * repeatedly is harmless.
     */
    private void startForegroundService() {
        // Create notification channel (required for Android 8.0 and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Location Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Location Service")
                .setContentText("Collecting location data")
                .setSmallIcon(R.drawable.ic_gps_fixed_white_24dp);

        // Build the notification
        Notification notification = builder.build();

        // Start the foreground service with the notification
        startForeground(NOTIFICATION_ID, notification);
    }

}
