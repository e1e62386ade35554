/*
 * Shows a read-only summary of the driver's profile, built from values the launching screen puts
 * in the intent extras plus a plate title kept in default shared preferences. onCreate wires the
 * toolbar and back button, copies the extras into fields, binds the text views, then fills each
 * view. An empty string is shown as "-", and number-like values are passed through
 * StringManager.convertEnglishNumbersToPersian before display. A tap on the plate line opens
 * ChoosePlateActivity.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseColorActivity;
import ir.spotbar.api.R;

public class ProfileInfoActivity extends BaseColorActivity {

    private ImageButton back;
    private Toolbar toolbar;
    private TextView driverName_TV = null, phoneNumber_TV = null, smartNumber_TV = null, year_TV = null, tankerType_TV = null,
            pipeLocation_TV = null, wheels_TV = null, bankName_TV = null, shabaNumber_TV = null, address_TV = null,
            nationalId_TV = null, vehicleNumber_TV = null, plateTitle_TV = null, plateChange, carType_TV, cargoType_TV;
    private ImageButton vehicleIcon;
    /**
     * Default shared preferences, the source of the saved "plateTitle" shown on this screen.
     */
    private SharedPreferences preferences;

    private boolean hasMultipleAccount = false;

    private String driverName = "", driverPicUrl = "", driverNumber = "", driverCarType = "",
            driverCarName = "", shortCode = "", nationalId = "", smartNumber = "", vehicleNumber = "", year = "", tankerType = "", pipeLocation = "", wheels = "",
            bankName = "", shabaNumber = "", address = "";
    private int point = 0, transitComplete = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        TextView toolbarText = (TextView) findViewById(R.id.SupportTitle_toolbar);
        toolbarText.setText(R.string.UserInfo);

        // The toolbar's left icon acts as the back button; finish() closes this screen and returns
        // to whatever launched it.
        back = (ImageButton) findViewById(R.id.supportLeft_icon_id);
        back.setImageResource(R.drawable.ic_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every string key read below is later compared with equals, so the launching intent is
        // expected to carry all of them. The int and boolean keys fall back to 0 and false when
        // absent, as Bundle does.
        final Bundle extras = getIntent().getExtras();

        driverName = extras.getString("userName");
        driverNumber = extras.getString("userNumber");
        driverCarType = extras.getString("userCarType");
        driverCarName = extras.getString("userCarName");
        nationalId = extras.getString("nationalId");
        vehicleNumber = extras.getString("vehicleNumber");
        shortCode = extras.getString("shortCode");
        smartNumber = extras.getString("smartNumber");
        year = extras.getString("year");
        tankerType = extras.getString("tankerType");
        pipeLocation = extras.getString("pipeLocation");
        wheels = extras.getString("wheels");
        bankName = extras.getString("bankName");
        shabaNumber = extras.getString("shabaNumber");
        address = extras.getString("address");
        point = extras.getInt("point");
        transitComplete = extras.getInt("transitComplete");
        hasMultipleAccount = extras.getBoolean("hasMultipleAccount");

        driverName_TV = (TextView) findViewById(R.id.driverName);
        phoneNumber_TV = (TextView) findViewById(R.id.driverPhoneNumber);

        smartNumber_TV = (TextView) findViewById(R.id.smartCodeDriver);
        year_TV = (TextView) findViewById(R.id.buildYear);
        tankerType_TV = (TextView) findViewById(R.id.tankerType);
        pipeLocation_TV = (TextView) findViewById(R.id.pipeLocation);
        wheels_TV = (TextView) findViewById(R.id.wheelsCount);
        bankName_TV = (TextView) findViewById(R.id.bankName);
        shabaNumber_TV = (TextView) findViewById(R.id.shabaNumber);
        address_TV = (TextView) findViewById(R.id.driverAddress);
        nationalId_TV = (TextView) findViewById(R.id.drivernationalCode);
        vehicleNumber_TV = (TextView) findViewById(R.id.smartCardVehicle);
        plateTitle_TV = (TextView) findViewById(R.id.plateTitle);
        plateChange = (TextView) findViewById(R.id.plateChange);
        vehicleIcon = (ImageButton) findViewById(R.id.vehicleIcon);
        vehicleIcon.setImageResource(R.drawable.oil_truck);

        // The plate title comes from preferences, not from the extras, and a missing key yields
        // "". Every "=" in the stored text is replaced by the literal word, and then the digits
        // are converted. For example, a stored "12=34" becomes "12", that word and "34", with the
        // digits converted.
        plateTitle_TV.setText(StringManager.convertEnglishNumbersToPersian(preferences.getString("plateTitle", "").replaceAll("=", "ایران")));
        // ChoosePlateActivity is started without finishing this screen, so back returns here. The
        // plate text above is read only in onCreate, so a new choice shows when this activity is
        // created again.
        plateChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileInfoActivity.this, ChoosePlateActivity.class);
                startActivity(intent);
            }
        });

        // Each block below follows the same rule: an empty value shows "-", otherwise the value is
        // shown. Name, address, tanker type and pipe location are shown as raw text; the other
        // values go through the digit conversion.
        if (driverName.equals("")) {
            driverName_TV.setText("-");
        } else {
            driverName_TV.setText(driverName);
        }

        if (driverNumber.equals("")) {
            phoneNumber_TV.setText("-");
        } else {
            phoneNumber_TV.setText(StringManager.convertEnglishNumbersToPersian(driverNumber));
        }

        if (address.equals("")) {
            address_TV.setText("-");
        } else {
            address_TV.setText(address);
        }

        if (nationalId.equals("")) {
            nationalId_TV.setText("-");
        } else {
            nationalId_TV.setText(StringManager.convertEnglishNumbersToPersian(nationalId));
        }

        // The bank name is also passed through the digit conversion, like the numeric fields.
        if (bankName.equals("")) {
            bankName_TV.setText("-");
        } else {
            bankName_TV.setText(StringManager.convertEnglishNumbersToPersian(bankName));
        }

        if (shabaNumber.equals("")) {
            shabaNumber_TV.setText("-");
        } else {

            // The "IR" prefix is joined after the conversion, so it is never passed through it.
            // For example, "1234" becomes "IR" followed by the converted "1234".
            shabaNumber_TV.setText("IR" + StringManager.convertEnglishNumbersToPersian(shabaNumber));
        }

        if (smartNumber.equals("")) {
            smartNumber_TV.setText("-");
        } else {
            smartNumber_TV.setText(StringManager.convertEnglishNumbersToPersian(smartNumber));
        }

        if (tankerType.equals("")) {
            tankerType_TV.setText("-");
        } else {
            tankerType_TV.setText(tankerType);
        }

        if (pipeLocation.equals("")) {
            pipeLocation_TV.setText("-");
        } else {
            pipeLocation_TV.setText(pipeLocation);
        }

        if (wheels.equals("")) {
            wheels_TV.setText("-");
        } else {
            wheels_TV.setText(StringManager.convertEnglishNumbersToPersian(wheels));
        }

        if (year.equals("")) {
            year_TV.setText("-");
        } else {
            year_TV.setText(StringManager.convertEnglishNumbersToPersian(year));
        }

        // vehicleNumber fills the view with id smartCardVehicle, while smartNumber above fills
        // smartCodeDriver; keep these pairings in mind when editing the layout.
        if (vehicleNumber.equals("")) {
            vehicleNumber_TV.setText("-");
        } else {
            vehicleNumber_TV.setText(StringManager.convertEnglishNumbersToPersian(vehicleNumber));
        }

    }
}
