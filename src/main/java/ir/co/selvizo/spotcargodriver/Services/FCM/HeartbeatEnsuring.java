/*
 * Keeps a repeating wake-up alarm that restarts this service, and each start carrying
 * ACTION_HEART_BEAT sends two Google heartbeat broadcasts. setIsEnabled schedules or cancels the
 * alarm. getPendingIntent builds the one PendingIntent both paths share, so the alarm set here is
 * the same one later found and removed.
 */
package ir.co.selvizo.spotcargodriver.Services.FCM;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

public class HeartbeatEnsuring extends Service {
    
    /**
     * Alarm period in milliseconds: 2 × 60 × 1000 = 120000, two minutes. It is read only when the
     * alarm is set, so a change affects alarms scheduled afterwards.
     */
    public static long heartbeatDelay = 2 * 60 * 1000L;
    
    public static String ACTION_HEART_BEAT = "ACTION_HEART_BEAT";
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // A start with any other action sends nothing and just returns.
        if (ACTION_HEART_BEAT.equals(intent.getAction())) {
            Logger.debugLog("HEART_BEAT", "<3 Action: " + intent.getAction());
            sendBroadcast(
                    new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            sendBroadcast(
                    new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        }
    
        // START_NOT_STICKY: a killed service is not recreated on its own; the next alarm starts it
        // again.
        return START_NOT_STICKY;
    }
    
    
    /**
     * With forceCreate false, FLAG_NO_CREATE makes the call return null when no matching
     * PendingIntent exists. With true, FLAG_UPDATE_CURRENT creates one or reuses the existing one.
     * Matching uses this component, the action and request code 1012, so every call names the same
     * PendingIntent.
     */
    private static PendingIntent getPendingIntent(boolean forceCreate) {
    
        Intent intent = new Intent(ApplicationDelegate.getContext(), HeartbeatEnsuring.class);
        intent.setAction(ACTION_HEART_BEAT);
    
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    
    
        if (forceCreate == false) {
            pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        }
    
        return PendingIntent.getService(ApplicationDelegate.getContext(), 1012, intent, pendingIntentFlags);
    }
    
    
    public static void setIsEnabled(boolean isEnabledHeartbeat) {
    
        AlarmManager alarmManager = (AlarmManager) ApplicationDelegate.getContext().getSystemService(Context.ALARM_SERVICE);
    
    
        if (isEnabledHeartbeat) {
            // Without FLAG_NO_CREATE's match, no alarm has been scheduled yet
            PendingIntent pendingIntent = getPendingIntent(false);
        
            if (pendingIntent == null) {
                // The first fire is 2000 ms from now, then once every heartbeatDelay. RTC_WAKEUP
                // wakes the device for each one.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 2000L,
                        heartbeatDelay,
                        getPendingIntent(true));
                Logger.debugLog("HEART_BEAT", "<3 Did set alarm");
            
            } else {
                Logger.debugLog("HEART_BEAT", "<3 Alarm exists");
            }
        
        } else {
            Logger.debugLog("HEART_BEAT", "<3 Cancelled alarm");
            // Cancel matches by PendingIntent, so forceCreate true makes sure one is returned even
            // when none existed. The PendingIntent is cancelled too, so the lookup above finds none
            // and enabling again sets the alarm.
            PendingIntent pendingIntent = getPendingIntent(true);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
    
}
