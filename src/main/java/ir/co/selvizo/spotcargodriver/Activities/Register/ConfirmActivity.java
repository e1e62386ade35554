/*
 * Shows the confirmation screen after a successful registration, with the app name in the toolbar
 * and one button that opens ChoosePlateActivity and closes this screen.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.spotbar.api.R;

public class ConfirmActivity extends RegisterBaseActivity {
    Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title_custom = (TextView) findViewById(R.id.PublicTitle_toolbar);
        title_custom.setText(com.wang.avi.R.string.app_name);

        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        ConfirmActivity activity = ConfirmActivity.this;
        confirmBtn.setOnClickListener((view) -> {
            Intent intent = new Intent(activity, ChoosePlateActivity.class);
            activity.startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back on the plate
            // screen does not return here.
            activity.finish();
        });
    }
}
