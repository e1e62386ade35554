/*
 * Tests each travel-step screen that a transit status opens, with transits made through transitAt
 * at the status each screen expects. Screens are built with the same travelID and Status extras
 * the lists pass, images come through a simulated gallery result, and the server's transit status
 * and stored documents are checked after each send. The helpers share one order: pickImage before
 * a send, then sendAndWait or tapForToast. Separate tests cover the image limits of each document
 * screen, an unreadable pick, offline taps and steps the server refuses.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import ir.co.selvizo.spotcargodriver.TransitTestBase;
import ir.spotbar.api.R;

/** The travel-step screens a transit's status opens (J15-J20), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TravelStepsTest extends TransitTestBase {

    /**
     * This counter gives each picked image its own uri, so the streams registered for different
     * picks never overwrite one another.
     */
    private int picked = 0;

    /** Opens a step screen with the extras the transit lists give it. */
    private <T extends Activity> T open(Class<T> screen, String transitId, int status) {
        // Status goes as a string, as the transit lists send it; the follow-up screen instead
        // receives an int status.
        Intent intent = new Intent(app, screen).putExtra("travelID", transitId).putExtra("Status", String.valueOf(status));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps "add image" and answers the gallery with an image of these bytes. */
    private void pickImage(Activity screen, byte[] bytes) {
        screen.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must ask the gallery with ACTION_PICK on external images, or the pick helper
        // fails.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/image/" + (++picked));
        // Registering a stream for the uri lets the screen read exactly these bytes when it opens
        // the picked image.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(bytes));
        // The result is delivered as the gallery's answer to the pick intent that the screen
        // started.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Taps the view and returns the toast it shows (null for none). */
    private static String tapForToast(Activity screen, int viewId) {
        // Resetting first makes a tap that shows no toast return null, instead of an earlier
        // toast.
        ShadowToast.reset();
        screen.findViewById(viewId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps follow-up and returns the text of the follow-up screen it opens. */
    private static String followUp(Activity screen, int expectedStatus) throws Exception {
        screen.findViewById(R.id.Btn_followUp).performClick();
        Intent next = nextStarted();
        // The same start is also recorded as a start for result; it is consumed here so that later
        // checks of the result queue, such as after a refused add, see nothing left over.
        shadowOf(screen).getNextStartedActivityForResult(); // the same start, as the screen's own record
        // The default 0 makes a missing status extra fail the check.
        assertEquals(expectedStatus, next.getIntExtra("status", 0));
        return screenText(launch(next));
    }

    /** Taps send and waits for the screen to close on the server's answer. */
    private void sendAndWait(Activity screen, int sendId) {
        // pause lets the double-tap guard lapse, since the image was just picked on the same
        // screen.
        pause();
        ShadowToast.reset();
        screen.findViewById(sendId).performClick();
        // Finishing marks the server's success reply; the screen then toasts the success string,
        // which is checked next.
        waitUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arriveAtLoadingPlaceOrCancelTheTrip() {
        // Two transits are made at 4 so that the cancel can be shown to leave the other transit
        // untouched.
        String arriving = transitAt("101", 4), cancelling = transitAt("102", 4);

        ArriveToOriginActivity screen = open(ArriveToOriginActivity.class, arriving, 4);
        String text = screenText(screen);
        assertTrue(text.contains("محل بارگیری"));
        assertTrue(text.contains("رسیدن به محل بارگیری"));
        screen.findViewById(R.id.Btn_arrive_to_origin).performClick();
        waitUntil(screen::isFinishing);
        // Arriving moves the transit from 4 to 5; cancelling the second one moves it to 6.
        assertEquals(5, statusOf(arriving));

        screen = open(ArriveToOriginActivity.class, cancelling, 4);
        screen.findViewById(R.id.btn_cancel).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(6, statusOf(cancelling));
        assertEquals(5, statusOf(arriving));
    }

    @Test
    public void sendLoadingDocuments() throws Exception {
        String transit = transitAt("101", 5);
        SendLoadingDocumentActivity screen = open(SendLoadingDocumentActivity.class, transit, 5);
        assertTrue(screenText(screen).contains("مدارک بارگیری"));
        // At status 5, follow-up passes 5 on and shows the bill of lading text.
        assertTrue(followUp(screen, 5).contains("ارسال بارنامه\n\nبا ارسال مدارک بارنامه"));

        byte[] image = "bill-of-lading".getBytes();
        pickImage(screen, image);
        sendAndWait(screen, R.id.Btn_SendLoadingDocs);
        // A sent loading document moves status 5 to 7, and the server stores the picked bytes
        // unchanged.
        assertEquals(7, statusOf(transit));
        assertEquals(1, server.documents(transit).size());
        assertArrayEquals(image, server.documents(transit).get(0));
    }

    @Test
    public void resendRefusedRoadBill() throws Exception {
        String transit = transitAt("101", 11);
        SendRoadBillDocumentActivity screen = open(SendRoadBillDocumentActivity.class, transit, 11);
        assertTrue(screenText(screen).contains("بارنامه راهداری"));
        // At status 11 (refused road bill), follow-up passes 9, and a new send moves the transit
        // to 10.
        assertTrue(followUp(screen, 9).contains("ارسال بارنامه راهداری\n\n"));

        byte[] image = "road-bill".getBytes();
        pickImage(screen, image);
        sendAndWait(screen, R.id.Btn_SendRoadBillDocs);
        assertEquals(10, statusOf(transit));
        // The server records this document's kind as tolls.
        assertEquals("tolls", server.transitState(transit).getAsJsonArray("documents").get(0).getAsJsonObject().get("kind").getAsString());
        assertArrayEquals(image, server.documents(transit).get(0));
    }

    @Test
    public void arriveAtUnloadingPlace() {
        String transit = transitAt("101", 13);
        ArriveToDestinationActivity screen = open(ArriveToDestinationActivity.class, transit, 13);
        // The destination screen's text checked here ends with a blank line after the heading.
        assertTrue(screenText(screen).contains("رسیدن به محل تخلیه\n\n"));
        screen.findViewById(R.id.Btn_ArriveToOrigin).performClick();
        waitUntil(screen::isFinishing);
        // Arriving at unloading moves 13 to 14.
        assertEquals(14, statusOf(transit));
    }

    @Test
    public void sendDischargeDocuments() throws Exception {
        String transit = transitAt("101", 14);
        SendEvacuationDocumentActivity screen = open(SendEvacuationDocumentActivity.class, transit, 14);
        assertTrue(screenText(screen).contains("مدارک تسویه"));
        assertTrue(followUp(screen, 14).contains("ارسال مدرک تخلیه\n\n"));

        assertEquals("لطفا فایل مورد نظر را انتخاب کنید!", tapForToast(screen, R.id.Btn_SendDisChargeDocs));
        byte[] first = "discharge-1".getBytes(), second = "discharge-2".getBytes();
        ViewGroup images = screen.findViewById(R.id.parent_linear_layout);
        // The row count is taken before picking, because each picked image adds one child to this
        // layout.
        int rows = images.getChildCount();
        pickImage(screen, first);
        pickImage(screen, second);
        assertEquals(rows + 2, images.getChildCount());
        // The third add is refused at the limit of 2, and no gallery pick is started.
        assertEquals("سقف تعداد مجاز، 2 تصویر است.", tapForToast(screen, R.id.iv_add_image));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        sendAndWait(screen, R.id.Btn_SendDisChargeDocs);
        // Both images reach the server in pick order, and the transit moves from 14 to 15.
        assertEquals(15, statusOf(transit));
        List<byte[]> documents = server.documents(transit);
        assertEquals(2, documents.size());
        assertArrayEquals(first, documents.get(0));
        assertArrayEquals(second, documents.get(1));
        // The server records .jpg as the format even though the bytes are not an image.
        assertEquals(".jpg", server.transitState(transit).getAsJsonArray("documents").get(0).getAsJsonObject().get("format").getAsString());
    }

    @Test
    public void aPickedImageThatCannotBeOpenedIsNotSent() {
        SendEvacuationDocumentActivity screen = open(SendEvacuationDocumentActivity.class, transitAt("101", 14), 14);
        screen.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery hands back a file that was deleted meanwhile.
        Uri deleted = Uri.fromFile(new File(app.getCacheDir(), "deleted.jpg"));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(deleted));
        // An image that cannot be read is not counted, so the send is refused as if nothing was
        // picked.
        assertEquals("لطفا فایل مورد نظر را انتخاب کنید!", tapForToast(screen, R.id.Btn_SendDisChargeDocs));
    }

    @Test
    public void loadingAndRoadBillScreensRefuseEmptySendsAndExtraImages() {
        String loading = transitAt("101", 8), roadBill = transitAt("102", 9);

        SendLoadingDocumentActivity loadingScreen = open(SendLoadingDocumentActivity.class, loading, 8);
        assertEquals("لطفا فایل مورد نظر را انتخاب کنید!", tapForToast(loadingScreen, R.id.Btn_SendLoadingDocs));
        // Five pages fill the loading screen's limit, and the sixth add is refused with no gallery
        // start.
        for (int i = 1; i <= 5; i++)
            pickImage(loadingScreen, ("page-" + i).getBytes());
        assertEquals("سقف تعداد مجاز، 5 تصویر است.", tapForToast(loadingScreen, R.id.iv_add_image));
        assertNull(shadowOf(loadingScreen).getNextStartedActivityForResult());

        SendRoadBillDocumentActivity roadBillScreen = open(SendRoadBillDocumentActivity.class, roadBill, 9);
        assertEquals("لطفا فایل مورد نظر را انتخاب کنید!", tapForToast(roadBillScreen, R.id.Btn_SendRoadBillDocs));
        pickImage(roadBillScreen, "toll-1".getBytes());
        pickImage(roadBillScreen, "toll-2".getBytes());
        assertEquals("سقف تعداد مجاز، 2 تصویر است.", tapForToast(roadBillScreen, R.id.iv_add_image));

        // The refused sends reached nobody.
        assertFalse(loadingScreen.isFinishing() || roadBillScreen.isFinishing());
        assertEquals(8, statusOf(loading));
        assertEquals(9, statusOf(roadBill));
        assertEquals(0, server.documents(loading).size() + server.documents(roadBill).size());
    }

    @Test
    public void offlineStepScreensSayItAndSendNothing() {
        // There is one transit for each step screen, at the status that opens it.
        String[] transit = {transitAt("101", 4), transitAt("102", 5), transitAt("103", 9), transitAt("104", 13), transitAt("105", 14)};
        // A null active network makes every screen report being offline for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = app.getString(R.string.Error_InternetNotAvailable);

        assertEquals(offline, tapForToast(open(ArriveToOriginActivity.class, transit[0], 4), R.id.Btn_arrive_to_origin));
        Activity loading = open(SendLoadingDocumentActivity.class, transit[1], 5);
        pickImage(loading, "a".getBytes());
        assertEquals(offline, tapForToast(loading, R.id.Btn_SendLoadingDocs));
        Activity roadBill = open(SendRoadBillDocumentActivity.class, transit[2], 9);
        pickImage(roadBill, "b".getBytes());
        assertEquals(offline, tapForToast(roadBill, R.id.Btn_SendRoadBillDocs));
        assertEquals(offline, tapForToast(open(ArriveToDestinationActivity.class, transit[3], 13), R.id.Btn_ArriveToOrigin));
        Activity discharge = open(SendEvacuationDocumentActivity.class, transit[4], 14);
        pickImage(discharge, "c".getBytes());
        assertEquals(offline, tapForToast(discharge, R.id.Btn_SendDisChargeDocs));

        // One looper run lets any queued request reach the server before the statuses are checked.
        waitUntil(() -> true);
        int[] expected = {4, 5, 9, 13, 14};
        for (int i = 0; i < transit.length; i++) {
            assertEquals(expected[i], statusOf(transit[i]));
            assertEquals(0, server.documents(transit[i]).size());
        }
    }

    @Test
    public void stepsTheServerRefusesKeepTheScreenOpenWithItsMessage() {
        // The operator moved these transits on before the driver tapped.
        String arrive = transitAt("101", 4), loading = transitAt("102", 5);
        // The server moves both transits ahead while the screens still open with the old status,
        // so each step's request no longer fits.
        server.setTransitStatus(arrive, 6);
        server.setTransitStatus(loading, 7);
        String refused = app.getString(R.string.Error_TheRequestedTaskIsNotPossible);

        ArriveToOriginActivity arriveScreen = open(ArriveToOriginActivity.class, arrive, 4);
        arriveScreen.findViewById(R.id.Btn_arrive_to_origin).performClick();
        // A refusal is shown in the screen's own views, not as a toast, so the test polls the
        // screen text.
        waitUntil(() -> screenText(arriveScreen).contains(refused));
        assertFalse(arriveScreen.isFinishing());

        SendLoadingDocumentActivity loadingScreen = open(SendLoadingDocumentActivity.class, loading, 5);
        pickImage(loadingScreen, "late".getBytes());
        loadingScreen.findViewById(R.id.Btn_SendLoadingDocs).performClick();
        waitUntil(() -> screenText(loadingScreen).contains(refused));
        assertFalse(loadingScreen.isFinishing());
        // The refused arrive leaves the operator's status 6, and the refused loading send stores
        // no document.
        assertEquals(6, statusOf(arrive));
        assertEquals(0, server.documents(loading).size());
    }
}
