/*
 * Shows a screen that, when launched with a true flag, pops up a message that cannot be dismissed;
 * its OK button finishes the activity and ends the process. goAlertUpActivity starts the screen in
 * a fresh task, which wipes the caller's task, and passes the flag as an extra that onCreate
 * reads.
 */
package ir.taltelin.spotbaselib.Activities.BaseActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.R;

public class AlertUpDateActivity extends AppCompatActivity {

    private static final String SHOWDIALOG = "SHOWDIALOG";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_up_activty);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // A missing key reads as false, so launching without the extra shows only the layout
            // and no dialog.
            if (extra.getBoolean(SHOWDIALOG))
                AlertUpDateActivity.this.showDialog();
        }
    }


    public static void goAlertUpActivity(Activity oldActivity, boolean showDeprecatedMessage) {
        Intent intent = new Intent(oldActivity, AlertUpDateActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so Back
        // cannot return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SHOWDIALOG, showDeprecatedMessage);
        oldActivity.startActivity(intent);
    }

    public void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.Deprecate_App)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertUpDateActivity.this.finish();
                        // System.exit stops the whole process, not only this screen, so no other
                        // activity or task of the app keeps running.
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    public void show(ApiRequest apiRequest) {

    }
}
