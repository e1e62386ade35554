/*
 * Drives sign-up for a driver whom the server knows but who has no account yet. openForm signs in
 * through SignInTest's helpers and launches the Step1Activity that sign-in starts, and both tests
 * then work on that form. The first test follows a successful submit through ConfirmActivity to
 * ChoosePlateActivity, reading back what the server recorded and what the app stored in
 * preferences. The second test checks the form's local refusals, then makes the server issue a new
 * code so that the code the form holds is rejected. Server state is read through driverState, and
 * stored values through prefs.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import static ir.co.selvizo.spotcargodriver.Activities.Authentication.SignInTest.askForCode;
import static ir.co.selvizo.spotcargodriver.Activities.Authentication.SignInTest.click;
import static ir.co.selvizo.spotcargodriver.Activities.Authentication.SignInTest.enterCode;
import static ir.co.selvizo.spotcargodriver.Activities.Authentication.SignInTest.toast;
import static ir.co.selvizo.spotcargodriver.Activities.Authentication.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** Registering a known driver who has no account yet: the details screen, the rules, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    /**
     * askForCode sends this phone and national id together, and the first test expects the server
     * to fill the form with the name and smart number it asserts for this pair.
     */
    static final String UNREGISTERED = "09122222222", NATIONAL_ID = "0123456789";

    /** Signs in with the right code; the server knows the driver but he is not registered. */
    Step1Activity openForm() throws Exception {
        // lastVerificationCode reads the code the server issued for this phone, so sign-in always
        // uses the right code.
        enterCode(askForCode(UNREGISTERED, NATIONAL_ID), server.lastVerificationCode(UNREGISTERED));
        // The plain waitForStart returns whichever start comes first, so the assertion fails if
        // sign-in started anything before Step1Activity.
        Intent next = waitForStart();
        assertEquals(Step1Activity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    @Test
    public void register_knownDriverFillsFormAcceptsRulesAndEndsOnPlateChoice() throws Exception {
        Step1Activity form = openForm();
        assertEquals("علی", text(form, R.id.Tv_NameRegister));
        assertEquals("کریمی", text(form, R.id.Tv_lastNameRegister));
        assertEquals("2167890", text(form, R.id.TV_SmartNum));
        assertEquals(UNREGISTERED, text(form, R.id.Tv_cellPhone));
        assertEquals("فعال", text(form, R.id.Tv_state_smartNumber));
        // The flag is expected to stay false until registration succeeds; it is checked again
        // after the submit.
        assertFalse(prefs().getBoolean("isUserLoggedIn", false));

        // The rules link must start RulesActivity, and TV_close must finish it; the form stays the
        // activity under test throughout.
        click(form, R.id.txt_rules);
        Activity rules = launch(waitForStart());
        assertEquals(RulesActivity.class, rules.getClass());
        click(rules, R.id.TV_close);
        assertTrue(rules.isFinishing());

        type(form, R.id.et_availableNumber, "09351234567");
        type(form, R.id.et_LandlinePhone, "02144556677");
        type(form, R.id.et_ُShortID, "SB1001");
        type(form, R.id.et_Address, "تهران، خیابان انقلاب");
        ((CheckBox) form.findViewById(R.id.rules)).setChecked(true);
        click(form, R.id.btn_Step1);

        Intent next = waitForStart();
        assertEquals(ConfirmActivity.class.getName(), next.getComponent().getClassName());
        // A successful submit both starts ConfirmActivity and finishes the form.
        assertTrue(form.isFinishing());
        // registered must now be true, and registration holds the fields as sent; nationalCode
        // comes from sign-in, not from any form field.
        JsonObject driver = server.driverState(UNREGISTERED);
        assertTrue(driver.get("registered").getAsBoolean());
        JsonObject sent = driver.getAsJsonObject("registration");
        assertEquals("09351234567", sent.get("availablePhoneNumber").getAsString());
        assertEquals("02144556677", sent.get("addressPhoneNumber").getAsString());
        assertEquals("SB1001", sent.get("inviteCode").getAsString());
        assertEquals("تهران، خیابان انقلاب", sent.get("address").getAsString());
        assertEquals(NATIONAL_ID, sent.get("nationalCode").getAsString());
        assertTrue(prefs().getBoolean("isUserLoggedIn", false));
        // The device credentials are expected only after a successful registration; the refusal
        // test checks that deviceID stays null.
        assertNotNull(prefs().getString("deviceID", null));
        assertNotNull(prefs().getString("devicePassword", null));

        Activity confirm = launch(next);
        // confirmBtn must lead on to plate choice and close the confirm screen.
        click(confirm, R.id.confirmBtn);
        Intent plates = waitForStart();
        assertEquals(ChoosePlateActivity.class.getName(), plates.getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void register_missingFieldsUnreadRulesAndServerRefusalAreShown() throws Exception {
        Step1Activity form = openForm();
        CheckBox rules = form.findViewById(R.id.rules);

        // Only the address is filled, so the submit must stop at the local check with the fillOut
        // toast.
        type(form, R.id.et_Address, "تهران");
        rules.setChecked(true);
        click(form, R.id.btn_Step1);
        assertEquals(form.getString(R.string.fillOut), toast());
        type(form, R.id.et_availableNumber, "09351234567");
        // The number is now filled and the address emptied; fillOut appears again, so both fields
        // are required.
        type(form, R.id.et_Address, "");
        click(form, R.id.btn_Step1);
        assertEquals(form.getString(R.string.fillOut), toast());

        type(form, R.id.et_Address, "تهران");
        // With both fields complete, an unchecked box gives the read_rules toast instead.
        rules.setChecked(false);
        click(form, R.id.btn_Step1);
        assertEquals(form.getString(R.string.read_rules), toast());
        // waitForReplies lets any request the refused submits might have sent finish before the
        // server's registered flag is checked.
        waitForReplies();
        assertFalse(server.driverState(UNREGISTERED).get("registered").getAsBoolean());

        // Meanwhile a new code was sent to the phone: the code the form carries is no longer valid.
        String code = server.lastVerificationCode(UNREGISTERED);
        // The post repeats until the server's last code differs from the saved one, because a new
        // code could equal the old one by chance.
        while (code.equals(server.lastVerificationCode(UNREGISTERED)))
            post(server.getBaseUrl() + "/Api/account/sendVerificationCode",
                    "{\"phoneNumber\":\"" + UNREGISTERED + "\",\"nationalId\":\"" + NATIONAL_ID + "\"}");
        rules.setChecked(true);
        click(form, R.id.btn_Step1);
        // The error arrives asynchronously as an appcompat AlertDialog, so the test polls until
        // the latest dialog is one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.Error_VerificationCodeIsNotCorrect),
                text(alert, android.R.id.message));
        // A refused registration keeps the form open and stores neither the login flag nor device
        // credentials.
        assertFalse(form.isFinishing());
        assertFalse(server.driverState(UNREGISTERED).get("registered").getAsBoolean());
        assertFalse(prefs().getBoolean("isUserLoggedIn", false));
        assertNull(prefs().getString("deviceID", null));
    }

    /**
     * Posts a JSON body straight to the server, outside the app, and fails the test unless the
     * reply code is 200; no content type header is set.
     */
    private static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
