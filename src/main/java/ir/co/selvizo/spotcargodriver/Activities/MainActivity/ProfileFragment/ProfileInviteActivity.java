/*
 * Shows the driver's invite code and lets them share it. onCreate reads the user name and short
 * code from the intent extras, displays the code with its digits converted, and labels the two
 * invite options with fixed amounts. A long press copies the displayed code to the clipboard, and
 * tapping either invite option calls shareMessage, which builds a plain-text message and opens the
 * system chooser.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseColorActivity;
import ir.spotbar.api.R;

public class ProfileInviteActivity extends BaseColorActivity {

    private ImageButton back;
    private Toolbar toolbar;
    private LinearLayout inviteDriverBtn = null, inviteOwnerBtn = null;
    private TextView codeTV = null, inviteDrivers = null, inviteOwners = null;

    private String id = "", driverName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_invite);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        TextView toolbarText = (TextView) findViewById(R.id.SupportTitle_toolbar);
        toolbarText.setText(R.string.inviteFriends);

        back = (ImageButton) findViewById(R.id.supportLeft_icon_id);
        back.setImageResource(R.drawable.ic_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "userName" and "shortCode" are read. The code is shown on screen, and both values
        // are later handed to shareMessage through the click lambdas.
        final Bundle extras = getIntent().getExtras();

        driverName = extras.getString("userName");
        id = extras.getString("shortCode");

        codeTV = (TextView) findViewById(R.id.inviteCode);
        inviteDrivers = (TextView) findViewById(R.id.invite_drivers);
        inviteOwners = (TextView) findViewById(R.id.invite_owners);
        inviteDriverBtn = (LinearLayout) findViewById(R.id.inviteDrivers);
        inviteOwnerBtn = (LinearLayout) findViewById(R.id.inviteOwners);

        // The long-press copy takes this view's text, so the clipboard gets the converted digits,
        // while the shared message uses the raw id.
        codeTV.setText(StringManager.convertEnglishNumbersToPersian(id));
        // The amounts are fixed literals, 100 and 2000, converted and then followed by a space and
        // the same trailing word.
        inviteDrivers.setText(StringManager.convertEnglishNumbersToPersian("100") + " " + "امتیاز");
        inviteOwners.setText(StringManager.convertEnglishNumbersToPersian("2000") + " " + "امتیاز");

        codeTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", codeTV.getText());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(ProfileInviteActivity.this, R.string.copy, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

        // Both buttons send the identical message; the two options differ only in their labels.
        inviteDriverBtn.setOnClickListener((View v) -> shareMessage(id, driverName));
        inviteOwnerBtn.setOnClickListener((View v) -> shareMessage(id, driverName));


    }

    /**
     * Builds an ACTION_SEND text/plain intent and wraps it in a chooser so the user picks the
     * target app. The body is introCode, a blank line, then introCode2, the inviter name and
     * introCode3 on one line, a fixed web address line, a blank line, a label line, the invite
     * code, a blank line and introCode4. Any exception thrown while building or starting it is
     * caught and dropped, so the tap then has no visible effect.
     */
    public void shareMessage(String inviteCode, String inviterName) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");

            String text = getString(R.string.introCode) + "\n\n"  + getString(R.string.introCode2) +" "+ inviterName+ " " + getString(R.string.introCode3) + "\n";

            sharingIntent.putExtra(Intent.EXTRA_TEXT, text + "https://cargo-app.example/\n" + "\n" + "کد معرف:" + "\n" + inviteCode +"\n\n" +  getString(R.string.introCode4));
            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception e) {

        }
    }
}
