/*
 * Tests the shared library directly, without the app's screens. Before each test a small local
 * HTTP server is started: it records the method, path, DeviceID header and body of the last
 * request, answers with the string held in answer, and is set as SettingsManager's resource
 * server. Controllers are then started and their callbacks awaited with AppTestBase.waitUntil, so
 * that both the request they sent and the parsed response can be checked. The remaining tests call
 * library helpers on their own: polygon range checks, zip extraction, BefrestAuth token signing,
 * LiveMessage JSON, avatar validation, ApiResponse status rules and Gregorian-to-Iranian date
 * conversion.
 */
package ir.taltelin.spotbaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.ConnectionStatus;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.GetNearCargoesController;
import ir.taltelin.spotbaselib.Controllers.Travel.GetPhoneNumber;
import ir.taltelin.spotbaselib.Controllers.Users.GetMobileVerificationCode;
import ir.taltelin.spotbaselib.Controllers.Vehicle.SetVehicleLocationController;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.JDF;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Managers.Tools.ValidationManager;
import ir.taltelin.spotbaselib.Models.LiveMessage;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.User;
import ir.taltelin.spotbaselib.Utils.BefrestAuth;
import ir.taltelin.spotbaselib.Views.TravelPointItem.TravelPointInput;

@RunWith(RobolectricTestRunner.class)
public class LibraryLayerTest {

    private HttpServer server;
    /**
     * These fields are written on the server's handler thread and read by the test after it has
     * waited for the callback. Each one holds only the last request.
     */
    private String method, path, body, deviceId;
    /**
     * The default answer has status 503, which the first test expects to come back as
     * ApiStatusCode.InvalidVerificationCode. Tests that need another answer overwrite it before
     * they start a controller.
     */
    private String answer = "{\"status\":503,\"data\":{}}";
    private Response received;
    private boolean onMainThread;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the resource server is
        // set below. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            deviceId = exchange.getRequestHeaders().getFirst("DeviceID");
            // The whole body is read before answering, so body holds the complete JSON that the
            // controller posted.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The answer is always HTTP 200. For the empty answer the length is 0, which makes
            // HttpServer use chunked encoding; that still ends in an empty body once the stream is
            // closed.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // While this setting holds, every controller request made by this class goes to the local
        // server, as the recorded path /Api/account/sendVerificationCode shows.
        SettingsManager.setDebug_resourceServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void controllerPostsItsJsonAndGetsTheParsedAnswerOnTheMainThread() throws Exception {
        // The DeviceID header that the server records comes from this deviceID preference, as the
        // device-7 assertion below shows. commit writes it synchronously, before the controller
        // starts.
        AppTestBase.prefs().edit().putString("deviceID", "device-7").commit();
        new GetMobileVerificationCode(RuntimeEnvironment.getApplication(), "09121234567", "0012345678")
                .setCallbackListener(new ControllerCallback<Response>() {
                    @Override
                    public void onFinish(Controller controller, Response response) {
                        super.onFinish(controller, response);
                        // This is recorded inside onFinish, so it tells on which thread the
                        // callback itself ran.
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        received = response;
                    }
                })
                .start(RequestQueue.createNormalQueue());
        // The request and the callback happen later, so without this wait received would still be
        // null here.
        AppTestBase.waitUntil(() -> received != null);
        assertNotNull(received);
        assertTrue(onMainThread);
        assertEquals("POST", method);
        assertEquals("/Api/account/sendVerificationCode", path);
        assertEquals("device-7", deviceId);
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        assertEquals("09121234567", sent.get("phoneNumber").getAsString());
        assertEquals("0012345678", sent.get("nationalId").getAsString());
        // The default 503 answer arrives as InvalidVerificationCode, and the response therefore
        // does not count as successful.
        assertSame(ApiStatusCode.InvalidVerificationCode, received.getApiResponse().getStatus());
        assertFalse(received.getApiResponse().wasSuccessful());
    }

    /** Starts the controller, waits for its answer and returns the JSON body it sent. */
    private JsonObject sentBody(Controller controller) {
        // received is cleared first, so the wait below cannot pass on the response of a controller
        // started earlier. Because body only holds the last request, calls to this method must not
        // overlap.
        received = null;
        controller.setCallbackListener(new ControllerCallback<Response>() {
            @Override
            public void onFinish(Controller controller, Response response) {
                super.onFinish(controller, response);
                received = response;
            }
        }).start(RequestQueue.createNormalQueue());
        AppTestBase.waitUntil(() -> received != null);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void controllersSendTheGivenCoordinatesAndRadius() {
        Location place = new Location(35.7, 51.4);
        // Each controller is started and awaited in turn. The delta of 0 demands exact equality,
        // so each double must pass through the JSON unchanged.
        assertEquals(35.7, sentBody(new GetPhoneNumber(app, 35.7, 51.4)).get("latitude").getAsDouble(), 0);
        assertEquals(51.4, sentBody(new SetVehicleLocationController(app, place)).get("longitude").getAsDouble(), 0);
        // The four nulls leave the other filters of GetNearCargoesController unset; only the
        // radius of 30 is checked.
        assertEquals(30, sentBody(new GetNearCargoesController(app, place, null, null, null, null, 30)).get("radius").getAsInt());
    }

    @Test
    public void anEmptyAnswerFinishesAsAServerError() {
        // An empty body sent with HTTP 200 must still finish the controller, and ServerError is
        // expected as its status.
        answer = "";
        sentBody(new GetMobileVerificationCode(app, "09121234567", "0012345678"));
        assertSame(ApiStatusCode.ServerError, received.getApiResponse().getStatus());
    }

    @Test
    public void rangeIsInsideAnyOfTheSavedPolygonsAndFollowsNewData() {
        // Two unit squares: west spans longitude 51 to 52 and east spans longitude 55 to 56, both
        // between latitudes 35 and 36.
        String west = PolyUtil.encode(Arrays.asList(new LatLng(35, 51), new LatLng(35, 52), new LatLng(36, 52), new LatLng(36, 51)));
        String east = PolyUtil.encode(Arrays.asList(new LatLng(35, 55), new LatLng(35, 56), new LatLng(36, 56), new LatLng(36, 55)));
        // Both polygons, joined by ";;;", count toward the range. The point (35.5, 53.5) lies in
        // the gap between them and so is outside both.
        SettingsManager.setEncodedPolygonData(west + ";;;" + east);
        assertTrue(SettingsManager.isPositionInRange(new Location(35.5, 51.5)));
        assertTrue(SettingsManager.isPositionInRange(new Location(35.5, 55.5)));
        assertFalse(SettingsManager.isPositionInRange(new Location(35.5, 53.5)));
        // New data replaces the old polygons, so the point that was inside the west square drops
        // out of range.
        SettingsManager.setEncodedPolygonData(east);
        assertFalse(SettingsManager.isPositionInRange(new Location(35.5, 51.5)));
    }

    @Test
    public void unzipMakesSubfoldersAndReportsAFailure() throws Exception {
        // The only entry sits inside a folder, icons/a.txt, so each unzip has to create the icons
        // subfolder itself.
        File zip = new File(app.getCacheDir(), "files.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("icons/a.txt"));
            out.write("a".getBytes(StandardCharsets.UTF_8));
        }
        // Two separate target folders keep the two Decompress classes from finding each other's
        // output.
        File netup = new File(app.getCacheDir(), "netup"), lib = new File(app.getCacheDir(), "lib");
        assertTrue(new ir.cyvitor.netup.FileSystem.Decompress(zip.getPath(), netup.getPath()).unzip());
        assertTrue(new ir.taltelin.spotbaselib.Managers.FileSystem.Decompress(zip.getPath(), lib.getPath()).unzip());
        assertTrue(new File(netup, "icons/a.txt").isFile());
        assertTrue(new File(lib, "icons/a.txt").isFile());
        // This zip is never written, and both unzip methods are expected to return false for it
        // rather than throw.
        String missing = new File(app.getCacheDir(), "missing.zip").getPath();
        assertFalse(new ir.cyvitor.netup.FileSystem.Decompress(missing, netup.getPath()).unzip());
        assertFalse(new ir.taltelin.spotbaselib.Managers.FileSystem.Decompress(missing, lib.getPath()).unzip());
    }

    @Test
    public void befrestTokensAreSignedForTheirOwnUserAndChannel() {
        // The keys go into the default shared preferences and are committed synchronously before
        // BefrestAuth is asked for any token.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Befrest_API_KEY", "api")
                .putString("Befrest_SHARED_KEY", "shared").putString("Befrest_UID", "10").commit();
        SettingsManager.setCurrentUser(User.fromJson("{\"id\":7}"));
        BefrestAuth auth = BefrestAuth.getInstance(app);
        auth.generatePublishAuth("0");  // an instance made before the keys were stored reads them here
        String forChannel1 = auth.generateSubscriptionAuth("7", "1");
        // The same user with a different channel must give a different subscription token.
        assertNotEquals(forChannel1, auth.generateSubscriptionAuth("7", "2"));
        String forUser7 = auth.generatePublishAuth("7");
        // Changing the current user from id 7 to id 8 must change the publish token as well.
        SettingsManager.setCurrentUser(User.fromJson("{\"id\":8}"));
        assertNotEquals(forUser7, auth.generatePublishAuth("8"));
    }

    @Test
    public void aLiveMessageWithDataParsesAndSerializes() {
        LiveMessage message = LiveMessage.fromJson("{\"type\":\"TravelLiveData\",\"data\":{\"speed\":40}}");
        // Only the data part is checked. It must survive parsing and serializing as the nested
        // object {"speed":40}, not turn into a quoted string.
        assertTrue(message.toJson().contains("\"data\":{\"speed\":40}"));
    }

    @Test
    public void anAvatarFlagSaysWhichCheckFailed() throws Exception {
        File notAnImage = new File(app.getCacheDir(), "avatar.txt");
        Files.write(notAnImage.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        // A four-byte text file fails the format check. flags is a bit set, so each check is read
        // by masking its own bit, and the 2 MB bit must stay clear for so small a file.
        int flags = ValidationManager.validateAvatarImage(notAnImage);
        assertEquals(ValidationManager.AVATAR_FILE_NEITHER_IS_JPG_NOR_PNG, flags & ValidationManager.AVATAR_FILE_NEITHER_IS_JPG_NOR_PNG);
        assertEquals(0, flags & ValidationManager.AVATAR_FILE_IS_MORE_THAN_2MB);
    }

    @Test
    public void aNamedPointIsReportedOnTheMainThread() {
        // The AtomicReference carries the listener's result across threads; null means the
        // listener has not been called yet.
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        new TravelPointInput(app).setGeoPoint(new Location(0, "Depot", 35.7, 51.4),
                (view, address, region, location) -> onMain.set(Looper.myLooper() == Looper.getMainLooper()));
        AppTestBase.waitUntil(() -> onMain.get() != null);
        assertTrue(onMain.get());
    }

    @Test
    public void statusRulesOfTheAnswer() {
        // A status of 0 with data counts as a success, and a body with no status maps to
        // ServerError. Connection failures map to NoInternet and Timeout without any body at all.
        assertTrue(ApiResponse.fromJson("{\"status\":0,\"data\":{\"a\":1}}").wasSuccessful());
        assertSame(ApiStatusCode.ServerError, ApiResponse.fromJson("{\"data\":{}}").getStatus());
        assertSame(ApiStatusCode.NoInternet, new ApiResponse(ConnectionStatus.NO_INTERNET).getStatus());
        assertSame(ApiStatusCode.Timeout, new ApiResponse(ConnectionStatus.TIMEOUT).getStatus());
        assertSame(ApiStatusCode.Category.UserService, ApiStatusCode.InvalidVerificationCode.getCategory());
    }

    @Test
    public void jdfConvertsBetweenGregorianAndIranianDays() {
        // JDF's int constructor takes 1-based months (3 is March), unlike GregorianCalendar, whose
        // Calendar.DECEMBER is 11. The three cases are the first day of 1403, a day late in 1405,
        // and day 30 of month 12, which only a leap year has. Month and day come out without
        // zero-padding.
        assertEquals("1403/1/1", DateManager.formatJdfToPersianDate(new JDF(2024, 3, 20)));
        assertEquals("1405/9/25", DateManager.formatJdfToPersianDate(new JDF(new GregorianCalendar(2026, Calendar.DECEMBER, 16))));
        assertEquals("1399/12/30", DateManager.formatJdfToPersianDate(new JDF(2021, 3, 20)));
        // 2025-03-21 is the first day of an Iranian year: the Gregorian getters must give back
        // exactly the input, and the Iranian month must be 1.
        JDF nowruz = new JDF(2025, 3, 21);
        assertEquals(2025, nowruz.getGregorianYear());
        assertEquals(3, nowruz.getGregorianMonth());
        assertEquals(21, nowruz.getGregorianDay());
        assertEquals(1, nowruz.getIranianMonth());
    }
}
