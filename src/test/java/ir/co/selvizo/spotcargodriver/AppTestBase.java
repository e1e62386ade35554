/*
 * Sets up what every job test shares. A fresh CargoServer is started before each test and stopped
 * after it, the app is pointed at it through SettingsManager, and the Play services packages are
 * installed so screens needing them start. Helpers drive Robolectric: waitUntil alternates
 * main-looper idling with short sleeps so replies from request threads get handled, and the start,
 * permission and service queues are drained as the app fills them. signIn and logIn write the
 * preferences a signed-in driver would have, and transitAt creates transits through the app's own
 * request class before the server sets their status.
 */
package ir.co.selvizo.spotcargodriver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cargoserver.CargoServer;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelTimeStatus;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.spotbar.api.R;

/**
 * Starts the stand-in cargo server for each test and points the app at it through the
 * Debug_resourceServer setting, as the start command does. Holds the helpers the job tests share.
 */
public abstract class AppTestBase {

    /** The seed driver who is registered with plate 701. */
    public static final String PHONE = "09121111111";

    /**
     * This server is replaced in every test, so state from one test never reaches the next.
     */
    protected CargoServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, and getBaseUrl then carries it to the app.
        server = new CargoServer().start(0);
        SettingsManager.setDebug_resourceServer(server.getBaseUrl());
        installPlayServices();
    }

    /**
     * The device's part: Google Play services and the Play Store, signed with the certificate that
     * the Play services library trusts, as on a real phone.
     */
    public static void installPlayServices() throws Exception {
        // Reflection reads the first element of the array in the static field zzx of zzh, and
        // zze's getBytes gives the bytes that become the Signature.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Both packages get the same signature and an enabled ApplicationInfo.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 200000000;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            info.signatures = new Signature[]{google};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @After
    public void stopServer() {
        // The server is stopped even when the test failed, so its port is freed.
        server.stop();
    }

    /** Runs the main looper until the condition holds, while replies come back from the server. */
    public static void waitUntil(BooleanSupplier condition) {
        // The wait is 400 rounds of 25 ms sleep, about 10 s plus idle time, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Idling before each check runs the replies that request threads posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // The sleep gives the server and the request threads time to answer.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue, so a start is seen
        // only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity was started", intent);
        // The activity class comes from the intent's component, so only explicit intents can be
        // launched this way.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views of the activity, top to bottom, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Waits for the next activity the app starts. */
    public static Intent waitForStart() {
        // The one-element array carries the intent out of the lambda, which cannot assign a local.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Waits for the app to start the given activity, passing over its other starts (the location permission prompt). */
    public static Intent waitForStart(Class<? extends Activity> activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            // Starts are drained until the wanted one appears, and intents with no component are
            // skipped; later starts stay queued for the next caller.
            while (started[0] == null && (intent = nextStarted()) != null)
                if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName()))
                    started[0] = intent;
            return started[0] != null;
        });
        return started[0];
    }

    /** Scrolls the list to a row and returns the row once it is laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The row's holder exists only after layout, so the test polls the looper until it does.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The driver's downward swipe on the list: the layout tells its refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, reached by reflection because the
        // widget offers no getter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the widget does before it notifies the listener.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The user waits a moment: lets the taps' double-tap guards (1.5 s, 2 s) pass. */
    public static void pause() {
        // At 2.1 s, the pause is longer than the longer 2 s guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** The app's stored values. */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The driver of PHONE signed in with his code (Persian screens), as the code screen leaves him: no plate chosen yet. */
    protected SharedPreferences signIn() {
        // issueDevice registers a device for PHONE on the server, so the stored credentials are
        // accepted.
        JsonObject device = server.issueDevice(PHONE);
        // commit writes synchronously, so an activity built right after sees the values.
        prefs().edit().putString("myLanguage", "fa").putBoolean("isUserLoggedIn", true)
                .putString("deviceID", device.get("deviceId").getAsString())
                .putString("devicePassword", device.get("devicePassword").getAsString())
                .putBoolean("isLocationOn", true).commit();
        return prefs();
    }

    /** The driver of PHONE signed in and chose plate 701, as sign-in and plate choice leave the stored values. */
    protected SharedPreferences logIn() {
        // This adds the plate choice on top of signIn's values.
        signIn().edit().putString("plateTitle", "12=345ع67")
                .putString("vehicleId", "701").putString("vehicleTitle", "12=345ع67").commit();
        return prefs();
    }

    /** Opens the main screen. Android's part: binding UpdaterService gives the binder that the created service hands out. */
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first so that its binder is what MainActivity's bindService
        // receives.
        UpdaterService updater = Robolectric.buildService(UpdaterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdaterService.class),
                updater.onBind(new Intent()));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the main screen, lets its first replies come back, passes over what it started (the location permission request) and taps a tab. */
    public static ActivityController<MainActivity> openTab(int tabId) {
        ActivityController<MainActivity> main = startMain();
        // One looper run lets the first replies be handled before the queued starts are discarded.
        waitUntil(() -> true);
        while (nextStarted() != null) ;
        main.get().findViewById(tabId).performClick();
        return main;
    }

    /** The driver opens a tab and goes back to the offers while the server holds the tab's answer, which then comes to a tab no longer shown; the main screen stays up. */
    protected void leaveTabBeforeItsAnswer(MainActivity main, int tabId, int tabViewId) {
        // Both clicks and both view checks run while this thread owns the server object's monitor,
        // and the reply waited for after the block comes only once it is released.
        synchronized (server) {
            main.findViewById(tabId).performClick();
            waitUntil(() -> main.findViewById(tabViewId) != null);
            main.findViewById(R.id.tab_cargoes).performClick();
            waitUntil(() -> main.findViewById(tabViewId) == null);
        }
        waitForReplies();
        assertFalse(main.isFinishing());
    }

    /** Waits until every request the app sent has come back and its reply has been handled. */
    public static void waitForReplies() {
        waitUntil(() -> {
            // Checking before and after the idle catches a reply that starts a new request while
            // it is handled.
            boolean busy = requestRunning();
            shadowOf(Looper.getMainLooper()).idle();
            return !busy && !requestRunning();
        });
    }

    /** netup runs each request on a thread of its own, which ends once the reply is posted to the main thread. */
    private static boolean requestRunning() {
        // A live thread named netup-request means a request is still out.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("netup-request") && thread.isAlive())
                return true;
        return false;
    }

    /** Points the app at a server whose every reply is a success carrying this data; the caller stops it. */
    public static HttpServer answerEveryCallWith(String data) throws Exception {
        // Every reply is the same envelope: status 0 with the given data.
        byte[] body = ("{\"status\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context is registered on the root path, so it answers every path.
        fake.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        // This overrides the setting that startServer made, and the next test's startServer sets
        // it back.
        SettingsManager.setDebug_resourceServer("http://127.0.0.1:" + fake.getAddress().getPort());
        return fake;
    }

    /** Permissions the user allowed earlier. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The user's answer in the system permission dialog that the activity opened last, delivered
     * as Android does (an activity result of the dialog); returns the permissions it asked for.
     */
    public static String[] answer(Activity activity, boolean allow) {
        // Only the last permission-request start is kept, and other starts for result are dropped;
        // if none is found, dialog stays null and the next line throws.
        Intent dialog = null;
        for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult(); started != null;
             started = shadowOf(activity).getNextStartedActivityForResult())
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction()))
                dialog = started.intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every asked permission gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The permissions are granted before the result is delivered, so checks made in the
        // activity's callback already see them.
        if (allow)
            grant(names);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** The driver allowed location, also in the background, and the GPS is on. */
    public static void locationAllowed() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The GPS provider is enabled on the shadow LocationManager, alongside the granted
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The class names of the services the app asked to start since the last call. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // This drains the started-services queue, so a second call returns only newer starts.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
            names.add(intent.getComponent().getClassName());
        return names;
    }

    /** The driver accepts the carriage offer (as its details screen does); the operator then puts the transit at status. */
    protected String transitAt(String carriageId, int status) {
        // The new transit is appended, so its index is the old size.
        int before = transits().size();
        // The transit is made through the app's own request class, so it takes the same path as a
        // driver accepting the offer.
        new ChangeTravelTimeStatus(app, carriageId, 0, "سیمان").start(null);
        // The request runs in the background, so the test polls the server's list until it grows.
        waitUntil(() -> transits().size() > before);
        String id = transits().get(before).getAsJsonObject().get("id").getAsString();
        // The server then sets the chosen status directly, skipping the steps before it.
        server.setTransitStatus(id, status);
        return id;
    }

    protected JsonArray transits() {
        return server.driverState(PHONE).getAsJsonArray("transits");
    }

    private static void collect(View view, StringBuilder text) {
        // Views that are not visible, including gone ones, are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Text views with empty text add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        // Children are visited depth first in child order, which gives the top-to-bottom order of
        // the text.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
