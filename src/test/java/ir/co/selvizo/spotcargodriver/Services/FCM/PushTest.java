/*
 * Covers push handling: MessagingService shows a dialog and a notification for notification
 * messages and nothing for data-only ones, FcmTokenUpdater stores a refreshed token as unsent, and
 * HeartbeatEnsuring keeps a repeating alarm that triggers heartbeat broadcasts until it is
 * disabled. deliver() stands in for the push service by starting MessagingService with the
 * message's keys as extras. The first test then follows the notification tap through the activity
 * that declares the click action, MainActivity, and on to DetailsCarriagesActivity. Robolectric
 * resets the dialog, notification and alarm shadows between tests, so each test starts empty.
 */
package ir.co.selvizo.spotcargodriver.Services.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ir.co.selvizo.spotcargodriver.Activities.Details.DetailsCarriagesActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;

/** J34 (S3-S5): push messages, token refresh and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** The push service's part: a message is delivered by starting the app's MessagingService with its keys as extras. */
    private static void deliver(Intent message) {
        // Keys prefixed gcm.notification. carry the title, body and click action; other extras,
        // such as CARRIAGE_ID, travel as message data.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationMessageShowsDialogAndNotificationThatOpensTheLatestCarriage() throws Exception {
        logIn();
        startMain();
        while (nextStarted() != null) ;
        // Two messages before the tap: the notification and its tap are the second one's.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "بار قبلی")
                .putExtra("gcm.notification.body", "برنج از اصفهان")
                .putExtra("gcm.notification.click_action", "ir.spotbar.api.OPEN_CARRIAGE")
                .putExtra("CARRIAGE_ID", "110"));
        // Both messages are posted as notification 0, so this second one replaces the first. The
        // dialog, the notification and the tap must all refer to carriage 101, not 110.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "بار جدید")
                .putExtra("gcm.notification.body", "سیمان از تهران به اصفهان")
                .putExtra("gcm.notification.click_action", "ir.spotbar.api.OPEN_CARRIAGE")
                .putExtra("CARRIAGE_ID", "101"));

        // The latest dialog is the one for the second message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("بار جدید", shadowOf(dialog).getTitle().toString());
        assertEquals("سیمان از تهران به اصفهان", shadowOf(dialog).getMessage().toString());
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("بار جدید", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سیمان از تهران به اصفهان", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap: Android opens the activity that declares the click action, with the message's carriage id.
        notification.contentIntent.send();
        // Sending the PendingIntent records an activity start, which nextStarted returns.
        Intent tapped = nextStarted();
        // The tapped intent names only the click action, so the package manager resolves it to the
        // activity that declares it.
        ActivityInfo target = app.getPackageManager().resolveActivity(tapped, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        assertEquals("101", tapped.getStringExtra("CARRIAGE_ID"));
        // The class name is set explicitly so launch builds the resolved activity.
        launch(tapped.setClassName(target.packageName, target.name));
        // MainActivity hands off to DetailsCarriagesActivity. The new intent passes the carriage
        // id under "id" and adds the remittance code "WB-25101".
        Intent opened = waitForStart(DetailsCarriagesActivity.class);
        assertEquals("101", opened.getStringExtra("id"));
        assertEquals("WB-25101", opened.getStringExtra("remittanceCode"));
        // The details screen shows the cargo named in the message body.
        assertTrue(screenText(launch(opened)).contains("سیمان"));
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        logIn();
        startMain();
        // With no gcm.notification keys the message is data only, so no dialog and no notification
        // may appear.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("CARRIAGE_ID", "101"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void tokenRefreshStoresTheNewTokenAsUnsent() {
        SharedPreferences prefs = prefs();
        // The old token starts out flagged as sent. After the updater runs, the stored token must
        // equal Firebase's current token and the flag must be false, so the new token is waiting
        // to be sent.
        prefs.edit().putString("GCM_TOKEN", "old").putBoolean("IS_GCM_TOKEN_SENT_TO_SERVER", true).commit();
        Robolectric.buildService(FcmTokenUpdater.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("GCM_TOKEN", null));
        assertFalse(prefs.getBoolean("IS_GCM_TOKEN_SENT_TO_SERVER", true));
    }

    @Test
    public void heartbeatAlarmStartsTheBeatsUntilDisabled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Enabling schedules exactly one RTC_WAKEUP alarm that repeats every 2 × 60 × 1000 =
        // 120000 ms.
        HeartbeatEnsuring.setIsEnabled(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(2 * 60 * 1000L, alarm.interval);

        // The alarm goes off: Android starts HeartbeatEnsuring with the alarm's intent.
        alarms.fireAlarm(alarm);
        // Firing the alarm records a start of HeartbeatEnsuring; Robolectric does not run it, so
        // the next line builds the service with that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatEnsuring.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(HeartbeatEnsuring.class, start).create().startCommand(0, 1);
        List<String> broadcasts = new ArrayList<>();
        // The test collects the actions of every broadcast sent so far, so neither the order of
        // the two heartbeats nor any other broadcast affects the checks.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            broadcasts.add(intent.getAction());
        assertTrue(broadcasts.contains("com.google.android.intent.action.GTALK_HEARTBEAT"));
        assertTrue(broadcasts.contains("com.google.android.intent.action.MCS_HEARTBEAT"));

        HeartbeatEnsuring.setIsEnabled(false);
        // Disabling cancels the alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void heartbeatDisabledThenEnabledIsScheduledAgain() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        HeartbeatEnsuring.setIsEnabled(true);
        HeartbeatEnsuring.setIsEnabled(false);
        HeartbeatEnsuring.setIsEnabled(true);
        // Only one alarm after enable, disable and enable shows that the earlier disable does not
        // block a later enable and that enabling again does not stack a second alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
