/*
 * Static checks for incoming FCM messages, each returning whether the message is accepted.
 * onTravelOffer needs the driver's vehicle to exist and be Idle and a numeric travel_id.
 * onTravelShow needs the default preference "startState" to be the string "true" and a CARRIAGE_ID
 * made of digits. MessagingService.MessageType refers to onTravelShow as the handler for code 101.
 */
package ir.co.selvizo.spotcargodriver.Services.FCM;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Models.Vehicle;

public class Handlers {
    
    
    public static boolean onTravelOffer(RemoteMessage remoteMessage) {
        
        Vehicle vehicle = SettingsManager.getDriverVehicle();
        
        // A missing vehicle, or any status other than Idle, rejects the offer before the payload
        // is read.
        if (vehicle == null ||vehicle.getStatus() != ir.taltelin.spotbaselib.Models.Vehicle.Status.Idle) {
            return false;
        }
    
        Logger.debugLog("FCMListener", "Travel offer received");
    
        String travelIdText = remoteMessage.getData().get("travel_id");
        // Only a travel_id of 1 to 9 digits passes, so it fits an int; a missing key returns false.
        if (travelIdText == null || !travelIdText.matches("\\d{1,9}")) {
            return false;
        }
        int travelId = Integer.parseInt(travelIdText);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        SharedPreferences.Editor editor = preferences.edit();
    
        return true;
    }
    
    
    public static boolean onTravelShow(RemoteMessage remoteMessage) {
    
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        // A missing key yields the empty default, which fails the comparison, so nothing is
        // accepted until the preference holds exactly "true".
        String startedState = preferences.getString("startState", "");
    
        if (startedState.equals("true")) {
            Logger.debugLog("FCMListener", "ELRO_showCargo");
            String carriageID = remoteMessage.getData().get("CARRIAGE_ID");
    
            // The pattern \d* also matches an empty string, so an empty CARRIAGE_ID is accepted
            // while a missing one is not.
            if (carriageID == null || !carriageID.matches("\\d*")) {
                return false;
            }
            
            return true;
        }
    
        return false;
    }
}
