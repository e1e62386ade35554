// Stand-in for FCM's RemoteMessage (firebase-messaging): a message held as a Bundle of extras under FCM's own keys; made from an intent's extras or with the Builder.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys as FCM delivers them: "gcm.notification.title", "gcm.notification.body" and
 * "gcm.notification.click_action" make the notification part (present when any of them is set);
 * every other String extra whose key does not start with "google." or "gcm." is a data pair.
 */
public final class RemoteMessage {

    private static final String NOTIFICATION_TITLE = "gcm.notification.title";
    private static final String NOTIFICATION_BODY = "gcm.notification.body";
    private static final String NOTIFICATION_CLICK_ACTION = "gcm.notification.click_action";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keys "from", "message_type" and "collapse_key" count as data here, unlike FCM, which
            // leaves them out of getData.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm."))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.containsKey(NOTIFICATION_TITLE) || bundle.containsKey(NOTIFICATION_BODY)
                || bundle.containsKey(NOTIFICATION_CLICK_ACTION))
            return new Notification(bundle.getString(NOTIFICATION_TITLE), bundle.getString(NOTIFICATION_BODY),
                    bundle.getString(NOTIFICATION_CLICK_ACTION));
        return null;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }

    /**
     * new RemoteMessage.Builder(to).addData(key, value).setNotification(title, body, clickAction).build().
     * setNotification is this stand-in's own: the real Builder makes data messages only.
     */
    public static class Builder {

        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setNotification(String title, String body, String clickAction) {
            bundle.putString(NOTIFICATION_TITLE, title);
            bundle.putString(NOTIFICATION_BODY, body);
            bundle.putString(NOTIFICATION_CLICK_ACTION, clickAction);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
