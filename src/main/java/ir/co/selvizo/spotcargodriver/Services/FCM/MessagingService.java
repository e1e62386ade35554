/*
 * For each FCM message that carries a notification payload, the title and body go to the running
 * MainActivity's ShowNotification and are also posted as a system notification. Tapping that
 * notification sends an intent built from the message's click action, with the CARRIAGE_ID data
 * value as an extra. Data-only messages post nothing. MessageType maps numeric codes to Handlers
 * methods and falls back to None for unknown or unparsable codes.
 */
package ir.co.selvizo.spotcargodriver.Services.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.spotbar.api.R;

import java.util.Objects;

public class MessagingService extends FirebaseMessagingService {
    
    
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_Payload = "KEY_PAYLOAD";
    
    public static final String ACTION_REFRESH_TRAVEL = "ACTION_REFRESH_TRAVEL";
    public static final String ACTION_NEW_FCM = "ACTION_NEW_FCM";
    
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Read from the data map before the notification check. It is null when the message has no
        // CARRIAGE_ID and is then passed on as a null extra.
        String carriageID = remoteMessage.getData().get("CARRIAGE_ID");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        
        if(notification != null) {
            notification.getBody();
            notification.getTitle();
            String notificationBody = notification.getBody();
            String notificationTitle = notification.getTitle();
            MainActivity.staticThis.ShowNotification(notificationTitle , notificationBody);
        }
        
        // Data-only messages carry no notification to show
        if (notification == null) {
            return;
        }
        
        // requireNonNull cannot fail here because a null notification returned above.
        // getClickAction is null when the message sets no click action.
        String action = Objects.requireNonNull(remoteMessage.getNotification()).getClickAction();
        
        //Calling method to generate notification
        sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), carriageID, action);
    }
    
    //This method is only generating push notification
    private void sendNotification(String messageBody, String messageTitle, String carriageID, String action) {
        // The click action becomes the intent action, so the opened activity is whichever one
        // declares it; carriageID travels as the "CARRIAGE_ID" extra that MainActivity reads.
        Intent intent = new Intent(action);
        intent.putExtra("CARRIAGE_ID", carriageID);
        
        // Request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives a still unsent one this message's carriage id.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The id is 0 every time, so a new message replaces the notification still showing from
        // the previous one instead of adding another.
        notificationManager.notify(0, mBuilder.build());
    }
    
    /**
     * Each constant pairs a numeric code with the Handlers method that checks messages of that
     * type. None, code 0, has no handler.
     */
    public enum MessageType
    {
        None(0, null),
        TravelShow(101, Handlers::onTravelShow);
        
        int code = 0;
        HandlerFunction handlerFunction = null;
        
        MessageType(int code, HandlerFunction handlerFunction) {
            this.code = code;
            this.handlerFunction = handlerFunction;
        }
        
        /**
         * Parses the code and looks it up. A null or non-numeric string makes parseInt throw; the
         * stack trace is printed and None is returned. Example: "101" gives TravelShow, "abc"
         * gives None.
         */
        public static MessageType getMessageType(String codeStr) {
            MessageType type = None;
            try {
                type = getMessageType(Integer.parseInt(codeStr));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            
            return type;
        }
        
        /**
         * Linear scan over values() that returns the first constant with a matching code. An
         * unknown code such as 5 returns None.
         */
        public static MessageType getMessageType(int code) {
            MessageType type = None;
            for (MessageType item : MessageType.values()) {
                if (item.code == code) {
                    type = item;
                    break;
                }
            }
            
            return type;
        }
        
        /**
         * Lets Handlers::onTravelShow be stored as a method reference. invoke returns the
         * handler's accept result.
         */
        interface HandlerFunction
        {
            boolean invoke(RemoteMessage remoteMessage);
        }
        
        
    }
    
}
