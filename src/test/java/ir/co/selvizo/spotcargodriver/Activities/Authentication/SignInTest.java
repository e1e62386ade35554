/*
 * Drives the driver sign-in screens under Robolectric against the test server of AppTestBase. The
 * login screen asks for a code, and the code screen verifies it and stores the session in shared
 * preferences. The plate screen lists the driver's vehicles and stores the chosen one, and the
 * registration screen looks up a plate and adds it to the driver's accounts. Each test types into
 * views and clicks through helpers that drain the main looper. It then waits for the server's
 * replies before checking toasts, dialogs, started intents, stored preferences and the server's
 * own state.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.LicPlatesAdapter;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** Sign-in and vehicle jobs: ask for a code, verify it, choose a plate, register a plate. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /**
     * Its last digit is the check digit: a test below refuses the same first nine digits ending in
     * 8.
     */
    static final String NATIONAL_ID = "0012345679";

    // ---------------------------------------------------------------- helpers

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view with that id in the activity's layout and drains the main looper, like
     * click(View).
     */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        // performClick runs the listener at once; idling the main looper then runs what it posted,
        // such as toasts, dialogs and activity starts, before the test looks for them.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the newest toast; an older toast stays the answer until another one is shown or
     * ShadowToast is reset.
     */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the login screen as the splash does. */
    static LoginActivity openLogin() {
        // setup() takes the activity through create, start, resume and visible, so the requests it
        // sends on creation, such as the update check, go out.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits for an alert dialog other than the one given. */
    static AlertDialog waitForAlert(AlertDialog other) {
        // A dialog stays the latest alert after it has been shown, so passing the previous dialog
        // waits for a new one; passing null accepts any dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != other);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Asks for a code on the login screen and opens the code screen it starts. */
    public static CodeAuthenticationActivity askForCode(String phone, String nationalId) throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_mobile, phone);
        type(login, R.id.et_nationalCode, nationalId);
        click(login, R.id.btn_getCode);
        // The intent the login screen started is launched as a real activity, so the caller can
        // type into it.
        return launch(waitForStart());
    }

    /** Types the code and presses enter. */
    public static void enterCode(CodeAuthenticationActivity screen, String code) {
        type(screen, R.id.codeETX, code);
        click(screen, R.id.enterBtn);
    }

    /** Waits until both loads of the plate list (on create and on resume) are back and it shows its rows. */
    static RecyclerView waitForPlates(Activity choose, int count) {
        RecyclerView list = choose.findViewById(R.id.rv_plates);
        waitForReplies();
        // Matching the item count alone is not enough: the child count must match too, so the rows
        // are laid out and getChildAt finds them.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    static String rowText(RecyclerView list, int row) {
        // Reads the plate text of one laid-out row; row is an index among the RecyclerView's
        // children.
        return text(list.getChildAt(row), R.id.plateItem);
    }

    // ---------------------------------------------------------------- J2 ask for a code

    @Test
    public void askForCode_validPairGetsCodeAndOpensCodeScreen() throws Exception {
        LoginActivity login = openLogin();
        // The version label must begin with the fixed prefix, the surrounding spaces included.
        assertTrue(text(login, R.id.version).startsWith(" نسخه "));
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_nationalCode, NATIONAL_ID);
        click(login, R.id.btn_getCode);

        // The code screen receives the phone and the national id as the extras phoneNumber and
        // nationalId.
        Intent next = waitForStart();
        assertEquals(CodeAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phoneNumber"));
        assertEquals(NATIONAL_ID, next.getStringExtra("nationalId"));
        assertNotNull("the server made a code", server.lastVerificationCode(PHONE));
    }

    @Test
    public void askForCode_badPhoneOrNationalCodeIsRefusedWithItsMessage() {
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.et_mobile), national = login.findViewById(R.id.et_nationalCode);
        String empty = login.getString(R.string.canNotBeEmpty), badPhone = login.getString(R.string.enterPhonNumber),
                badCode = login.getString(R.string.enterNationalCode);

        // With both fields empty, each field shows the empty-field error.
        click(login, R.id.btn_getCode);
        assertEquals(empty, String.valueOf(mobile.getError()));
        assertEquals(empty, String.valueOf(national.getError()));

        // Each row holds a phone, a national id, the expected phone error and the expected
        // national-id error; null means that field must show no error.
        String[][] refused = {
                {"0912111111", NATIONAL_ID, badPhone, null},      // 10 digits
                {"08121111111", NATIONAL_ID, badPhone, null},     // not 09
                {PHONE, "001234567", null, badCode},              // 9 digits
                {PHONE, "0012345678", null, badCode},             // wrong check digit
                {PHONE, "1111111111", null, badCode},             // one digit repeated
        };
        for (String[] c : refused) {
            // Errors are cleared first, so a message left by the previous row cannot satisfy this
            // row's check.
            mobile.setError(null);
            national.setError(null);
            type(login, R.id.et_mobile, c[0]);
            type(login, R.id.et_nationalCode, c[1]);
            click(login, R.id.btn_getCode);
            // The typed value is the assertion message, so a failure names its row.
            assertEquals(c[0], c[2], mobile.getError() == null ? null : mobile.getError().toString());
            assertEquals(c[1], c[3], national.getError() == null ? null : national.getError().toString());
        }
        // Waits for any replies before asserting, so a request sent by mistake would already have
        // reached the server.
        waitForReplies();
        assertNull("nothing was sent", server.lastVerificationCode(PHONE));
        assertNull(nextStarted());
    }

    @Test
    public void updateNotice_optionalOffersLaterAndForcedBlocksLogin() {
        // An optional notice: the dialog shows its title and body and has a negative button
        // besides the update button.
        server.setUpdateNotice("نسخه جدید", "لطفا بروزرسانی کنید", "https://update.example/app.apk", false);
        openLogin();
        AlertDialog optional = waitForAlert(null);
        assertEquals("نسخه جدید", shadowOf(optional).getTitle().toString());
        assertEquals("لطفا بروزرسانی کنید", shadowOf(optional).getMessage().toString());
        assertEquals("بعدا", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the update address with ACTION_VIEW.
        click(optional.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://update.example/app.apk", view.getDataString());

        // The same notice marked necessary: the second login screen must show a new dialog that
        // cannot be cancelled and whose negative button is hidden.
        server.setUpdateNotice("نسخه جدید", "بروزرسانی الزامی است", "https://update.example/app.apk", true);
        LoginActivity login = openLogin();
        // optional stays the latest alert until the new dialog shows, so it is passed in to be
        // skipped.
        AlertDialog forced = waitForAlert(optional);
        assertEquals("بروزرسانی الزامی است", shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse("no later button", forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_nationalCode, NATIONAL_ID);
        // While the forced notice stands, asking for a code is blocked with a toast and no code is
        // requested.
        click(login, R.id.btn_getCode);
        assertEquals("قبل از ورود نسخه برنامه خود را بروزرسانی نمایید", toast());
        waitForReplies();
        assertNull("no code asked", server.lastVerificationCode(PHONE));
    }

    // ---------------------------------------------------------------- J3 verify the code

    @Test
    public void verifyCode_registeredDriverIsSignedInAndChoosesPlate() throws Exception {
        CodeAuthenticationActivity screen = askForCode(PHONE, NATIONAL_ID);
        // Taken before the code is entered, so the test can later check that the login screen
        // finishes too.
        LoginActivity login = LoginActivity.getInstance();
        enterCode(screen, server.lastVerificationCode(PHONE));

        // A correct code opens the plate chooser and finishes both the code screen and the login
        // screen.
        Intent next = waitForStart();
        assertEquals(ChoosePlateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(login.isFinishing());
        // Sign-in sets isUserLoggedIn to true and stores the phone, the national id and the device
        // credentials.
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("isUserLoggedIn", false));
        assertEquals(PHONE, prefs.getString("PhoneNumber", null));
        assertEquals(NATIONAL_ID, prefs.getString("nationalId", null));
        // The stored device is the one the server handed out: its plate list answers to it.
        assertNotNull(prefs.getString("deviceID", null));
        assertNotNull(prefs.getString("devicePassword", null));
        Activity choose = launch(next);
        // The row shows the plate in Persian digits with a word inserted, unlike the stored
        // vehicleTitle checked in the plate test.
        assertEquals("۱۲ایران۳۴۵ع۶۷", rowText(waitForPlates(choose, 1), 0));
    }

    @Test
    public void verifyCode_emptyWrongAndUnknownDriverAreRefused() throws Exception {
        CodeAuthenticationActivity screen = askForCode(PHONE, NATIONAL_ID);
        // An empty code is refused with a toast before any request is sent.
        enterCode(screen, "");
        assertEquals(screen.getString(R.string.codeNumber), toast());

        String code = server.lastVerificationCode(PHONE);
        // Picks a code that always differs from the real one: "11111", or "22222" when the real
        // code is "11111".
        enterCode(screen, code.equals("11111") ? "22222" : "11111");
        String wrong = screen.getString(R.string.Error_VerificationCodeIsNotCorrect);
        // The error comes in an androidx AlertDialog, which ShadowAlertDialog does not track, so
        // the latest dialog of any kind is checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(wrong, text(alert, android.R.id.message));
        alert.dismiss();
        assertFalse(prefs().getBoolean("isUserLoggedIn", false));

        // A phone the server knows no driver for.
        CodeAuthenticationActivity unknown = askForCode("09129999999", NATIONAL_ID);
        // The correct code for this phone ends with the driver-not-found toast; the code screen
        // stays open and nothing is stored.
        enterCode(unknown, server.lastVerificationCode("09129999999"));
        waitUntil(() -> unknown.getString(R.string.driverNotFound).equals(toast()));
        assertFalse(unknown.isFinishing());
        assertFalse(prefs().getBoolean("isUserLoggedIn", false));
        // Waits for pending replies, so a late activity start would still be caught by
        // nextStarted.
        waitForReplies();
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- J5 choose a plate

    @Test
    public void choosePlate_chosenPlateIsStoredAsVehicleAndMainOpens() throws Exception {
        // After signIn the plate list has exactly one row.
        signIn();
        ChoosePlateActivity choose = Robolectric.buildActivity(ChoosePlateActivity.class).setup().get();
        RecyclerView list = waitForPlates(choose, 1);

        // Pressing Next with no plate selected is refused with a toast and starts nothing.
        click(choose, R.id.btnNext);
        assertEquals("لطفا یک پلاک را انتخاب کنید", toast());
        assertNull(nextStarted());

        // Clicking the row's plate layout selects it; the Next click below drains the looper for
        // both clicks.
        list.getChildAt(0).findViewById(R.id.main_plate_layout).performClick();
        click(choose, R.id.btnNext);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The chosen plate's id and its ASCII title are stored before MainActivity opens and the
        // chooser finishes.
        assertEquals("701", prefs().getString("vehicleId", null));
        assertEquals("12=345ع67", prefs().getString("vehicleTitle", null));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void choosePlate_newListClearsTheChoice() throws Exception {
        signIn();
        ChoosePlateActivity choose = Robolectric.buildActivity(ChoosePlateActivity.class).setup().get();
        RecyclerView list = waitForPlates(choose, 1);
        list.getChildAt(0).findViewById(R.id.main_plate_layout).performClick();
        ((LicPlatesAdapter) list.getAdapter()).SetItemLists(new ArrayList<>());
        click(choose, R.id.btnNext);
        assertEquals("لطفا یک پلاک را انتخاب کنید", toast());
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- J6 register a plate

    static void typePlate(Activity screen, String d1, String d2, String letter, String d3, String d4, String d5, String city) {
        type(screen, R.id.edit_digit_one, d1);
        type(screen, R.id.edit_digit_two, d2);
        type(screen, R.id.edit_char, letter);
        type(screen, R.id.edit_digit_three, d3);
        type(screen, R.id.edit_digit_four, d4);
        type(screen, R.id.edit_digit_five, d5);
        type(screen, R.id.edit_digit_city, city);
    }

    @Test
    public void registerPlate_inquiryFillsDetailsAndRegisteringAddsThePlate() throws Exception {
        signIn();
        ChoosePlateActivity choose = Robolectric.buildActivity(ChoosePlateActivity.class).setup().get();
        waitForPlates(choose, 1);
        // This link opens the registration screen.
        click(choose, R.id.Tv_plate_determination);
        Activity screen = launch(nextStarted());
        assertEquals(VehicleRegistrationActivity.class, screen.getClass());

        // Plate 21=518ع43 of the server's registry: two digits 43, letter, three digits 518, city 21.
        typePlate(screen, "4", "3", "ع", "5", "1", "8", "21");
        click(screen, R.id.btn_inquiry);
        // The smart number shows "-" until an inquiry answers, so a change means the reply has
        // arrived.
        waitUntil(() -> !text(screen, R.id.TV_smartNumVehicle).equals("-"));
        // The inquiry fills in the smart number, capacity, year and state from the server's
        // registry.
        assertEquals("4021518", text(screen, R.id.TV_smartNumVehicle));
        assertEquals("30", text(screen, R.id.TV_capacity));
        assertEquals("1398", text(screen, R.id.Tv_year));
        assertEquals("فعال", text(screen, R.id.Tv_state_smartNumVehicle));

        // Registering returns to a fresh plate chooser, finishes the registration screen and adds
        // account 702 to the driver on the server.
        click(screen, R.id.btn_vehicle_registration);
        Intent next = waitForStart();
        assertEquals(ChoosePlateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("[\"701\",\"702\"]", server.driverState(PHONE).get("accounts").toString());
        RecyclerView list = waitForPlates(launch(next), 2);
        // The new plate is the second row.
        assertEquals("۲۱ایران۵۱۸ع۴۳", rowText(list, 1));
    }

    @Test
    public void registerPlate_emptyBoxesNoInquiryAndUnknownPlateAreRefused() throws Exception {
        signIn();
        Activity screen = Robolectric.buildActivity(VehicleRegistrationActivity.class).setup().get();
        String fillOut = screen.getString(R.string.fillOut);

        // A missing digit box or an empty city box is refused with the fill-out toast before any
        // request is sent.
        typePlate(screen, "4", "3", "ع", "5", "1", "", "21");
        click(screen, R.id.btn_inquiry);
        assertEquals(fillOut, toast());
        typePlate(screen, "4", "3", "ع", "5", "1", "8", "");
        click(screen, R.id.btn_inquiry);
        assertEquals(fillOut, toast());

        // Registering before an inquiry is refused with its own toast.
        typePlate(screen, "4", "3", "ع", "5", "1", "8", "21");
        click(screen, R.id.btn_vehicle_registration);
        assertEquals(screen.getString(R.string.GetInquery), toast());

        // A plate the registry doesn't know gives an inquiry error and keeps the "-" placeholder;
        // the driver's accounts stay unchanged.
        typePlate(screen, "9", "9", "ع", "9", "9", "9", "99");
        click(screen, R.id.btn_inquiry);
        waitUntil(() -> screen.getString(R.string.errorInquiry).equals(toast()));
        assertEquals("-", text(screen, R.id.TV_smartNumVehicle));
        waitForReplies();
        assertNull(nextStarted());
        assertEquals("[\"701\"]", server.driverState(PHONE).get("accounts").toString());
    }

    @Test
    public void unreadableRepliesLeaveTheScreensAsOnAFailedRequest() throws Exception {
        signIn();
        // From here every request gets the same reply, with empty objects and false flags, which
        // no screen can use.
        HttpServer fake = answerEveryCallWith("{\"mobileVersion\":{},\"registered\":false,\"driver\":{},\"vehicle\":{}}");
        String unreadable = app.getString(R.string.ErrorGettingFromServer);

        openLogin();
        waitForReplies();
        // The empty version object brings up no update prompt.
        assertNull("no update prompt", ShadowAlertDialog.getLatestAlertDialog());

        CodeAuthenticationActivity code = Robolectric.buildActivity(CodeAuthenticationActivity.class,
                new Intent().putExtra("phoneNumber", PHONE).putExtra("nationalId", NATIONAL_ID)).setup().get();
        enterCode(code, "12345");
        waitForReplies();
        // The code screen shows the general server error and stays open.
        assertEquals(unreadable, toast());
        assertFalse(code.isFinishing());

        // Reset so the next assertion sees the inquiry's own toast, not the identical one left by
        // the code screen.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(VehicleRegistrationActivity.class).setup().get();
        typePlate(screen, "4", "3", "ع", "5", "1", "8", "21");
        click(screen, R.id.btn_inquiry);
        waitForReplies();
        assertEquals(unreadable, toast());
        assertEquals("-", text(screen, R.id.TV_smartNumVehicle));

        ChoosePlateActivity choose = Robolectric.buildActivity(ChoosePlateActivity.class).setup().get();
        waitForReplies();
        // The plate list is never given an adapter.
        assertNull(((RecyclerView) choose.findViewById(R.id.rv_plates)).getAdapter());
        assertNull(nextStarted());
        // Stops this server at once, with no grace period.
        fake.stop(0);
    }
}
