/*
 * Collects the driver's extra contact details in the first registration step and sends the
 * registration request. onCreate shows the profile values passed in as extras. The submit button
 * then checks that the available number and address are filled and the rules box is ticked. It
 * saves the four entered values to default shared preferences and starts a Register controller
 * whose RegisterCallback handles the reply. The instance is also kept in a static field so the
 * callback can close it through getInstance().
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Users.Register;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.spotbar.api.R;

public class Step1Activity extends RegisterBaseActivity
{
    /**
     * Set to the latest created instance in onCreate and returned by getInstance.
     */
    static Step1Activity activityStep1;
    /**
     * Main-thread handler that RegisterCallback uses to show error dialogs.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    SharedPreferences.Editor editor;
    Button Step1Btn;
    /**
     * Stays null until RegisterCallback sets it to true on a successful registration.
     */
    Boolean isUserRegistered;

    private CheckBox checkBox = null;
    ImageButton back;
    private CircleImageView driverPic;
    EditText availableNumber, landlinePhone, shortID, address;
    TextView nameRegister, lastNameRegister, smartNum, stateSmartNumber, cellPhone, rules_txt;
    Toolbar toolbar;
    String driverName, driverFamilyName,driverSmartNumber, driverPhoneNumber,driverActivityStatus, driverPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step1);
        activityStep1 = this;

        // All six extras must be present as strings. An empty string means no value and is shown
        // as "-".
        Bundle extras = getIntent().getExtras();
        driverName = extras.getString("driverName");
        driverFamilyName = extras.getString("driverFamilyName");
        driverSmartNumber = extras.getString("driverSmartNumber");
        driverPhoneNumber = extras.getString("driverPhoneNumber");
        driverActivityStatus = extras.getString("driverActivityStatus");
        driverPicUrl = extras.getString("driverPicUrl");

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title_custom = findViewById(R.id.PublicTitle_toolbar);
        title_custom.setText(R.string.bio_personal);

        // Toolbar back button
        back = findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        Step1Activity activity = Step1Activity.this;
        back.setOnClickListener((view) -> {
            activity.finish();
        });

        checkBox = (CheckBox) findViewById(R.id.rules);

        // Profile picture
        driverPic = (CircleImageView) findViewById(R.id.profile_image);
        // Profile information
        nameRegister = (TextView) findViewById(R.id.Tv_NameRegister);
        lastNameRegister = (TextView) findViewById(R.id.Tv_lastNameRegister);
        smartNum = (TextView) findViewById(R.id.TV_SmartNum);
        stateSmartNumber = (TextView) findViewById(R.id.Tv_state_smartNumber);
        cellPhone = (TextView) findViewById(R.id.Tv_cellPhone);
        rules_txt = (TextView) findViewById(R.id.txt_rules);

        availableNumber = (EditText) findViewById(R.id.et_availableNumber);
        landlinePhone = (EditText) findViewById(R.id.et_LandlinePhone);
        shortID = (EditText) findViewById(R.id.et_ُShortID);
        address = (EditText) findViewById(R.id.et_Address);

        // Set profile picture
        if (! driverPicUrl.equals("")){
            Picasso.with(Step1Activity.this).load(driverPicUrl).placeholder(R.drawable.register_user).into(driverPic);
        }

        // Set profile information
        if (driverName.equals("")){
            nameRegister.setText("-");
        }else{
            nameRegister.setText(driverName);
        }
        if (driverFamilyName.equals("")){
            lastNameRegister.setText("-");
        }else{
            lastNameRegister.setText(driverFamilyName);
        }
        if (driverSmartNumber.equals("")){
            smartNum.setText("-");
        }else{
            smartNum.setText(driverSmartNumber);
        }
        if (driverPhoneNumber.equals("")){
            cellPhone.setText("-");
        }else{
            cellPhone.setText(driverPhoneNumber);
        }
        if (driverActivityStatus.equals("")){
            stateSmartNumber.setText("-");
        }else{
            stateSmartNumber.setText(driverActivityStatus);
        }

        rules_txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Step1Activity.this, RulesActivity.class);
                startActivity(intent);
            }
        });

        Step1Btn = (Button) findViewById(R.id.btn_Step1);
        Step1Btn.setOnClickListener((view) -> {
            String driverAvailableNumber = activity.availableNumber.getText().toString();
            String driverLandlinePhone = activity.landlinePhone.getText().toString();
            String shortId = activity.shortID.getText().toString();
            String driverAddress = activity.address.getText().toString();

            // The available number and address are required, while the landline and short ID may
            // stay empty. The rules checkbox is checked only after both required fields pass, so
            // an empty form shows the fill-out message first.
            if (activity.availableNumber.getText().toString().equals("") || activity.address.getText().toString().equals("")){
                Toast.makeText(activity, R.string.fillOut, Toast.LENGTH_SHORT).show();
            }else{
                if (activity.checkBox.isChecked() == false)
                {
                    Toast.makeText(activity, R.string.read_rules, Toast.LENGTH_SHORT).show();
                }else{
                    // These are saved before the request starts, so they stay stored even when
                    // registration then fails or is cancelled.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("driverAvailableNumber", driverAvailableNumber);
                    editor.putString("landlinePhone", driverLandlinePhone);
                    editor.putString("shortID", shortId);
                    editor.putString("driverAddress", driverAddress);
                    editor.apply();

                    // Builds a fresh Register controller for each tap and starts it with a null
                    // argument. The shared callback then shows the wait dialog and handles the
                    // result.
                    activity.register(activity, activity.registerCallbackListener).start(null);


                }
            }


        });
    }

    /**
     * Created during construction, before onCreate, and bound to this same instance that later
     * submits the form.
     */
    ControllerCallback registerCallbackListener = new RegisterCallback(this);

    /**
     * Only wires the callback. The caller must call start on the returned controller for the
     * request to run.
     */
    public Controller register(Context context, ControllerCallback callback)
    {
        Controller controller = new Register(context);
        controller.setCallbackListener(callback);
        return controller;
    }


    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static Step1Activity getInstance() {
        return activityStep1;
    }
}
