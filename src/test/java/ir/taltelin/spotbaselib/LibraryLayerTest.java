package ir.taltelin.spotbaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.ConnectionStatus;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Users.GetMobileVerificationCode;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.JDF;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class LibraryLayerTest {

    private HttpServer server;
    private String method, path, body, deviceId;
    private Response received;
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            deviceId = exchange.getRequestHeaders().getFirst("DeviceID");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"status\":503,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SettingsManager.setDebug_resourceServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void controllerPostsItsJsonAndGetsTheParsedAnswerOnTheMainThread() throws Exception {
        AppTestBase.prefs().edit().putString("deviceID", "device-7").commit();
        new GetMobileVerificationCode(RuntimeEnvironment.getApplication(), "09121234567", "0012345678")
                .setCallbackListener(new ControllerCallback<Response>() {
                    @Override
                    public void onFinish(Controller controller, Response response) {
                        super.onFinish(controller, response);
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        received = response;
                    }
                })
                .start(RequestQueue.createNormalQueue());
        AppTestBase.waitUntil(() -> received != null);
        assertNotNull(received);
        assertTrue(onMainThread);
        assertEquals("POST", method);
        assertEquals("/Api/account/sendVerificationCode", path);
        assertEquals("device-7", deviceId);
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        assertEquals("09121234567", sent.get("phoneNumber").getAsString());
        assertEquals("0012345678", sent.get("nationalId").getAsString());
        assertSame(ApiStatusCode.InvalidVerificationCode, received.getApiResponse().getStatus());
        assertFalse(received.getApiResponse().wasSuccessful());
    }

    @Test
    public void statusRulesOfTheAnswer() {
        assertTrue(ApiResponse.fromJson("{\"status\":0,\"data\":{\"a\":1}}").wasSuccessful());
        assertSame(ApiStatusCode.ServerError, ApiResponse.fromJson("{\"data\":{}}").getStatus());
        assertSame(ApiStatusCode.NoInternet, new ApiResponse(ConnectionStatus.NO_INTERNET).getStatus());
        assertSame(ApiStatusCode.Timeout, new ApiResponse(ConnectionStatus.TIMEOUT).getStatus());
        assertSame(ApiStatusCode.Category.UserService, ApiStatusCode.InvalidVerificationCode.getCategory());
    }

    @Test
    public void jdfConvertsBetweenGregorianAndIranianDays() {
        assertEquals("1403/1/1", DateManager.formatJdfToPersianDate(new JDF(2024, 3, 20)));
        assertEquals("1405/9/25", DateManager.formatJdfToPersianDate(new JDF(new GregorianCalendar(2026, Calendar.DECEMBER, 16))));
        assertEquals("1399/12/30", DateManager.formatJdfToPersianDate(new JDF(2021, 3, 20)));
        JDF nowruz = new JDF(2025, 3, 21);
        assertEquals(2025, nowruz.getGregorianYear());
        assertEquals(3, nowruz.getGregorianMonth());
        assertEquals(21, nowruz.getGregorianDay());
        assertEquals(1, nowruz.getIranianMonth());
    }
}
