/*
 * Checks the rating call from end to end. A transit is put at status 18, a SetPointByDriver
 * controller is started with that transit's id and the value 4, and the test waits for its
 * callback. It then asserts a successful answer and exactly one rating recorded for the driver,
 * carrying that id and that value.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.co.selvizo.spotcargodriver.TransitTestBase;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;

/** Rating a transit (J21): no screen makes the call, so the test makes it as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class SetPointByDriverTest extends TransitTestBase {

    @Test
    public void ratingReachesTheServer() {
        String transit = transitAt("101", 18);
        // A one-element array lets the anonymous callback hand its response back to the test
        // method, because a local variable captured by the callback cannot be reassigned.
        SetPointByDriver.Response[] answer = new SetPointByDriver.Response[1];
        Controller rating = new SetPointByDriver(app, transit, 4);
        rating.setCallbackListener(new ControllerCallback<SetPointByDriver.Response>() {
            @Override
            public void onFinish(Controller controller, SetPointByDriver.Response response) {
                super.onFinish(controller, response);
                answer[0] = response;
            }
        });
        rating.start(null);
        // The answer comes back later through the callback, so the assertions can only run once
        // answer[0] has been filled.
        waitUntil(() -> answer[0] != null);

        assertTrue(answer[0].getApiResponse().wasSuccessful());
        JsonArray ratings = server.driverState(PHONE).getAsJsonArray("ratings");
        // Exactly one entry shows that the single call reached the server once and was stored.
        assertEquals(1, ratings.size());
        JsonObject recorded = ratings.get(0).getAsJsonObject();
        assertEquals(transit, recorded.get("id").getAsString());
        assertEquals(4, recorded.get("value").getAsInt());
    }
}
